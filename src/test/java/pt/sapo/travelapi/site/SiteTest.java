/*
 * Starts one service for all the tests. It checks static files, compression, error pages, the
 * access log, and a start that lacks a required setting. The log checks read the output file that
 * RunningService keeps.
 */
package pt.sapo.travelapi.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start-up, static files, error pages and the access log.
 */
public class SiteTest
{
	private static RunningService service;

	@BeforeClass
	public static void start() throws Exception
	{
		service = new RunningService();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		service.close();
	}

	@Test
	public void servesAFileFromTheSiteRoot() throws Exception
	{
		HttpResponse<byte[]> response = service.get("/robots.txt");
		assertEquals(200, response.statusCode());
		assertEquals("text/plain", response.headers().firstValue("Content-Type").get());
		assertEquals("User-agent: *\nDisallow:\n", new String(response.body(), "UTF-8"));
	}

	@Test
	public void gzipsACssFileForAClientThatAcceptsGzip() throws Exception
	{
		HttpResponse<byte[]> response = service.get("/assets/site.css", "Accept-Encoding", "gzip");
		assertEquals("gzip", response.headers().firstValue("Content-Encoding").get());
		// The body is decompressed to show it is real gzip data, not just labelled as gzip.
		String css = new String(new GZIPInputStream(new ByteArrayInputStream(response.body())).readAllBytes(), "UTF-8");
		assertTrue(css.startsWith("body {"));
	}

	@Test
	public void missingFileAnswers404WithThe404Page() throws Exception
	{
		HttpResponse<byte[]> response = service.get("/no-such-page.html");
		assertEquals(404, response.statusCode());
		assertTrue(new String(response.body(), "UTF-8").contains("<title>404 Not Found</title>"));
	}

	@Test
	public void failedRequestAnswers500WithThe500Page() throws Exception
	{
		// Hotel 0 makes an outside API call answer 404. Without full errors, the client gets the
		// 500 page rather than the message.
		HttpResponse<byte[]> response = service.get("/locations/hotels/0");
		assertEquals(500, response.statusCode());
		assertTrue(new String(response.body(), "UTF-8").contains("<title>500 Internal Server Error</title>"));
	}

	@Test
	public void accessLogHasALinePerResponseButNoneForAssetsOrCacheWarm() throws Exception
	{
		// Sends one request of each kind: a normal file, an asset, and one from the CACHE-WARM
		// user agent.
		service.get("/robots.txt", "User-Agent", "log-test");
		service.get("/assets/site.css", "User-Agent", "log-test");
		service.get("/robots.txt?warm", "User-Agent", "CACHE-WARM");
		String log = service.output();
		// A log line holds the client address, the cache state, the method and path, the status,
		// and the user agent after "#". Assets and cache-warm requests leave no line.
		assertTrue(log.contains("127.0.0.1 ncache:pass-through \"GET /robots.txt\" - 200 # log-test"));
		assertFalse(log.contains("/assets/site.css"));
		assertFalse(log.contains("/robots.txt?warm"));
	}

	@Test
	public void missingRequiredSettingStopsTheStart() throws Exception
	{
		// With -Denvironment=incomplete the redis.key setting is missing. The process must end
		// within 30 s with status 1, the status Shutdown.now exits with, and its output must name
		// the missing setting.
		try (RunningService incomplete = new RunningService("-Denvironment=incomplete"))
		{
			assertTrue(incomplete.process.waitFor(30, TimeUnit.SECONDS));
			assertEquals(1, incomplete.process.exitValue());
			assertTrue(incomplete.output().contains("missing property: redis.key"));
		}
	}
}
