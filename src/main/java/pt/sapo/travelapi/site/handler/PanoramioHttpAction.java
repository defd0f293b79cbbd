/*
 * Serves requests with an empty service method, leaving the response untouched; it extends
 * HttpAction directly, so no shared configuration loads.
 */
package pt.sapo.travelapi.site.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import org.caudexorigo.http.netty4.HttpAction;

public class PanoramioHttpAction extends HttpAction{

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request,
			FullHttpResponse response) {
		
	}

}
