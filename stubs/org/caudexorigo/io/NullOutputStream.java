// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.io;

import java.io.OutputStream;

/**
 * Discards everything written to it.
 */
public class NullOutputStream extends OutputStream
{
	@Override
	public void write(int b)
	{
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
	}
}
