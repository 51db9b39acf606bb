/*
 * Opens a session for a connecting client: the session keeps the user, is registered with the
 * server's session manager, and its id goes back as the response's session id. The server's user
 * store is not part of this project, so no password is checked here.
 */
package zalmerio.eye.messaging.server;

import java.util.Map;

import zalmerio.common.messaging.MessageConsumerHandler;
import zalmerio.common.messaging.ZalmeRioMessage;
import zalmerio.common.messaging.ZalmeRioMessageSession;

public class CreateConnectionConsumerHandler extends MessageConsumerHandler
{
	public void messageArrived(ZalmeRioMessage message)
	{
		Map data = (Map) message.getData();
		ZalmeRioMessageSession ses = new ZalmeRioMessageSession();
		ses.setObject("user", data == null ? null : data.get("user"));
		this.responseMessage.setSessionId(this.sesMgr.registerSession(ses));
	}
}
