// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.cli;

import java.util.HashMap;
import java.util.Map;

public class CliFactory
{
	/**
	 * Reads "-x value" pairs into a map keyed by the option letter and hands it to the arguments
	 * class's constructor.
	 */
	public static <T> T parseArguments(Class<T> type, String... args) throws Exception
	{
		Map<String, String> options = new HashMap<String, String>();
		for (int i = 0; i < args.length; i += 2)
		{
			if (!args[i].startsWith("-") || i + 1 == args.length)
			{
				throw new IllegalArgumentException("expected '-option value' at: " + args[i]);
			}
			options.put(args[i].substring(1), args[i + 1]);
		}
		return type.getConstructor(Map.class).newInstance(options);
	}
}
