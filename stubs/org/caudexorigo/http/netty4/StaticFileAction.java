// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;

import org.apache.commons.lang3.StringUtils;

/**
 * Answers with the file under the root directory that the request path names, or 404.
 */
public class StaticFileAction extends HttpAction
{
	private final File root;

	private final long cacheAge;

	/**
	 * A negative cache age asks clients to check again on every use.
	 */
	public StaticFileAction(URI root, long cacheAge)
	{
		this.root = new File(root);
		this.cacheAge = cacheAge;
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		try
		{
			File file = new File(root, new QueryStringDecoder(request.uri()).path()).getCanonicalFile();
			if (!file.isFile() || !file.getPath().startsWith(root.getCanonicalPath() + File.separator))
			{
				response.setStatus(HttpResponseStatus.NOT_FOUND);
				return;
			}
			response.content().writeBytes(Files.readAllBytes(file.toPath()));
			response.headers().set("Content-Type", StringUtils.defaultString(URLConnection.guessContentTypeFromName(file.getName()), "application/octet-stream"));
			response.headers().set("Cache-Control", cacheAge < 0 ? "no-cache" : "max-age=" + cacheAge);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
