/*
 * Shows a user's profile page: either your own or another user's, chosen by comparing the cust_id
 * extra with the logged-in id. In onCreate, the extras are read first. Then initView sets which
 * controls are visible, initData loads the web view and attaches click handlers, and getPersonInfo
 * fetches the user's details. The request callback fills in the text fields and posts a message
 * with what 0 to myHandler, which hides the loading view. Coming back from the detail editor
 * (request code 0) fetches the details again, so edits show up on the page.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.ASWWebView;
import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.contacts.GetUserDetailInvokeItem;

public class MyHomePageActivity extends Activity {
	private View loading;
	private TextView send_msg;
	private RoundedImageView my_avatar;
	private TextView my_name;
	private TextView my_position;
	private TextView my_area;
	private TextView my_signature;
	private LinearLayout posi_depart;
	private ASWWebView webView_homepage;
	private TextView write_me_detail;
	private String cust_id = null;
	private String userName =null;
	/**
	 * Any nonzero value passed in as isFriend makes the send-message button visible on another
	 * user's page.
	 */
	private int isFriend = 0; //默认不是好友
	private ImageView title_right_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home_page);
		QYXApplication.getInstance().addActivity(this);

		// A missing cust_id extra comes back as null. initView replaces it with the current user's
		// id.
		cust_id = getIntent().getStringExtra("cust_id");
		userName = getIntent().getStringExtra("userName");
		isFriend = getIntent().getIntExtra("isFriend", 0);

		// initView must run before initData, because initView fills in a null cust_id and initData
		// builds the web URL and the chat intent from that id.
		initView();
		initData();

		getPersonInfo(cust_id);
	}



	private void initView() {
		send_msg = (TextView)findViewById(R.id.send_msg);
		my_avatar = (RoundedImageView)findViewById(R.id.my_avatar);
		my_name = (TextView)findViewById(R.id.my_name);
		my_signature = (TextView)findViewById(R.id.my_signature);
		loading = findViewById(R.id.loading);
		my_position = (TextView)findViewById(R.id.my_position);
		my_area = (TextView)findViewById(R.id.my_area);
		webView_homepage = (ASWWebView)findViewById(R.id.webView_homepage);
		write_me_detail = (TextView)findViewById(R.id.write_me_detail);
		title_right_iv = (ImageView)findViewById(R.id.title_right_iv);
		title_right_iv.setBackgroundResource(R.drawable.personal_folder);
		posi_depart = (LinearLayout)findViewById(R.id.posi_depart);
		// Because of this fallback, opening the page without an id shows the current user's own
		// homepage.
		if(cust_id==null)
		{
			cust_id = QYXApplication.getCustId();
		}
		if(cust_id.equals(QYXApplication.getCustId()))       //点击自己头像时
		{
			((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.me_homepage));
			send_msg.setVisibility(View.GONE);
			write_me_detail.setVisibility(View.VISIBLE);
		}else {

			if(isFriend==0)                        //不是好友
			{
				send_msg.setVisibility(View.GONE);
			}else {
				send_msg.setVisibility(View.VISIBLE);
			}
			((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.his_homepage));
			my_area.setVisibility(View.VISIBLE);
			write_me_detail.setVisibility(View.GONE);
			my_signature.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Wires the title-bar folder button, which opens HomePageActivity with the same id and name,
	 * and the back button. It also loads the web section and sets up the message and edit-detail
	 * buttons.
	 */
	private void initData() {
		findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyHomePageActivity.this, HomePageActivity.class);
				intent.putExtra("cust_id", cust_id);
				intent.putExtra("userName", userName);
				startActivity(intent);
			}
		});
		findViewById(R.id.back_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Your own page sends only custid. Another user's page sends the viewer's id as custid and
		// the viewed user's id as tocustid.
		if(QYXApplication.getCustId().equals(cust_id))      //浏览自己时
		{
			webView_homepage.loadUrl("http://app.example:9090/admin/index.php/Home/CustNew/appCustpic/?custid="+cust_id);

		}else
		{

			webView_homepage.loadUrl("http://app.example:9090/admin/index.php/Home/CustNew/appCustpic/?custid="+QYXApplication.getCustId()+"&tocustid="+cust_id);

		}
		send_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(cust_id)) {
					final Intent intent = new Intent(MyHomePageActivity.this,
							MessageListActivity.class);
					// With CLEAR_TOP, an existing MessageListActivity in the task is brought
					// forward and the activities above it are removed. This page then finishes, so
					// pressing back does not return to it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bu = new Bundle();
					bu.putString("chat_id", cust_id);
					// chatType 1 together with stranger_name tells MessageListActivity which
					// conversation to open and what name to show.
					bu.putString("chatType", "1");
					bu.putString("stranger_name", userName);
					intent.putExtras(bu);
					startActivity(intent);
					finish();
				}
			}
		});
		write_me_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyHomePageActivity.this, MeDetailActivity.class);
				// Request code 0 matches the check in onActivityResult, which reloads the profile.
				startActivityForResult(intent,0);
			}
		});
	}

	/**
	 * Shows the loading view, then queues a detail request for the given id with request type 2.
	 * Success and failure both post what 0, so the loading view is hidden either way.
	 */
	private void getPersonInfo(String cust_id) {
		loading.setVisibility(View.VISIBLE);
		GetUserDetailInvokeItem getUserDetailInvokeItem = new GetUserDetailInvokeItem(cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(getUserDetailInvokeItem).SetRequestType(2), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean is_cache,
								  String cached_absolute_file_path) {
				// The loading view is hidden before the result is parsed, so it disappears even
				// when status reports a failure.
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				GetUserDetailInvokeItem userDetailInvokeItem = (GetUserDetailInvokeItem)item;
				GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = userDetailInvokeItem.getOutput();
				if(result!=null)
				{
					if(result.status==0)                        //如果请求状态status为0表示请求成功，否则失败
					{
						QYXUserEntity me = result.user;
						my_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(me.custid, 1));
						my_name.setText(me.nickname);
						// The position and department row is hidden only when both values are
						// empty. For example, department "" with position "Engineer" keeps the row
						// visible.
						if(me.department.equals("")&&me.position.equals(""))
						{
							posi_depart.setVisibility(View.GONE);
						}
						else
						{
							posi_depart.setVisibility(View.VISIBLE);
						}
						if(!me.department.equals("")||!me.position.equals(""))
						{
							posi_depart.setVisibility(View.VISIBLE);

						}
						// my_area shows the department, not a location, and is hidden when the
						// department is empty.
						if (me.department.equals("")) {
							my_area.setVisibility(View.GONE);
						}else {
							my_area.setVisibility(View.VISIBLE);
							my_area.setText(me.department);
						}
						// An empty signature is replaced by a fixed prompt inviting the user to
						// write one.
						if(me.signature.equals(""))
						{
							my_signature.setText("编辑个性签名,展示独一无二的自己");
						}else
						{
							my_signature.setText(me.signature);
						}
						if (me.position.equals("")) {
							my_position.setVisibility(View.GONE);

						}else {
							my_position.setVisibility(View.VISIBLE);
							my_position.setText(me.position);
						}

					}
				}
			}


			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}


			@Override
			public void OnFail(boolean is_outputing_cache, String cached_absolute_file_path) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}

		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Created with no Looper argument, so it posts to the thread that builds the activity. Only
	 * what 0 is handled; any other message is ignored.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (null != loading) {
					loading.setVisibility(View.GONE);
				}
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including a cancel, triggers the refetch when the request code is 0.
		if(requestCode==0)
		{
			getPersonInfo(cust_id);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
