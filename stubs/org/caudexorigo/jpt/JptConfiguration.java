// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.jpt;

/**
 * Read from system properties: jpt.environment, jpt.check_modified, jpt.full_errors, jpt.encoding.
 */
public class JptConfiguration
{
	public static String active_enviroment()
	{
		return System.getProperty("jpt.environment", "development");
	}

	public static boolean checkModified()
	{
		return Boolean.getBoolean("jpt.check_modified");
	}

	public static boolean fullErrors()
	{
		return Boolean.getBoolean("jpt.full_errors");
	}

	public static String encoding()
	{
		return System.getProperty("jpt.encoding", "UTF-8");
	}
}
