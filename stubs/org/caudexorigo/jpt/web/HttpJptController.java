// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.jpt.web;

/**
 * The object a page template is rendered against; this one adds nothing to the page.
 */
public class HttpJptController
{
	private HttpJptContext httpContext;

	public void setHttpContext(HttpJptContext httpContext)
	{
		this.httpContext = httpContext;
	}

	public void init()
	{
	}
}
