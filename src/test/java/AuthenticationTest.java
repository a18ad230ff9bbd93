/*
 * Checks the return codes of Authentication.send by routing its HTTP through the JVM proxy
 * properties to a local HttpServer whose status and first body line the test sets per call.
 * noProxy clears those properties after each test, so no other test is sent to the proxy.
 * browseOpensTheServerWithBothCodes watches the BROWSED file for the launched address.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The client through the JVM's proxy settings, pointed at a server on loopback. */
class AuthenticationTest {
	int status;
	String firstLine;

	@AfterEach
	void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	@Test
	void sendReportsARefusalABadStatusAndAnUnreachableServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (firstLine + "\n").getBytes();
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			proxyTo(server.getAddress().getPort());
			status = 200;
			firstLine = "0";
			// Status 200 with first line "0" maps to 3, and status 500 to 2.
			assertEquals(3, Authentication.send());
			status = 500;
			firstLine = "1";
			assertEquals(2, Authentication.send());
		} finally {
			server.stop(0);
		}
		int closed;
		// Opening and closing a socket on port 0 yields a free port with nothing listening, so
		// send must report 1.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		proxyTo(closed);
		assertEquals(1, Authentication.send());
	}

	@Test
	void browseOpensTheServerWithBothCodes() throws Exception {
		Path browsed = Paths.get(System.getenv("BROWSED"));
		Files.deleteIfExists(browsed);
		Authentication.browse();
		// Polls up to about 5 seconds for the launch to write its address.
		for (int i = 0; i < 100 && !Files.exists(browsed); i++) Thread.sleep(50);
		String url = Files.readAllLines(browsed).get(0);
		// Both query codes must be non-empty runs of word characters or hyphens.
		assertTrue(url.matches("http://auth\\.example/handler/_authen\\.php\\?v=1\\.0&auth=[\\w-]+&t=[\\w-]+"), url);
	}
}
