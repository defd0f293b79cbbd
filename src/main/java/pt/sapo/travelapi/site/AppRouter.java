/*
 * Maps each incoming HTTP request to the action that handles it. The constructor builds an
 * exact-match table with two search patterns. In the "production" JPT environment it wraps each
 * entry first in a CompressionAdapter and then in a CacheAdapter. It also stores the site root in
 * a static field that the error page formatter reads later. map() looks up the path without its
 * query string in that table; on a miss it falls back to ordered prefix and suffix checks, ending
 * with plain static files.
 */
package pt.sapo.travelapi.site;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.http.netty4.CacheAdapter;
import org.caudexorigo.http.netty4.CacheKey;
import org.caudexorigo.http.netty4.CacheKeyBuilder;
import org.caudexorigo.http.netty4.CompressionAdapter;
import org.caudexorigo.http.netty4.GzipStaticFileAction;
import org.caudexorigo.http.netty4.HttpAction;
import org.caudexorigo.http.netty4.RequestRouter;
import org.caudexorigo.http.netty4.StaticFileAction;
import org.caudexorigo.jpt.JptConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.client.nio.BrokerClient;
import pt.sapo.travelapi.site.handler.FastSearchHttpAction;
import pt.sapo.travelapi.site.handler.SearchArticleHttpAction;
import pt.sapo.travelapi.site.handler.SearchHttpAction;
import pt.sapo.travelapi.site.handler.TripAdvisorDestinationHttpAction;
import pt.sapo.travelapi.site.handler.TripAdvisorLocationHttpAction;

public class AppRouter implements RequestRouter
{
	private static Logger log = LoggerFactory.getLogger(AppRouter.class);

	private final Map<String, HttpAction> routes;

	private final HttpAction static_file_action;

	private final HttpAction gz_static_file_action;

	private HttpAction search_api_action;
	
	private HttpAction search_articles_api_action;
	
	private HttpAction fast_search_api_action;

	private HttpAction destination_api_action;

	private HttpAction location_api_action;
	
	/**
	 * Static and shared with Sapo24ResponseFormatter, which resolves its error templates against
	 * it; it stays null until an AppRouter is constructed, so the router must be built before that
	 * formatter.
	 */
	private static URI root_dir = null;

	private final BrokerClient bk;

	public static URI getRoot_dir()
	{
		return root_dir;
	}

	public static void setRoot_dir(URI root_dir)
	{
		AppRouter.root_dir = root_dir;
	}

