/*
 * Handles messages in this process: sendMessage stamps the session id, gets a handler from
 * ZalmeRioMessageManager, runs it and keeps its response for receiveMessage. Callers therefore send
 * first and receive afterwards.
 */
package zalmerio.eye.messaging.server.app;

import zalmerio.common.messaging.MessageConsumerHandler;
import zalmerio.common.messaging.ZalmeRioMessage;
import zalmerio.common.messaging.ZalmeRioMessageExecuter;
import zalmerio.eye.messaging.server.ZalmeRioMessageManager;

public class AppZalmeRioMessageExecuter extends ZalmeRioMessageExecuter {
	
	/**
	 * Never cleared, so when no handler is found the previous response, or null, is returned
	 * again.
	 */
	protected ZalmeRioMessage response;
	
	protected String sessId;
	
	public AppZalmeRioMessageExecuter(String sessId){
		this.sessId = sessId;
	}

	public void sendMessage(ZalmeRioMessage msg) {
		if (msg == null){
			return;
		}
		if (this.sessId != null){
			msg.setSessionId(this.sessId);
		}
		
		ZalmeRioMessageManager mgr = ZalmeRioMessageManager.getInstance();
		MessageConsumerHandler handler = mgr.createMessageHandler(msg);
		if (handler != null){
			try {
				handler.messageArrived(msg);
				this.response = handler.getResponse();
			}catch (Exception e){
				// On a handler exception, an error response replaces the handler's output so the
				// caller still gets a reply.
				ZalmeRioMessage r = new ZalmeRioMessage();
				r.setProperty("error", "Handler failed to prepare the response");
				handler.setResponse(r);
				this.response = handler.getResponse();
				
			}
		}
		
		
	}
	
	public ZalmeRioMessage receiveMessage(){
		return this.response;
	}

}
