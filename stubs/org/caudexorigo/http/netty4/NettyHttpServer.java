// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

import org.caudexorigo.http.netty4.reporting.ResponseFormatter;
import org.caudexorigo.netty.NettyContext;

/**
 * Serves HTTP/1.1: each request goes to the action that the router maps it to, and error responses
 * without a body get one from the response formatter.
 */
public class NettyHttpServer
{
	private final String host;

	private final int port;

	private NettyContext nettyContext;

	private RequestRouter router;

	private ResponseFormatter responseFormatter;

	private RequestObserver requestObserver;

	private int maxContentLength = 1024 * 1024;

	public NettyHttpServer(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public void setNettyContext(NettyContext nettyContext)
	{
		this.nettyContext = nettyContext;
	}

	public void setRouter(RequestRouter router)
	{
		this.router = router;
	}

	public void setResponseFormatter(ResponseFormatter responseFormatter)
	{
		this.responseFormatter = responseFormatter;
	}

	public void setRequestObserver(RequestObserver requestObserver)
	{
		this.requestObserver = requestObserver;
	}

	public void setMaxContentLenght(int maxContentLength)
	{
		this.maxContentLength = maxContentLength;
	}

	/**
	 * Binds the host and port and returns; the event loops keep serving.
	 */
	public void start() throws InterruptedException
	{
		new ServerBootstrap().group(nettyContext.getBossGroup(), nettyContext.getWorkerGroup()).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>()
		{
			@Override
			protected void initChannel(SocketChannel ch)
			{
				ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(maxContentLength), new RequestHandler());
			}
		}).bind(host, port).sync();
	}

	private class RequestHandler extends SimpleChannelInboundHandler<FullHttpRequest>
	{
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request)
		{
			requestObserver.begin(ctx, request);
			FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, ctx.alloc().buffer());
			try
			{
				router.map(ctx, request).service(ctx, request, response);
				if (response.status().code() >= 400 && !response.content().isReadable())
				{
					responseFormatter.formatResponse(ctx, request, response);
				}
			}
			catch (Throwable t)
			{
				response.setStatus(HttpResponseStatus.INTERNAL_SERVER_ERROR);
				response.content().clear();
				responseFormatter.formatResponse(ctx, request, response, t);
			}
			boolean keepAlive = HttpUtil.isKeepAlive(request);
			HttpUtil.setKeepAlive(response, keepAlive);
			HttpUtil.setContentLength(response, response.content().readableBytes());
			requestObserver.end(ctx, request, response);
			ChannelFuture written = ctx.writeAndFlush(response);
			if (!keepAlive)
			{
				written.addListener(ChannelFutureListener.CLOSE);
			}
		}
	}
}
