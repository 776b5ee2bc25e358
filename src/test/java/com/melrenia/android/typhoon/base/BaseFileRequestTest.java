/*
 * Serves a fixed XML body at one path from an in-process HTTP server and downloads it with
 * BaseFileRequest into the app's cache directory. The callback writes "ok:<path>" or
 * "failed:<code>" into result and keeps the last progress value, while download polls for that
 * result and drains the main looper. The first test checks the saved bytes, progress 100, and that
 * SPUtils maps the URL to the saved path. It also checks that a second download is answered from
 * that mapping without reaching the server. The second asks for a path no context matches, so the
 * server answers 404 and nothing is saved or mapped.
 */
package com.melrenia.android.typhoon.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melrenia.android.util.ContextHelper;
import com.melrenia.android.util.SPUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Downloads a file from a local HTTP server and remembers where it was saved. */
@RunWith(RobolectricTestRunner.class)
public class BaseFileRequestTest {

	private static final byte[] XML = "<typhoon><no>201909</no></typhoon>".getBytes(StandardCharsets.UTF_8);

	private HttpServer server;
	/**
	 * Atomic because the handler counts on the server's thread while the test reads the count on
	 * its own.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private String base;
	private Context ctx;

	/** What the callback was given: "ok:<path>" or "failed:<code>", and the last progress. */
	private String result;
	/**
	 * Starting at -1 means a final value of 100 can only come from onProgress having been called.
	 */
	private int progress = -1;

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/typhoon/current.xml", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				hits.incrementAndGet();
				// The exact length is known in advance, so the response is sent with a fixed
				// Content-Length rather than chunked.
				exchange.sendResponseHeaders(200, XML.length);
				OutputStream out = exchange.getResponseBody();
				out.write(XML);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		ctx = RuntimeEnvironment.getApplication();
		// As SafeNavigateApp.onCreate does.
		ContextHelper.saveContext(ctx);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void downloadsOnceAndThenAnswersWithTheRememberedPath() throws Exception {
		String url = base + "/typhoon/current.xml";
		File local = new File(ctx.getCacheDir(), "typhoon/current.xml");

		download(url, local);
		assertEquals("ok:" + local.getPath(), result);
		assertEquals(100, progress);
		assertEquals(new String(XML, StandardCharsets.UTF_8),
				new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		// The URL itself is the preference key, and the saved path is its value.
		assertEquals(local.getPath(), SPUtils.getString(ctx, url, null));

		download(url, local);
		assertEquals("ok:" + local.getPath(), result);
		// Still one hit after two downloads, which proves the second answer came from the
		// remembered path.
		assertEquals(1, hits.get());
	}

	@Test
	public void failedDownloadLeavesNoFileAndIsNotRemembered() throws Exception {
		String url = base + "/typhoon/missing.xml";
		File local = new File(ctx.getCacheDir(), "missing.xml");

		download(url, local);
		// A missing file fails with -1000011, the same code BaseRequest gives when it cannot reach
		// its server.
		assertEquals("failed:-1000011", result);
		assertFalse(local.exists());
		assertNull(SPUtils.getString(ctx, url, null));
	}

	private void download(String url, File local) throws InterruptedException {
		// Cleared first, so the polling loop waits for this call's answer instead of stopping at
		// the previous one.
		result = null;
		new BaseFileRequest().download(url, local.getPath(), new IFileCallback() {
			@Override
			public void onSuccess(int code, String message, String fileName) {
				result = "ok:" + fileName;
			}

			@Override
			public void onFailed(int code, String message) {
				result = "failed:" + code;
			}

			@Override
			public void onProgress(int p) {
				progress = p;
			}
		});
		// The download runs on its own thread and calls back on the main looper.
		for (int i = 0; i < 500 && result == null; i++) {
			// At most 500 rounds of 10 ms, about five seconds; if no callback comes, result stays
			// null and the caller's assertions fail.
			Thread.sleep(10);
			// Draining the main looper runs the callbacks the download posted there; without it
			// result would never be set.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
