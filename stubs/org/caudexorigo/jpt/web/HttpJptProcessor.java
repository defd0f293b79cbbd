// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.jpt.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

/**
 * The request and response a page is rendered for.
 */
public interface HttpJptProcessor
{
	void setStatus(int status);

	int getStatus();

	void setSessionValue(String name, Object value);

	Object getSessionValue(String name);

	void setHeader(String name, String value);

	String getHeader(String name);

	void include(String path);

	String getRequestPath();

	Method getMethod();

	String getParameter(String name);

	List<String> getParameters(String name);

	Map<String, List<String>> getParameters();

	Writer getWriter() throws IOException;

	OutputStream getOutputStream() throws IOException;

	InputStream getInputStream() throws IOException;

	InetSocketAddress getClientRemoteAddress();

	InetSocketAddress getClientLocalAddress();

	void clearResponse();
}
