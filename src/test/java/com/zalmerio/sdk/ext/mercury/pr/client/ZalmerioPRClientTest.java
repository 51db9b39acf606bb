/*
 * Tests ZalmerioPRClient end to end: the command line in a child JVM, then both client classes in
 * process, all against one ZalmeRioServer started for the class. Every expected weight and link
 * follows from the site records that server reads and from the window each test requests.
 */
package com.zalmerio.sdk.ext.mercury.pr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.ZalmeRioServer;

/**
 * The command line, run as its users run it: main in a child JVM, from the project root; then the
 * client API, both against the stand-in server.
 */
public class ZalmerioPRClientTest {
	static HttpServer server;
	/**
	 * Ends with a slash, so the expected links are url followed directly by pr?...
	 */
	static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back from the server's address.
		server = ZalmeRioServer.start(0);
		url = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops without waiting for exchanges in progress.
		server.stop(0);
	}

	/**
	 * Runs main with these arguments in a fresh JVM on this JVM's class path and returns stdout
	 * and stderr merged; the \A delimiter reads the whole stream as one token, and no output gives
	 * an empty string. A nonzero exit fails the test with the output as its message.
	 */
	static String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), ZalmerioPRClient.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
		String out = s.hasNext() ? s.next() : "";
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	@Test
	public void usageForNoOrOddArguments() throws Exception {
		assertTrue(run().startsWith("Usage: zalmerioPRClient"));
		// A flag without its value also prints usage rather than failing.
		assertTrue(run("-ip").startsWith("Usage: zalmerioPRClient"));
	}

	@Test
	public void fileIsEchoedOrReportedMissing() throws Exception {
		File f = File.createTempFile("lines", ".txt");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("one\ntwo\n");
		w.close();
		// Each line is echoed as a leading <br>, then the line, <br> and a newline; a missing file
		// is reported in the output with exit code 0.
		assertEquals("<br>\none<br>\ntwo<br>\n", run("-file", f.getPath()));
		assertEquals("<br>File nofile not found<br>\n", run("-file", "nofile"));
	}

	@Test
	public void noTimeParametersMasksPasswordsInDebugFile() throws Exception {
		File debug = File.createTempFile("debug", ".txt");
		debug.deleteOnExit();
		// With neither a server URL nor time parameters, the expected output is weight 0 plus an
		// error line; the debug file must show both password options as **** and never their
		// values.
		String out = run("-ip", "192.0.2.10", "-password", "secret", "-authpwd", "other", "-debug", debug.getPath());
		assertEquals("<br>Weight: 0<br>\n<br>Could not execute request<br>\n", out);
		String log = new String(Files.readAllBytes(debug.toPath()), "UTF-8");
		assertTrue(log, log.contains("password=****") && log.contains("authpwd=****"));
		assertFalse(log, log.contains("secret") || log.contains("other"));
	}

	@Test
	public void queryOverHttpAndInProcess() throws Exception {
		String link = url + "pr?ip=192.0.2.10&start=1700000000000&end=1700001000000";
		String expected = "<br>Weight: 12<br>\nlink = <a href=\"" + link + "\">" + link + "</a><br>\n";
		// The same 1,000,000 ms window is asked three ways: epoch milliseconds, local-time dates
		// to the second (exact here, since the start and end have no milliseconds), and in-process
		// app communication; all must give weight 12 and the same link.
		assertEquals(expected, run("-zalmerioURL", url, "-ip", "192.0.2.10", "-start", "1700000000000", "-end", "1700001000000"));
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy:HH:mm:ss");
		assertEquals(expected, run("-zalmerioURL", url, "-ip", "192.0.2.10",
				"-start", sdf.format(new Date(1700000000000L)), "-end", sdf.format(new Date(1700001000000L))));
		assertEquals(expected, run("-commType", "app", "-zalmerioURL", url, "-ip", "192.0.2.10",
				"-start", "1700000000000", "-end", "1700001000000"));
		// Restricting to app1 keeps only that application's records, so the weight drops from 12
		// to 5.
		assertTrue(run("-zalmerioURL", url, "-ip", "192.0.2.10", "-apps", "app1",
				"-start", "1700000000000", "-end", "1700001000000").startsWith("<br>Weight: 5<br>"));
	}

	@Test
	public void lastUnitsOfTime() throws Exception {
		// Unit h with quantity 2 is the last two hours ending now, so end minus start must be 2 ×
		// 3600 × 1000 = 7,200,000 ms.
		Matcher m = Pattern.compile("start=(\\d+)&end=(\\d+)").matcher(run("-zalmerioURL", url, "-ip", "192.0.2.10", "-unit", "h", "-quantity", "2"));
		assertTrue(m.find());
		assertEquals(7200000, Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)));
		// The handler rejects an unknown unit with Wrong time unit supplied, which must come last
		// in the output.
		String out = run("-zalmerioURL", url, "-ip", "192.0.2.10", "-unit", "x", "-quantity", "2");
		assertEquals("<br>Weight: -1<br>\n<br>Failed to connect to " + url + "<br>\n<br>Wrong time unit supplied<br>\n", out);
	}

	@Test
	public void mercuryClientOverHttp() throws Exception {
		Properties prop = new Properties();
		prop.setProperty("zalmerioURL", url);
		ZalmerioMercuryPRClient client = new ZalmerioMercuryPRClient(prop);
		client.connect();
		try {
			PRAggResult whole = client.getAggResult("192.0.2.10", null, null, 1700000000000L, 1700001800000L);
			assertEquals(15, whole.getWeight());
			assertEquals(url + "pr?ip=192.0.2.10&start=1700000000000&end=1700001800000", whole.getReturnLink());
			// 1,800,000 / 600,000 gives exactly 3 slices, and because each record time falls in
			// one half-open slice [start, end), their weights must add up to the whole.
			PRAggResult[] slices = client.getAggResultOverTime("192.0.2.10", null, null, 1700000000000L, 1700001800000L, 600000);
			assertEquals(3, slices.length);
			assertEquals(whole.getWeight(), slices[0].getWeight() + slices[1].getWeight() + slices[2].getWeight());
		} finally {
			client.close();
		}
	}

	@Test
	public void prClientAnswersHtmlAndResults() throws Exception {
		Properties prop = new Properties();
		prop.setProperty("zalmerioURL", url);
		ZalmerioPRClient client = new ZalmerioPRClient(prop);
		client.connect();
		try {
			// App2 alone over the 1,000,000 ms window with period 0 yields a single HTML entry of
			// weight 7.
			String html = (String) client.getAggResult("192.0.2.10", "app2", null, null, 1700000000000L, 1700001000000L,
					url, null, null, null, null, 0);
			assertTrue(html, html.startsWith("<br>Weight: 7<br>\nlink = <a href=\"" + url + "pr?ip=192.0.2.10&start="));
			// the last slice is cut at the end
			PRAggResult[] results = client.getAggResultOverTime("192.0.2.10", null, null, null,
					1700000000000L, 1700001800000L, 700000, url, null, 0);
			// Slices of 700,000 ms from the start end at +700,000, +1,400,000 and +1,800,000, so
			// the third is only 400,000 ms long, as its link shows.
			assertEquals(3, results.length);
			assertEquals(12, results[0].getWeight());
			assertEquals(3, results[1].getWeight());
			assertEquals(url + "pr?ip=192.0.2.10&start=1700001400000&end=1700001800000", results[2].getReturnLink());
		} finally {
			client.close();
		}
	}
}
