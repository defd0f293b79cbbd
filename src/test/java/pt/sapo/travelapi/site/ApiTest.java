/*
 * Runs the program against a live Redis on localhost:6379 and a local HTTP server on port 18090,
 * which answers for the outside APIs from a JSON file. start clears the program's Redis keys
 * before the service starts, so no entry from an earlier run can answer. stop closes the service
 * before it stops that server. Each test reads bodies through RunningService and parses them as
 * Jackson trees.
 */
package pt.sapo.travelapi.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import standin.OutsideApis;

/**
 * The JSON routes with Redis and the stand-in of the outside APIs running.
 */
public class ApiTest
{
	private static final ObjectMapper mapper = new ObjectMapper();

	private static HttpServer apis;

	private static RunningService service;

	@BeforeClass
	public static void start() throws Exception
	{
		try (Jedis jedis = new Jedis("localhost", 6379))
		{
			// The pattern "travelapi:*" limits the deletion to this program's keys and leaves
			// other Redis data alone.
			for (String key : jedis.keys("travelapi:*"))
			{
				jedis.del(key);
			}
		}
		// This server starts before RunningService, so the outside APIs can answer from the
		// service's first request.
		apis = OutsideApis.start(18090, "stubs/standin/outside-apis.json");
		service = new RunningService();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		service.close();
		apis.stop(0);
	}

	private static JsonNode json(String path) throws Exception
	{
		return mapper.readTree(service.body(path));
	}

	private static List<String> values(JsonNode list, String field)
	{
		List<String> values = new ArrayList<String>();
		// path() never returns null: a missing field gives "" from asText, so there is always one
		// string per entry.
		list.forEach(n -> values.add(n.path(field).asText()));
		return values;
	}

	@Test
	public void searchExpandsMatchingDestinationAndHotelWithArticles() throws Exception
	{
		// The search for "lisboa" must expand its first destination, with nearby hotels and
		// articles, and its first hotel, with articles. It must also list a matching article by
		// title.
		JsonNode found = json("/search/lisboa");
		JsonNode destination = found.path("listDestinations").get(0);
		JsonNode hotel = found.path("listHotels").get(0);
		assertEquals("Lisboa", destination.path("name").asText());
		assertEquals(Arrays.asList("Hotel Lisboa Plaza"), values(destination.path("nearByHotels"), "name"));
		assertTrue(destination.path("articles").size() > 0);
		assertEquals("Hotel Lisboa Plaza", hotel.path("name").asText());
		assertTrue(hotel.path("articles").size() > 0);
		assertTrue(values(found.path("listArticles"), "title").contains("Lisboa em três dias"));

		// A term that matches nothing must leave all six lists at size zero.
		JsonNode none = json("/search/atlantida");
		for (String list : new String[] { "searchResults", "listArticles", "listDestinations", "listHotels", "listAttractions", "listRestaurants" })
		{
			assertEquals(list, 0, none.path(list).size());
		}
	}

	@Test
	public void articleSearchFiltersPagesAndSizesThumbnails() throws Exception
	{
		// With query q, category filter f and page_size=1, exactly one article matches. Its large
		// thumb gets the default 260 by 146 with a center crop.
		JsonNode found = json("/search/article?q=lisboa&f=cultura&page_size=1");
		JsonNode article = found.path("items").get(0);
		assertEquals(1, found.path("totalResults").asInt());
		assertEquals("Os miradouros de Lisboa", article.path("title").asText());
		assertEquals("cultura", article.path("categoryClass").asText());
		assertTrue(article.path("haveVideo").asBoolean());
		assertTrue(article.path("thumbLarge").asText().endsWith("&W=260&H=146&crop=center"));

		// Adding photo=3 switches the large thumb to 340 by 191.
		JsonNode large = json("/search/article?q=lisboa&f=cultura&photo=3").path("items").get(0);
		assertTrue(large.path("thumbLarge").asText().endsWith("&W=340&H=191&crop=center"));

		// Without q, all five posts count. page=1 with page_size=2 must return exactly these two
		// titles, in this order.
		JsonNode posts = json("/search/article?page_size=2&page=1");
		assertEquals(5, posts.path("totalResults").asInt());
		assertEquals(Arrays.asList("Lisboa em três dias", "Porto: da Ribeira à Foz"), values(posts.path("items"), "title"));
	}

