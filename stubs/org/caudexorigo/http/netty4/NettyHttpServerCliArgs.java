// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import java.util.Map;

/**
 * Command line of an HTTP server: -r root directory (required), -h host (default 0.0.0.0), -p port
 * (default 8080).
 */
public class NettyHttpServerCliArgs
{
	private final Map<String, String> options;

	public NettyHttpServerCliArgs(Map<String, String> options)
	{
		if (!options.containsKey("r"))
		{
			throw new IllegalArgumentException("missing option: -r <root directory>");
		}
		this.options = options;
	}

	public String getRootDirectory()
	{
		return options.get("r");
	}

	public String getHost()
	{
		return options.getOrDefault("h", "0.0.0.0");
	}

	public int getPort()
	{
		return Integer.parseInt(options.getOrDefault("p", "8080"));
	}
}
