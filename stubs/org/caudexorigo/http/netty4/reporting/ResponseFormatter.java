// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4.reporting;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

/**
 * Writes the body of an error response.
 */
public interface ResponseFormatter
{
	void formatResponse(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response);

	void formatResponse(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response, Throwable error);
}
