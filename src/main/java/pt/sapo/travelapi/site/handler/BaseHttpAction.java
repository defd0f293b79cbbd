/*
 * Holds the settings shared by the search handlers, all read from Constants.properties when the
 * class loads: the Redis key TTLs, the TripAdvisor path templates, and the backoffice article and
 * Solr search URLs, each built as protocol plus host plus path. Its static initializer points the
 * Redis singleton at the configured master host and port and creates one ObjectMapper, so
 * subclasses can use both without further setup.
 */
package pt.sapo.travelapi.site.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.client.config.RequestConfig;
import org.caudexorigo.http.netty4.HttpAction;
import org.caudexorigo.jpt.JptConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.travelapi.site.Constants;

public abstract class BaseHttpAction extends HttpAction {
	
	/**
	 * True only when the property is exactly the string true; subclasses check it before calling
	 * TripAdvisor.
	 */
	public boolean tripadvOn = Constants.properties.getProperty("tripadv.on").equals("true");
	/**
	 * Logs under the HttpAction category, so lines from every subclass share one logger name.
	 */
	protected static Logger log = LoggerFactory.getLogger(HttpAction.class);
	protected static String  charsetName= JptConfiguration.encoding();
	
	/**
	 * Caps both connection setup and socket reads at 3000 ms.
	 */
	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(3000)
			.setConnectTimeout(3000).build();
	static Redis redis = Redis.getInstance();
	static ObjectMapper mapper;
	
	static {
		redis.setup(Constants.properties.getProperty("redis.server.master.host"),Constants.properties.getProperty("redis.server.master.port"));
		mapper = new ObjectMapper();
	}
	
	final static double TTL_LOCATION = Double.parseDouble(Constants.properties.getProperty("redis.key.location.ttl"));

	final static double TTL_DESTINATION = Double.parseDouble(Constants.properties
			.getProperty("redis.key.destination.ttl"));

	final static double TTL_PANORAMIO = Double.parseDouble(Constants.properties
			.getProperty("redis.key.panoramio.ttl"));
	
	final static double TTL_ARTICLE = Double.parseDouble(Constants.properties
			.getProperty("redis.key.article.ttl"));

	final static String API_TRIPADV_SEARCH = Constants.properties
			.getProperty("tripadvisor.api.search.path");
	
	final static String API_TRIPADV_FAST_SEARCH = Constants.properties
			.getProperty("tripadvisor.api.search.fast.path");	
	
	final static String API_CANAIS_SEARCH = Constants.properties
			.getProperty("backoffice.api.proto")
			+ Constants.properties.getProperty("backoffice.api.host")
			+ Constants.properties
					.getProperty("backoffice.api.operations.search.article.path");			
	
	final static String API_SOLR_SEARCH = Constants.properties
			.getProperty("backoffice.api.proto")
			+ Constants.properties.getProperty("backoffice.api.host")
			+ Constants.properties
					.getProperty("backoffice.api.operations.search.solr.path");

}
