// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Shutdown
{
	private static final Logger log = LoggerFactory.getLogger(Shutdown.class);

	/**
	 * Logs the cause and ends the process with a non-zero status.
	 */
	public static void now(Throwable t)
	{
		log.error("Shutting down: " + t, t);
		System.exit(1);
	}

	/**
	 * Ends the process only when the error leaves the virtual machine unusable; null is ignored.
	 */
	public static void exitIfCritical(Throwable t)
	{
		if (t instanceof VirtualMachineError)
		{
			now(t);
		}
	}
}
