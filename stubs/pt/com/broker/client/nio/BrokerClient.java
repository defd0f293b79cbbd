// Plain stand-in for the message-broker client: it only tries the connection and logs the outcome.
package pt.com.broker.client.nio;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.caudexorigo.netty.NettyContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrokerClient
{
	private static final Logger log = LoggerFactory.getLogger(BrokerClient.class);

	private final String host;

	private final int port;

	private final NettyContext nettyContext;

	public BrokerClient(String host, int port, NettyContext nettyContext)
	{
		this.host = host;
		this.port = port;
		this.nettyContext = nettyContext;
	}

	/**
	 * Starts the connection and returns at once; the outcome is only logged.
	 */
	public void connectAsync()
	{
		Bootstrap b = new Bootstrap().group(nettyContext.getWorkerGroup()).channel(NioSocketChannel.class).handler(new ChannelInboundHandlerAdapter());
		b.connect(host, port).addListener(new ChannelFutureListener()
		{
			@Override
			public void operationComplete(ChannelFuture f)
			{
				if (f.isSuccess())
				{
					log.info("Broker connected: {}:{}", host, port);
				}
				else
				{
					log.warn("Broker not reachable: {}:{} ({})", host, port, f.cause().toString());
				}
			}
		});
	}
}
