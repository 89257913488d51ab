/*
 * Builds and sends one HTTP GET or POST with the Apache HttpClient, then hands the opened response
 * stream to a subclass, which turns it into a result. A caller sets options with the chained
 * setters, then calls Start or GetServerData. GetServerData resets the result flags and calls
 * GetHttpResponse, which builds mUriRquest and a new client from CreateHttpClient. It then checks
 * the status, opens the body into inStrmResponse (unzipping it if needed) and returns whatever
 * GetResponseData produces. Subclasses override GetResponseData and GetCacheData, set IS_OK on
 * success and call Release to close the streams. Failures come back as message strings, so callers
 * must read IS_OK, not the return value, to tell success from error.
 */
package com.quavivia.android.http.net;

import android.util.Log;

import com.alvotor.ui.imgutils.XImageView;
import com.quavivia.android.http.cache.HttpStreamCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class HttpRequestX
{
	public String TAG = "HttpRequest";
	public final String HTTPMETHOD_GET = "GET";  
	public final String HTTPMETHOD_POST = "POST";  
	
	/**
	 * Full request URL; for GET, SetRequestParams appends the encoded parameters to it in place.
	 */
	protected String mRequestUrl;
	protected String mMethod;
	/**
	 * Encoded parameters for non-GET methods; it is only read for the error message in
	 * GetServerData, because POST sends mRequestParams as a form entity.
	 */
	protected String mRequestBody;
	protected boolean mIsHttps;
	/**
	 * Set false at the start of GetServerData, and true only by a subclass GetResponseData once
	 * the body was fully handled.
	 */
	protected boolean IS_OK;
	/**
	 * Set by a subclass GetCacheData on a cache hit, together with mIsCache.
	 */
	protected boolean IS_CACHE_OK;
	protected boolean isFile;
	protected boolean isImage;
	protected boolean isOpenGzip;
	protected boolean isShowProgress;
	/**
	 * Marks a result that came from the cache; GetServerData clears it, and Start delivers nothing
	 * while it is set.
	 */
	protected boolean mIsCache;
	protected boolean mIsDebug;
	protected HashMap<String, String> mHheaders;
	protected HashMap<String, String> mRequestParams;
	/**
	 * Body stream opened by GetServerData, possibly wrapped in a GZIPInputStream; Release closes
	 * it.
	 */
	protected InputStream inStrmResponse;
	protected BufferedReader bufReaderResponse;
	protected long mContentLength;
	/**
	 * Bytes already on disk for a resumable file download; GetServerData reads it from the cached
	 * file's length, and the stream subclasses seek to it before writing.
	 */
	protected long mDownloadedBytes;
	/**
	 * Expected full size after a response (mContentLength plus mDownloadedBytes); while it is 0,
	 * no Range header is sent.
	 */
	protected long mTotalBytes;
	protected String mSavePath;
	protected String mCacheKey;
	/**
	 * The request last built by GetHttpResponse, kept so Stop and GetServerData can abort it.
	 */
	protected HttpUriRequest mUriRquest;
	protected XImageView mImageView;
	protected boolean isRefreshCache;
	/**
	 * Reused list for the POST form; each GetHttpResponse call clears it.
	 */
	protected List<NameValuePair> pairs;

	public String mCacheFileExt;
	public int mRequestType;
	/**
	 * Connection timeout in milliseconds, passed to HttpConnectionParams; 30000 by default.
	 */
	public int mConnectTimeout;
	public long mCacheTimeout;
	public HttpInvokeItem mHttpInvokeItem;

	/**
	 * Plain request with every option at its default: GET, gzip accepted, no progress and a 30 s
	 * connect timeout.
	 */
	public HttpRequestX(String requestUrl)
	{
		mDownloadedBytes = 0;
		mTotalBytes = 0;
		isFile = false;
		isImage = false;
		mIsCache = false;
		mIsDebug = false;
		isRefreshCache = false;
		pairs = new ArrayList<NameValuePair>();
		mCacheFileExt = "";
		mCacheTimeout = 0;
		mRequestType = 0;
		mConnectTimeout = 30000;
		mRequestUrl = "";
		mMethod = "GET";
		mRequestBody = "";
		mIsHttps = false;
		IS_OK = false;
		IS_CACHE_OK = false;
		isOpenGzip = true;
		isShowProgress = false;
		mHheaders = new HashMap<String, String>();
		mRequestParams = new HashMap<String, String>();
		inStrmResponse = null;
		bufReaderResponse = null;
		mContentLength = 0;
		mUriRquest = null;
		mRequestUrl = requestUrl;
	}

	/**
	 * Copies the URL, scheme, timeouts, headers, method and debug flag from the invoke item, and
	 * keeps the item so Start can deliver the result into it.
	 */
	public HttpRequestX(HttpInvokeItem hio)
	{
		mDownloadedBytes = 0;
		mTotalBytes = 0;
		isFile = false;
		isImage = false;
		mIsCache = false;
		mIsDebug = false;
		isRefreshCache = false;
		pairs = new ArrayList<NameValuePair>();
		mCacheFileExt = "";
		mCacheTimeout = 0;
		mRequestType = 0;
		mConnectTimeout = 30000;
		mRequestUrl = "";
		mMethod = "GET";
		mRequestBody = "";
		mIsHttps = false;
		IS_OK = false;
		IS_CACHE_OK = false;
		isOpenGzip = true;
		isShowProgress = false;
		mHheaders = new HashMap<String, String>();
		mRequestParams = new HashMap<String, String>();
		inStrmResponse = null;
		bufReaderResponse = null;
		mContentLength = 0;
		mUriRquest = null;
		
		mHttpInvokeItem = hio;
		mRequestUrl = hio.GetUrl();
		mIsHttps = hio.GetIsHttps();
		mCacheTimeout = hio.GetCacheTimeout();
		mConnectTimeout = hio.GetTimeout();
		// The item's header map is used as it is, replacing the empty map created above.
		mHheaders = hio.GetHeaders();
		// mMethod must be set before SetRequestParams below, because it decides whether the
		// parameters go into the URL or into mRequestBody.
		mMethod = hio.GetMethod();
		mIsDebug = hio.GetDebug();
		SetRequestParams(hio.GetRequestParams());
	}

	/**
	 * Image-download variant: it marks the request as an image, keeps the target view and cache
	 * key, and stores isCache in isRefreshCache.
	 */
	public HttpRequestX(String requestUrl,String cacheKey, XImageView iv,boolean isCache)
	{
		mDownloadedBytes = 0;
		mTotalBytes = 0;
		isFile = false;
		isImage = false;
		mIsCache = false;
		mIsDebug = false;
		isRefreshCache = false;
		pairs = new ArrayList<NameValuePair>();
		mCacheFileExt = "";
		mCacheTimeout = 0;
		mRequestType = 0;
		mConnectTimeout = 30000;
		mRequestUrl = "";
		mMethod = "GET";
		mRequestBody = "";
		mIsHttps = false;
		IS_OK = false;
		IS_CACHE_OK = false;
		isOpenGzip = true;
		isShowProgress = false;
		mHheaders = new HashMap<String, String>();
		mRequestParams = new HashMap<String, String>();
		inStrmResponse = null;
		bufReaderResponse = null;
		mContentLength = 0;
		mUriRquest = null;
		mRequestUrl = requestUrl;
		mImageView = iv;
		isImage = true;
		isRefreshCache = isCache;
		mCacheKey = cacheKey;
	}

	
	public HttpRequestX SetHeaders(HashMap<String, String> headers) {
		mHheaders = headers;
		return this;
	}
	
	public HttpRequestX Debug()
	{
		mIsDebug = true;
		return this;
	}

	public HttpRequestX SetSavePath(String savePath)
	{
		mSavePath = savePath;
		return this;
	}
	
	public HttpRequestX SetMethod(String method)
	{
        mMethod = method;
		return this;
	}

	public void SetRequestUrl(String url)
	{
		mRequestUrl = url;
	}
	
	
	public String GetRequestUrl() {
		return this.mRequestUrl;
	}

	// GET appends the encoded parameters to the URL, other methods put them into the request body
	public HttpRequestX SetRequestParams(HashMap<String, String> hmParams)
	{
		mRequestParams = hmParams;
		StringBuilder post = new StringBuilder();
		if (mRequestParams != null)
		{
			for (String k : mRequestParams.keySet())
			{
				// Null keys and null values are skipped. Only values are URL-encoded; keys are
				// appended raw, and HashMap iteration decides the parameter order.
				if (k == null || mRequestParams.get(k) == null) continue;
				post.append("&").append(k).append("=");
				try {
					post.append(URLEncoder.encode(mRequestParams.get(k),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// mMethod is read at this point, so SetMethod has to run before this call; calling
			// this again for GET appends the parameters a second time.
			if (mMethod.equals(HTTPMETHOD_GET))
			{
				int pos = mRequestUrl.indexOf("?");
				if (pos == -1)
				{
					mRequestUrl += "?" + (post.length() > 0 ? post.toString().substring(1) : "");
				}else if (pos == (mRequestUrl.length() - 1))
				{
					mRequestUrl += post.length() > 0 ? post.toString().substring(1) : "";
				}else{
					mRequestUrl += post.toString();
				}				
			}else{
				// The leading '&' is dropped, so {a: "1", b: "2"} gives "a=1&b=2", in HashMap
				// order.
				mRequestBody = post.length() > 0 ? post.toString().substring(1) : "";
			}
		}
		return this;
	}
	
	public HttpRequestX SetRequestType(int requestType)
	{
		mRequestType = requestType;
		return this;		
	}
	
	public HttpRequestX SetOpenGzip(boolean IsOpenGzip)
	{
		isOpenGzip = IsOpenGzip;
		return this;
	}
	
	public HttpRequestX SetShowProgress(boolean IsShowProgress)
	{
		isShowProgress = IsShowProgress;
		return this;
	}
	
	public HttpRequestX SetCacheTimeout(int CacheTimeout)
	{
		mCacheTimeout = CacheTimeout;
		return this;
	}

	/**
	 * Base version has no cache and returns null; subclasses return the cached result and set
	 * mIsCache and IS_CACHE_OK on a hit.
	 */
	public Object GetCacheData(long CacheTimeout)
	{
		return null;
	}
	
	/**
	 * The two closes are wrapped separately, so a failure closing the reader does not skip closing
	 * the raw stream.
	 */
	public void Release()
	{
		try {
			if (bufReaderResponse != null)bufReaderResponse.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			if (inStrmResponse != null)inStrmResponse.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Aborts the request built by GetHttpResponse, then closes the response streams; any exception
	 * is only printed.
	 */
	public void Stop()
	{
		try
		{
			mUriRquest.abort();
			Release();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Base version returns null. Subclasses read inStrmResponse, call Release, set IS_OK on
	 * success, and return the result or an error message.
	 */
	public Object GetResponseData()
	{
		return null;
	}
	
    /**
     * Creates a new client on every call, with the connect timeout and TCP_NODELAY set. For HTTPS
     * it uses the platform SSL socket factory with the browser-compatible hostname check, and a
     * single-connection manager that registers only the https scheme on port 443.
     */
    public DefaultHttpClient CreateHttpClient(boolean isHttps)  
    {  
    	
        final BasicHttpParams params = new BasicHttpParams();     
        HttpConnectionParams.setConnectionTimeout(params, mConnectTimeout);     
        HttpConnectionParams.setTcpNoDelay(params, true);     
 		
        DefaultHttpClient httpclient=null;

        if (isHttps)
        {
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;  
			SchemeRegistry registry = new SchemeRegistry();  
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();  
			socketFactory.setHostnameVerifier(hostnameVerifier);  
			registry.register(new Scheme("https", socketFactory, 443));
        	SingleClientConnManager mgr = new SingleClientConnManager(params, registry);  
        	httpclient=new DefaultHttpClient(mgr, params);  
            // This sets the process-wide default for HttpsURLConnection, so connections made
            // outside this client are affected too.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        }else
        {
        	httpclient = new DefaultHttpClient(params);
        }    
        // Expect: 100-continue is turned off, so a POST body is sent at once instead of waiting
        // for a 100 reply.
        HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), false);    
        // retry up to 5 times when the server gave no response or a protocol error occurred
        HttpRequestRetryHandler httpRequestRetryHandler = new HttpRequestRetryHandler()
        {
            @Override
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
            {
                // executionCount is the number of attempts made so far, so retries follow attempts
                // 1 to 4 and the request goes out at most five times. Any other IOException, such
                // as a timeout, is not retried.
                if (executionCount >= 5)
                {
                    return false;
                }
                if (exception instanceof NoHttpResponseException)
                {
                    return true;
                }
                if (exception instanceof ClientProtocolException)
                {
                    return true;
                }
                return false;
            }
        };
        httpclient.setHttpRequestRetryHandler(httpRequestRetryHandler);
        return httpclient;
    } 
    
    /**
     * Builds mUriRquest from the current settings and runs it on a new client; it returns null
     * when form encoding or execution throws.
     */
    public HttpResponse GetHttpResponse()  
    {     	  
    	HttpResponse response = null;    	    	    	
  		  	 
  		if (mIsDebug) Log.i(TAG, mRequestUrl);
  		
    	// Only an exact, case-sensitive "POST" builds a form POST; any other method string is sent
    	// as a GET.
    	if (mMethod.equals(HTTPMETHOD_POST))   
		{
			HttpPost httpPost = new HttpPost(mRequestUrl);
	        try  
	        {
				// POST sends mRequestParams as a UTF-8 form entity built here, not the
				// mRequestBody string.
				pairs.clear();
				Iterator<String> it = mRequestParams == null ? null : mRequestParams.keySet().iterator();
				while (it != null && it.hasNext())
				{
					String key = it.next();
					pairs.add(new BasicNameValuePair(key, mRequestParams.get(key)));
					if (mIsDebug) Log.i(TAG, key + " = " + mRequestParams.get(key));
				}
	        	httpPost.setEntity(new UrlEncodedFormEntity(pairs,"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return response;
			}
	        mUriRquest = httpPost;
	        
		}else{			
			mUriRquest = new HttpGet(mRequestUrl);  
		}  

        // HttpStreamAsyncTaskX sets isOpenGzip false, so file downloads ask for identity encoding.
        if (isOpenGzip)
		{
			mUriRquest.addHeader("Accept-Encoding", "gzip");
		}else {
			mUriRquest.addHeader("Accept-Encoding", "identity");
		}
        mUriRquest.setHeader("Accept", "q=0.9,*/*");
        mUriRquest.setHeader("User-Agent", "Mozilla/5.0 Android QuaviVia");
        // resume a partially downloaded file
        if (isFile && isShowProgress && mTotalBytes > 0 && mDownloadedBytes < mTotalBytes)
        {
        	// mTotalBytes becomes nonzero only after an earlier response on this object, so Range
        	// is sent only when GetServerData runs again on the same instance; with 1000 of 5000
        	// bytes on disk it sends "bytes=1000-".
        	mUriRquest.addHeader("Range", "bytes=" + mDownloadedBytes + "-");
        }
        // Custom headers use addHeader after the defaults, so an Accept or User-Agent given here
        // is sent in addition to the one set above, not instead of it.
        if (mHheaders != null)
        {        	
        	Iterator<String> it = mHheaders.keySet().iterator();
            while(it.hasNext())
            {   
                String k = it.next();
                mUriRquest.addHeader(k, mHheaders.get(k));
            }  
        }

  		DefaultHttpClient httpclient = CreateHttpClient(mIsHttps);  
		
        try {  
        	
			response = httpclient.execute(mUriRquest);

		} catch (IOException e) {
			e.printStackTrace();
            
		}
        return response;			    	
    }
    
    /**
     * Resets the result flags, sends the request and prepares inStrmResponse, then hands off to
     * GetResponseData; each early exit returns a message string and leaves IS_OK false.
     */
    public Object GetServerData()
    {   	
    	IS_OK = false;
    	mIsCache = false;
    	
        if (isFile && isShowProgress)
        {
        	// The already-downloaded length comes from the cached file for this URL; File.length
        	// is 0 for a missing file, so a fresh download starts at offset 0.
        	File file = HttpStreamCache.getInstance().GetFile(mRequestUrl);
        	mDownloadedBytes = file.length();
        }
        
    	HttpResponse response = GetHttpResponse();
    	
    	if (response == null)
    	{
    		return "网络异常，请检查网络";
    	}
    	
    	final int statusCode = response.getStatusLine().getStatusCode();
        // 206 Partial Content is accepted next to 200 because a resumed download gets it in answer
        // to the Range header.
        if (statusCode != 200 && statusCode != 206) {  
            // Aborting releases the connection, since its body will not be read.
            mUriRquest.abort();
            return  "Status Code: " + statusCode + ", Url: " 
            		+ mRequestUrl  + ", Method:" + mMethod  
            		+ ", Request Body: " + mRequestBody;   
        }  
        
        HttpEntity httpEntityResponse = response.getEntity();
        // getContentLength is -1 when the server sends no length. After a 206 it counts only the
        // remaining bytes, so adding mDownloadedBytes gives the full size: 3000 + 2000 = 5000.
        mContentLength = httpEntityResponse.getContentLength();
        mTotalBytes = mContentLength + mDownloadedBytes; 
       
		try {
			
			inStrmResponse = httpEntityResponse.getContent();
			
		} catch (Exception e1) {
			e1.printStackTrace();
			Release();
			
			return e1.getMessage();
		}
        
		Header header = response.getFirstHeader("Content-Encoding");  
		// The body is unzipped only when the server reports gzip, whatever isOpenGzip says.
		if (header != null && header.getValue().equalsIgnoreCase("gzip"))
		{
			try {
				
				inStrmResponse = new GZIPInputStream(inStrmResponse);  
				
			} catch (IOException e) {
				e.printStackTrace();
				Release();
				
				return e.getMessage();
			}  
		}  

		return GetResponseData();        
    }
    
    /**
     * Runs the request on the calling thread. Only a network result with IS_OK and an invoke item
     * is cast to String, set as the item's response body and deserialized; any exception there is
     * printed and dropped.
     */
    public void Start()
    {
    	Object obj = GetServerData();
    	if (!mIsCache && IS_OK && mHttpInvokeItem!= null) 
    	{
    		try {
    			mHttpInvokeItem.SetResponseBody((String) obj);
    			mHttpInvokeItem.DeserializeResult();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
			
		}
    }
}
