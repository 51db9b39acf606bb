/*
 * Sends a message to the ZalmeRio server over HTTP: sendMessage stamps the session id, POSTs the
 * serialized message and keeps the serialized message that comes back for receiveMessage. A failed
 * exchange keeps a message that carries the error and its cause.
 */
package zalmerio.common.messaging.http;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zalmerio.common.messaging.ZalmeRioMessage;
import zalmerio.common.messaging.ZalmeRioMessageExecuter;

public class ZalmeRioHttpMessageExecuter extends ZalmeRioMessageExecuter {

	protected ZalmeRioMessage response;

	protected String url;

	protected String sessId;

	public ZalmeRioHttpMessageExecuter(String url, String sessId){
		this.url = url;
		this.sessId = sessId;
	}

	public void sendMessage(ZalmeRioMessage msg) {
		if (msg == null){
			return;
		}
		if (this.sessId != null){
			msg.setSessionId(this.sessId);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
			out.writeObject(msg);
			out.close();
			ObjectInputStream in = new ObjectInputStream(conn.getInputStream());
			this.response = (ZalmeRioMessage) in.readObject();
			in.close();
		}catch (Exception e){
			this.response = new ZalmeRioMessage();
			this.response.setError(e.toString(), e);
		}
	}

	public ZalmeRioMessage receiveMessage(){
		return this.response;
	}
}
