/*
 * Each test starts a JDK HttpServer on a free loopback port, whose echo handler takes the name
 * parameter from the query or the POST body, stores the method and name in seen, and answers with
 * JSON carrying that name. request builds a NameItem, queues it in an HttpTextAsyncTask and drives
 * Robolectric's main looper until the listener has stored a result or ten seconds pass. The last
 * test bypasses the queue and downloads straight through HttpStream into HttpStreamCache's file.
 */
package com.quavivia.android.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavivia.android.http.QuaviViaHttpApplication;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A text request goes through the queue and HttpTextAsyncTask to a loopback server, and the
 * listener gets the item's DeserializeResult output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = QuaviViaHttpApplication.class)
public class HttpTextAsyncTaskTest {
	/**
	 * Created fresh in setUp and stopped in tearDown, so each test gets its own port.
	 */
	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, hence the atomic
	 * reference; holds the last request as method, a space, then the decoded name.
	 */
	private final AtomicReference<String> seen = new AtomicReference<String>();

	/** Reads data.name of {"status":0,"msg":..,"data":{"name":..}}. */
	static class NameItem extends HttpInvokeItem {
		/**
		 * Plain http, as the loopback server has no TLS; the single name parameter is what the
		 * echo handler looks for.
		 */
		NameItem(String url, String method, String name) {
			SetUrl(url);
			SetMethod(method);
			SetHttps(false);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			SetRequestParams(params);
		}

		@Override
		protected Object DeserializeResult(String responseBody) throws Exception {
			// A reply without a data object throws here, which the second test expects to turn
			// into OnFail.
			return new JSONObject(responseBody).getJSONObject("data").getString("name");
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress; a backlog
		// of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/Cust/Echo/name", exchange -> {
			// The raw query keeps its percent escapes, so pairs are split on & before decoding; a
			// POST replaces it with the form body.
			String params = exchange.getRequestURI().getRawQuery();
			if ("POST".equals(exchange.getRequestMethod())) {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				params = body.toString("UTF-8");
			}
			String name = "";
			// For a POST of "李&四" the client must send the ampersand as %26, so the split yields
			// the single pair name=李%26四, which decodes back whole; with no name pair the name
			// stays empty.
			for (String pair : params.split("&")) {
				if (pair.startsWith("name=")) {
					name = URLDecoder.decode(pair.substring(5), "UTF-8");
				}
			}
			seen.set(exchange.getRequestMethod() + " " + name);
			JSONObject data = new JSONObject();
			try {
				data.put("status", 0).put("msg", "ok").put("data", new JSONObject().put("name", name));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			byte[] out = data.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// Sending the exact length fixes the body size, so closing the stream ends the
			// response.
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		// The queue is a shared singleton, so its executor is set again before each test.
		HttpRequestAsyncTaskQueue.getInstance().SetHttpTextTaskExecutor(null);
	}

	@After
	public void tearDown() {
		// A delay of 0 stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	private String request(String method, String name) throws Exception {
		return request("/Cust/Echo/name", method, name);
	}

	private String request(String path, String method, String name) throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		final NameItem item = new NameItem(url, method, name);
		final AtomicReference<String> result = new AtomicReference<String>();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache, String body) {
						// Checks that the listener gets back the very item that was queued.
						assertTrue(invokeItem == item);
						// The result is the item's deserialized output, not the body argument.
						result.set((String) invokeItem.GetResultObject());
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						result.set("fail: " + reason);
					}
				});
		// Callbacks are posted to the main looper, which Robolectric runs only when idled, so the
		// loop pumps it while the worker thread does the request; on timeout null is returned and
		// the caller's assertEquals fails on it.
		long end = System.currentTimeMillis() + 10000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result.get();
	}

	@Test
	public void getAndPostReachTheTextListenerWithTheDeserializedResult() throws Exception {
		// A space and non-ASCII characters check the encoding round trip for GET.
		assertEquals("张 三", request("GET", "张 三"));
		assertEquals("GET 张 三", seen.get());

		assertEquals("李&四", request("POST", "李&四"));
		assertEquals("POST 李&四", seen.get());
	}

	@Test
	public void aReplyTheItemCannotReadReachesOnFail() throws Exception {
		// No data object here, so DeserializeResult throws on getJSONObject.
		final byte[] out = "{\"status\":1,\"msg\":\"no such user\"}".getBytes("UTF-8");
		server.createContext("/Cust/Echo/none", exchange -> {
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		// The failure reason carries the raw reply body.
		assertEquals("fail: {\"status\":1,\"msg\":\"no such user\"}", request("/Cust/Echo/none", "GET", "x"));
	}

	@Test
	public void aDownloadReplacesAnOlderLongerFile() throws Exception {
		final byte[] out = "new".getBytes("UTF-8");
		server.createContext("/Communal/Communal/getFile", exchange -> {
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Communal/Communal/getFile?fileid=1";
		// The cached file first holds 16 bytes; if the 3-byte download only overwrote it without
		// truncating, the file would read "newer and longer" instead of "new".
		Files.write(HttpStreamCache.getInstance().GetFile(url).toPath(), "older and longer".getBytes("UTF-8"));
		HttpStream stream = new HttpStream(url);
		// The loopback server speaks plain http.
		stream.mIsHttps = false;
		String path = (String) stream.GetServerData();
		assertEquals("new", new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
	}
}
