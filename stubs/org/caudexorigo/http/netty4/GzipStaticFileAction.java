// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.net.URI;

/**
 * A static file, gzip-compressed for clients that accept gzip.
 */
public class GzipStaticFileAction extends StaticFileAction
{
	public GzipStaticFileAction(URI root, long cacheAge)
	{
		super(root, cacheAge);
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		super.service(ctx, request, response);
		CompressionAdapter.compress(request, response, false);
	}
}
