// Stand-in for the outside HTTP APIs that the service calls: TripAdvisor's content API, the back-office
// article API and Panoramio. One small server on this machine that answers every path of
// staging.properties from a data file (outside-apis.json beside this file), each answer computed from
// the request. Start: java standin.OutsideApis [port, default 18090] [data file].
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class OutsideApis
{
	private static final ObjectMapper mapper = new ObjectMapper();

	/** Search result types by location category. */
	private static final Map<String, String> TYPES = Map.of("geographic", "GEO", "hotel", "HOTEL", "restaurant", "EATERY", "attraction", "ATTRACTION");

	/** Fast-search filter words by result type. */
	private static final Map<String, String> FILTERS = Map.of("GEO", "geo", "HOTEL", "hotel", "EATERY", "eat", "ATTRACTION", "attr");

	/** Location categories by the nearby-list path. */
	private static final Map<String, String> NEARBY = Map.of("hotels", "hotel", "restaurants", "restaurant", "attractions", "attraction");

	private final JsonNode data;

	private OutsideApis(JsonNode data)
	{
		this.data = data;
	}

	public static void main(String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18090, args.length > 1 ? args[1] : "stubs/standin/outside-apis.json");
	}

	public static HttpServer start(int port, String dataFile) throws IOException
	{
		OutsideApis apis = new OutsideApis(mapper.readTree(new File(dataFile)));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", apis::handle);
		server.start();
		return server;
	}

	/**
	 * Answers 200 with JSON, or 404 with an error for an unknown path or id.
	 */
	private void handle(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI();
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			params.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
		}
		String[] path = Arrays.stream(uri.getRawPath().substring(1).split("/")).map(OutsideApis::decode).toArray(String[]::new);
		JsonNode answer = path.length > 1 ? answer(path, params) : null;
		byte[] body = mapper.writeValueAsBytes(answer != null ? answer : mapper.createObjectNode().put("error", "not found: " + uri.getPath()));
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private JsonNode answer(String[] path, Map<String, String> params)
	{
		switch (path[0] + "/" + path[1])
		{
		case "tripadvisor/location":
			JsonNode location = first(data.path("locations"), l -> l.path("locationId").asText().equals(path[2]));
			if (location == null || path.length == 3)
			{
				return location;
			}
			if (path[3].equals("photos"))
			{
				return mapper.createObjectNode().set("data", data.path("locationPhotos").path(path[2]).isArray() ? data.path("locationPhotos").path(path[2]) : mapper.createArrayNode());
			}
			String category = NEARBY.get(path[3]);
			return category == null ? null : mapper.createObjectNode().set("data", list(data.path("locations"), l -> l.path("category").path("name").asText().equals(category) && first(l.path("ancestors"), a -> a.path("locationId").asText().equals(path[2])) != null));
		case "tripadvisor/search":
			return path.length == 3 ? search(path[2], t -> true) : null;
		case "tripadvisor/typeahead":
			List<String> filter = Arrays.asList(params.getOrDefault("filter", "").split(","));
			return search(params.getOrDefault("q", ""), t -> filter.contains(FILTERS.get(t)));
		case "backoffice/articles":
			String destination = params.get("destination_id");
			return page(list(data.path("articles"), a -> matches(a, params.get("q")) && (destination == null || first(a.path("destinationIds"), d -> d.asText().equals(destination)) != null)), params);
		case "backoffice/solr":
			List<String> filters = Arrays.asList(params.getOrDefault("filter_query", "").split(" AND "));
			return page(list(data.path("articles"), a -> matches(a, params.get("q")) && filters.stream().allMatch(f -> filtered(a, f))), params);
		case "panoramio/get_panoramas":
			double minY = Double.parseDouble(params.get("miny")), minX = Double.parseDouble(params.get("minx"));
			double maxY = Double.parseDouble(params.get("maxy")), maxX = Double.parseDouble(params.get("maxx"));
			ArrayNode photos = list(data.path("panoramio"), p -> p.path("latitude").asDouble() >= minY && p.path("latitude").asDouble() <= maxY && p.path("longitude").asDouble() >= minX && p.path("longitude").asDouble() <= maxX);
			return mapper.createObjectNode().put("count", photos.size()).set("photos", photos);
		default:
			return null;
		}
	}

	/**
	 * Locations whose name holds the text, as LOCATION results of the types that the filter accepts.
	 */
	private JsonNode search(String text, Predicate<String> type)
	{
		ArrayNode results = mapper.createArrayNode();
		for (JsonNode l : list(data.path("locations"), l -> normalize(l.path("name").asText()).contains(normalize(text)) && type.test(TYPES.get(l.path("category").path("name").asText()))))
		{
			results.addObject().put("id", l.path("locationId").asInt()).put("name", l.path("name").asText()).put("type", TYPES.get(l.path("category").path("name").asText())).put("dataType", "LOCATION");
		}
		return mapper.createObjectNode().set("searchResults", results);
	}

	/**
	 * No text and "*:*" match every article; otherwise an article matches when its title or text
	 * holds one of the words that " OR " separates.
	 */
	private static boolean matches(JsonNode article, String q)
	{
		String words = normalize(article.path("title").asText() + " " + article.path("text").asText());
		return q == null || q.equals("*:*") || Arrays.stream(q.split(" OR ")).anyMatch(w -> words.contains(normalize(w)));
	}

	/**
	 * One "field:value" term of a Solr filter query.
	 */
	private static boolean filtered(JsonNode article, String term)
	{
		String[] fieldValue = term.split(":", 2);
		switch (fieldValue[0])
		{
		case "type":
			return article.path("type").asText().equals(fieldValue[1]);
		case "category_slugs":
			return first(article.path("categories"), c -> c.path("slug").asText().equals(fieldValue[1])) != null;
		case "partner_meta_field":
			return article.path("partner").asText().equals(fieldValue[1]);
		default:
			return false;
		}
	}

	/**
	 * Newest first, then the page that "page" (from 1) and "page_size" (default 10) name.
	 */
	private static JsonNode page(ArrayNode articles, Map<String, String> params)
	{
		List<JsonNode> sorted = new ArrayList<JsonNode>();
		articles.forEach(sorted::add);
		sorted.sort(Comparator.comparing((JsonNode a) -> a.path("date").asText()).reversed());
		int size = Integer.parseInt(params.getOrDefault("page_size", "10"));
		int start = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * size;
		ArrayNode items = mapper.createArrayNode();
		sorted.subList(Math.min(start, sorted.size()), Math.min(start + size, sorted.size())).forEach(items::add);
		return mapper.createObjectNode().put("totalResults", sorted.size()).put("startIndex", start + 1).put("itemsPerPage", items.size()).set("items", items);
	}

	private static ArrayNode list(JsonNode array, Predicate<JsonNode> test)
	{
		ArrayNode found = mapper.createArrayNode();
		array.forEach(n -> {
			if (test.test(n))
			{
				found.add(n);
			}
		});
		return found;
	}

	private static JsonNode first(JsonNode array, Predicate<JsonNode> test)
	{
		ArrayNode found = list(array, test);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Lower case without accents, each run of other characters than letters and digits one space.
	 */
	private static String normalize(String text)
	{
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
	}

	private static String decode(String text)
	{
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
