// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.util.List;

public class ParameterDecoder
{
	private final QueryStringDecoder decoder;

	public ParameterDecoder(FullHttpRequest request)
	{
		decoder = new QueryStringDecoder(request.uri());
	}

	/**
	 * The first value of a query-string parameter, or null when it is absent.
	 */
	public String getParameter(String name)
	{
		List<String> values = decoder.parameters().get(name);
		return values == null ? null : values.get(0);
	}
}
