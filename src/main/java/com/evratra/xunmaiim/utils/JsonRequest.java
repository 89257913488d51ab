/*
 * A Volley request that sends the caller's string map as its parameters and turns the response
 * body into a JSONObject. Volley calls parseNetworkResponse on its worker thread and then passes
 * the parsed object to deliverResponse, which forwards it to the success listener. Parse failures
 * go to the error listener handed to the superclass.
 */
package com.evratra.xunmaiim.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends Request<JSONObject>{

	/*需要发送的参数表*/
	private Map<String,String> mMap;
	/*用于返回解析，分析的数据给外部*/
	private Response.Listener<JSONObject> mListener;
	/*重写构造方法*/
	public JsonRequest(int method, String url, Map<String,String> mMap, 
					Response.Listener<JSONObject> mListener,
								Response.ErrorListener listner) {
		super(method,url,listner);
		this.mListener = mListener;
		this.mMap = mMap;
	}
	/*重写url对应的参数列表*/
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}
	/*重写解析*/
	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		Response<JSONObject> res = null;
		try {
			//用UTF-8编码,就可以用中/文了
			String jsonString = new String(response.data,"UTF-8");
			//用返回给我们的Charset将数据转化为对应的编码
			new String(response.data,HttpHeaderParser.parseCharset(response.headers));
			// The body is decoded as UTF-8, and the cache entry is built from the response
			// headers. A bad encoding or malformed JSON becomes a ParseError instead of an
			// exception.
			res = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			res = Response.error(new ParseError(e));
		} catch (JSONException je){
			res = Response.error(new ParseError(je));
		}
		return res;
	}
	/*将解析结果交给mListener*/
	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