	public AppRouter(URI root_dir, final BrokerClient bk)
	{
		this.bk = bk;

		AppRouter.setRoot_dir(root_dir);

		log.info("Active enviroment: {}", JptConfiguration.active_enviroment());

		/* Set the components */

		boolean use_compression = "production".equals(JptConfiguration.active_enviroment());

		boolean use_cache = "production".equals(JptConfiguration.active_enviroment());

		// Cache age handed to both static file actions; it drops to -1 when
		// JptConfiguration.checkModified() is true.
		long cacheAge = 1800l;

		if (JptConfiguration.checkModified())
		{
			cacheAge = -1;
		}

		static_file_action = new StaticFileAction(root_dir, cacheAge);

		gz_static_file_action = new GzipStaticFileAction(root_dir, cacheAge);

		search_api_action = new SearchHttpAction();

		search_articles_api_action = new SearchArticleHttpAction();
		
		fast_search_api_action = new FastSearchHttpAction();
		
		destination_api_action = new TripAdvisorDestinationHttpAction();

		location_api_action = new TripAdvisorLocationHttpAction();
		
		routes = new HashMap<String, HttpAction>();

		/* build routes */

		
		routes.put("/fast/search/#SEARCHREGEXP", fast_search_api_action);

		routes.put("/search/article#SEARCHREGEXP", search_articles_api_action);

		// Compression wraps first and the cache wraps second, so the CacheAdapter is the outer
		// layer and stores compressed output, which is why the cache key below includes the
		// encoding.
		if (use_compression)
		{

			Set<String> paths = routes.keySet();

			// Putting a new value for a key that already exists does not change the key set, so
			// replacing entries while iterating keySet() is allowed here.
			for (String p : paths)
			{
				routes.put(p, new CompressionAdapter(routes.get(p)));
			}
		}

		List<CacheAdapter> cached_resources = new ArrayList<CacheAdapter>();

		if (use_cache)
		{
			// Builds the cache key from the path and the accepted encoding, with a fixed 30-minute
			// lifetime.
			CacheKeyBuilder ckBuilder = new CacheKeyBuilder() {
				private static final String GZIP_ENCODING = "gzip";
				private static final String DEFLATE_ENCODING = "deflate";

				public CacheKey build(ChannelHandlerContext ctx, FullHttpRequest request)
				{
					String path;

					// Fast-search URIs keep their query string, so "/fast/search/x?page=2" and
					// "/fast/search/x?page=3" cache separately; other paths drop it, so
					// "/search/article?q=a" and "/search/article?q=b" share the key
					// "/search/article".
					if(request.getUri().startsWith("/fast/search"))
					{
						path = request.getUri();
					}
					else
					{
						path = StringUtils.substringBefore(request.getUri(), "?");
					}

					String accept_enconding = StringUtils.trimToEmpty(request.headers().get("Accept-Encoding"));

					boolean allows_gzip = StringUtils.containsIgnoreCase(accept_enconding, GZIP_ENCODING);
					boolean allows_deflate = StringUtils.containsIgnoreCase(accept_enconding, DEFLATE_ENCODING);

					String content_encoding;

					// The encoding part only varies when compression is on; a client accepting
					// both gets the combined key "gzipdeflate", and without compression every
					// request keys as "plain".
					if (use_compression && allows_gzip && allows_deflate)
					{
						content_encoding = GZIP_ENCODING + DEFLATE_ENCODING;
					}
					else if (use_compression && allows_gzip)
					{
						content_encoding = GZIP_ENCODING;
					}
					else if (use_compression && allows_deflate)
					{
						content_encoding = DEFLATE_ENCODING;
					}
					else
					{
						content_encoding = "plain";
					}

					return new CacheKey(30L, TimeUnit.MINUTES, path, content_encoding);
				}
			};

			Set<String> paths = routes.keySet();

			for (String p : paths)
			{
				CacheAdapter cached_action = new CacheAdapter(routes.get(p), ckBuilder);
				routes.put(p, cached_action);
				cached_resources.add(cached_action);
			}

		}
	}

	/**
	 * Strips the query string, tries the exact table, and otherwise picks by prefix or suffix in a
	 * fixed order; the first test that matches wins.
	 */
	public HttpAction map(ChannelHandlerContext ctx, FullHttpRequest request)
	{
		String path = StringUtils.substringBefore(request.getUri(), "?");

		HttpAction action = routes.get(path);

		if (action == null)
		{
			// Returns the table entry, so fast search keeps any compression and cache wrappers
			// added in the constructor.
			if(path.startsWith("/fast/search"))
			{
				return routes.get("/fast/search/#SEARCHREGEXP");
			}
			else if(path.startsWith("/search/article"))
			{
				return search_articles_api_action;
			}
			else if (path.startsWith("/search"))
			{
				return search_api_action;
			}
			else if (path.startsWith("/destinations/") && Constants.properties.getProperty("tripadv.on").equals("true") )
			{
				return destination_api_action;
			}
			else if (path.startsWith("/locations/") && Constants.properties.getProperty("tripadv.on").equals("true") )
			{
				return location_api_action;
			}
			else if(path.endsWith(".css") || path.endsWith(".js") || path.endsWith(".html") || path.endsWith(".svg"))
			{
				return gz_static_file_action;
			}
			else
			{
				return static_file_action;
			}
		}
		return action;
	}
}