	@Test
	public void fastSearchPutsArticlesFirstAndKeepsTheListLength() throws Exception
	{
		// With no filter, the two articles come before the two places, and the first entry's type
		// is "ARTICLE". A place's url joins the lower-cased name, "d" and the id.
		JsonNode all = json("/fast/search/porto").path("searchResults");
		assertEquals(Arrays.asList("Portugal de norte a sul", "Porto: da Ribeira à Foz", "Porto", "Hotel Ribeira do Porto"), values(all, "name"));
		assertEquals("ARTICLE", all.get(0).path("type").asText());
		assertEquals("http://travel.example/travelguide/porto-d189180", all.get(2).path("url").asText());

		// filter takes a comma-separated list: "geo,hotel" keeps the two places and drops the
		// articles, while "article" keeps only the articles.
		JsonNode filtered = json("/fast/search/porto?filter=geo,hotel").path("searchResults");
		assertEquals(Arrays.asList("Porto", "Hotel Ribeira do Porto"), values(filtered, "name"));

		JsonNode articles = json("/fast/search/porto?filter=article").path("searchResults");
		assertEquals(Arrays.asList("Portugal de norte a sul", "Porto: da Ribeira à Foz"), values(articles, "name"));

		// page=1 must neither shorten nor reorder the list; the answer must equal the unpaged one.
		JsonNode paged = json("/fast/search/porto?page=1").path("searchResults");
		assertEquals(values(all, "name"), values(paged, "name"));
	}

	@Test
	public void destinationHasNearbyPlacesArticlesAndPhotosAndIsCached() throws Exception
	{
		// Destination 189158 gets its url, one nearby restaurant, one attraction, its articles and
		// two Panoramio photos, in this order.
		JsonNode lisboa = json("/destinations/189158");
		assertEquals("http://travel.example/travelguide/lisboa-d189158", lisboa.path("url").asText());
		assertEquals(Arrays.asList("Tasca da Mouraria"), values(lisboa.path("nearByRestaurant"), "name"));
		assertEquals(Arrays.asList("Torre de Belém"), values(lisboa.path("nearByAttractions"), "name"));
		assertTrue(values(lisboa.path("articles"), "title").contains("Os miradouros de Lisboa"));
		assertEquals(Arrays.asList("Praça do Comércio", "Castelo de São Jorge"), values(lisboa.path("photosPanoramio"), "photoTitle"));
		// A second request returns the same lastUpdate, so the answer comes from the cache and is
		// not fetched again.
		assertEquals(lisboa.path("lastUpdate").asLong(), json("/destinations/189158").path("lastUpdate").asLong());

		// Id 230001 is a hotel on the other routes; on this route it must give the four-character
		// body null, not an error page.
		assertEquals("null", service.body("/destinations/230001"));
	}

	@Test
	public void staleEntryOrLostRedisConnectionIsFetchedAgain() throws Exception
	{
		try (Jedis jedis = new Jedis("localhost", 6379))
		{
			// A cached Porto entry named "Stale" with lastUpdate 1 is written first. The route
			// must still answer the real name, so an entry that old is fetched again.
			jedis.set("travelapi:destination:189180", "{\"locationId\":\"189180\",\"name\":\"Stale\",\"lastUpdate\":1}");
		}
		assertEquals("Porto", json("/destinations/189180").path("name").asText());

		// The hotel is requested once so the service has used Redis. redis-cli, which must be on
		// the PATH, then kills every normal client connection. The next request must still answer
		// 200 with the right hotel.
		service.body("/locations/hotels/230001");
		new ProcessBuilder("redis-cli", "CLIENT", "KILL", "TYPE", "normal").start().waitFor();
		HttpResponse<byte[]> hotel = service.get("/locations/hotels/230001");
		assertEquals(200, hotel.statusCode());
		assertEquals("Hotel Lisboa Plaza", mapper.readTree(hotel.body()).path("name").asText());
	}

