// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the wrapped action's 200 response per cache key for the key's time, and answers from it
 * without running the action; X-NCache says "hit" or "miss".
 */
public class CacheAdapter extends HttpAction
{
	private final HttpAction action;

	private final CacheKeyBuilder keyBuilder;

	private final Map<CacheKey, Entry> entries = new ConcurrentHashMap<CacheKey, Entry>();

	public CacheAdapter(HttpAction action, CacheKeyBuilder keyBuilder)
	{
		this.action = action;
		this.keyBuilder = keyBuilder;
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		CacheKey key = keyBuilder.build(ctx, request);
		Entry entry = entries.get(key);
		if (entry != null && entry.expires > System.currentTimeMillis())
		{
			response.headers().set(entry.headers);
			response.content().writeBytes(entry.body);
			response.headers().set("X-NCache", "hit");
			return;
		}
		action.service(ctx, request, response);
		if (response.status().equals(HttpResponseStatus.OK))
		{
			entries.put(key, new Entry(response.headers().copy(), ByteBufUtil.getBytes(response.content()), System.currentTimeMillis() + key.ttlMillis));
		}
		response.headers().set("X-NCache", "miss");
	}

	private static class Entry
	{
		final HttpHeaders headers;

		final byte[] body;

		final long expires;

		Entry(HttpHeaders headers, byte[] body, long expires)
		{
			this.headers = headers;
			this.body = body;
			this.expires = expires;
		}
	}
}
