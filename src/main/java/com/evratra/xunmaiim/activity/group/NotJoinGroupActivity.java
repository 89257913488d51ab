/*
 * Shows a group's avatar, name and member count, taken from intent extras, to a user who is not
 * yet in the group, and lets them ask to join. A tap on the join button shows the loading view and
 * calls GroupMangerHandler.autoJoinGroup. On status 0 the user is sent to MessageListActivity for
 * that chat and this screen closes; otherwise the server message, if there is one, is shown as a
 * toast. The activity passes itself to QYXApplication's addActivity in onCreate and to
 * removeActivity in onDestroy.
 */
package com.evratra.xunmaiim.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.text.MessageFormat;

/**
 * 显示没有加入之前的群信息
 */
public class NotJoinGroupActivity extends Activity {


	private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
	private String chatId;
	private String chatName;
	private int custNum;
	private MaskImageView avatarIv;
	private TextView nameTv;
	private TextView sizeTv;
	private View loading;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_not_join_group);
		chatId = getIntent().getStringExtra("chat_id");
		chatName = getIntent().getStringExtra("chat_name");
		// The member count is read from the "cust_name" extra and is 0 when the caller did not put
		// it.
		custNum = getIntent().getIntExtra("cust_name", 0);
		initView();
		initListener();
	}

	protected void initView() {
		loading = findViewById(R.id.loading);
		avatarIv = (MaskImageView) findViewById(R.id.avatar_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		sizeTv = (TextView) findViewById(R.id.group_size_tv);
		
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText("");

		// 2 = 群组头像
		avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 2));
		nameTv.setText(chatName);
		// MessageFormat puts the count into the total_count pattern, and an int such as 1234 comes
		// out with grouping, as "1,234".
		sizeTv.setText(MessageFormat.format(getResources().getString(R.string.total_count), custNum));
	}

	protected void initListener() {
		findViewById(R.id.apply_join_group_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Without a chat id there is nothing to join, so the tap is ignored.
						if (!TextUtils.isEmpty(chatId)) {
							joinGroup();
						}
					}
				});

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void joinGroup() {
		loading.setVisibility(View.VISIBLE);
		mGroupMangerHandler.autoJoinGroup(chatId, new GroupMangerHandler.IAutoJoinListener() {

			@Override
			public void onAutoJoinResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if (status == 0) {
					Intent intent = new Intent(NotJoinGroupActivity.this,MessageListActivity.class);
					// CLEAR_TOP reuses a MessageListActivity that is already in the task and
					// closes whatever sits above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bu = new Bundle();
					bu.putString("chat_id",chatId);
					bu.putString("chatType", "2");
					bu.putString("stranger_name",chatName);
					intent.putExtras(bu);
					startActivity(intent);
					finish();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
