/*
 * Serves JSON details for a location whose id is the last segment of the request path, through
 * getTripAdvResp. getTripAdvResp reads a Redis copy and, when that copy is missing or stale, calls
 * the upstream detail, photo and article services and stores the enriched result back. Detail,
 * list and photo URLs are assembled from configured protocol, host, path template, API key and
 * language, with the id path-encoded and the key masked in logs. getTripAdvListResp runs every
 * listed location through getTripAdvResp, so each list item uses the same cache.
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
import org.caudexorigo.jpt.JptConfiguration;

import pt.sapo.hpviagens.api.CanaisListAPI;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvListResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvPhotosListResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvResp;
import pt.sapo.hpviagens.tools.HttpClient;
import pt.sapo.hpviagens.tools.Url;
import pt.sapo.travelapi.site.Constants;

public class TripAdvisorLocationHttpAction extends BaseHttpAction 
{

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request,
			FullHttpResponse response) {
		TripAdvResp tripAdvResp= new TripAdvResp();
		// set response header - ::JSON::
		response.headers().set("Content-Type", "application/json");

		// log the request
		log.info("REQUEST: " + request.getUri());

		// get the id
		String locationId = getIdFromPath(request.getUri());

		// This can be null when the location's category is not hotel, restaurant or attraction;
		// generateOutput then writes the text null.
		tripAdvResp = getTripAdvResp(locationId);

		generateOutput(tripAdvResp, response);
	}

	public String getIdFromPath(String path)
	{
		String[] list = StringUtils.splitByWholeSeparator(path, "/");

		return list[list.length - 1];
	}

	/**
	 * Form encoding turns spaces into '+', which is replaced with %20; "." and ".." are escaped to
	 * %2E so they are not read as relative path steps.
	 */
	private static String encodePathSegment(String value) {
		try {
			String encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
			if (encoded.equals(".") || encoded.equals("..")) {
				encoded = encoded.replace(".", "%2E");
			}
			return encoded;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * type chooses the path template property tripadvisor.api.operations.location_<type>.path.
	 * Each fetched list item is then replaced by the full, cached result of getTripAdvResp for its
	 * id, and items whose category is unsupported become null entries.
	 */
	public static TripAdvListResp getTripAdvListResp(String locationId, String type) {
		
		TripAdvListResp tripAdvListResp = new TripAdvListResp();
		
		// The template receives the encoded id, the key and the language in that order, so its
		// placeholders must follow the same order.
		String tripUrl = Constants.properties.getProperty("tripadvisor.api.proto")
				+ Constants.properties.getProperty("tripadvisor.api.host")
				+ String.format(Constants.properties.getProperty("tripadvisor.api.operations.location_"+type+".path"), 
						encodePathSegment(locationId),
						Constants.properties.getProperty("tripadvisor.api.key"),
						Constants.properties.getProperty("tripadvisor.api.lang")
						);


		// the API key is masked in the log
		log.info("DO EXTERNAL REQUEST : " + StringUtils.replace(tripUrl, Constants.properties.getProperty("tripadvisor.api.key"), "***"));
		HttpClient ht = new HttpClient();
		tripAdvListResp = ht.doHttpGetTripAdvListAPI(tripUrl);
		
		List<TripAdvResp> _listTripAdvResp = new ArrayList<TripAdvResp>();
		for (TripAdvResp location : tripAdvListResp.getData()) {
			_listTripAdvResp.add(getTripAdvResp(location.getLocationId()));
		}
		
		tripAdvListResp.setData(_listTripAdvResp);
		
		return tripAdvListResp;

	}
	
	public static TripAdvPhotosListResp getTripAdvPhotosListResp(String locationId) {
		
		TripAdvPhotosListResp tripAdvPhotosListResp = new TripAdvPhotosListResp();
		
		String tripPhotosUrl = Constants.properties.getProperty("tripadvisor.api.proto")
				+ Constants.properties.getProperty("tripadvisor.api.host")
				+ String.format(Constants.properties.getProperty("tripadvisor.api.operations.location_photos.path"), 
						encodePathSegment(locationId),
						Constants.properties.getProperty("tripadvisor.api.key"),
						Constants.properties.getProperty("tripadvisor.api.lang")
						);

		log.info("DO EXTERNAL REQUEST : " + StringUtils.replace(tripPhotosUrl, Constants.properties.getProperty("tripadvisor.api.key"), "***"));
		HttpClient ht = new HttpClient();
		tripAdvPhotosListResp = ht.doHttpGetTripAdvPhotoListAPI(tripPhotosUrl);

		return tripAdvPhotosListResp;

	}
	
	public static  TripAdvResp getTripAdvResp(String locationId) {
		
		TripAdvResp tripAdvResp = new TripAdvResp();
		// The key is the configured prefix followed by the raw, unencoded id.
		String redisKey = Constants.properties.getProperty("redis.key.location") + locationId;
		
		tripAdvResp = getTripAdvRespFromRedis(redisKey);
		
		// An empty locationId marks a miss: either no JSON was stored or the stored copy expired
		// and had its id cleared.
		if( StringUtils.isEmpty(tripAdvResp.getLocationId()) ){
			String tripDestinationUrl = Constants.properties.getProperty("tripadvisor.api.proto")
					+ Constants.properties.getProperty("tripadvisor.api.host")
					+ String.format(Constants.properties.getProperty("tripadvisor.api.operations.detail.path"), 
							encodePathSegment(locationId),
							Constants.properties.getProperty("tripadvisor.api.key"),
							Constants.properties.getProperty("tripadvisor.api.lang")
							);

			log.info("DO EXTERNAL REQUEST : " + StringUtils.replace(tripDestinationUrl, Constants.properties.getProperty("tripadvisor.api.key"), "***"));
			HttpClient ht = new HttpClient();
			tripAdvResp = ht.doHttpGetTripAdvAPI(tripDestinationUrl);
			String urlType	= null;

			// Each supported category picks its own URL template; any other category returns null
			// before anything is cached, so such ids go upstream on every request.
			if ( tripAdvResp.getCategory().getName().equals			("hotel")){
				urlType = Constants.properties.getProperty("models.location.hotel.url");
			}
			else if(tripAdvResp.getCategory().getName().equals		("restaurant")){
				urlType = Constants.properties.getProperty("models.location.restaurant.url");
			}
			else if(tripAdvResp.getCategory().getName().equals		("attraction")){
				urlType = Constants.properties.getProperty("models.location.attraction.url");
			}
			
			if ( StringUtils.isEmpty(urlType)  ){
				return null;
			}
			

			// With ancestors, the query is the slug of the last ancestor's lowercased name, then
			// "+OR+", then the slug of the location's lowercased name; without ancestors it is the
			// name's slug alone.
			String queryString = tripAdvResp.getAncestors().size() > 0 ?
					(Url.makeSlug(StringUtils.lowerCase((tripAdvResp.getAncestors().get(tripAdvResp.getAncestors().size()-1).getName()) )) + "+OR+" + 
					Url.makeSlug(StringUtils.lowerCase(tripAdvResp.getName())))				
							:(Url.makeSlug(StringUtils.lowerCase(tripAdvResp.getName()))) ;
			

			// Articles are looked up by the first ancestor's id, or by the location's own id when
			// it has no ancestors.
			CanaisListAPI articles = TravelArticleHttpAction.getTravelArticleByDestinationIdResp(tripAdvResp.getAncestors().size() > 0 ? tripAdvResp.getAncestors().get(0).getLocationId() : locationId, queryString);        		

			// Add articles, photos
			tripAdvResp.setArticles(articles.getItems());        		

			// Add Slug Name
			// Make the slug name from tripAdvResp.setName.toLowerCase();
			tripAdvResp.setPhotosTripAdv(getTripAdvPhotosListResp(locationId).getData());
			tripAdvResp.setSlug(Url.makeSlug(StringUtils.lowerCase(tripAdvResp.getName())));

			// The category URL template receives the slug first and the location id second.
			tripAdvResp.setUrl(String.format(urlType, tripAdvResp.getSlug(),  tripAdvResp.getLocationId())  );
			// put on redis -> key + json
			putTripAdvRespOnRedis(redisKey, tripAdvResp);

		}

		return tripAdvResp;
	}

	
	/**
	 * Returns an empty TripAdvResp when the key holds nothing or the JSON fails to parse. A parsed
	 * copy counts as expired once lastUpdate + TTL_LOCATION is before now, and it is then returned
	 * with locationId cleared so the caller fetches again.
	 */
	public static TripAdvResp getTripAdvRespFromRedis(String redisKey){
		
		TripAdvResp tripAdvResp = new TripAdvResp();
		String tripAdvRespJson = redis.get(redisKey);
		if (! StringUtils.isEmpty(tripAdvRespJson ) ) {
			try {
				tripAdvResp = mapper.readValue(tripAdvRespJson, TripAdvResp.class);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (tripAdvResp.getLastUpdate() + TTL_LOCATION < System.currentTimeMillis() ) {
				tripAdvResp.setLocationId(null);
				return tripAdvResp;
			}
		}
		return tripAdvResp;
	}
	
	/**
	 * No Redis expiry is passed here; freshness is judged only by the lastUpdate stamped just
	 * before serializing.
	 */
	public static void putTripAdvRespOnRedis(String redisKey, TripAdvResp tripAdvResp){
		
		tripAdvResp.setLastUpdate(System.currentTimeMillis());
		String json = tripAdvRespToString(tripAdvResp);
		redis.put(redisKey, json);
		
	}
	
	public static String tripAdvRespToString(TripAdvResp tripAdvResp){

		String json = null;

		// Pretty-printed output from a new ObjectMapper on each call; a null argument gives the
		// text null.
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		try {
			json = ow.writeValueAsString(tripAdvResp);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Writes the pretty-printed JSON into the response buffer in the configured charset. HEAD
	 * requests are not treated differently, so they also get the body written.
	 */
	public static void generateOutput(TripAdvResp tripAdvResp, FullHttpResponse response){        	
		String charsetName = JptConfiguration.encoding();        	
		ByteBufOutputStream _out = new ByteBufOutputStream(response.content());
		OutputStreamWriter _writer = null;


		try {
			_writer = new OutputStreamWriter(_out, charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			_writer.write(tripAdvRespToString(tripAdvResp));
			_writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}




}
