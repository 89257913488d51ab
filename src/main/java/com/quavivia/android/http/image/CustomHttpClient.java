/*
 * Builds, on the first call, one Apache HttpClient set to HTTP/1.1, UTF-8 content, a fixed user
 * agent, a 30 s connect timeout and a 60 s read timeout, over a thread-safe connection manager for
 * http on port 80 and https on port 443. Every later call returns that same instance.
 */
package com.quavivia.android.http.image;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * One HttpClient shared by the image downloads, safe to use from several threads; http and
 * https (system trust).
 */
public class CustomHttpClient {
	private static HttpClient customHttpClient;

	/**
	 * The method is synchronized on the class, so concurrent first calls run the null check and
	 * construction one at a time and only one client is built.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (customHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 Android QuaviVia");
			// 1000 * 30 = 30,000 ms to open a connection, and 1000 * 60 = 60,000 ms to wait for
			// data on an open socket.
			HttpConnectionParams.setConnectionTimeout(params, 1000 * 30);
			HttpConnectionParams.setSoTimeout(params, 1000 * 60);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The same params object configures both the connection manager and the client.
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			customHttpClient = new DefaultHttpClient(manager, params);
		}
		return customHttpClient;
	}
}
