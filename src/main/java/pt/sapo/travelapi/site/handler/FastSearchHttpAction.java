/*
 * Answers a fast search with one JSON list that mixes TripAdvisor places and backoffice articles.
 * The search term is the last path segment, lowercased and cut at the query string. The filter
 * parameter defaults to all five kinds, is passed to TripAdvisor, and decides whether articles are
 * fetched. TripAdvisor results, fetched only when tripadvOn is set, get a site URL built from
 * type, name and id, and articles are then pushed to the front of the same list before Jackson
 * writes it into the response buffer.
 */
package pt.sapo.travelapi.site.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.http.netty4.ParameterDecoder;
import org.caudexorigo.jpt.JptConfiguration;

import pt.sapo.hpviagens.api.CanaisAPI;
import pt.sapo.hpviagens.api.CanaisListAPI;
import pt.sapo.hpviagens.api.tripadvisor.SearchItemTripAdv;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvFastSearchResp;
import pt.sapo.hpviagens.tools.HttpClient;
import pt.sapo.hpviagens.tools.Url;
import pt.sapo.travelapi.site.Constants;

public class FastSearchHttpAction extends BaseHttpAction {

	@SuppressWarnings("deprecation")
	@Override
	public void service(final ChannelHandlerContext ctx,
			final FullHttpRequest request, final FullHttpResponse response) {

		response.headers().set("Content-Type", "application/json");

		log.info("REQUEST: " + request.getUri());

		// Splits the full URI on / and keeps the last piece, so /search/Lisboa?filter=hotel yields
		// Lisboa?filter=hotel; the query string is stripped in the next steps.
		String queryString = getIdFromPath(request.getUri());

		ParameterDecoder dec = new ParameterDecoder(request);

		String query = StringUtils.lowerCase(StringUtils.substringBefore(queryString, "?"));
		String searchUrl = StringUtils.EMPTY;
		String filter = "geo,hotel,eat,attr,article";

		if (dec.getParameter("filter") != null) {
			filter = StringUtils.defaultString(
					dec.getParameter("filter"), filter);
			// Only reached when a filter parameter exists, so the URI holds a ? and indexOf cannot
			// return -1 here; the result matches the substringBefore value above.
			query = StringUtils.lowerCase(queryString.substring(0,
					queryString.indexOf("?")));

		}

		HttpClient ht = new HttpClient();

		TripAdvFastSearchResp tripAdvFastSearchResp = new TripAdvFastSearchResp();
		List<SearchItemTripAdv> _lstItems = new ArrayList<SearchItemTripAdv>();
		// Starting with an empty list lets the article step add to it when TripAdvisor is off.
		tripAdvFastSearchResp.setSearchResults(_lstItems);

		if (tripadvOn) {
			// The template takes the URL-encoded filter first and the unencoded lowercased query
			// second.
			searchUrl = String.format(API_TRIPADV_FAST_SEARCH, encodeParam(filter), query);

			log.info("EXTERNAL REQUEST: " + searchUrl);

			tripAdvFastSearchResp = ht.doHttpGetTripAdvFastSearchAPI(searchUrl);

			for (SearchItemTripAdv item : tripAdvFastSearchResp
					.getSearchResults()) {
				item.setUrl(generateUrlFromSearchItem(item));
			}
		}
		
		
		if (filter.contains("article")) {
			// The page size property is appended to the template before formatting, which then
			// fills in the backoffice key and the query.
			searchUrl = String.format(API_CANAIS_SEARCH
					+ Constants.properties
							.getProperty("backoffice.api.operations.pagesize"),
					Constants.properties.getProperty("backoffice.api.key"), query);

			log.info("EXTERNAL REQUEST: " + searchUrl);

			CanaisListAPI _resultCanaisListApi = ht.doHttpGetCanaisListAPI(searchUrl);

			if (_resultCanaisListApi.getItemsPerPage() > 0) {
				int count = 0;
				for (CanaisAPI resultCanalAPI : _resultCanaisListApi.getItems()) {
					count++;
					SearchItemTripAdv item = new SearchItemTripAdv();
					item.setName(resultCanalAPI.getTitle());
					item.setType("ARTICLE");
					item.setDataType("SAPO_ARTICLE");
					item.setUrl(resultCanalAPI.getUrl());
					// Index 0 puts the articles in reverse of their backend order. With five
					// places and two articles, each insert makes six and the removal below trims
					// back to five, leaving two articles and three places; once only articles
					// remain, size equals count and nothing is removed.
					tripAdvFastSearchResp.getSearchResults().add(0, item);
					
					// articles go first; drop a tripadvisor result from the end for each one added
					if(tripadvOn && tripAdvFastSearchResp.getSearchResults().size() > count)tripAdvFastSearchResp.getSearchResults().remove(tripAdvFastSearchResp.getSearchResults().size()-1);
					
				}
			}

		}
		final String  charsetName = JptConfiguration.encoding();
		// The writer encodes straight into the response's content buffer; the flush after writing
		// pushes the characters through into it.
		ByteBufOutputStream _out = new ByteBufOutputStream(response.content());
		OutputStreamWriter _writer = null;
		try {
			_writer =  new OutputStreamWriter(_out, charsetName);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		

		try {
			_writer.write(this.tripAdvFastSearchRespToString(tripAdvFastSearchResp));
			_writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	

	}

	/**
	 * Fills the GEO, HOTEL, EATERY or ATTRACTION URL template with a slug of the lowercased name
	 * and the item id; only these four types get a template.
	 */
	private String generateUrlFromSearchItem(SearchItemTripAdv item) {

		String url = null;

		if (item.getType().equals("GEO")) {
			url = Constants.properties.getProperty("models.destination.url");
		} else if (item.getType().equals("HOTEL")) {
			url = Constants.properties.getProperty("models.location.hotel.url");
		} else if (item.getType().equals("EATERY")) {
			url = Constants.properties.getProperty("models.location.restaurant.url");
		} else if (item.getType().equals("ATTRACTION")) {
			url = Constants.properties.getProperty("models.location.attraction.url");
		}

		String slug = Url.makeSlug(StringUtils.lowerCase(item.getName()));

		return String.format(url, slug, item.getId());

	}

	/**
	 * Uses a fresh pretty-printing writer and returns null if Jackson cannot serialize.
	 */
	public String tripAdvFastSearchRespToString(
			TripAdvFastSearchResp tripAdvFastSearchResp) {

		String json = null;

		ObjectWriter ow = new ObjectMapper().writer()
				.withDefaultPrettyPrinter();

		try {
			json = ow.writeValueAsString(tripAdvFastSearchResp);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		return json;

	}

	public String getIdFromPath(String path) {

		String[] list = StringUtils.splitByWholeSeparator(path, "/");

		return list[list.length - 1];
	}

	private static String encodeParam(String value) {
		try {
			// UTF-8 is always supported, so the checked exception is only rethrown as unchecked.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	

}
