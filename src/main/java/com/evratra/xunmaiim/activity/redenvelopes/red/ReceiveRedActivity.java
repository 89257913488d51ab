/*
 * Shows one received packet and lets the user thank its sender. onCreate reads the intent extras
 * first, then initView binds the views, then initData fills them. When is_first is 0, initData
 * calls RedEnvelopsHandle.openRed and fills the header from the response. When is_first is 1, it
 * uses the intent values and the receiver list instead. The thank flow and the send button both
 * reuse fields set earlier (content_json's rpId, personAmount, chatType, chat_id). So the order of
 * those steps matters.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotor.ui.CircleImageView;
import com.alvotor.ui.RoundedImageView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utilities.QyxDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiveRedActivity extends Activity{
	private CircleImageView image_recv_head;
	private TextView text_red_money,text_receive_name,text_receive_title,text_receive_money,text_thank_red,text_red_name,text_thank_content,text_thank_time;
	private Button btn_send_red;
	private EditText edit_into_thank;
	private RelativeLayout relate_thank_content;
	private RoundedImageView img_send_red_head;
	private LinearLayout relati_thank,linear_receive_red,linear_red_bottom;
	private JSONObject content_json;
	private JSONArray jsonArray;
	/**
	 * Starts as an empty list so the size check in initData is safe when no receiver list arrives
	 * in the intent.
	 */
	private List<RedData.AllRecv> allRecvs = new ArrayList<RedData.AllRecv>();
	/**
	 * 0 makes initData fetch the packet from the server; 1 means the intent already carries the
	 * amount and receivers.
	 */
	private int is_first;
	/**
	 * 1 takes to_cust_id as chat_id; 2 takes chat_id and has_count. It also decides which send
	 * screen the button opens.
	 */
	private int chatType;
	private String chat_id;
	/**
	 * Read only for chatType 2 and passed on to the group send screen.
	 */
	private int has_count;

	private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application's activity list; onDestroy removes it again.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_receive_red);
		if(getIntent() != null){
			// Must be parsed before initView runs, because initView already reads rpId from it.
			content_json = JSONObject.parseObject(getIntent().getStringExtra("content_json"));
			is_first = getIntent().getIntExtra("is_first",0);
			content = getIntent().getStringExtra("content");
			// Defaults to 1 when the extra is missing, so the screen is then treated as a
			// one-to-one chat.
			chatType = getIntent().getIntExtra("chatType",1);
			if(chatType == 1){
				chat_id = getIntent().getStringExtra("to_cust_id");
			}else if(chatType == 2){
				chat_id = getIntent().getStringExtra("chat_id");
				has_count = getIntent().getIntExtra("has_count",0);
			}
			// With is_first 1 the receiver list and amount come in the intent, for either chat
			// type; otherwise allRecvs stays empty and the thank section keeps its layout defaults.
			if(is_first == 1){
				jsonArray = JSONArray.parseArray(getIntent().getStringExtra("allRecvs"));
				allRecvs = RedData.AllRecv.getAllRecv(jsonArray);
				// Stored as given and shown as-is. In the open path, by contrast, the amount is
				// built with a ¥ prefix.
				personAmount = getIntent().getStringExtra("amount");
			}
		}

		// initView must come first: initData and its listeners use every bound view, including
		// loading.
		initView();
		initData();
	}
	private String content;
	private void initData() {
		((TextView) findViewById(R.id.title_text)).setText(getResources().getString(R.string.pay_content));
		// The header avatar is always the sender's, taken from from_cust_id.
		image_recv_head.SetUrl(APIConfiguration.getAvatarUrlNormal(String.valueOf(content_json.getString("from_cust_id")), 1), false);
		if(is_first == 0){/** 还不是第一次拆该红包需发送接口同时从返回数据进行显示*/
			// Stays visible until the openRed callback hides it.
			loading.setVisibility(View.VISIBLE);
			redEnvelopsHandle.openRed(content_json.getString("rpId"), new RedEnvelopsHandle.IOpenRedResultListener() {
				@Override
				public void onOpenRed(int respCode, boolean result,String respMsg,JSONObject data) {
					loading.setVisibility(View.GONE);

					// Only code 0 fills the header. Any other code just hides loading, so the rpId
					// text set in initView stays.
					if(respCode == 0){
						RedData.UserRecv userRecv = RedData.UserRecv.getUserRecv(data.getJSONObject("userRecv"));
						RedData.OpenRedDetail openRedDetail = RedData.OpenRedDetail.getOpenRedDetail(data.getJSONObject("send"));
						text_receive_name.setText(String.valueOf(openRedDetail.custName)+"的红包");
						text_receive_title.setText(openRedDetail.blessing);
						text_receive_money.setText("¥"+userRecv.amount.toString());
						// Cached so that a later thank-you entry shows the same amount text.
						personAmount = "¥"+userRecv.amount.toString();
					}
				}
			});
		}else if(is_first == 1){
			text_receive_name.setText(String.valueOf(content_json.getString("from_cust_name"))+"的红包");
			text_receive_title.setText(content);
			text_receive_money.setText(personAmount);
			// Only the first receiver entry is checked. A non-empty greeting shows that note;
			// otherwise the thank prompt is offered.
			if(allRecvs.size() > 0) {
				if( allRecvs.get(0).greeting !=null && !allRecvs.get(0).greeting.equals("") ){
					text_thank_red.setVisibility(View.GONE);
					relate_thank_content.setVisibility(View.VISIBLE);
					img_send_red_head.SetUrl(APIConfiguration.getAvatarUrlNormal(String.valueOf(allRecvs.get(0).custId),1),false);
					text_red_name.setText(allRecvs.get(0).custName);
					text_red_money.setText(allRecvs.get(0).amount.toString());
					text_thank_content.setText(allRecvs.get(0).greeting);
					// addTime must be a decimal count of milliseconds; Long.parseLong throws
					// NumberFormatException on anything else.
					text_thank_time.setText(QyxDateUtils.generateDateTimeString(new Date(Long.parseLong(allRecvs.get(0).addTime))));
				}else {
					text_thank_red.setVisibility(View.VISIBLE);
					relate_thank_content.setVisibility(View.GONE);

				}
			}
		}


		btn_send_red.setOnClickListener(new View.OnClickListener() {
			                               @Override
			                               public void onClick(View view) {
				                               // Only 1 opens the personal screen. Any other value,
				                               // including 2, opens the group screen with
				                               // has_count.
				                               if (chatType==1){
											       Intent intent = new Intent(ReceiveRedActivity.this, SendPersonalRedActivity.class);
											       intent.putExtra("to_cust_id",chat_id);
											       startActivityForResult(intent,108);
										       } else {
											       Intent intent = new Intent(ReceiveRedActivity.this, SendGroupRedActivity.class);
											       intent.putExtra("chat_id",chat_id);
											       intent.putExtra("has_count",has_count);
											       startActivityForResult(intent,108);
										       }
			                               }
		                               }
		);
		text_thank_red.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// imm is first assigned here, so the keyboard-hiding listeners below depend on
				// this tap having happened.
				relati_thank.setVisibility(View.VISIBLE);
				edit_into_thank.requestFocus();
				imm = (InputMethodManager) edit_into_thank.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//弹出键盘
				edit_into_thank.setImeOptions(EditorInfo.IME_ACTION_SEND);//把回车键改为发送
				edit_into_thank.setInputType(EditorInfo.TYPE_CLASS_TEXT);
				edit_into_thank.setSingleLine(true);
				// Tapping either outer container hides the keyboard. Each tap on the prompt
				// installs these listeners again, replacing the previous ones.
				linear_receive_red.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow(edit_into_thank.getWindowToken(), 0);//隐藏键盘
					}
				});
				linear_red_bottom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow(edit_into_thank.getWindowToken(), 0);//隐藏键盘
					}
				});
				edit_into_thank.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
						// Only the send action posts. An empty field falls back to the default
						// thank string resource.
						if(i == EditorInfo.IME_ACTION_SEND) {
							if(!TextUtils.isEmpty(edit_into_thank.getText().toString())){
								thinks =  edit_into_thank.getText().toString();
							}else {
								thinks = getResources().getString(R.string.thank_hiti);
							}
							loading.setVisibility(View.VISIBLE);

							// thinks is kept in a field so the callback can show exactly the text
							// that was sent.
							redEnvelopsHandle.sendThankRed(content_json.getString("rpId"), thinks, new RedEnvelopsHandle.IThankRedResultListener() {
								@Override
								public void onThankRed(int respCode, boolean result) {
									loading.setVisibility(View.GONE);
									// On success, the user's own avatar, name, cached amount, text
									// and the current time are shown. The outer containers are
									// then disabled and the editor is hidden.
									if(respCode == 0){
										relate_thank_content.setVisibility(View.VISIBLE);
										img_send_red_head.SetUrl(APIConfiguration.getAvatarUrlNormal(String.valueOf(QYXApplication.getCustId()), 1), false);
										text_red_name.setText(QYXApplication.config.getUserName());
										text_red_money.setText(personAmount);
										text_thank_content.setText(thinks);
										text_thank_time.setText(QyxDateUtils.generateDateTimeString(new Date(System.currentTimeMillis())));
										text_thank_red.setVisibility(View.GONE);
										imm.hideSoftInputFromWindow(edit_into_thank.getWindowToken(), 0);
										linear_receive_red.setEnabled(false);
										linear_red_bottom.setEnabled(false);
										relati_thank.setVisibility(View.GONE);
									}else {
										Toast.makeText(ReceiveRedActivity.this,"发送失败，请重试",Toast.LENGTH_LONG).show();
									}
								}
							});
						}
						// Returning false leaves the event unconsumed, so the framework may still
						// run its default handling.
						return false;
					}
				});

			}
		});

	}

	/**
	 * Comes from the intent, or from a successful openRed response; it is null if neither
	 * happened.
	 */
	private String personAmount;
	private InputMethodManager imm;
	private String thinks;

	/**
	 * Progress view, shown around each server call.
	 */
	private View loading;

	private void initView() {
		findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		image_recv_head = (CircleImageView) findViewById(R.id.image_recv_head);

		text_receive_name = (TextView) findViewById(R.id.text_receive_name);

		// Placeholder text. initData replaces it when is_first is 1 or when openRed succeeds.
		text_receive_name.setText(content_json.getString("rpId"));

		text_receive_title = (TextView) findViewById(R.id.text_receive_title);

		text_receive_money = (TextView) findViewById(R.id.text_receive_money);

		text_thank_red = (TextView) findViewById(R.id.text_thank_red);

		btn_send_red = (Button) findViewById(R.id.btn_send_red);

		edit_into_thank = (EditText) findViewById(R.id.edit_into_thank);

		relate_thank_content = (RelativeLayout) findViewById(R.id.relate_thank_contents);

		relati_thank = (LinearLayout) findViewById(R.id.relati_edit_thank);

		img_send_red_head = (RoundedImageView) findViewById(R.id.img_send_red_head);

		text_red_name = (TextView) findViewById(R.id.text_send_red_name);

		text_red_money = (TextView) findViewById(R.id.text_red_money);

		text_thank_content = (TextView) findViewById(R.id.text_thank_content);

		text_thank_time = (TextView) findViewById(R.id.text_thank_time);

		linear_receive_red = (LinearLayout) findViewById(R.id.linear_recervice_red);

		linear_red_bottom = (LinearLayout) findViewById(R.id.linear_send_red_bottom);

		loading = findViewById(R.id.loading);

	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so the application list no longer holds this instance.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
