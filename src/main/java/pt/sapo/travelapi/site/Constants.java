/*
 * Loads the application settings into the shared properties table once, when the class is first
 * used. The static block reads the resource bundle named by the "environment" system property,
 * defaulting to "staging", and copies every key. It then requires three redis keys. Any throwable,
 * including a missing key or a host-name lookup failure, is passed to Shutdown.now.
 */
package pt.sapo.travelapi.site;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import org.caudexorigo.Shutdown;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Constants
{
	private static final Logger log = LoggerFactory.getLogger(Constants.class);
	public static final String DEFAULT_HOST = "travel.example";

	public static final String[] STATIC_ASSETS_EXTENSIONS = {
		"ico", "txt", "xml", "html", "htm", "css", "js", "jpg", "jpeg", "gif", "png", "svg"
	};

	public static final Properties properties = new Properties();

	public static String X_SERVER;

	static
	{	     
		String environment = System.getProperty("environment", "staging");
    	 
		System.out.println("CONSTANS: loading settings for " + environment);

		try
		{
			String hostName = InetAddress.getLocalHost().getHostName();
			// The switch has only a default branch, so every host name sets the same X_SERVER
			// value and loads the bundle.
			switch (hostName)
			{			
			default:
				X_SERVER = "Travel-local01";
				ResourceBundle resBundle = ResourceBundle.getBundle(environment);
				for (Enumeration<String> keys = resBundle.getKeys(); keys.hasMoreElements();)
				{
					String key = keys.nextElement();
					properties.put(key, resBundle.getString(key));

					log.debug("CONSTANS: got: '{}' = '{}' ", key, resBundle.getString(key));
				}
				
				// Fails loading when any of these keys is absent from the bundle.
				String[] requiredProperties = {"redis.server.master.host", "redis.server.master.port", "redis.key"};
				for (String requiredProperty : requiredProperties) {
					if (properties.get(requiredProperty) == null) {
						throw new IllegalArgumentException(String.format("missing property: %s", requiredProperty));
					}
				}
								    
				break;
			}
			
			
		}
		catch (Throwable t)
		{
			Shutdown.now(t);
		}
	}

	
}
