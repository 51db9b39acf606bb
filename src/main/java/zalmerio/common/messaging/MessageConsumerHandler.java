/*
 * Base for server-side handlers. MessageManager creates one per incoming message and injects the
 * shared session manager. The subclass's messageArrived then fills the response message that
 * getResponse returns. dispose drops both references.
 */
package zalmerio.common.messaging;

public abstract class MessageConsumerHandler {

	protected ZalmeRioMessage responseMessage = new ZalmeRioMessage();
	protected ZalmeRioMessageSessionManager sesMgr = null;
	
	public abstract void messageArrived(ZalmeRioMessage message);
	
	
	public void setSessionManager( ZalmeRioMessageSessionManager sesMgr ){
		this.sesMgr = sesMgr;
	}
	
	public ZalmeRioMessageSession getSession( ZalmeRioMessage message ){
		// A null id is replaced because Hashtable.get throws on a null key; setSessionManager must
		// have run first, or sesMgr is null.
		String sessionId = message.getSessionId(); 
		if ( sessionId == null )
			sessionId = "";
		ZalmeRioMessageSession ses = sesMgr.getSession( sessionId );
		return ( ses );
	}
	
	public Object getSessionObject( ZalmeRioMessage message, String key ){
		ZalmeRioMessageSession ses = getSession(message);
		return ( ses == null ? null : ses.getObject(key));
	}
	
	public ZalmeRioMessage getResponse(){
		return this.responseMessage;		
	}
	
	public void setResponse( ZalmeRioMessage responseMessage ){
		this.responseMessage = responseMessage ;		
	}
	
	public void dispose(){
		this.responseMessage = null;
		this.sesMgr = null;
	}
	
	
}
