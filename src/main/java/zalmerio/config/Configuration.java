/*
 * The server's root folder, from the system property zalmerio.root (by default the working
 * directory), under which conf/general holds the server's settings.
 */
package zalmerio.config;

import org.apache.log4j.PropertyConfigurator;

public class Configuration
{
	public static final String ZALMERIO_ROOT_PATH = rootPath(System.getProperty("zalmerio.root", ""));

	private static String rootPath(String root)
	{
		return root.length() == 0 || root.endsWith("/") ? root : root + "/";
	}

	public static void configureLog4J()
	{
		PropertyConfigurator.configure(ZALMERIO_ROOT_PATH + "conf/general/log4j.properties");
	}
}
