/*
 * Runs DownloadHelper.download against a local JDK HttpServer that serves a 20-byte body. The
 * tests cover a full fetch, resuming a leftover .tmp file with a Range header, a server that
 * ignores the range, and failure on a missing path or an empty URL. After a successful download,
 * downloaded() requires the .tmp file to be gone and the final file to hold the whole body.
 */
package app.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
	private static final byte[] BODY = "0123456789abcdefghij".getBytes();
	private final Context context = RuntimeEnvironment.getApplication();
	private final String dir = AdConfig.getLibsDir(context);
	private HttpServer server;
	private String range;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the OS choose a free port, which download() reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/lib.jar", exchange -> {
			range = exchange.getRequestHeaders().getFirst("Range");
			// Any request with a query string is answered from byte 0 with status 200, even when
			// it carries Range. Otherwise "bytes=5-" is reduced to its digits, 5, and the handler
			// sends a 206 holding the last 15 bytes.
			int from = range == null || exchange.getRequestURI().getQuery() != null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, BODY.length - from);
			exchange.getResponseBody().write(BODY, from, BODY.length - from);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private boolean download(String path) {
		return DownloadHelper.download(context, "http://127.0.0.1:" + server.getAddress().getPort() + path, "lib", dir, "lib.jar");
	}

	private byte[] downloaded() throws Exception {
		assertFalse(new File(dir, "lib.jar.tmp").exists());
		return Files.readAllBytes(new File(dir, "lib.jar").toPath());
	}

	@Test
	public void downloadsWholeFile() throws Exception {
		assertTrue(download("/lib.jar"));
		assertNull(range);
		assertArrayEquals(BODY, downloaded());
	}

	@Test
	public void resumesTempFileWithRange() throws Exception {
		// Five bytes already in lib.jar.tmp must make the helper ask for "bytes=5-" and append
		// only the remainder.
		Files.write(new File(dir, "lib.jar.tmp").toPath(), Arrays.copyOf(BODY, 5));
		assertTrue(download("/lib.jar"));
		assertEquals("bytes=5-", range);
		assertArrayEquals(BODY, downloaded());
		Files.write(new File(dir, "lib.jar.tmp").toPath(), Arrays.copyOf(BODY, 5));
		// Here the server ignores the range and sends all 20 bytes with 200. The file can equal
		// BODY only if the helper drops the 5-byte prefix instead of appending to it.
		assertTrue(download("/lib.jar?full"));
		assertArrayEquals(BODY, downloaded());
	}

	@Test
	public void failsOnHttpErrorAndEmptyArguments() {
		assertFalse(download("/missing.jar"));
		assertFalse(DownloadHelper.download(context, "", "lib", dir, "lib.jar"));
	}
}
