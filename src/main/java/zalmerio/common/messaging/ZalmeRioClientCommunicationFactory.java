/*
 * Creates a client communication object for a transport type by looking up a fully qualified class
 * name in a static table and instantiating that class through the class loader. When properties
 * are passed, they are applied after construction through setProperties, which also loads the user
 * and password.
 */
package zalmerio.common.messaging;

import java.util.HashMap;
import java.util.Properties;

public class ZalmeRioClientCommunicationFactory {
	public static final String HTTP_TYPE = "http";
	public static final String MAIL_TYPE = "mail";
	public static final String APP_TYPE = "app";
	/**
	 * Only "http" and "app" are registered, so MAIL_TYPE finds no entry and ends in the "Type
	 * doesn't support" exception.
	 */
	protected static HashMap resourcesMap = new HashMap();
	
	static{
		resourcesMap.put(HTTP_TYPE, "zalmerio.common.messaging.http.ZalmeRioHttpClientCommunication");
		resourcesMap.put(APP_TYPE, "zalmerio.eye.messaging.server.app.AppZalmeRioClientCommunication");
	}
	
	public ZalmeRioClientCommunicationFactory(){

	}


	public static ZalmeRioClientCommunication createZalmeRioClientCommunication(String type) throws ZalmeRioMessagingException{
		return(createZalmeRioClientCommunication( type, null));
	}

	/**
	 * A null type returns null instead of throwing; an unknown type throws, and a class that
	 * cannot be loaded or instantiated throws with that failure as the cause.
	 */
	public static ZalmeRioClientCommunication createZalmeRioClientCommunication(String type, Properties prop) throws ZalmeRioMessagingException{
		if ( type == null )
			return (null);
		Object result = null; 
		String classKey = (String)resourcesMap.get(type);
		if ( classKey != null ){
			result = createClassObject(classKey);
			if ( prop != null )
				((ZalmeRioClientCommunication)result).setProperties(prop);
		}
		else{
			throw new  ZalmeRioMessagingException("Type doesn't support - " + type);
		}
		return ((ZalmeRioClientCommunication)result);
	}



	private static Object createClassObject(String className) throws ZalmeRioMessagingException{
		Object result = null;
		try{
			result = ZalmeRioClientCommunicationFactory.class.getClassLoader().loadClass(className).newInstance();
		}catch (Exception e) {
			throw new ZalmeRioMessagingException("Failed to load class " + className, e);
		}
		return(result);
	}

}
