/*
 * Runs BaseRequest.httpPost against an in-process HTTP server on a free local port, whose handler
 * answers every request with whatever text the field reply holds at that moment. The helper post
 * sets that text and fires the request with a callback whose translate parses JSON. It then blocks
 * on a latch until onSuccess or onFailed copies its arguments into a five-slot array. The tests
 * read the outcome, code, message, request id and translated result from that array for a true
 * status, a false status, an empty body, "null", an HTML body and a stopped server.
 */
package com.melrenia.android.serve.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melrenia.android.serve.callback.Callback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The server's {status, result, errorInfo} envelope as the POST requests read it. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

	private HttpServer server;
	/**
	 * Volatile because post writes it on the test thread while the handler reads it on the
	 * server's thread; without it the handler could send an older reply.
	 */
	private volatile String reply;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which post reads back from
		// getAddress().getPort() to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, while 0 would mean chunked output
			// of unknown length. The empty-reply case therefore gets a response with no body at
			// all.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Posts and waits: {"ok"|"failed", code, msg, requestId, result}. */
	private Object[] post(String body) throws Exception {
		reply = body;
		final Object[] out = new Object[5];
		final CountDownLatch done = new CountDownLatch(1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("request_id", "r1");
		params.put("token", null);
		new BaseRequest().httpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/appsetting/Refresh",
				params, new Callback<String, JSONObject>() {
					@Override
					public void onSuccess(int status, String msg, String requestId, JSONObject result) {
						set("ok", status, msg, requestId, result);
					}

					@Override
					public void onFailed(int status, String msg, String requestId) {
						set("failed", status, msg, requestId, null);
					}

					@Override
					public JSONObject translate(String data) {
						return JSON.parseObject(data);
					}

					private void set(Object... values) {
						// Both callbacks pass exactly five values, with onFailed filling the
						// result slot with null, so the copy always fills the whole array before
						// the latch is released.
						System.arraycopy(values, 0, out, 0, 5);
						done.countDown();
					}
				});
		// await returns false after 20 seconds, so a request that never calls back fails here
		// instead of hanging the run.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return out;
	}

	@Test
	public void resultOfATrueStatusGoesThroughTranslate() throws Exception {
		Object[] r = post("{\"status\":true,\"result\":{\"userName\":\"u1\",\"balance\":12.5},\"errorInfo\":\"\"}");
		assertEquals("ok", r[0]);
		// A successful envelope reports status 0 to onSuccess, whatever the server's true becomes
		// internally.
		assertEquals(0, r[1]);
		assertEquals("r1", r[3]);
		assertEquals("u1", ((JSONObject) r[4]).getString("userName"));
	}

	@Test
	public void failuresCarryTheirCodesAndShownTexts() throws Exception {
		Object[] r = post("{\"status\":false,\"result\":null,\"errorInfo\":\"Token无效\"}");
		assertEquals("failed", r[0]);
		assertEquals(-1000007, r[1]);
		assertEquals("Token无效", r[2]);
		assertEquals("r1", r[3]);
		// Server texts with Latin letters are not shown; Chinese ones are.
		assertEquals("", post("{\"status\":false,\"errorInfo\":\"NullReference in Login\"}")[2]);
		assertEquals("验证码错误", post("{\"status\":false,\"errorInfo\":\"验证码错误\"}")[2]);
		// The three malformed bodies each map to their own code: empty gives 1000014, the literal
		// null gives -1000002, and non-JSON text gives -1000005.
		assertEquals(1000014, post("")[1]);
		assertEquals(-1000002, post("null")[1]);
		assertEquals(-1000005, post("<html>error</html>")[1]);
		// With the server stopped, the next post cannot connect. That path gives -1000011 with an
		// empty message, the same code BaseFileRequestTest sees for a failed download.
		server.stop(0);
		Object[] io = post("{}");
		assertEquals(-1000011, io[1]);
		assertEquals("", io[2]);
	}
}
