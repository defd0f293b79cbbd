package pt.sapo.travelapi.site;

import org.caudexorigo.netty.NettyContext;

/**
 * The event-loop groups that the whole program shares.
 */
public class SiteNettyContext
{
	private static final NettyContext nettyContext = new NettyContext();

	public static NettyContext get()
	{
		return nettyContext;
	}
}
