/*
 * Starts one Jetty HTTP/2 cleartext server on a loopback port for the whole class, then drives
 * Http2Session against it over an Asn1Writer connection. The handler holds /hold requests open,
 * echoes POST bodies and answers anything else with "hello " plus the x-client header. Tests send
 * headers and data, flush, then poll the current stream until it ends or its output is cleared.
 * The server, its port and the reset latch are static and shared, so the latch can record only one
 * reset for the whole class.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.eclipse.jetty.http2.server.HTTP2CServerConnectionFactory;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class Http2SessionTest {

	static Server server;
	static int port;
	// Counted down when the server's held request fails (the client reset its stream).
	static final CountDownLatch reset = new CountDownLatch(1);

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		// No port is set, so the connector binds an ephemeral one, which can only be read after
		// start; the h2c factory means the client opens with the HTTP/2 preface directly, without
		// TLS or an upgrade.
		ServerConnector c = new ServerConnector(server, new HTTP2CServerConnectionFactory(new HttpConfiguration()));
		c.setHost("127.0.0.1");
		server.addConnector(c);
		server.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) {
				// A /hold request never calls its callback, so it stays open until its stream
				// fails.
				if (request.getHttpURI().getPath().equals("/hold"))
					request.addFailureListener(t -> reset.countDown());
				else if (request.getMethod().equals("POST"))
					Content.copy(request, response, callback);
				else
					response.write(true, java.nio.ByteBuffer.wrap(("hello " + request.getHeaders().get("x-client")).getBytes()), callback);
				return true;
			}
		});
		server.start();
		port = c.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * The session is attached to the connection and its timeout is set before the preface, so it
	 * is fully configured before any frame goes out.
	 */
	static Http2Session open(int timeout) throws Exception {
		Asn1Writer c = new Asn1Writer("127.0.0.1", port);
		Http2Session s = new Http2Session(c);
		c.setSession(s);
		s.setTimeoutSeconds(timeout);
		s.sendPreface();
		return s;
	}

	static Vector<String[]> request(String method, String path) {
		Vector<String[]> h = new Vector<>();
		h.add(new String[] { ":method", method });
		h.add(new String[] { ":scheme", "http" });
		h.add(new String[] { ":path", path });
		h.add(new String[] { ":authority", "127.0.0.1:" + port });
		return h;
	}

	/**
	 * Checks the condition every 10 ms and fails the test once 5 seconds have passed; nanoTime is
	 * used because it is monotonic.
	 */
	static void poll(BooleanSupplier done) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
		while (!done.getAsBoolean()) {
			assertTrue(System.nanoTime() < end, "timed out");
			Thread.sleep(10);
		}
	}

	static String body(Http2Stream st) throws InterruptedException {
		poll(st::isEnded);
		return new String(st.getOutput().toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void getPutsBodyInStreamOutput() throws Exception {
		Http2Session s = open(0);
		// the preface's window update is credit for the server to send
		assertEquals(65535 + 2097152, s.receiveWindow);
		assertEquals(65535, s.sendWindow);
		s.addHeader("X-Client", "norra");
		s.sendHeaders(request("GET", "/"), true);
		s.flush();
		assertEquals("hello norra", body(s.getCurrentStream()));
	}

	@Test
	void postIsEchoedAndNextRequestGetsStream3() throws Exception {
		Http2Session s = open(0);
		s.sendHeaders(request("POST", "/echo"), false);
		// Larger than the frame size, so it goes in three DATA frames.
		char[] text = new char[40000];
		Arrays.fill(text, 'a');
		text[39999] = 'z';
		// At the default frame size of 16384 bytes, the 40000 bytes go out as 16384 + 16384 +
		// 7232, all within the 65535-byte send window.
		byte[] data = new String(text).getBytes(StandardCharsets.UTF_8);
		s.sendData(data, 0, data.length, true);
		s.flush();
		assertEquals(new String(text), body(s.getCurrentStream()));
		assertEquals(1, s.getMaxStreamId());
		s.sendHeaders(request("GET", "/"), true);
		s.flush();
		// Client streams take odd ids, so the second request moves the maximum from 1 to 3.
		assertEquals(3, s.getMaxStreamId());
		assertEquals("hello null", body(s.getCurrentStream()));
	}

	@Test
	void idleStreamIsCancelled() throws Exception {
		Http2Session s = open(0);
		// a timeout set before any stream or traffic: nothing to time out yet
		s.setTimeoutSeconds(1);
		s.checkTimeout();
		s.sendHeaders(request("GET", "/hold"), true);
		s.flush();
		Http2Stream st = s.getCurrentStream();
		s.checkTimeout();
		assertNotNull(st.getOutput(), "cancelled before the timeout");
		poll(() -> { s.checkTimeout(); return st.getOutput() == null; });
		assertTrue(reset.await(5, TimeUnit.SECONDS), "server saw no RST_STREAM");
	}
}
