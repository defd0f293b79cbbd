// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.http.netty4.reporting;

public class MessageBody
{
	/**
	 * False for the status codes whose responses carry no body: 1xx, 204 and 304.
	 */
	public static boolean allow(int code)
	{
		return code >= 200 && code != 204 && code != 304;
	}
}
