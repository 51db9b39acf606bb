/*
 * Serializable message exchanged between client and server. It carries a Properties header of
 * string values, such as session id, message id, handler key, result type and error text, plus a
 * serializable data payload and optional attached files. Each new message gets a unique id from
 * java.rmi.server.UID. The error cause shares the same Properties but is stored as an object, not
 * a string.
 */
package zalmerio.common.messaging;

import java.io.File;
import java.io.Serializable;
import java.rmi.server.UID;
import java.util.Properties;

public class ZalmeRioMessage implements Serializable {
	private static final long serialVersionUID = -6849794470222667710L;

	protected static final String SES_ID = "sessionId"; 
	protected static final String MSG_ID = "messageId"; 
	protected static final String ERROR_KEY = "error"; 
	protected static final String CAUSE_KEY = "cause"; 
	protected static final String HANDLER_KEY = "handlerKey"; 
	protected static final String RESULT_TYPE_KEY = "resultType"; 
	

	public static final String SERIALIZE_RESULT_TYPE = "serialize"; 
	public static final String XML_RESULT_TYPE = "xml"; 
	public static final String HTML_RESULT_TYPE = "html";
	
	
	/**
	 * getProperties returns this same object, so changes made through it alter the message.
	 */
	protected Properties prop = null;
	protected Object data = null;
	protected File[] attachedFiles = null;
	
	public ZalmeRioMessage(){
		prop = new Properties();
		setMessageId( createUniqueId() );
	}


	public Properties getProperties(){
		return (  prop );
	}


	public void setProperty( String key, String value ){
		prop.setProperty( key, value );
	}


	/**
	 * Uses get instead of getProperty so that non-string entries, such as the cause, can be read.
	 */
	public Object getProperty( Object key ){
		return ( prop.get( key ) );
	}


	public String getPropertyStr( String key, String defaultValue ){
		return ( prop.getProperty( key, defaultValue ) );
	}


	public void setSessionId( String sessionId ){
		prop.setProperty( SES_ID, sessionId );
	}


	public String getSessionId(  ){
		return ( prop.getProperty( SES_ID ) );
	}


	public void setData( Serializable data ){
		this.data = data;
	}


	public Object getData(  ){
		return ( data );
	}


	public void setMessageId( String id ){
		prop.setProperty( MSG_ID, id );
	}


	public String getMessageId(  ){
		return ( prop.getProperty( MSG_ID ) );
	}
	
	protected String createUniqueId(){
		return ( new UID().toString() );
	}
	
	public void setHandlerKey( String key ){
		this.prop.setProperty( HANDLER_KEY, key );		
	}


	public String getHandlerKey(  ){
		return ( this.prop.getProperty( HANDLER_KEY ) );
	}
	
	public void setResultType( String key ){
		this.prop.setProperty( RESULT_TYPE_KEY, key );		
	}


	public String getResultType(  ){
		return ( this.prop.getProperty( RESULT_TYPE_KEY ) );
	}
	public void setError( String error ){
		prop.setProperty( ERROR_KEY, error );
	}


	public String getError(  ){
		return ( prop.getProperty( ERROR_KEY ) );
	}

	/**
	 * Because the value is not a String, stringPropertyNames skips it and
	 * ZalmeRioMessageBuilder.getMessageAsXml does not write it; a null cause throws, since
	 * Properties rejects null values.
	 */
	public void setCause( Throwable cause ){
		prop.put( CAUSE_KEY, cause );
	}

	public Throwable getCause(  ){
		return ( (Throwable)prop.get( CAUSE_KEY ) );
	}

	public void setError( String error, Throwable cause ){
		setError( error );
		setCause( cause);
	}


	/**
	 * Tests only for the key, so any error text, even an empty one, counts as an error.
	 */
	public boolean containsError(  ){
		return ( prop.containsKey( ERROR_KEY ) );
	}

	
	public File[] getAttachedFiles() {
		return (this.attachedFiles);
	}


	public void setAttachedFiles(File[] attachedFiles) {
		this.attachedFiles = attachedFiles;
	}

	

}
