/*
 * Serves a JSON description of a destination whose id is the last segment of the request path,
 * answering from two cache levels before calling the TripAdvisor location API. A static in-memory
 * map keyed by the full request URL is checked first, and entries older than thirty minutes count
 * as absent. On a miss, a Redis entry under a prefixed id key is tried, and only then does
 * getFromApi fetch asynchronously, store the result in the map and write it to Redis for a day.
 * The map is static, so one request's fetch serves later requests on any instance; HEAD requests
 * get the headers with the body discarded.
 */
package pt.sapo.travelapi.site.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.util.EntityUtils;
import org.caudexorigo.http.netty4.HttpAction;
import org.caudexorigo.io.NullOutputStream;
import org.caudexorigo.jpt.JptConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.travelapi.site.Constants;

public class TripAdvisorHttpAction extends HttpAction {

	protected static Logger log = LoggerFactory.getLogger(TripAdvisorHttpAction.class);

	protected static String charsetName = JptConfiguration.encoding();

	
	// config to the http client - timeout 
	RequestConfig requestConfig = RequestConfig.custom()
			.setSocketTimeout(3000)
			.setConnectTimeout(3000).build();

	// cache para in-memory
	static Map<String, ResponseApi> map = new ConcurrentHashMap<String, ResponseApi>();
	/**
	 * 30*60*1000 = 1,800,000 ms; an entry fetched at time t counts as fresh until t + 1,800,000.
	 */
	final long DELTA_TTL= 30*60*1000;

	// cache redis com TTL de um dia
	protected final static int TTL_REDIS = 86400;
	/**
	 * Redis keys are prefix + id + suffix, built the same way in fetchFromRedis and getFromApi;
	 * both must keep that format to reach the same entry.
	 */
	protected static final Object KEY_REDIS_PREFIX = "sapotravel::";
	protected static final Object KEY_REDIS_SUFFIX = "";
	static Redis redis;
	static {
		redis = Redis.getInstance();
		redis.setup(Constants.properties.getProperty("redis.server.master.host"), Constants.properties.getProperty("redis.server.master.port"));
	}

	ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally


	/**
	 * Cache entry held in the map and, serialized as JSON, in Redis. lastUpdate is epoch
	 * milliseconds and drives expiry; lastStatusCode is the upstream status or 500 after a failed
	 * call, and callers use the entry only when it is 200.
	 */
	public static class ResponseApi {
		ResponseHpViagens travelApi;
		long lastUpdate;
		int lastStatusCode;

		public int getLastStatusCode() {
			return lastStatusCode;
		}

		public void setLastStatusCode(int lastStatusCode) {
			this.lastStatusCode = lastStatusCode;
		}

		public ResponseHpViagens getTravelApi() {
			return travelApi;
		}

		public void setTravelApi(ResponseHpViagens travelApi) {
			this.travelApi = travelApi;
		}
		public long getLastUpdate() {
			return lastUpdate;
		}
		public void setLastUpdate(long lastUpdate) {
			this.lastUpdate = lastUpdate;
		}
		@Override
		public String toString() {
			return "ResponseApi [strTravelApi=" + travelApi + ", lastUpdate=" + lastUpdate
					+ ", lastStatusCode=" + lastStatusCode + "]";
		}

	}

