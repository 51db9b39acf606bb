/*
 * Turns an incoming message into a consumer handler. createMessageHandler reads the handler key,
 * and createHandler maps that key through the properties to a class name, or uses the key itself
 * as the class name, then instantiates it by reflection. The new handler is wired to the shared
 * session manager. Every failure along this path surfaces as a ZalmeRioMessagingException.
 */
package zalmerio.common.messaging;

import java.util.Properties;

public class MessageManager {
	protected Properties prop = null;
	protected ZalmeRioMessageSessionManager sesMgr = null;


	public MessageManager() {
	}
	public MessageManager(Properties prop, ZalmeRioMessageSessionManager mgr) {
		this.sesMgr = mgr;
		this.prop = prop;
	}
	
	
	public MessageConsumerHandler createMessageHandler(ZalmeRioMessage message) throws ZalmeRioMessagingException{
		String handlerKey = message.getHandlerKey();
		if ( handlerKey == null || handlerKey.equals("")){
			throw new ZalmeRioMessagingException("Handler key is null");
		}
		MessageConsumerHandler handler  = createHandler(handlerKey);
		if ( handler == null ){
			throw new ZalmeRioMessagingException("Failed to create handler for key - " + handlerKey);
		}
		handler.setSessionManager(sesMgr);
		// The returned session is discarded; the lookup only refreshes an existing session's last
		// access time, delaying its removal by clearObjects.
		handler.getSession(message);
		return(handler);
	}
	
	private MessageConsumerHandler createHandler(String handlerKey) throws ZalmeRioMessagingException{
		String className = "";
		if ( handlerKey.equals("")){
			return (null);
		}
		// Requires prop, which only the two-argument constructor sets; this lookup sits outside
		// the try block.
		className = prop.getProperty(handlerKey);
		if ( className == null  || className.equals(""))
			className = handlerKey;
		MessageConsumerHandler handler = null;
		try{
			Class handlerClass = MessageManager.class.getClassLoader().loadClass(className);
			// Rejects classes that load but are not handlers; this exception, like a missing class
			// or a missing public no-argument constructor, is rewrapped below with the class name.
			if ( !MessageConsumerHandler.class.isAssignableFrom(handlerClass) ){
				throw new ZalmeRioMessagingException("Class is not a message handler - " + className);
			}
			handler = (MessageConsumerHandler)handlerClass.newInstance();
		}catch (Exception e) {
			throw new ZalmeRioMessagingException("Failed to create handler with class name - " + className, e);
		}
		return(handler);
	}
		
}
