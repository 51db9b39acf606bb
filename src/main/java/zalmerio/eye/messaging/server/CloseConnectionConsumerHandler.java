/*
 * Ends the session of the message's session id.
 */
package zalmerio.eye.messaging.server;

import zalmerio.common.messaging.MessageConsumerHandler;
import zalmerio.common.messaging.ZalmeRioMessage;

public class CloseConnectionConsumerHandler extends MessageConsumerHandler
{
	public void messageArrived(ZalmeRioMessage message)
	{
		this.sesMgr.unregisterSession(message.getSessionId());
	}
}
