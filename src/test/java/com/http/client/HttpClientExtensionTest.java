/*
 * Tests the HTTP client extension against a local HttpServer on a free port. The server records
 * each request's Content-Type and body and answers "got " plus the body, with a 404 for the path
 * /missing. Outcomes come back as status events read with AirHost.await, and getResult returns the
 * response body as a ByteArray.
 */
package com.http.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREByteArray;
import com.dalrolio.ram.AirHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientExtensionTest {

	/**
	 * Filled on the server's thread and read only after the matching event has arrived.
	 */
	private final List<String> received = new ArrayList<String>();
	private HttpServer server;
	private String url;
	private AirHost host;

	@Before
	public void start() throws Exception {
		// Port 0 binds any free port, and the base URL uses the one actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.add(exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
			byte[] answer = ("got " + body).getBytes(StandardCharsets.UTF_8);
			// Sending the exact length means the body is not chunked.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		host = new AirHost().load("com.http.client.HttpClientExtension");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void postArrayThenGetResult() throws Exception {
		host.call("postArray", url + "/form", new Object[] {"a", "b"}, new Object[] {"1", "x y"});
		assertEquals("Success OK", host.await("Success"));
		// Parallel name and value arrays become a urlencoded form, with the space in "x y" encoded
		// as "+".
		assertEquals("application/x-www-form-urlencoded a=1&b=x+y", received.get(0));
		FREByteArray result = (FREByteArray) host.call("getResult");
		// The byte buffer is valid only between acquire and release.
		result.acquire();
		ByteBuffer bytes = result.getBytes();
		assertEquals("got a=1&b=x+y", StandardCharsets.UTF_8.decode(bytes).toString());
		result.release();
	}

	@Test
	public void postDataSendsAmf() throws Exception {
		// AirHost.toObject turns the byte[] into a ByteArray, which is posted with the type
		// application/x-amf.
		host.call("postData", url + "/amf", "amf!".getBytes(StandardCharsets.UTF_8));
		assertEquals("Success OK", host.await("Success"));
		assertEquals("application/x-amf amf!", received.get(0));
	}

	@Test
	public void errorsComeBackAsEvents() throws Exception {
		host.call("postArray", url + "/missing", new Object[] {"a"}, new Object[] {"1"});
		assertEquals("StatusCode Status:404,Not Found", host.await("StatusCode"));
		int closed;
		// Opening and closing a socket yields a port that most likely has no listener, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		host.call("postData", "http://127.0.0.1:" + closed + "/", new byte[] {1});
		assertTrue(host.await("Error").startsWith("Error IOException,"));
		host.events.clear();
		// An empty URL makes no request and emits no event, so the server still holds one request.
		host.call("postArray", "", new Object[] {"a"}, new Object[] {"1"});
		assertEquals(1, received.size());
		assertTrue(host.events.isEmpty());
	}

	@Test
	public void timeoutsAtOrBelowASecondFallBack() throws Exception {
		host.call("setDebug");
		// Timeouts are in ms. Values at or below 1000 are replaced, 500 by 10000 and 800 by 60000,
		// while 2000 is kept.
		host.call("setTimeout", 500, 2000, 800);
		HttpClientContext.theHttpClient = null;
		host.call("postArray", url + "/form", new Object[] {"a"}, new Object[] {"1"});
		assertEquals("Success OK", host.await("Success"));
		assertTrue(HttpClientContext.inDebugMode);
		// The order is overall, connection, then socket timeout, matching the setTimeout
		// arguments.
		assertArrayEquals(new int[] {10000, 2000, 60000}, new int[] {HttpClientContext.nTimeout, HttpClientContext.nConnectionTimeout, HttpClientContext.nSoTimeout});
	}
}
