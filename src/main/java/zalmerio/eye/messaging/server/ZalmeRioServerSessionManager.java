/*
 * Eagerly created singleton: the private constructor means getInstance always returns the same
 * object, which ZalmeRioMessageManager stores as its session manager.
 */
package zalmerio.eye.messaging.server;

import zalmerio.common.messaging.ZalmeRioMessageSessionManager;

/**
 * Keep the information about client's connected to the server
 */
public class ZalmeRioServerSessionManager extends ZalmeRioMessageSessionManager
{
	
	private static ZalmeRioServerSessionManager current = new ZalmeRioServerSessionManager();

	private ZalmeRioServerSessionManager()
	{

	}
	
	public synchronized static ZalmeRioServerSessionManager getInstance()
	{
		return current;
	}
}
