// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.jpt.web;

import java.net.URI;

public class HttpJptContext
{
	private final HttpJptProcessor processor;

	private final URI template;

	public HttpJptContext(HttpJptProcessor processor, URI template)
	{
		this.processor = processor;
		this.template = template;
	}
}