	@Test
	public void locationHasItsUrlPhotosAndArticlesAsJson() throws Exception
	{
		// A location must answer with Content-Type application/json, its url, the two TripAdvisor
		// photos and its articles.
		HttpResponse<byte[]> response = service.get("/locations/hotels/230001");
		JsonNode hotel = mapper.readTree(response.body());
		assertEquals("application/json", response.headers().firstValue("Content-Type").get());
		assertEquals("http://travel.example/travelguide/hotel-lisboa-plaza-h230001", hotel.path("url").asText());
		assertEquals(2, hotel.path("photosTripAdv").size());
		assertTrue(hotel.path("articles").size() > 0);

		JsonNode attraction = json("/locations/attractions/250001");
		assertEquals("http://travel.example/travelguide/torre-de-belem-a250001", attraction.path("url").asText());

		// Hotel 230004 has no ancestors and must still get a url built from its own name and id.
		JsonNode withoutAncestors = json("/locations/hotels/230004");
		assertEquals("http://travel.example/travelguide/pousada-do-mar-h230004", withoutAncestors.path("url").asText());
	}

	@Test
	public void concurrentRequestsEachGetTheirOwnBody() throws Exception
	{
		String[] paths = { "/search/lisboa", "/search/article?q=lisboa", "/fast/search/porto", "/fast/search/lisboa?filter=geo", "/destinations/189158", "/locations/hotels/230001" };
		Map<String, String> expected = new HashMap<String, String>();
		// The expected bodies are fetched one at a time first, so each reference body is made with
		// no other request in flight.
		for (String path : paths)
		{
			expected.put(path, service.body(path));
		}
		ExecutorService clients = Executors.newFixedThreadPool(8);
		List<Future<String>> answers = new ArrayList<Future<String>>();
		// Sends 120 requests over 8 threads, 20 for each path. Request i asks for paths[i % 6];
		// for example, request 7 asks for "/search/article?q=lisboa".
		for (int i = 0; i < 120; i++)
		{
			String path = paths[i % paths.length];
			answers.add(clients.submit(() -> service.body(path)));
		}
		for (int i = 0; i < answers.size(); i++)
		{
			// Answers are checked in submit order, so a body swapped with another request's fails.
			// A failed request surfaces through get() as an ExecutionException.
			assertEquals(expected.get(paths[i % paths.length]), answers.get(i).get());
		}
		clients.shutdown();
	}

	@Test
	public void productionModeCompressesAndCachesFastSearchAndFullErrorsShowTheMessage() throws Exception
	{
		// A separate service with production mode and full error messages. try-with-resources
		// stops it even when an assertion fails.
		try (RunningService production = new RunningService("-Djpt.environment=production", "-Djpt.full_errors=true"))
		{
			// The first gzip request is a cache miss, and the second is a hit with the same
			// compressed bytes. A deflate-only request then misses, so the cached copy depends on
			// the encoding.
			HttpResponse<byte[]> first = production.get("/fast/search/porto", "Accept-Encoding", "gzip, deflate");
			HttpResponse<byte[]> second = production.get("/fast/search/porto", "Accept-Encoding", "gzip, deflate");
			HttpResponse<byte[]> deflate = production.get("/fast/search/porto", "Accept-Encoding", "deflate");
			assertEquals("gzip", first.headers().firstValue("Content-Encoding").get());
			assertEquals("miss", first.headers().firstValue("X-NCache").get());
			assertEquals("hit", second.headers().firstValue("X-NCache").get());
			assertTrue(Arrays.equals(first.body(), second.body()));
			assertEquals("deflate", deflate.headers().firstValue("Content-Encoding").get());
			assertEquals("miss", deflate.headers().firstValue("X-NCache").get());

			// With full errors on, the 500 body is the bare exception message from
			// HttpClient.doHttpGet. SiteTest runs without that option and gets the 500 page
			// instead.
			HttpResponse<byte[]> error = production.get("/locations/hotels/0");
			assertEquals(500, error.statusCode());
			assertEquals("GET /tripadvisor/location/0 answered 404", new String(error.body(), "UTF-8"));
		}
	}
}
