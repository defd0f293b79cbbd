// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;

public interface CacheKeyBuilder
{
	CacheKey build(ChannelHandlerContext ctx, FullHttpRequest request);
}
