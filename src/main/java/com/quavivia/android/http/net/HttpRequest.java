/*
 * Runs one HTTP GET or POST through the Apache HttpClient and hands the open response stream to
 * subclass hooks. Settings come either from an HttpInvokeItem or from the fluent setters.
 * SetRequestParams must run after the URL and method are set, because it folds the parameters into
 * the URL for GET or into mRequestBody otherwise. Start calls GetServerData, which calls
 * GetHttpResponse (building a fresh client through CreateHttpClient), checks the status, opens and
 * possibly unzips the body, then calls GetResponseData. The request and streams live in fields so
 * that Stop and Release can abort and close them.
 */
package com.quavivia.android.http.net;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.QuaviViaHttpApplication;
import com.quavivia.android.http.cache.HttpStreamCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class HttpRequest
{
	public String TAG = HttpRequest.class.getSimpleName();

	public final String HTTPMETHOD_GET = "GET";
	public final String HTTPMETHOD_POST = "POST";

	protected String mSavePath;
	public String mCacheFileExt = ""; // 缓存文件后缀
	/**
	 * Bytes already on disk for a resumed download; GetServerData takes it from the cached file
	 * length and GetHttpResponse turns it into a Range header.
	 */
	protected long mDownloadedBytes = 0;
	protected long mTotalBytes = 0;
	protected boolean isFile = false;
	protected boolean isImage = false;
	/**
	 * Reset to false by GetServerData; Start deserializes only while it is false and IS_OK is
	 * true.
	 */
	protected boolean mIsCache = false;
	protected boolean mIsDebug = false;
	protected boolean isRefreshCache = false; // 加载图片时是否刷新缓存
	protected List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	public int mConnectTimeout = 1000 * 30;
	public long mCacheTimeout = 0; // 缓存超时
	public int mRequestType = 0;

	protected String mRequestUrl = "";
	protected String mMethod = HTTPMETHOD_GET;
	protected String mRequestBody = "";
	protected boolean mIsHttps = true;
	/**
	 * IS_OK is cleared at the start of each GetServerData and nothing here sets it true, so a
	 * GetResponseData override must set it for Start to pass the body on.
	 */
	protected boolean IS_OK = false;
	protected boolean IS_CACHE_OK = false;

	protected boolean isOpenGzip = true;
	protected boolean isShowProgress = false;

	protected HashMap<String, String> mHheaders = new HashMap<String, String>();
	protected HashMap<String, String> mRequestParams = new HashMap<String, String>();

	/**
	 * Opened by GetServerData and possibly wrapped in a GZIPInputStream; subclasses read it in
	 * GetResponseData and Release closes it.
	 */
	protected InputStream inStrmResponse = null;
	protected BufferedReader bufReaderResponse = null;
	protected long mContentLength = 0;
	/**
	 * Kept so Stop can abort the request in flight and GetServerData can abort on a bad status.
	 */
	protected HttpUriRequest mUriRquest = null;

	public HttpInvokeItem mHttpInvokeItem;

	/**
	 * Copies settings from the item; the headers map is the item's own map object, not a copy.
	 * SetRequestParams runs last because it reads mMethod and mRequestUrl.
	 */
	public HttpRequest(HttpInvokeItem item){
		mHttpInvokeItem = item;
		mRequestUrl = item.GetUrl();
		mIsHttps = item.GetIsHttps();
		mCacheTimeout = item.GetCacheTimeout();
		mConnectTimeout = item.GetTimeout();
		mHheaders = item.GetHeaders();
		mMethod = item.GetMethod();
		mIsDebug = item.GetDebug();
		SetRequestParams(item.GetRequestParams());
	}

	public HttpRequest(String url) {
		mRequestUrl = url;
	}

	/**
	 * Image form: marks the request as an image and keeps the view and cache key for subclasses.
	 */
	public HttpRequest(String url, String cacheKey, MaskImageView iv,
			boolean refreshCache) {
		mRequestUrl = url;
		mImageView = iv;
		isImage = true;
		isRefreshCache = refreshCache;
		mCacheKey = cacheKey;
	}

	public HttpRequest SetHeaders(HashMap<String, String> headers) {
		mHheaders = headers;
		return this;
	}

	public HttpRequest Debug() {
		mIsDebug = true;
		return this;
	}

	public HttpRequest SetSavePath(String val) {
		mSavePath = val;
		return this;
	}

	public HttpRequest SetMethod(String val) {
		mMethod = val;
		return this;
	}

	public void SetRequestUrl(String val) {
		mRequestUrl = val;
	}

	public String GetRequestUrl() {
		return mRequestUrl;
	}

	public HttpRequest SetRequestParams(HashMap<String, String> map) {

		mRequestParams = map;
		// A null map leaves the URL and body unchanged.
		if(mRequestParams == null)
			return this;

		// Joins each pair whose key and value are both non-null as "&key=value", URL-encoding only
		// the value in UTF-8; HashMap iteration order decides the pair order.
		StringBuilder sb = new StringBuilder();
		for (String key : mRequestParams.keySet())
		{
			if (key == null || mRequestParams.get(key) == null)
				continue;
			sb.append("&");
			sb.append(key);
            sb.append("=");
			try {
				sb.append(URLEncoder.encode(mRequestParams.get(key), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if(mMethod.equals(HttpRequest.this.HTTPMETHOD_GET)){
			int index = mRequestUrl.indexOf("?");
			if(index == -1){
				mRequestUrl += "?" + (sb.length() > 0 ? sb.toString().substring(1) : "");
				return this;
			}
			if(index == mRequestUrl.length() - 1){
				mRequestUrl += sb.length() > 0 ? sb.toString().substring(1) : "";
				return this;
			}
			mRequestUrl += sb.toString();
			return this;
		}

		// Other methods keep the joined string, minus its leading "&", in mRequestBody.
		mRequestBody = sb.length() > 0 ? sb.toString().substring(1) : "";
		return this;
	}

	public HttpRequest SetRequestType(int val)
	{
		mRequestType = val;
		return this;
	}

	public HttpRequest SetOpenGzip(boolean val)
	{
		isOpenGzip = val;
		return this;
	}

	public HttpRequest SetShowProgress(boolean val)
	{
		isShowProgress = val;
		return this;
	}

	public HttpRequest SetCacheTimeout(int val)
	{
		mCacheTimeout = val;
		return this;
	}

	public Object GetCacheData(long cacheTimeout) {
		return null;
	}

	/**
	 * Closes the reader, then the stream, in separate try blocks so that a failure closing one
	 * still lets the other close.
	 */
	public void Release() {
		try {
			if (bufReaderResponse != null)
				bufReaderResponse.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (inStrmResponse != null)
				inStrmResponse.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Before GetHttpResponse has built a request, mUriRquest is null, so the abort call throws and
	 * is caught, and Release is not reached.
	 */
	public void Stop() {
		try {
			mUriRquest.abort();
			Release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook called once inStrmResponse is ready; its return value becomes GetServerData's result.
	 */
	public Object GetResponseData() {
		return null;
	}
	/**
	 * Builds a new client on every call, with the connect timeout and TCP_NODELAY set.
	 */
	public DefaultHttpClient CreateHttpClient(boolean isHttps){
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, mConnectTimeout);
		HttpConnectionParams.setTcpNoDelay(basicHttpParams, true);

		DefaultHttpClient httpClient = null;
		if (isHttps) {
			try {
				QuaviViaHttpApplication application = QuaviViaHttpApplication.getInstance();
				Context context = application.mContext;

				// Loads the X.509 certificate bundled in the app's assets into an empty in-memory
				// key store as its single entry.
				AssetManager assets = context.getAssets();
				InputStream caInput = assets.open("imclient.cer");
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				Certificate ca;
				try {
					ca = cf.generateCertificate(caInput);
				} finally {
					caInput.close();
				}

				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null, null);
				keyStore.setCertificateEntry("trust", ca);

				SSLSocketFactory sslSocketFactory = new SSLSocketFactory(keyStore);
				Scheme httpsScheme = new Scheme("https", sslSocketFactory, 443);
				sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				// Only the https scheme on port 443 is registered with this client's connection
				// manager.
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(httpsScheme);

				SingleClientConnManager manager = new SingleClientConnManager(basicHttpParams, schemeRegistry);
				httpClient = new DefaultHttpClient(manager, basicHttpParams);

				String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
				trustManagerFactory.init(keyStore);

				// 只信任内置证书
				TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
				// Also installs this TLS socket factory and hostname verifier as process-wide
				// defaults for HttpsURLConnection, which reaches beyond this client.
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, trustManagers, null);
				javax.net.ssl.SSLSocketFactory socketFactory = sc != null ? sc.getSocketFactory() : null;
				HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
				HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}
		}
		else
			httpClient = new DefaultHttpClient(basicHttpParams);

		// Turns off Expect: 100-continue, so POST bodies go out with the headers instead of
		// waiting for an interim response.
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

		HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler(){
			@Override
			public boolean retryRequest(IOException exception,
                                        int executionCount, HttpContext context){
				// executionCount counts attempts so far, so at most five happen: a
				// NoHttpResponseException on attempt 4 is retried, but one on attempt 5 is not.
				// Only the two exception types below are retried; any other IOException fails at
				// once.
				if (executionCount >= 5)
					return false;

				if (exception instanceof NoHttpResponseException) {
					return true;
				}

				if (exception instanceof ClientProtocolException) {
					return true;
				}

				return false;
			}
		};
		httpClient.setHttpRequestRetryHandler(retryHandler);
		return httpClient;
	}

	/**
	 * Builds the request from the current fields and executes it on a fresh client; returns null
	 * if form encoding fails or execution throws IOException.
	 */
	public HttpResponse GetHttpResponse() {
		if(mIsDebug) Log.i(TAG, mRequestUrl);
		HttpResponse httpResponse = null;
		if (mMethod.equals(HTTPMETHOD_POST)){
			HttpPost httpPost = new HttpPost(mRequestUrl);
			try {
				// The pairs are rebuilt from mRequestParams on each call, so POST sends the map's
				// current contents rather than mRequestBody.
				pairs.clear();
				Iterator iter = mRequestParams == null ? null : mRequestParams.keySet().iterator();
				while (iter != null && iter.hasNext()) {
					String key = (String) iter.next();
					pairs.add(new BasicNameValuePair(key, mRequestParams.get(key)));
					if(mIsDebug) Log.i(TAG, key + " = " + mRequestParams.get(key));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return httpResponse;
			}
			mUriRquest = httpPost;
		}else
			mUriRquest = new HttpGet(mRequestUrl);


		// When gzip is requested, GetServerData unzips the body if the server answers with gzip
		// encoding.
		if(isOpenGzip)
			mUriRquest.addHeader("Accept-Encoding", "gzip");
		else
			mUriRquest.addHeader("Accept-Encoding", "identity");
		// setHeader replaces any User-Agent already present.
		mUriRquest.setHeader("User-Agent", "Mozilla/5.0 Android QuaviVia");

		// 断点续传
		if (isFile && isShowProgress) {
			// Resume example: with 1000 bytes on disk of 5000 total, this sends "Range:
			// bytes=1000-". Nothing is sent when the total is still 0 or the file is already
			// complete.
			if (mTotalBytes > 0 && mDownloadedBytes < mTotalBytes) {
				mUriRquest.addHeader("Range", "bytes=" + mDownloadedBytes + "-");
			}
		}
		// Custom headers come after the defaults and use addHeader, so a header with the same
		// name, such as Accept-Encoding, is sent twice rather than replaced.
		if(mHheaders != null){
			Iterator iter = mHheaders.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				mUriRquest.addHeader(key, mHheaders.get(key));
			}
		}

		DefaultHttpClient httpClient = CreateHttpClient(mIsHttps);

		try {
			httpResponse = httpClient.execute(mUriRquest);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return httpResponse;
	}

	/**
	 * The result is either data from GetResponseData or an error message string; Start also checks
	 * IS_OK before treating it as a body.
	 */
	public Object GetServerData() {
		Object responseData;
		IS_OK = false;
		mIsCache = false;
		// 断点续传
		if (isFile && isShowProgress) {
			// The cached file's length becomes the resume offset; this needs the cache to return a
			// non-null File for the URL.
			File f = HttpStreamCache.getInstance().GetFile(mRequestUrl);
			mDownloadedBytes = f.length();
		}

		HttpResponse httpResponse = GetHttpResponse();
		if (httpResponse == null){
			// Message text: network error, please check the network.
			responseData = "网络异常，请检查网络";
		}else{
			int statusCode = httpResponse.getStatusLine()
					.getStatusCode();
			// Accepts 200 and 206 (partial content for a Range request); any other status aborts
			// the request and returns text with the status, URL, method and mRequestBody.
			if (statusCode != HttpStatus.SC_OK
					&& statusCode != 206) {
				mUriRquest.abort();
				responseData = "Status Code: " + statusCode + ", Url: " + mRequestUrl + ", Method:" + mMethod + ", Request Body: " + mRequestBody;
			} else {
				HttpEntity entity = httpResponse.getEntity();
				mContentLength = entity.getContentLength();
				// For a 206 with 4000 bytes remaining after 1000 already saved, the total is 5000;
				// when the length is unknown, getContentLength gives -1, so the total is the
				// downloaded count minus one.
				mTotalBytes = mContentLength + mDownloadedBytes;

				try {
					inStrmResponse = entity.getContent();
				} catch (Exception e) {
					e.printStackTrace();
					Release();
					// After closing any open streams, the exception message is returned as the
					// result.
					return e.getMessage();
				}

				// 供数据为压缩流，则转换为解压数据
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				// The GZIPInputStream constructor reads the gzip header at once, so a malformed
				// body fails here.
				if (contentEncoding != null && contentEncoding.getValue()
						.equalsIgnoreCase("gzip")) {
					try {
						inStrmResponse = new GZIPInputStream(
								inStrmResponse);
					} catch (IOException e) {
						e.printStackTrace();
						Release();
						return e.getMessage();
					}
				}
				responseData = GetResponseData();
				return responseData;
			}
		}

		return responseData;
	}

	/**
	 * Runs the request on the calling thread. When the result came from the network and IS_OK is
	 * set, it becomes the item's body and the item deserializes it; a non-String result throws
	 * ClassCastException, which the catch absorbs along with deserialization errors.
	 */
	public void Start() {
		Object result = GetServerData();
		if(!mIsCache && IS_OK){
			if(mHttpInvokeItem != null){
				try {
					mHttpInvokeItem.SetResponseBody((String)result);
					mHttpInvokeItem.DeserializeResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Set only by the image constructor.
	 */
	protected MaskImageView mImageView;
	protected String mCacheKey;

}