	/**
	 * Only the viagens slot is filled in this class: getFromApi stores the raw upstream body
	 * there, and service may store the JSON text of another ResponseHpViagens there.
	 */
	public static class ResponseHpViagens  {
		private String restaurantes;
		private String hoteis;
		private String viagens;
		@Override
		public String toString() {
			return "ResponseHpViagens [restaurantes=" + restaurantes + ", hoteis=" + hoteis + ", viagens=" + viagens
					+ "]";
		}
		public String getRestaurantes() {
			return restaurantes;
		}
		public void setRestaurantes(String restaurantes) {
			this.restaurantes = restaurantes;
		}
		public String getHoteis() {
			return hoteis;
		}
		public void setHoteis(String hoteis) {
			this.hoteis = hoteis;
		}
		public String getViagens() {
			return viagens;
		}
		public void setViagens(String viagens) {
			this.viagens = viagens;
		}


	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{

		// http://localhost:8296/travelguide/d2045361

		response.headers().set("Content-Type", "application/json");


		
		// get the id
		String destinationId = getIdFromPath(request.getUri());
		// The raw id is kept for logging and the Redis key; the encoded form goes into the URL
		// path.
		String encodedDestinationId = encodePathSegment(destinationId);
		ResponseHpViagens rsp = null;
		log.info("destinationId: {}", destinationId);

		// Holds a single request; the loop and latch handle any length, but later code reads only
		// index 0.
		HttpGet[] requests = { 
				new HttpGet(String.format("http://api.tripadvisor.com/api/partner/2.0/location/%s?key=YOUR_TRIPADVISOR_API_KEY&lang=pt", encodedDestinationId)),
		};

		// check to see if we have any huge epoc difference - or we don't
		// have the element at all.

		List<HttpGet> req = new ArrayList<HttpGet> ();
		for (HttpGet reqts : requests) {
			String uriFromReq = reqts.getURI().toString();
			// Queues a request when its URL is missing or stale, e.g. lastUpdate 1,000,000 and now
			// 2,900,000: 1,000,000 + 1,800,000 = 2,800,000 < 2,900,000, so it is fetched again.
			if ( ! map.containsKey(uriFromReq)
					|| 
					(
							map.containsKey(uriFromReq) 
							&&
							( map.get(uriFromReq).getLastUpdate() + DELTA_TTL < System.currentTimeMillis())
							)
					) {
				req.add(reqts);
			}
		}


		/*
		 * If req.size() > 0 then we check redis first, and fetch from the API if it is not there
		 * */
		if (req.size() >0 ) {
			// check redis
			ResponseApi rspApi = fetchFromRedis(destinationId);
			// A Redis entry with a non-200 status, such as a stored failure, is ignored and falls
			// through to a fresh fetch.
			if (rspApi != null && rspApi.getLastStatusCode() == 200) {
				// The Redis copy is used as stored, so viagens holds the raw upstream body here.
				// The map paths below instead serialize the stored ResponseHpViagens into viagens.
				rsp = rspApi.getTravelApi();
			}
			if (rsp == null) {
				// we dont have it, so we go an fetch.
				getFromApi(req, destinationId);

				// getFromApi returns nothing, so the result is read back from the map once all
				// callbacks have run; a cancelled request adds no new entry.
				ResponseApi reqApi = map.get(req.get(0).getURI().toString());
				if (reqApi != null && reqApi.getLastStatusCode() ==200) {
					rsp = new ResponseHpViagens();
					try {
						rsp.setViagens(mapper.writeValueAsString(reqApi.getTravelApi()));
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (map.get(requests[0].getURI().toString()).getLastStatusCode() == 200) {
			rsp = new ResponseHpViagens();

			try {
				rsp.setViagens(mapper.writeValueAsString(
						map.get(
								String.format("http://api.tripadvisor.com/api/partner/2.0/location/%s?key=YOUR_TRIPADVISOR_API_KEY&lang=pt", encodedDestinationId)
								).getTravelApi()));
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}

		}


		// For HEAD, the JSON is still built but written to a NullOutputStream, so headers are sent
		// with no body.
		OutputStream _out;
		if (request.getMethod().equals(HttpMethod.HEAD)) {
			_out = new NullOutputStream();
		} else {
			_out = new ByteBufOutputStream(response.content());
		}

		try {
			Writer _writer = new OutputStreamWriter(_out, charsetName);
			// When rsp is null, Jackson writes the literal text null as the body.
			String jsonInString = mapper.writeValueAsString(rsp);
			_writer.write(jsonInString);
			_writer.flush();
		} catch (IOException e) {
			log.error(e.toString());
		}
	}

	/**
	 * Returns null when the key is missing, when it holds the text "null", or when the JSON fails
	 * to parse. The text "null" is what getFromApi stores when no map entry exists.
	 */
	private ResponseApi fetchFromRedis(String id) {
		
		ResponseApi rsp = null;
		
		String strJson = redis.get(String.format("%s%s%s", KEY_REDIS_PREFIX,id, KEY_REDIS_SUFFIX));
			if(strJson != null && !StringUtils.equals(strJson, "null")){
				
				try {
					rsp = mapper.readValue(strJson, ResponseApi.class);
				} catch (IOException e) {
					log.error(e.toString());
					e.printStackTrace();
				}
			
				}
			return rsp;
	}


	public String getIdFromPath(String path)
	{
		// Empty tokens are dropped, so "/travelguide/d2045361/" still yields d2045361; any query
		// string stays on that last token.
		String[] list = StringUtils.splitByWholeSeparator(path, "/");

		return list[list.length - 1];
	}

	/**
	 * URLEncoder does form encoding, turning spaces into '+', so '+' is swapped for %20 ("a b"
	 * gives "a%20b"); a literal '+' in the input was already encoded as %2B. A bare "." or ".." is
	 * escaped to %2E or %2E%2E so it cannot act as a relative path step.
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
	 * Builds a new async client per call, sends every request at once and blocks until each has
	 * finished, then copies the first request's map entry to Redis for TTL_REDIS seconds; the
	 * client is closed in finally.
	 */
	private void getFromApi( List<HttpGet> req, String id){

		final CloseableHttpAsyncClient httpclient = HttpAsyncClients.custom().setDefaultRequestConfig(requestConfig).build();
		try {
			httpclient.start();

			// Sized to the number of requests. Each of the three callbacks counts down once, or
			// await would block this thread indefinitely.
			final CountDownLatch latch = new CountDownLatch(req.size());

			for (final HttpGet request: req) {
				// the query string carries the API key, so only the path is logged
				log.info("fetch: {}", request.getURI().getPath() );
				httpclient.execute(request, new FutureCallback<HttpResponse>() {

					public void completed(final HttpResponse response) {
						log.info(request.getURI().getPath() + "->" + response.getStatusLine());
						HttpEntity entity = response.getEntity();
						try {
							String responseString = EntityUtils.toString(entity, "UTF-8");

							ResponseApi rspApi = new ResponseApi();
							rspApi.setLastStatusCode(response.getStatusLine().getStatusCode());
							ResponseHpViagens rspHpTravel = new ResponseHpViagens();
							rspHpTravel.setViagens(responseString);
							rspApi.setTravelApi(rspHpTravel);
							rspApi.setLastUpdate(System.currentTimeMillis());
							// Stored for any status, not only 200; service decides by the status
							// whether to use it.
							map.put(request.getURI().toString(), rspApi);

						} catch ( ParseException | IOException e) {
							log.error(e.toString());
						}
						// Placed after the try block, so a failed body read still releases the
						// waiting thread.
						latch.countDown();

					}

					public void failed(final Exception ex) {
						// A failure is cached as status 500 with the current time, so service
						// treats the URL as fresh and serves no body for up to 30 minutes.
						ResponseApi rspApi = new ResponseApi();
						rspApi.setLastUpdate(System.currentTimeMillis());
						rspApi.setLastStatusCode(500);
						map.put(request.getURI().toString(), rspApi);
						log.info(request.getURI().getPath() + "->" + ex);
						latch.countDown();
					}

					// Leaves the map untouched, so an older entry for the URL, if any, remains.
					public void cancelled() {
						latch.countDown();
						log.error(request.getURI().getPath() + " cancelled");
					}

				});
			}
			latch.await();
			
			// If the map has no entry for the URL, Jackson yields "null", which fetchFromRedis
			// later treats as a miss.
			String json = mapper.writeValueAsString(map.get(req.get(0).getURI().toString()));
			redis.put(String.format("%s%s%s", KEY_REDIS_PREFIX, id, KEY_REDIS_SUFFIX), json, TTL_REDIS);

			log.info("Shutting down");
		} catch ( Exception e) {
			log.error(e.toString());
			e.printStackTrace();
		}
		finally {
			try {
				httpclient.close();
			} catch (IOException e) {
				log.error(e.toString());
				e.printStackTrace();
			}
		}
		log.info("Done");


	}

	/**
	 * Takes the text after the last '-'; its first character picks the path and the rest is the
	 * numeric id. For example, "porto-h3890412" gives "/locations/hotels/3890412", and an unknown
	 * letter gives null.
	 */
	public String getApiLocationTypeFromSlug(String slug) {

		// /travelguide/porto-h3890412
		String[] lstSlug = slug.split("-");
		String travelLocationId = lstSlug[lstSlug.length -1];

		// the first char of the ID represent the kind of location
		// d - destinations
		// a - attraccions
		// r - restaurants
		// h - hotel

		// Check first char of the Travel ID
		char locationType = travelLocationId.charAt(0);
		switch (locationType)
		{
		case 'd':
			return  "/destinations/"+travelLocationId.substring(1);
		case 'a':
			return "/locations/attractions/" + travelLocationId.substring(1);
		case 'r':
			return  "/locations/restaurants/" + travelLocationId.substring(1);
		case 'h':
			return  "/locations/hotels/" + travelLocationId.substring(1);
		default:
			return null;
		}
	}

	/**
	 * Synchronous GET with a default client. It returns the body for a 2xx status and null for a
	 * missing entity; for any other status the handler's ClientProtocolException, an IOException,
	 * is caught and null is returned.
	 */
	public String fetchHttp(String url){
		final CloseableHttpClient httpclient = HttpClients.createDefault();
		String responseBody = null;

		try {
			HttpGet httpget = new HttpGet(url);

			// Create a custom response handler
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

				@Override
				public String handleResponse(
						final HttpResponse response) throws ClientProtocolException, IOException {
					int status = response.getStatusLine().getStatusCode();
					if (status >= 200 && status < 300) {
						HttpEntity entity = response.getEntity();
						return entity != null ? EntityUtils.toString(entity) : null;
					} else {
						throw new ClientProtocolException("Unexpected response status: " + status);
					}
				}

			};

			try {
				responseBody = httpclient.execute(httpget, responseHandler);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				httpclient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseBody;
	}



}
