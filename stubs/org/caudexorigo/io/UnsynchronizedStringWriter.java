// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.io;

import java.io.Writer;

/**
 * A StringWriter backed by a StringBuilder, without locking.
 */
public class UnsynchronizedStringWriter extends Writer
{
	private final StringBuilder buffer = new StringBuilder();

	@Override
	public void write(char[] cbuf, int off, int len)
	{
		buffer.append(cbuf, off, len);
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void close()
	{
	}

	@Override
	public String toString()
	{
		return buffer.toString();
	}
}
