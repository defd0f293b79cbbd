// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.jpt;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JptInstanceBuilder
{
	public static JptInstance getJptInstance(URI template) throws IOException
	{
		return new JptInstance(new String(Files.readAllBytes(Paths.get(template)), JptConfiguration.encoding()));
	}
}
