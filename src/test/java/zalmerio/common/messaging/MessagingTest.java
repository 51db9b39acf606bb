/*
 * Tests the messaging layer below the command line: session register, lookup, unregister and
 * expiry; a message's XML round trip; the communication factory; connecting and closing in process
 * and over HTTP; and handler lookup. ZalmeRioServerSessionManager and ZalmeRioMessageManager are
 * shared instances, and every other object is made inside its test.
 */
package zalmerio.common.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;
import com.zalmerio.sdk.ext.mercury.pr.server.messaging.GetMercuryAggResultConsumerHandler;

import stubs.ZalmeRioServer;
import zalmerio.eye.messaging.server.CloseConnectionConsumerHandler;
import zalmerio.eye.messaging.server.CreateConnectionConsumerHandler;
import zalmerio.eye.messaging.server.ZalmeRioMessageManager;
import zalmerio.eye.messaging.server.ZalmeRioServerSessionManager;
import zalmerio.eye.messaging.server.app.AppZalmeRioMessageExecuter;

public class MessagingTest {

	@Test
	public void sessionsRegisterGetUnregisterAndExpire() {
		ZalmeRioMessageSessionManager mgr = new ZalmeRioMessageSessionManager();
		ZalmeRioMessageSession fresh = new ZalmeRioMessageSession();
		ZalmeRioMessageSession idle = new ZalmeRioMessageSession();
		// registerSession returns the new id and also sets it on the session, which fresh.getId()
		// relies on below.
		String id = mgr.registerSession(fresh);
		assertSame(fresh, mgr.getSession(id));
		assertTrue(mgr.unregisterSession(id));
		assertNull(mgr.getSession(id));
		// Unregistering an id that is gone reports false rather than throwing.
		assertFalse(mgr.unregisterSession(id));

		mgr.registerSession(fresh);
		String idleId = mgr.registerSession(idle);
		// Backdates idle to one millisecond past TIME_OUT so clearObjects drops it, while fresh,
		// created just now, stays.
		idle.lastAccessTime = System.currentTimeMillis() - mgr.TIME_OUT - 1;
		mgr.clearObjects();
		assertSame(fresh, mgr.getSession(fresh.getId()));
		assertNull(mgr.getSession(idleId));
	}

	@Test
	public void messageToXmlAndBack() throws Exception {
		ZalmeRioMessage msg = new ZalmeRioMessage();
		msg.setHandlerKey("key");
		msg.setProperty("ip", "192.0.2.10");
		msg.setData("payload");
		msg.setError("bad", new Exception("why"));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		ZalmeRioMessage back = ZalmeRioMessageBuilder.createMessageFromXml(ZalmeRioMessageBuilder.getMessageAsXml(msg, doc));
		assertNull(back.getCause());
		// The cause does not survive the XML round trip, so it is removed from the original before
		// the properties are compared.
		msg.getProperties().remove(ZalmeRioMessage.CAUSE_KEY);
		assertEquals(msg.getProperties(), back.getProperties());
		assertEquals("payload", back.getData());
	}

	@Test(expected = ZalmeRioMessagingException.class)
	public void unknownCommunicationType() throws Exception {
		// The factory knows app and http; mail is neither, so it throws.
		ZalmeRioClientCommunicationFactory.createZalmeRioClientCommunication("mail");
	}

	/**
	 * The server-side lookups work for http as well because ZalmeRioServer runs in this JVM and
	 * shares the session manager's instance.
	 */
	static void connectAndClose(String type, Properties prop) throws Exception {
		ZalmeRioClientCommunication comm = ZalmeRioClientCommunicationFactory.createZalmeRioClientCommunication(type, prop);
		comm.connect();
		assertEquals("joe", ZalmeRioServerSessionManager.getInstance().getSession(comm.getSessionId()).getObject("user"));
		comm.close();
		assertNull(ZalmeRioServerSessionManager.getInstance().getSession(comm.getSessionId()));
	}

	@Test
	public void connectAndCloseInProcessAndOverHttp() throws Exception {
		Properties prop = new Properties();
		prop.setProperty("user", "joe");
		connectAndClose("app", prop);
		HttpServer server = ZalmeRioServer.start(0);
		try {
			prop.setProperty("zalmerioURL", "http://localhost:" + server.getAddress().getPort() + "/");
			connectAndClose("http", prop);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void httpConnectFailsWhereNothingListens() throws Exception {
		// Binds a free loopback port and closes it at once, so the URL points where nothing
		// listens; the test then expects the connect error to name ConnectException, as the
		// executer's e.toString() does.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		Properties prop = new Properties();
		prop.setProperty("zalmerioURL", "http://localhost:" + socket.getLocalPort() + "/");
		socket.close();
		try {
			ZalmeRioClientCommunicationFactory.createZalmeRioClientCommunication("http", prop).connect();
			fail("connected where nothing listens");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ConnectException"));
		}
	}

	@Test
	public void handlersByMappedKeyOrClassNameAndTheirErrors() {
		// Handlers are found by a mapped short key such as closeConnection or by full class name;
		// an unknown key gives null.
		ZalmeRioMessageManager mgr = ZalmeRioMessageManager.getInstance();
		ZalmeRioMessage msg = new ZalmeRioMessage();
		msg.setHandlerKey("closeConnection");
		assertTrue(mgr.createMessageHandler(msg) instanceof CloseConnectionConsumerHandler);
		msg.setHandlerKey(CreateConnectionConsumerHandler.class.getName());
		assertTrue(mgr.createMessageHandler(msg) instanceof CreateConnectionConsumerHandler);
		msg.setHandlerKey("noSuchHandler");
		assertNull(mgr.createMessageHandler(msg));

		msg.setHandlerKey(GetMercuryAggResultConsumerHandler.class.getName());
		// A startTime that is not a number makes Long.parseLong throw inside the handler, which
		// the executer reports as this fixed error.
		msg.setProperty("startTime", "soon");
		AppZalmeRioMessageExecuter exe = new AppZalmeRioMessageExecuter(null);
		exe.sendMessage(msg);
		assertEquals("Handler failed to prepare the response", exe.receiveMessage().getError());
	}
}
