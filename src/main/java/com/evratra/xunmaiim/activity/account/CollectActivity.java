/*
 * Lists either the user's favourite files or a group's shared files, chosen by the is_collect
 * extra (0 or 1). initData first shows the last server reply cached under a per-user or per-group
 * key. It then requests the list again and, on success, caches that reply and rebuilds the
 * CollectAdapter. Download progress reaches the screen by broadcast: CollectReceiver turns each
 * file-status intent into handler message 11, and the handler writes the new local path into the
 * matching row.
 */
package com.evratra.xunmaiim.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavivia.android.http.media.Player;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.FileUtils;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.adapter.SelectedTalkListAdapter;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utils.JsonObjectRequest;
import com.evratra.xunmaiim.utils.SharedPreferencesUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends Activity {

	private QYXApplication application;
	private int chatType;
	/**
	 * 0 selects my favourites and 1 the files of group chat_id; the value picks both the title and
	 * the endpoint.
	 */
	private int is_collect;
	private List<FileData> listDatas;
	private SelectedTalkListAdapter adapter;
	private LinearLayout no_collect_bg;
	private CollectAdapter collectAdapter;
	private ListView listview_collect;
	private CollectReceiver msgReceiver;
	/**
	 * 群id
	 */
	private String chat_id;
	/**
	 * Read with a default of true and only handed on to CollectAdapter.
	 */
	private Boolean is_chatting;
	private FileUtils fileUtils = new FileUtils("QuaviVia");
	private String end = "";
	/**
	 * Preferences key for the cached list, set in initData and reused by the network callback to
	 * save the fresh reply.
	 */
	String collect_save;
	/**
	 * Created on the main thread, so list changes requested by CollectReceiver are made on the
	 * thread that owns the adapter and ListView.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 文件下载状态更新
				case 11:
					// A status update that arrives before any list has loaded is dropped.
					if (collectAdapter != null) {
						QyxMsg message = (QyxMsg) msg.obj;
						int len = collectAdapter.listDatas.size();
						// Only the first row with the same file id is updated, since the loop
						// stops there.
						for (int i = 0; i < len; i++) {
							if (collectAdapter.listDatas.get(i).getFileid().equals(message.file_id)) {
								collectAdapter.listDatas.get(i).setFilepath(message.file_path);
								break;
							}
						}
						collectAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_collect);
		// Missing extras fall back to 0 for is_collect and chatType, so the default screen is my
		// favourites.
		is_collect = getIntent().getIntExtra("is_collect", 0);
		chat_id = getIntent().getStringExtra("chat_id");
		chatType = getIntent().getIntExtra("chatType", 0);
		is_chatting = getIntent().getBooleanExtra("is_chatting", true);
		application = QYXApplication.getInstance();
		adapter = new SelectedTalkListAdapter(CollectActivity.this);
		// Order matters: is_collect must be read before initView sets the title, and initView must
		// fill listview_collect and no_collect_bg before initData dereferences them.
		initView();
		initListener();
		initData();
	}

	private void initData() {

		SharedPreferences sp = getSharedPreferences("config", 0);
		//判断如果是我的收藏
		String urlString = null;
		// Cache keys keep users and groups apart: for cust id 100 and chat_id 25, my favourites
		// use key "100" and group files use "10025".
		if (is_collect == 0) {
			//url
			urlString = APIConfiguration.getBaseUrl() + "Favorite/Favorite/myFileList?" + APIConfiguration.getCustIdAndToken();
			//我的收藏保存的数据的key
			collect_save = QYXApplication.getCustId();
		} else if (is_collect == 1) {
			//url
			urlString = APIConfiguration.getBaseUrl() + "Favorite/Favorite/groupFileList?chatid=" + chat_id + "&" + APIConfiguration.getCustIdAndToken();
			//群文件保存的数据的key
			collect_save = QYXApplication.getCustId() + String.valueOf(chat_id);
		}
		//如果存在数据
		try {
			// The cached copy is shown at once, so the list appears before the network reply; a
			// cache that fails to parse is only logged, and the request still goes out.
			if (sp.contains(collect_save)) {
				JSONObject jsonObject = new JSONObject(SharedPreferencesUtils.getString(getApplicationContext(), collect_save, null));
				//解析
				int status = jsonObject.getInt("status");
				// A non-zero cached status leaves the list and the empty view untouched.
				if (status == 0) {
					//获取数据
					listDatas = FileData.getData(jsonObject);
					//生成适配器
					collectAdapter = new CollectAdapter(this, listDatas, is_collect, chatType, chat_id, is_chatting, no_collect_bg);
					//设置适配器
					listview_collect.setAdapter(collectAdapter);
					//数据不为空的操作
					if (!listDatas.isEmpty()) {
						no_collect_bg.setVisibility(View.GONE);
					} else {
						no_collect_bg.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//获取网络数据。
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					int status = jsonObject.getInt("status");
					// A non-zero status leaves whatever the cache showed on screen and does not
					// overwrite the cache.
					if (status == 0) {
						//保存数据。
						SharedPreferencesUtils.saveString(getApplicationContext(), collect_save, jsonObject.toString());
						//获取数据
						listDatas = FileData.getData(jsonObject);

						//生成适配器
						collectAdapter = new CollectAdapter(CollectActivity.this, listDatas, is_collect, chatType, chat_id, is_chatting, no_collect_bg);

						//设置适配器
						listview_collect.setAdapter(collectAdapter);

						//数据不为空的操作
						if (!listDatas.isEmpty()) {
							no_collect_bg.setVisibility(View.GONE);
						} else {
							no_collect_bg.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Only a toast is shown; the cached list, if any, stays visible.
				Toast.makeText(CollectActivity.this, "无法连接网络，请检查网络是否打开", Toast.LENGTH_SHORT).show();

			}
		});
		application.addToRequestQueue(jsonObjectRequest);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Player.getInstance().Stop();
				finish();
			}
		});

	}

	private void initView() {

		if (is_collect == 0) {
			((TextView) findViewById(R.id.title_textview)).setText(R.string.my_collect);
		} else if (is_collect == 1) {
			((TextView) findViewById(R.id.title_textview)).setText(R.string.group_files);
		}
		listview_collect = (ListView) findViewById(R.id.listview_collect);
		no_collect_bg = (LinearLayout) findViewById(R.id.no_collect_bg);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check registers the receiver only once, though onResume runs each time the
		// activity returns; onDestroy unregisters it.
		if (msgReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS);
			msgReceiver = new CollectReceiver();
			QYXApplication.registerPrivateReceiver(this, msgReceiver, intentFilter);
		}
	}

	private class CollectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The check keeps any action other than the download-status one away from the handler.
			if (action.equals(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS)) {
				// The intent carries a QyxMsg under "msg"; its file_id and file_path drive the row
				// update in the handler.
				QyxMsg msg = (QyxMsg) intent.getExtras().get("msg");
				Message m = myHandler.obtainMessage();
				m.what = 11;
				m.obj = msg;
				myHandler.sendMessage(m);
			}
		}
	}
}
