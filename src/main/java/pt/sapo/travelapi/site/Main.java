/*
 * Starts the site's HTTP server from command-line arguments. It forces Constants to load and
 * routes Netty's internal logging to SLF4J. It then resolves the root directory to a canonical URI
 * and opens a broker client. Next it configures NettyHttpServer with the router, error formatter,
 * request observer and content limit, and only then calls start(). Any throwable during startup
 * goes to Shutdown.now.
 */
package pt.sapo.travelapi.site;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.util.internal.logging.InternalLoggerFactory;
import io.netty.util.internal.logging.Slf4JLoggerFactory;

import java.io.File;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.Shutdown;
import org.caudexorigo.cli.CliFactory;
import org.caudexorigo.http.netty4.NettyHttpServer;
import org.caudexorigo.http.netty4.NettyHttpServerCliArgs;
import org.caudexorigo.http.netty4.RequestObserver;
import org.caudexorigo.jpt.JptConfiguration;
import org.caudexorigo.netty.NettyContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.client.nio.BrokerClient;

public class Main
{
	private static Logger log = LoggerFactory.getLogger(Main.class);

	private static final int DEFAULT_MAX_CONTENT_LENGHT = 7194304;

	public static void main(String[] args) throws Throwable
	{
		try
		{
			
			// Touching Constants.properties runs the Constants static initializer, so settings are
			// loaded, or the process shut down, before the server is wired.
			System.out.println(Constants.properties.get("teste"));
			
			InternalLoggerFactory.setDefaultFactory(new Slf4JLoggerFactory());

			NettyHttpServerCliArgs cargs = CliFactory.parseArguments(NettyHttpServerCliArgs.class, args);

			String root_dir = cargs.getRootDirectory();

			File r = new File(root_dir);

			// The canonical form resolves relative segments and links, so AppRouter and the error
			// templates resolve files against one absolute root.
			URI root_uri = r.getCanonicalFile().toURI();

			String host = cargs.getHost();
			int port = cargs.getPort();

			log.info(String.format("Server Init: %nRoot Directory: %s%nHost: %s%nPort: %s%n", root_uri.toString(), host, port));

			NettyContext nettyCtx = SiteNettyContext.get();

			final BrokerClient bk = new BrokerClient("broker.example", 3323, nettyCtx);

			bk.connectAsync();
				
			boolean show_full_errors = JptConfiguration.fullErrors();			
			
			NettyHttpServer server = new NettyHttpServer(host, port);
			server.setNettyContext(nettyCtx);
			// The router must be constructed before the formatter, whose constructor renders error
			// templates against the root directory the router stores.
			server.setRouter(new AppRouter(root_uri, bk));
			server.setResponseFormatter(new Sapo24ResponseFormatter(show_full_errors));

			server.setRequestObserver(new RequestObserver()
			{
				@Override
				public void begin(ChannelHandlerContext ctx, HttpRequest request)
				{
					// NOP
				}

				// Writes one access-log line per finished request, skipping cache-warm traffic and
				// anything under "/assets".
				@Override
				public void end(ChannelHandlerContext ctx, HttpRequest request, HttpResponse response)
				{
					String ua = StringUtils.trimToNull(request.headers().get("User-Agent"));

					String sua = StringUtils.defaultString(ua, "unknown-ua");

					// Internal cache-warm related requests are ignored.

					if ("CACHE-WARM".equals(sua))
					{
						return;
					}
					
					// The URI here still carries its query string, so the logged path includes
					// parameters.
					String path = request.getUri();
					
					if(path.startsWith("/assets"))
					{
						return;
					}
					
					String verb = request.getMethod().name();

					int status = response.getStatus().code();

					// Takes the text between the first "/" and the last ":" of the socket address,
					// which drops the port and keeps the colons of an IPv6 address.
					String remoteIp = StringUtils.substringBeforeLast(StringUtils.substringAfter(ctx.channel().remoteAddress().toString(), "/"), ":");

					// Reads the cache status the server puts in the "X-NCache" header, and logs
					// "pass-through" when the header is absent or blank.
					String ncache = StringUtils.defaultString(StringUtils.trimToNull(response.headers().get("X-NCache")), "pass-through");

					// Produces lines shaped like: <ip> ncache:pass-through "GET /search?q=x" - 200
					// # unknown-ua.
					String log_line = String.format("%s ncache:%s \"%s %s\" - %s # %s", remoteIp, ncache, verb, path, status, sua);

					log.info(log_line);
				}

			});

			server.setMaxContentLenght(DEFAULT_MAX_CONTENT_LENGHT);

			server.start();
			log.info("Server Started");

		}
		catch (Throwable e)
		{
			Shutdown.now(e);
		}
	}
}
