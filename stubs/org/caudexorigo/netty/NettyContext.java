// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.netty;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

/**
 * The event-loop groups that servers and clients of one program share.
 */
public class NettyContext
{
	private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);

	private final EventLoopGroup workerGroup = new NioEventLoopGroup();

	public EventLoopGroup getBossGroup()
	{
		return bossGroup;
	}

	public EventLoopGroup getWorkerGroup()
	{
		return workerGroup;
	}
}
