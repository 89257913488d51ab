/*
 * Settings screen for a one-to-one chat with the user whose id arrives in "to_id". It shows that
 * user's avatar and name, a reminder toggle stored in FriendDB, a clear-history action and a
 * shortcut to adding group members. onCreate must run initView before initLisenter and initData,
 * because both use the views it finds. A receiver registered in onResume and removed in onDestroy
 * refreshes the displayed name when a refresh broadcast arrives.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.group.AddGroupMemberActivity;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.widget.DialogUtility;

import java.text.MessageFormat;

/**
 *聊天个人详情设置界面
 */
public class TalkPersonalDetailActivity extends Activity {

	private MaskImageView avatar;
	private ImageView add_friends;
	/**
	 * Id of the other user; clearing the history parses it with Long.valueOf, so it must be
	 * numeric there.
	 */
	private String chatId;	
	private ImageView remind_msg_iv;

	private TalkMsgManager takeMsgManager =  new TalkMsgManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();

	private String name = "";

	private FriendEntity friendEntity = null;
	/**
	 * 1 means reminders are on and 0 means off, copied from FriendEntity.is_remind in initData.
	 */
	private int is_remind = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_talk_person_detail_layout);
		chatId = getIntent().getStringExtra("to_id");
		name = getIntent().getStringExtra("name");
		initView();
		initLisenter();
		initData();
		avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 1));
		((TextView)findViewById(R.id.name)).setText(name);
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources()
				.getString(R.string.talk_setting));
		avatar = (MaskImageView) findViewById(R.id.user_avatar);
		add_friends = (ImageView) findViewById(R.id.add_friends);
		remind_msg_iv = (ImageView) findViewById(R.id.remind_msg_iv);
	}

	private void initLisenter() {

		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		/** 添加新的好友到当前聊天群 */
		add_friends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hands chatId to the member screen as "talkId" and closes this screen.
				Bundle bundle = new Bundle();
				bundle.putString("talkId", chatId);
				Utils.startActivity(TalkPersonalDetailActivity.this, AddGroupMemberActivity.class, bundle);
				finish();
			}
		});
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The profile opens only when an id is present.
				if (!TextUtils.isEmpty(chatId)) {
					Intent intent = new Intent();
					intent.putExtra("cust_id",chatId);
					intent.putExtra("", name);
					intent.setClass(TalkPersonalDetailActivity.this,
							UserDetailActivity.class);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.clear_messages).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearMsgDialog();
					}
				});

		remind_msg_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag between 0 and 1 and swaps the icon to match; setFriendMsgPush
				// then stores it only if a friend record was found.
				if(is_remind == 0) {
					is_remind = 1;
					remind_msg_iv.setImageResource(R.drawable.img_button_toggle_on);
				} else {
					is_remind = 0;
					remind_msg_iv.setImageResource(R.drawable.img_button_toggle_off);
				}
				setFriendMsgPush();
			}
		});
	}

	/**
	 * When chatId has no FriendDB record, the toggle row is hidden; setFriendMsgPush checks the
	 * same friendEntity, so nothing is written for a non-friend.
	 */
	private void initData() {
		friendEntity = FriendDB.getFriend(chatId);
		if(friendEntity != null) {
			is_remind = friendEntity.is_remind;
			if(is_remind == 1) {
				remind_msg_iv.setImageResource(R.drawable.img_button_toggle_on);
			} else {
				remind_msg_iv.setImageResource(R.drawable.img_button_toggle_off);
			}			
		} else {
			findViewById(R.id.is_remind_layout).setVisibility(View.GONE);
		}
	}

	/** 删除当前单聊的聊天记录 */
	private void clearMsgDialog() {
		// The confirmation text is formatted with name as its first argument; deletion runs only
		// when the user confirms.
		DialogUtility.showDialog(this, MessageFormat.format(getResources().getString(R.string.delete_messages_log_personal_in_talk), name), R.string.yes, R.string.no, true,
				new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						delDBmsg();
					}
				});
	}

	/**
	 * Deletes the stored messages between the current user and chatId, removes the chat's top-list
	 * entry and blanks its content. It then sends two broadcasts so that listening screens
	 * refresh. Long.valueOf throws NumberFormatException if either id is not numeric.
	 */
	public void delDBmsg() {
		
		takeMsgManager.deleteSingleChatMsg(Long.valueOf(QYXApplication.getCustId()),Long.valueOf(chatId));
		topListMsgManager.deleteByMsg(Long.valueOf(chatId), 1);
		topListMsgManager.updateTopMsgByField(Long.valueOf(chatId), 1, "content", "");
		Intent intent = new Intent();
		intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);
		sendBroadcast(intent);
		Intent update_top = new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION);
		sendBroadcast(update_top);
		QYXApplication.showToast(getResources()
				.getString(R.string.delete_completed));
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		if (mUpdateAvatarBroadcast != null)
			unregisterReceiver(mUpdateAvatarBroadcast);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// onResume runs every time the screen returns, so the null check keeps the receiver
		// registered only once, matching the single unregister in onDestroy.
		if (mUpdateAvatarBroadcast == null) {
			mUpdateAvatarBroadcast = new UpdateAvatarBroadcast();
			IntentFilter filter = new IntentFilter();
			filter
					.addAction(BroadcastAction.ACTION_REFRESH_GROUP_OR_FRIEND);
			QYXApplication.registerPrivateReceiver(this, mUpdateAvatarBroadcast, filter);
		}
		super.onResume();
	}

	private UpdateAvatarBroadcast mUpdateAvatarBroadcast = null;

	private class UpdateAvatarBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals(BroadcastAction.ACTION_REFRESH_GROUP_OR_FRIEND)) {
				// Falls back to the stored nick_name when the "change_name" extra is missing or
				// empty; if there is no friend record either, the name label ends up blank.
				name = intent.getStringExtra("change_name");
				if(TextUtils.isEmpty(name)) {
					FriendEntity e = FriendDB.getFriend(chatId);
					if (e != null)
						name = e.nick_name;
				}
				((TextView)findViewById(R.id.name)).setText(name);
			}
		}

	}

	private void setFriendMsgPush() {
		if(friendEntity != null) {
			// The flag is written as a string column value keyed by chatId.
			FriendDB.updateFriend(chatId, "is_remind", is_remind+"");
		}
	}
}
