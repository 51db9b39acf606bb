/*
 * Client-side connection whose transport a subclass supplies through
 * createZalmeRioMessageExecuter. connect sends a connection request carrying user and password and
 * stores the session id from the reply; close sends a close request. Credentials come from the
 * properties passed to setProperties, and a missing value is stored as an empty string.
 */
package zalmerio.common.messaging;

import java.util.HashMap;
import java.util.Properties;

public abstract class ZalmeRioClientCommunication {

	public  String sessionId = null;
	public  Properties prop = null;
	protected String user = "";
	protected String password = "";

	

	public ZalmeRioClientCommunication(){
	}

	public ZalmeRioClientCommunication(Properties prop){
		setProperties(prop);
	}

	
	public void connect() throws Exception {
		registerSession();
	}

	protected void registerSession() throws Exception {
		ZalmeRioMessageExecuter exe = createZalmeRioMessageExecuter(  );			

		ZalmeRioMessage msgOut = new ZalmeRioMessage();				
		msgOut.setHandlerKey(getConnHandlerKey());

		HashMap map = new HashMap();
		
		// setUser and setPassword turn null into an empty string, so with these getters both
		// entries are always put in the map.
		if ( getUser() != null ){
			map.put("user",getUser());
		}
		
		String passwd = getPassword();

		if ( passwd != null ){
			map.put("password", passwd);
		}
		
		msgOut.setData(map);
		exe.sendMessage(msgOut);
		
		ZalmeRioMessage msgIn = exe.receiveMessage();
		if ( msgIn == null ){
			throw new Exception("problem to receive msg");
		}
		// An error reply becomes an Exception, keeping the cause when one was attached.
		if ( msgIn.containsError()){
			if ( msgIn.getCause() != null ){
				throw (new Exception(msgIn.getError(), msgIn.getCause()));
			}
			throw (new Exception(msgIn.getError()));
		}
		
		// Reached only for a reply without error; the id stays null if the reply carried none.
		setSessionId(msgIn.getSessionId());
		
	}

	protected String getConnHandlerKey(){
		return("createConnection");
	}
		
	
	public void close(){
		ZalmeRioMessageExecuter exe = createZalmeRioMessageExecuter(  );			

		ZalmeRioMessage msgOut = new ZalmeRioMessage();				
		msgOut.setHandlerKey("closeConnection");
		
		// The reply is read and ignored, so close reports no server error.
		exe.sendMessage(msgOut);
		exe.receiveMessage();
	}

	
	
	 public abstract ZalmeRioMessageExecuter createZalmeRioMessageExecuter(); 
	 
	 /**
	  * Reads prop directly, so setProperties must not be given null.
	  */
	 protected void initilizeProperties(  ){
 		setUser(prop.getProperty("user" ));
 		setPassword(prop.getProperty("password" ));
	 }
	 
	 public void setProperties( Properties prop ){
		 this.prop = prop;
		 initilizeProperties();
	 }

	 public Properties getProperties(  ){
		 return (  prop );
	 }

	 
	 
	 public void setSessionId( String sessionId ){
		 this.sessionId = sessionId;
	 }

	 public String getSessionId(  ){
		 return ( sessionId );
	 }

	public String getPassword( ) {
		return ( password );
	}
	
	public void setPassword( String password) {
		if ( password == null )
			this.password = "";
		else
			this.password = password;
	}

	public String getUser() {
		return ( user );
	}

	
	public void setUser( String user ) {
		if ( user == null )
			this.user = "";
		else
			this.user = user;		
	}
	

}
