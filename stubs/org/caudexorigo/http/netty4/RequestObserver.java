// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;

public interface RequestObserver
{
	void begin(ChannelHandlerContext ctx, HttpRequest request);

	void end(ChannelHandlerContext ctx, HttpRequest request, HttpResponse response);
}
