// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Names one cached response by path and content encoding, and says how long it is kept.
 */
public class CacheKey
{
	final long ttlMillis;

	private final String path;

	private final String encoding;

	public CacheKey(long ttl, TimeUnit unit, String path, String encoding)
	{
		this.ttlMillis = unit.toMillis(ttl);
		this.path = path;
		this.encoding = encoding;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof CacheKey && path.equals(((CacheKey) o).path) && encoding.equals(((CacheKey) o).encoding);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(path, encoding);
	}
}
