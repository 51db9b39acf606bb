/*
 * Stand-in for the ZalmeRio server's HTTP front; the server itself is not part of this project.
 * It listens on localhost and reads each POST body as a serialized ZalmeRioMessage, hands it to
 * this project's own dispatch (ZalmeRioMessageManager and its handlers, through an
 * AppZalmeRioMessageExecuter) and writes the response back serialized.
 * Start from the project root: java -cp target/back-end.jar stubs/ZalmeRioServer.java [port]
 */
package stubs;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import zalmerio.common.messaging.ZalmeRioMessage;
import zalmerio.config.Configuration;
import zalmerio.eye.messaging.server.app.AppZalmeRioMessageExecuter;

public class ZalmeRioServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 30303);
		System.out.println("ZalmeRio stand-in server on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Port 0 takes a free port; the server's address tells which. */
	public static HttpServer start(int port) throws Exception {
		Configuration.configureLog4J();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ZalmeRioServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) {
		try {
			ZalmeRioMessage msg = (ZalmeRioMessage) new ObjectInputStream(exchange.getRequestBody()).readObject();
			AppZalmeRioMessageExecuter exe = new AppZalmeRioMessageExecuter(null);
			exe.sendMessage(msg);
			ZalmeRioMessage response = exe.receiveMessage();
			if (response == null) {
				response = new ZalmeRioMessage();
				response.setError("No handler answers " + msg.getHandlerKey());
			}
			exchange.sendResponseHeaders(200, 0);
			ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
			out.writeObject(response);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}
}
