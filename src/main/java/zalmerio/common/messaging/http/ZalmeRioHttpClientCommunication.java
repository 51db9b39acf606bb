/*
 * HTTP client communication: each executer it creates posts to the zalmerioURL property, or to
 * DEFAULT_ZALMERIO_URL when prop is null or lacks that key, and stamps the current session id.
 */
package zalmerio.common.messaging.http;

import zalmerio.common.messaging.ZalmeRioClientCommunication;
import zalmerio.common.messaging.ZalmeRioMessageExecuter;

public class ZalmeRioHttpClientCommunication extends ZalmeRioClientCommunication {
	public static final String ZALMERIO_URL = "zalmerioURL";
	public static final String DEFAULT_ZALMERIO_URL = "http://localhost:30303/";

	public ZalmeRioHttpClientCommunication(){
	}

	public ZalmeRioMessageExecuter createZalmeRioMessageExecuter(){
		String url = prop == null ? DEFAULT_ZALMERIO_URL : prop.getProperty(ZALMERIO_URL, DEFAULT_ZALMERIO_URL);
		return new ZalmeRioHttpMessageExecuter(url, getSessionId());
	}
}
