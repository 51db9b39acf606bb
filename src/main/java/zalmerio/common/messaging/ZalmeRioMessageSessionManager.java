/*
 * Keeps server-side sessions in a Hashtable keyed by generated UID strings. registerSession
 * assigns and stores the id, and getSession looks a session up and refreshes its last access time.
 * Idle sessions are removed only when clearObjects is called.
 */
package zalmerio.common.messaging;

import java.rmi.server.UID;
import java.util.Enumeration;
import java.util.Hashtable;

public class ZalmeRioMessageSessionManager {
	/**
	 * 1,800,000 ms is 30 minutes of idle time.
	 */
	protected final int TIME_OUT = 1800000;
	protected Hashtable hash = null;
	

	public ZalmeRioMessageSessionManager( ){
		hash = new Hashtable( );
	}

	
	
	public String registerSession(ZalmeRioMessageSession ses){
		String key = ( new UID()).toString();
		if ( key != null ){
			ses.setId(key);
			hash.put(key, ses );			
			return( key );			
		}
		return( null );
	}

	
	public boolean unregisterSession( String key ){
		if ( key != null && (hash.get(key) != null ) ){
			hash.remove(key);			
			return( true );
		}
		return (false);
	}
	
	/**
	 * Hashtable.get throws on a null key, so callers must pass a non-null key.
	 */
	public ZalmeRioMessageSession getSession( String key ){
		ZalmeRioMessageSession ses = (ZalmeRioMessageSession)hash.get(key);
		if ( ses != null ){
			ses.setLastAccessTime();
		}
		return( ses );
	}
	
	public void clearObjects(){
		Enumeration enumeration = hash.keys();
		String el = null;
		ZalmeRioMessageSession ses = null;
		while ( enumeration.hasMoreElements()){
			el = (String)enumeration.nextElement();
			ses = (ZalmeRioMessageSession)hash.get(el);
			// A session is removed once the idle time exceeds TIME_OUT; for example, a session
			// last accessed at 0 is removed by a check at 1,800,001 ms. Removing entries during
			// this enumeration works because Hashtable's key enumeration is not fail-fast.
			if ( (System.currentTimeMillis() - ses.lastAccessTime) > TIME_OUT )
				hash.remove(el);
		}
		
	}
	
}
