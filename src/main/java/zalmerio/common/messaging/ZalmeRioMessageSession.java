/*
 * A server-side session: an id that the manager sets on registration, the last access time that
 * expiry is judged by, and named objects such as the user.
 */
package zalmerio.common.messaging;

import java.util.HashMap;

public class ZalmeRioMessageSession {
	protected String id = null;
	protected long lastAccessTime = System.currentTimeMillis();
	protected HashMap objects = new HashMap();

	public void setId( String id ){
		this.id = id;
	}

	public String getId(  ){
		return ( id );
	}

	/**
	 * Resets the idle clock to now, so clearObjects keeps the session.
	 */
	public void setLastAccessTime(  ){
		this.lastAccessTime = System.currentTimeMillis();
	}

	public Object getObject( String key ){
		return ( objects.get(key) );
	}

	public void setObject( String key, Object value ){
		objects.put(key, value);
	}
}
