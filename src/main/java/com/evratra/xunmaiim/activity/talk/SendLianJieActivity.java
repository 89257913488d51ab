/*
 * Takes a link typed by the user, posts it to the server's chatAnd endpoint and returns the link's
 * details to the caller as RESULT_OK extras. The chat comes from the "chatType", "chat_id" and
 * "tcustid" extras. On status 0, the server's title, desc, pic, url and get values are returned.
 * On any other status, a toast shows the server's msg and the screen stays open. On a parse or
 * network failure, returnTypedUrl closes with the typed text and get 0. The loading view is
 * visible while a request is in flight.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utils.JsonRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLianJieActivity extends Activity{
	
	private EditText lianjie_content;
	private TextView title_right_tv;
	private QYXApplication application;
	private View loading;
	private String chat_id;
	private String tcustid;
	private int chatType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_lianjie);
		initView();
		initListener();
		
		// Click handlers use application only when tapped, so fetching it after initListener still
		// sets it in time.
		application = QYXApplication.getInstance();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.lianjiename));
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		loading = findViewById(R.id.loading);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras; getInt gives 0 when "chatType" is absent, which
		// selects the group branch.
		chatType = bundle.getInt("chatType");
		chat_id = bundle.getString("chat_id");
		tcustid = bundle.getString("tcustid");
	}

	private void initListener() {
		lianjie_content =  (EditText) findViewById(R.id.lianjie_content);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		title_right_tv.setText("发送");
		title_right_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The text is posted exactly as typed, including when it is empty.
				String url = lianjie_content.getText().toString();
				// 单聊传对方custid,否则传chatid
				if(chatType == 1) {
					initHttp(url, "0", tcustid);
				} else {
					initHttp(url, chat_id, "0");
				}
			}
		});
		
	}
	
	public static boolean isTrueURL(String url_path) {
		String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
		Pattern patt = Pattern.compile(regex);
		Matcher matcher = patt.matcher(url_path);
		return matcher.matches();
	}
	
	private void initHttp(final String url, String chatid, String tcustid) {
		loading.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		// Only the link travels in the POST body; the chat ids and credentials go in the query
		// string.
		params.put("url", url);

		JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, 
				APIConfiguration.getBaseUrl()+"Chat/Chat/chatAnd?"+APIConfiguration.getCustIdAndToken()+"&chatid="+chatid+"&tcustid="+tcustid, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing status or data field throws JSONException and falls
							// through to returnTypedUrl.
							final int status = response.getInt("status");

							if (status == 0) {// 成功
								JSONObject data = response.getJSONObject("data");
								String title = data.getString("title");
								String desc = data.getString("desc");
								String pic = data.getString("pic");
								String url_link = data.getString("url");
								// All five data fields are read before setResult, so if any one is
								// missing, nothing from the server is returned.
								int get = data.getInt("get");
								
								Intent intent = new Intent();
								intent.putExtra("title", title);
								intent.putExtra("desc", desc);
								intent.putExtra("pic", pic);
								intent.putExtra("url", url_link);
								intent.putExtra("get", get);
								setResult(Activity.RESULT_OK, intent);
								
								loading.setVisibility(View.GONE);
								finish();
							} else {
								// The loading view is hidden but the screen stays open, so the
								// user can edit the link and send again.
								loading.setVisibility(View.GONE);
								Toast.makeText(SendLianJieActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A response that cannot be parsed is handled the same way as a
							// network error.
							returnTypedUrl(url);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 发送
						returnTypedUrl(url);
					}
				});
		// Volley delivers both callbacks on the main thread, so they can change views and finish
		// the activity directly.
		application.addToRequestQueue(jsonObjectRequest);
	}

	/** Closes the screen with the link as typed (get 0), without title, desc or pic. */
	private void returnTypedUrl(String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("get", 0);
		// The result is RESULT_OK even here, so the caller must check get and the missing title to
		// tell this case apart.
		setResult(Activity.RESULT_OK, intent);
		
		loading.setVisibility(View.GONE);
		finish();
	}

}
