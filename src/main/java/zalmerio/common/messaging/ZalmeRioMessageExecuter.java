/*
 * Transport abstraction with send and receive primitives. The handler overload runs one
 * synchronous exchange: it sends the handler's request, passes the next received message to
 * responseArrived, and returns the same handler.
 */
package zalmerio.common.messaging;

public abstract class ZalmeRioMessageExecuter{


	public abstract void sendMessage(ZalmeRioMessage msg);
	public abstract ZalmeRioMessage receiveMessage();
	
	public MessageProducerHandler sendMessage( MessageProducerHandler handler ){
		sendMessage(handler.getRequest());		
		handler.responseArrived(receiveMessage());
		return( handler );
	}
	
}
