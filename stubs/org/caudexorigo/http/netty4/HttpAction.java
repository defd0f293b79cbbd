// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

/**
 * Writes the answer to one request into the response, which arrives with status 200 and an empty
 * body.
 */
public abstract class HttpAction
{
	public abstract void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response);
}
