// Plain stand-in for the org.caudexorigo template renderer: a template names its controller class in a
// "jpt:controller" comment, and rendering writes the page as the template holds it.
package org.caudexorigo.jpt;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class JptInstance
{
	private final String template;

	JptInstance(String template)
	{
		this.template = template;
	}

	public String getCtxObjectType()
	{
		return StringUtils.substringBetween(template, "jpt:controller", "-->").trim();
	}

	public void render(Map<String, Object> context, Writer out) throws IOException
	{
		out.write(template);
	}
}
