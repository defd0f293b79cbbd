// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Compresses the wrapped action's body with gzip, else deflate, as the request's Accept-Encoding
 * allows.
 */
public class CompressionAdapter extends HttpAction
{
	private final HttpAction action;

	public CompressionAdapter(HttpAction action)
	{
		this.action = action;
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		action.service(ctx, request, response);
		compress(request, response, true);
	}

	static void compress(FullHttpRequest request, FullHttpResponse response, boolean allowDeflate)
	{
		String accepted = StringUtils.defaultString(request.headers().get("Accept-Encoding"));
		boolean gzip = StringUtils.containsIgnoreCase(accepted, "gzip");
		if (!response.content().isReadable() || !(gzip || allowDeflate && StringUtils.containsIgnoreCase(accepted, "deflate")))
		{
			return;
		}
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		try (OutputStream out = gzip ? new GZIPOutputStream(compressed) : new DeflaterOutputStream(compressed))
		{
			out.write(ByteBufUtil.getBytes(response.content()));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		response.content().clear().writeBytes(compressed.toByteArray());
		response.headers().set("Content-Encoding", gzip ? "gzip" : "deflate");
	}
}
