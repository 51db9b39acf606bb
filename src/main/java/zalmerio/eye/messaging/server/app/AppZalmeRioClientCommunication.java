/*
 * Client communication whose executers handle messages in this process, bound to the current
 * session id, and whose connection handler key is createAppConnection.
 */
package zalmerio.eye.messaging.server.app;

import java.util.Properties;

import zalmerio.common.messaging.ZalmeRioClientCommunication;
import zalmerio.common.messaging.ZalmeRioMessageExecuter;
import zalmerio.config.Configuration;
import zalmerio.eye.SiteManagment;

public class AppZalmeRioClientCommunication extends ZalmeRioClientCommunication
{
	public AppZalmeRioClientCommunication()
	{

	}
	
	public AppZalmeRioClientCommunication(Properties configuration)
	{
		super(configuration);
		// Only this constructor sets up log4j and creates the SiteManagment singleton; the
		// no-argument one does neither.
		Configuration.configureLog4J();
		SiteManagment.getInstance();
	}

	public ZalmeRioMessageExecuter createZalmeRioMessageExecuter()
	{
		return new AppZalmeRioMessageExecuter(getSessionId());
	}

	protected String getConnHandlerKey()
	{
		return "createAppConnection";
	}

}
