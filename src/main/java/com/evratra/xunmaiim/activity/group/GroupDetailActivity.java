/*
 * Shows one group chat's details and lets the user change them. onCreate binds the views, reads
 * the cached group row through initData, then calls getNewGroup. getNewGroup asks
 * GroupMangerHandler for fresh details, and the result reaches the UI thread through myHandler,
 * where showCust draws it. Edits, member changes and avatar uploads start other screens with
 * startActivityForResult, and onActivityResult reloads afterwards. A receiver registered in
 * onResume and removed in onDestroy refreshes the screen on avatar, group or join/leave
 * broadcasts. chatId comes from the "to_id" extra and must parse with Long.valueOf, because every
 * database call converts it.
 */
package com.evratra.xunmaiim.activity.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.view.MyGridView;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.account.CollectActivity;
import com.evratra.xunmaiim.activity.contacts.ReportContactsOrGroupActivity;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.personl.ClipImageActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.activity.personl.QRCodeActivity;
import com.evratra.xunmaiim.activity.photo.TakePhotoActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.adapter.ParticipantAdapter;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.callback.IRemoveGroupMemberListener;
import com.evratra.xunmaiim.callback.OnGetGroupTalk;
import com.evratra.xunmaiim.callback.OnUploadFile2Listener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
import com.evratra.xunmaiim.invokeitems.GetGroupMessageDetail;
import com.evratra.xunmaiim.invokeitems.UploadFile;
import com.evratra.xunmaiim.invokeitems.talk.GetGroupMembersListInvokeItem;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.evratra.xunmaiim.widget.BottomDialog;
import com.evratra.xunmaiim.widget.DialogUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊天详情
 *
 */
public class GroupDetailActivity extends Activity {

	private MaskImageView talk_detail_avatar;
	private TextView talk_detail_name;
	private MyGridView _participants;
	private TextView talk_detail_introduce_tv;
	private TextView my_name;
	private ImageButton new_msg_notify_btn;
	private TextView talk_detail_max_count;
	private MaskImageView talk_detail_creater_avatar;
	/**
	 * Runs on the main thread and does three jobs by message code: 2 shows the non-cancelable
	 * group-deleted dialog, 1 draws the loaded data through showCust, and 0 hides the loading
	 * overlay. getNewGroup sends 1 before 0, so the data is drawn before the overlay goes away.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				updateGroupInfoDialog(3);
			} else if (msg.what == 1) {
				showCust();
			} else if (msg.what == 0 && tran_loading != null) {
				tran_loading.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Carries out the network group actions (fetch, delete, exit, apply to join) and reports each
	 * one back through a callback.
	 */
	private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
	private UpdateAvatarBroadcast mUpdateAvatarBroadcast = null;
	private ImageButton show_member_name_btn;
	private Button talk_detail_apply_join_btn;//申请加入/////
	private Button send_msg_btn;//发消息/////
	private LinearLayout bottom_layout;//底部布局/////
	private LinearLayout new_msg_layout;//消息通知/////
	private RelativeLayout transfer_group_layout;//转移群主/////
    private RelativeLayout talk_group_layout;
	private View tran_loading;
    
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * QUIT_GROUP_TALK and UPDATE_SHOW_GROUP_MEMBER_NAME are only passed to setResult, so the
     * caller gets them as result codes.
     */
    private final int REQUSET_ALTER_GROUP_NAME = 2;
    private final int ADD_GROUP_CLASSMATES = 3;
    private final int UPDATE_MY_NAME_IN_GROUP = 4;
    private final int UPDATE_GROUP_INTRODUCE = 5;
    private final int SET_GROUP_NEW_MANAGER = 6;
    private final int DELETE_GROUP_MEMBERS = 7;
    private final int QUIT_GROUP_TALK = 101;
    private final int UPDATE_SHOW_GROUP_MEMBER_NAME = 102;
    private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
    private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
    private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;
    /**
     * Set from is_admin == 1 in both getGroupData and getNewGroup. It decides which edit screens,
     * dialogs and grid action cells the user gets.
     */
    private boolean isCreator = false;
    private ParticipantAdapter adapter;
    private ArrayList<GroupMemberEntity> participants = new ArrayList<GroupMemberEntity>();
    private GroupTalkEntity groupTalk = new GroupTalkEntity();
    private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	private GroupMemberManager GroupMemberManager = new GroupMemberManager();
    private TalkMsgManager takeMsgManager = new TalkMsgManager();
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private String chatId;//chat id 群组的id
    private int is_admin;
    /**
     * Stays -1 until group data loads. Only the value 1 counts as a joined member in showCust and
     * in the grid click logic.
     */
    private int join_status = -1;
    private String groupName;
    private String creator_cust_id = "";
    private int is_remind = 0;
 	private View delete_group;
	private TextView delete_group_tv;
 	private int is_show_group_member_name = 0;
	/**
	 * Copy of the member-name toggle as it was when the screen opened. setBackResult compares it
	 * with the current toggle to decide whether to report a change.
	 */
	private int isShowMemberName = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and getNewGroup, because both touch views it binds,
        // such as the toggle buttons and tran_loading.
        super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_talk_detail_layout);
        chatId = this.getIntent().getStringExtra("to_id");
        initView();
        initData();
		getNewGroup(chatId);
		initListener();
    }

    private void initView(){
    	((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.group_detail));
		delete_group = findViewById(R.id.talk_detail_exit_layout);
    	talk_detail_max_count = (TextView) findViewById(R.id.talk_detail_max_count);
    	new_msg_notify_btn = (ImageButton) findViewById(R.id.new_msg_notify_btn);
    	show_member_name_btn = (ImageButton) findViewById(R.id.show_member_name_btn);
        talk_detail_avatar = (MaskImageView) findViewById(R.id.talk_detail_avatar);
        talk_detail_creater_avatar = (MaskImageView) findViewById(R.id.talk_detail_creater_avatar);
        talk_detail_name = (TextView) findViewById(R.id.talk_detail_name);
        _participants = (MyGridView) findViewById(R.id.participants);
        talk_detail_introduce_tv = (TextView) findViewById(R.id.talk_detail_introduce_tv);
        my_name = (TextView) findViewById(R.id.my_name);
		delete_group_tv = (TextView) findViewById(R.id.delete_group_tv);
    	bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
    	new_msg_layout = (LinearLayout) findViewById(R.id.new_msg_layout);
    	talk_detail_apply_join_btn = (Button) findViewById(R.id.talk_detail_apply_join_btn);
    	send_msg_btn = (Button) findViewById(R.id.send_msg_btn);
		tran_loading = this.findViewById(R.id.loading);
    	transfer_group_layout = (RelativeLayout) findViewById(R.id.transfer_group_layout);
		talk_group_layout = (RelativeLayout) findViewById(R.id.talk_group_layout);
    }
    
    private void initListener(){
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackResult();
			}
		});
		
		talk_detail_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the full-size group avatar in the picture viewer. The big avatar URL goes
				// in as the list's only entry and also as the content and only_msg_no values.
				String path = APIConfiguration.getAvatarUrlBig(chatId, 2);
				Intent show = new Intent(GroupDetailActivity.this, ShowPictureActivityN.class);
				List<PictureData> msgStrs = new ArrayList<PictureData>();
				PictureData pictureData = new PictureData();
				pictureData.setMsg_no(path);
				pictureData.setBigpath(path);
				msgStrs.add(pictureData);
				
				Bundle bundle = new Bundle();  
				bundle.putSerializable("msgStrs", (Serializable) msgStrs);
				bundle.putString("content", path);
				bundle.putString("only_msg_no", path);
				show.putExtras(bundle);
				startActivity(show);
			}
    		
    	});
		
    	new_msg_notify_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips between 0 and 1. setGroupNewMsgPush then redraws the toggle and saves the
				// new value to the group row.
				if(is_remind == 1){
					is_remind = 0;
				}else{
					is_remind = 1;
				}
				setGroupNewMsgPush();
			}
		});
    	
    	show_member_name_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The new value is saved to the database right away. The caller is told only on
				// exit, through setBackResult.
				if(is_show_group_member_name == 1){
					is_show_group_member_name = 0;
				}else{
					is_show_group_member_name = 1;
				}
				updateShowMemberNameBtnBg();
				groupTalkDbManager.updateIsShowGroupMemenberName(Long.valueOf(chatId),
						is_show_group_member_name);
			}
		});
    	
    	findViewById(R.id.talk_detail_report_group_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(chatId)){
	    			Intent intent = new Intent(GroupDetailActivity.this,ReportContactsOrGroupActivity.class);
	    			intent.putExtra("to_cust_id", chatId);
	    			intent.putExtra("type", 2);
	    			startActivity(intent);
	    		}
			}
		});
    	
    	findViewById(R.id.talk_detail_update_avatar_layout).setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Only the group admin may change the avatar. For anyone else the tap does
    			// nothing.
    			if(isCreator){
    				updateGroupAvatarDialog();
    			}
    		}
    	});
    	findViewById(R.id.group_name_layout).setOnClickListener(new OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Admins edit the name in EditGroupInfoActivity (type 1). Everyone else gets an
    			// info dialog saying they cannot change it.
    			if(isCreator){
    				Intent intent = new Intent(GroupDetailActivity.this,EditGroupInfoActivity.class);
    				intent.putExtra("chat_id", chatId);
    				intent.putExtra("type", 1);
    				intent.putExtra("oldStr", talk_detail_name.getText().toString());
    				startActivityForResult(intent, REQUSET_ALTER_GROUP_NAME);
    			}else {
    				updateGroupInfoDialog(1);
    			}
    		}
    	});
    	findViewById(R.id.talk_detail_introduce_layout).setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Same split as the name row, using type 3 for the introduction and dialog type 2
    			// for non-admins.
    			if(isCreator){
    				Intent intent = new Intent(GroupDetailActivity.this,EditGroupInfoActivity.class);
    				intent.putExtra("chat_id", chatId);
    				intent.putExtra("type", 3);
    				intent.putExtra("oldStr", talk_detail_introduce_tv.getText().toString());
    				startActivityForResult(intent, UPDATE_GROUP_INTRODUCE);
    			}else {
    				updateGroupInfoDialog(2);
    			}
    		}
    	});
    	findViewById(R.id.my_name_in_the_group_layout).setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Any member may set their own name in the group (type 2). The reply is handled
    			// under UPDATE_MY_NAME_IN_GROUP.
    			Intent intent = new Intent(GroupDetailActivity.this,EditGroupInfoActivity.class);
 				intent.putExtra("chat_id", chatId);
 				intent.putExtra("type", 2);
 				intent.putExtra("oldStr", my_name.getText().toString());
 				startActivityForResult(intent, UPDATE_MY_NAME_IN_GROUP);
    		}
    	});
    	findViewById(R.id.talk_detail_max_layout).setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if(!TextUtils.isEmpty(chatId)){
    				Intent intent = new Intent();
    				intent.setClass(GroupDetailActivity.this,GroupMemberActivity.class);
    				intent.putExtra("group_id", chatId);
    				intent.putExtra("creator_cust_id", creator_cust_id);
        			startActivity(intent);		
        		}
    		}
    	});
    	findViewById(R.id.talk_detail_creater_layout).setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {	
    			// When the creator is the current user, their own home page opens. Otherwise the
    			// user detail screen opens for the creator's id.
    			if(!TextUtils.isEmpty(creator_cust_id) && creator_cust_id.equals(QYXApplication.getCustId())){
    				Intent intent = new Intent();
      	    	    intent.setClass(GroupDetailActivity.this,MyHomePageNewActivity.class);
      	    	    startActivity(intent);
    			}else {
    				Intent intent = new Intent();
    	    	    intent.setClass(GroupDetailActivity.this,UserDetailActivity.class);
    	    	    intent.putExtra("cust_id", creator_cust_id);
    	    	    startActivity(intent);
    			}
    		}
    	});
    	findViewById(R.id.talk_detail_clear_msg_layout).setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
				clearMsg();
    		}
    	});
    	
    	delete_group.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
				deleteGroupDialog(chatId);
    		}
    	});
    	
    	send_msg_btn.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if(!TextUtils.isEmpty(chatId)){
    				// CLEAR_TOP plus finish means the chat screen replaces this one instead of
    				// stacking over it. chatType "2" marks a group chat.
    				Intent intent=new Intent(GroupDetailActivity.this,MessageListActivity.class);
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		Bundle bu=new Bundle();
            		bu.putString("chat_id", chatId);
            		bu.putString("chatType", "2");
            		intent.putExtras(bu);
            		startActivity(intent);
            		finish();
    			}
    		}
    	});
    	
    	talk_detail_apply_join_btn.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			applyJoinGroup();
    		}
    	});
    	
    	findViewById(R.id.group_code_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GroupDetailActivity.this, QRCodeActivity.class);
				intent.putExtra("cust_id", chatId);
				intent.putExtra("cust_name", groupName);
				startActivity(intent);
			}
		});
    	
    	transfer_group_layout.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// type 1 opens the member list in transfer-ownership mode. A successful reply
    			// under SET_GROUP_NEW_MANAGER closes this screen.
    			Intent intent = new Intent(GroupDetailActivity.this, GroupMemberActivity.class);
    			intent.putExtra("group_id", chatId);
    			intent.putExtra("creator_cust_id", creator_cust_id);
    			intent.putExtra("type", 1);
    			startActivityForResult(intent, SET_GROUP_NEW_MANAGER);
    		}
    	});
    	talk_group_layout.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
				Intent intent = new Intent(GroupDetailActivity.this,
						CollectActivity.class);
				// Opens the collection screen filtered to this chat, with is_chatting false
				// because it is reached from the detail screen and not from the chat.
				intent.putExtra("is_collect", 1);
				intent.putExtra("chat_id", chatId);
				intent.putExtra("is_chatting", false);
				startActivity(intent);
    		}
    	});
        _participants.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupMemberEntity participantEntity = adapter.getItem(position);
				boolean is_add = false;
				boolean is_del = false;
				// For a joined admin, the last two grid cells are actions: the last one deletes
				// members and the one before it adds members. A joined non-admin has only the add
				// cell, in the last position. Every other cell opens the member's profile.
				if(join_status == 1 && isCreator && position == adapter.getCount() - 1){
					is_del = true;
				}else if(join_status == 1 && isCreator && position == adapter.getCount() - 2){
					is_add = true;
				}else if(join_status == 1 && !isCreator && position == adapter.getCount() - 1){
					is_add = true;
				}else if(participantEntity != null){
					// A cust_id of 0 is taken to mean no real member, so the tap does nothing.
					if(participantEntity.cust_id != 0){
						if((participantEntity.cust_id + "").equals(QYXApplication.getCustId())){
		    				Intent intent = new Intent();
		    				intent.setClass(GroupDetailActivity.this, MyHomePageNewActivity.class);
		    				startActivity(intent);
						}else {
							Intent intent = new Intent();
		    				intent.setClass(GroupDetailActivity.this, UserDetailActivity.class);
		    				intent.putExtra("cust_id", participantEntity.cust_id + "");
		    				startActivity(intent);
						}
					}
				}
				if(is_del){
					Intent intent = new Intent();
    				intent.setClass(GroupDetailActivity.this, DeleteGroupMemberActivity.class);
    				intent.putExtra("group_id", chatId);
    				startActivityForResult(intent, DELETE_GROUP_MEMBERS);
				}
				if(is_add){
					// The add cell's position is compared with the 200-member cap. For example, a
					// non-admin grid of 200 members plus the add cell puts the add cell at
					// position 200, so a toast is shown instead of opening the add screen.
					if (position >= 200) {
						Toast.makeText(GroupDetailActivity.this, "群人数已达上限200人", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(GroupDetailActivity.this, AddGroupMemberActivity.class);
						intent.putExtra("group_id", chatId);
						startActivityForResult(intent, ADD_GROUP_CLASSMATES);
					}
				}
			}
		});
    }
    
    public void initData(){
    	// With no local row, a default entity stands in, so both toggles start from that entity's
    	// default field values.
    	GroupTalkEntity group_talk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
    	if(group_talk == null){
    		group_talk = new GroupTalkEntity();
    	}
    	is_remind = group_talk.is_remind;
    	is_show_group_member_name = group_talk.is_show_member_name;
    	// Also stored as the baseline that setBackResult compares against.
    	isShowMemberName = group_talk.is_show_member_name;
    	if(is_remind == 1){
    		new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
    	}else {
    		new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
    	}
		updateShowMemberNameBtnBg();
    }

    private void updateShowMemberNameBtnBg(){
		if (is_show_group_member_name == 1) {
			show_member_name_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
		} else {
			show_member_name_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
		}
    }
    
	private void getGroupData() {
		// Reads the group and its members from local storage only. Called from GetDataTask, off
		// the main thread, when the network fetch fails.
		groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
		participants = GroupMemberManager.queryAll(Long.valueOf(chatId));
		if (groupTalk != null) {
			is_admin =  groupTalk.is_admin;
			join_status = groupTalk.join_status;
			creator_cust_id = groupTalk.creator_cust_id;
			if(is_admin == 1){
				isCreator = true;
			}else {
				isCreator = false;
			}
		}
	}

	private void showCust() {
		if (participants != null) {
			if (groupTalk != null) {
				groupName = groupTalk.group_name;
				// Long names are cut for display. A 16-character name shows its first 14
				// characters, while a 15-character name shows in full. The full name is still kept
				// in groupName for the QR code screen.
				if(groupTalk.group_name.length() > 15){
					talk_detail_name.setText(groupTalk.group_name.substring(0, 14));
				}else {
					talk_detail_name.setText(groupTalk.group_name);
				}
				// The introduction view is only filled and shown when the text is non-empty, so an
				// empty introduction leaves it as the layout defines it.
				if(!TextUtils.isEmpty(groupTalk.introduce)){
					talk_detail_introduce_tv.setText(groupTalk.introduce);
					talk_detail_introduce_tv.setVisibility(View.VISIBLE);
				}
				talk_detail_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 2));
				talk_detail_max_count.setText(MessageFormat.format(getResources().getString(R.string.group_all_member), groupTalk.has_count));
				my_name.setText(groupTalk.my_name_in_group);
				String url = APIConfiguration.getAvatarUrlNormal(groupTalk.creator_cust_id,1);
				talk_detail_creater_avatar.SetUrl(url);
				// Joined members get the bottom bar with the send button. Anyone else loses the
				// notification row and the bottom bar, and sees the apply button instead.
				if(join_status == 1){
					bottom_layout.setVisibility(View.VISIBLE);
					talk_detail_apply_join_btn.setVisibility(View.GONE);
					send_msg_btn.setVisibility(View.VISIBLE);
				}else {
					new_msg_layout.setVisibility(View.GONE);
					send_msg_btn.setVisibility(View.GONE);
					talk_detail_apply_join_btn.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.GONE);
				}
				if(isCreator){
					findViewById(R.id.group_manager_layout).setVisibility(View.VISIBLE);
				}else {
					delete_group_tv.setText(getResources().getString(R.string.delete_and_exit));
				}
			}
			// The adapter is built once with the admin and join flags current at that moment.
			// Later calls only swap the list through setData, which is why adding members clears
			// the adapter first so it gets rebuilt.
			if(adapter == null){
				adapter = new ParticipantAdapter(GroupDetailActivity.this, participants,isCreator, join_status);
				_participants.setAdapter(adapter);
			}else {
				adapter.setData(participants);
			}
		}	
	}
    
	/**
	 * 取得最新群详情
	 * */
	private void getNewGroup(final String chatId){
		// The overlay stays up until a code-0 message hides it. Both success and failure paths
		// send one.
		tran_loading.setVisibility(View.VISIBLE);
		OnGetGroupTalk mGetGroupTalk = new OnGetGroupTalk() {
			
			@Override
			public void onSucceeful(String status,GetGroupMessageDetail.GetGroupMessageDetailResult result) {
				// Clears the cached big and normal avatar bitmaps first, so the avatar views load
				// the server image again instead of a stale one.
				String path = APIConfiguration.getAvatarUrlBig(chatId, 2);
				HttpStreamCache.getInstance().ClearCacheBitmap(path);
				String small = APIConfiguration.getAvatarUrlNormal(chatId, 2);
				HttpStreamCache.getInstance().ClearCacheBitmap(small);
				participants = result.participants;
				is_admin = result.groupTalk.is_admin;
				join_status = result.groupTalk.join_status;
				if(is_admin == 1){
					isCreator = true;
				}else {
					isCreator = false;
				}
				creator_cust_id = result.groupTalk.creator_cust_id + "";
				groupName = result.groupTalk.group_name;
				groupTalk = result.groupTalk;
				Message msgResult = myHandler.obtainMessage();
				msgResult.obj = result;
				msgResult.what = 1;
				// The result travels in msg.obj, but showCust reads the fields assigned just
				// above, so those assignments must happen before the message is sent.
				myHandler.sendMessage(msgResult);
				myHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onFailed(String status) {
				myHandler.sendEmptyMessage(0);
				// Status "1400" is handled as a deleted group and shows the closing dialog through
				// message 2. Any other failure falls back to the locally stored group data through
				// GetDataTask.
				if(!TextUtils.isEmpty(status) && status.equals("1400")){
					myHandler.sendEmptyMessage(2);
				}else {
					new GetDataTask().execute();
				}
			}
		};
		mGroupMangerHandler.getNewGroup(chatId, mGetGroupTalk);
	}
	
	private void updateGroupInfoDialog(final int type){
		int ContentStrResId = -1;
		boolean isCancelable = true;
		// Type 1 and 2 are notices for non-admins and can be cancelled. Type 3 announces a deleted
		// group and can't be dismissed, because its button is the only way out.
		if(type == 1){
			ContentStrResId = R.string.update_group_name_info;
		}else if(type == 2){
			ContentStrResId = R.string.update_group_intro_info;
		}else if(type == 3){
			isCancelable = false;
			ContentStrResId = R.string.group_is_deleted;
		}
		DialogUtility.showSingleBtnDialog(this, ContentStrResId, R.string.i_got, isCancelable, new IOnBottomDialogListener() {
			
			@Override
			public void onClicked() {
				// Only the deleted-group dialog acts on the button. It returns QUIT_GROUP_TALK,
				// broadcasts ACTION_MSG_DELETE with chat_id so that chat can be removed elsewhere,
				// and closes the screen. For types 1 and 2 the button does nothing more.
				if (type == 3){
					setResult(QUIT_GROUP_TALK);
					Intent intent = new Intent();
					intent.putExtra("chat_id", chatId);
					intent.setAction(BroadcastAction.ACTION_MSG_DELETE);
					sendBroadcast(intent);
					finish();
				}
			}
		});
	}
	
	private void clearMsg() {
		DialogUtility.showDialog(this,R.string.delete_messages_log_group_in_talk, R.string.yes, R.string.no, true,new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						// Passing true removes the chat's top-list entry entirely instead of just
						// blanking its preview content.
						delDBmsg(true);
						QYXApplication.showToast(getResources().getString(R.string.delete_completed));
					}
				});
	}
	
	public void delDBmsg(boolean is_logout) {
		// Deletes every stored message of this group. The top-list entry is then either deleted or
		// has its content field set to empty. Two broadcasts tell other screens to refresh their
		// message lists.
		takeMsgManager.deleteCircleAllMsg(Long.valueOf(chatId));
		if (is_logout) {
			topListMsgManager.deleteByMsg(Long.valueOf(chatId), 2);
		} else {
			topListMsgManager.updateTopMsgByField(Long.valueOf(chatId), 2, "content", "");
		}
		Intent update_top = new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION);
		this.sendBroadcast(update_top);
		Intent intent = new Intent();
		intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);
		this.sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs RESULT_OK. A cancelled picker, camera or editor leaves the screen
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode ==  CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE) {
				if (data != null) {
					String pic_path = data.getStringExtra("pic_path");
					if (pic_path!=null && !pic_path.equalsIgnoreCase("")) {
						// The cropped file is decoded and, when needed, shrunk so that its longer
						// side is 640 pixels, keeping the aspect ratio. For example, 1280x960
						// gives a ratio of 2.0 and becomes 640x480, while 600x800 gives 1.25 and
						// becomes 480x640. The bitmap is then JPEG-encoded at quality 90 and
						// uploaded.
						Bitmap photo = getBitmapFromUri(Uri.fromFile(new File(pic_path)));
						int imageWidth = photo.getWidth();
						int imageHeight = photo.getHeight();
						int SeventyDp = 640;
						if (SeventyDp < imageWidth || SeventyDp < imageHeight) {
							// scale so that the larger side fits into SeventyDp
							float ratio = (float) Math.max(imageWidth, imageHeight) / SeventyDp;
							imageWidth = (int)(imageWidth / ratio);
							imageHeight = (int)(imageHeight / ratio);
							photo = Bitmap.createScaledBitmap(photo, imageWidth, imageHeight, true);
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);
						byte[] bytes = baos.toByteArray();
						// The upload URL names the group through chatid and adds the current
						// user's id and token query string.
						String url = APIConfiguration.getBaseUrl()+ "Chat/Chat/setAvatar?chatid=" + chatId + "&"+ APIConfiguration.getCustIdAndToken();
						uploadAvatar(bytes, url);
					}
				}
			} else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {// 相册选取照片
				// Each selected photo is sent to the crop screen, and its result comes back under
				// CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE. pickImage asks for at most one photo, so
				// normally one crop starts.
				ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
				if (select_gl_arr.size() > 0){
					for (int i = 0; i < select_gl_arr.size(); i++) {
						String path = select_gl_arr.get(i).getPath();
						Intent intent = new Intent(this,ClipImageActivity.class);
						intent.putExtra("picPath", path);
						startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
					}
				} 
			} else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {// 相机
				// The camera screen returns the saved photo's file name, which also goes to the
				// crop screen before any upload.
				String path = data.getStringExtra("big_pic_filename");
				Intent intent = new Intent(this,ClipImageActivity.class);
				intent.putExtra("picPath", path);
				startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
			}else if(requestCode == REQUSET_ALTER_GROUP_NAME){
				// The edit screen is expected to have saved the new name locally, so the row is
				// read back instead of reading the reply intent.
				groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
				talk_detail_name.setText(groupTalk.group_name);
			}else if(requestCode == ADD_GROUP_CLASSMATES){
				// Clearing the adapter makes showCust build a new one after the refresh, so the
				// grid gets the current admin and join flags as well as the new list.
				if(adapter != null){
					adapter = null;
				}
				if(participants != null){
					participants.clear();
				}
				tran_loading.setVisibility(View.VISIBLE);
				getNewGroup(chatId);
			}else if(requestCode == UPDATE_MY_NAME_IN_GROUP){
				my_name.setText(data.getStringExtra("result"));
				getNewGroup(chatId);
			}else if(requestCode == UPDATE_GROUP_INTRODUCE){
				talk_detail_introduce_tv.setText(data.getStringExtra("result"));
				talk_detail_introduce_tv.setVisibility(View.VISIBLE);
			}else if(requestCode == SET_GROUP_NEW_MANAGER || requestCode == DELETE_GROUP_MEMBERS){
				// A member deletion reloads the group. A finished ownership transfer closes this
				// screen.
				if(requestCode == DELETE_GROUP_MEMBERS){
					tran_loading.setVisibility(View.VISIBLE);
					getNewGroup(chatId);
				}else {
					finish();
				}
			}	
		}
	}
	
	private void deleteGroupDialog(final String chat_id){
		int ContentStrResId = -1;
		// An admin is asked to confirm dissolving the group. Anyone else is asked to confirm
		// leaving it.
		if(isCreator){
			ContentStrResId = R.string.confirm_to_quit_this_group;
		}else {
			ContentStrResId = R.string.delete_this_group;
		}
		DialogUtility.showDialog(this, ContentStrResId, R.string.yes, R.string.no, true,
				new IOnBottomDialogListener() {
			
			@Override
			public void onClicked() {
				if(isCreator){
					deleteGroup(chat_id);
				}else{
					exitGroup(chat_id);
				}
			}
		});
	}
	/**
	 * Status 0 counts as success: QUIT_GROUP_TALK is returned and the screen closes. The overlay
	 * is hidden whatever the status.
	 */
	private void deleteGroup(final String chat_id){
		tran_loading.setVisibility(View.VISIBLE);
		if(mGroupMangerHandler == null){
			mGroupMangerHandler = new GroupMangerHandler();
		}
		mGroupMangerHandler.deleteGroup(chat_id, new IRemoveGroupMemberListener() {
			
			@Override
			public void onRemoveGroupMemberResult(int status) {
				if(status == 0){
					setResult(QUIT_GROUP_TALK);
					finish();
				}
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * Same flow as deleteGroup, using the exit call for non-admin members.
	 */
	private void exitGroup(final String chat_id){
		tran_loading.setVisibility(View.VISIBLE);
		if(mGroupMangerHandler == null){
			mGroupMangerHandler = new GroupMangerHandler();
		}
		mGroupMangerHandler.exitGroup(chat_id, new IRemoveGroupMemberListener() {
			
			@Override
			public void onRemoveGroupMemberResult(int status) {
				if(status == 0){
					setResult(QUIT_GROUP_TALK);
					finish();
				}
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * Only hides the overlay when the reply arrives. The status is not shown to the user and the
	 * screen is not refreshed.
	 */
	private void applyJoinGroup(){
		tran_loading.setVisibility(View.VISIBLE);
		if(mGroupMangerHandler == null){
			mGroupMangerHandler = new GroupMangerHandler();
		}
		mGroupMangerHandler.applyJoinGroup(chatId, new IRemoveGroupMemberListener() {
			
			@Override
			public void onRemoveGroupMemberResult(int status) {
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	
	private void updateGroupAvatarDialog(){
		// The first button opens the camera, the second opens the photo picker, and the third
		// cancels.
		BottomDialog.showBottomDialog(this, getResources().getString(R.string.take_photo), getResources().getString(R.string.take_image), getResources().getString(R.string.cancel),-1, new IOnBottomDialogListener() {

			@Override
			public void onClicked() {
				takePhoto();
			}
		}, new IOnBottomDialogListener() {

			@Override
			public void onClicked() {
				pickImage();
			}
		});
	}
	
	private void takePhoto() {
		Intent getImageByCamera = new Intent(this, TakePhotoActivity.class);
		ArrayList<ImageSize> size = new ArrayList<ImageSize>();
		// Asks the camera screen for a single 960x960 output size.
		size.add(new ImageSize(960, 960, ""));
		Bundle bundle=new Bundle(); 
		bundle.putSerializable("size",size);
		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera,CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}
	
	private void pickImage() {
		Intent getImage = new Intent(this, PhotoActivity.class);
		getImage.putExtra("selected_count", 0);
		// Starts with nothing selected and allows one photo.
		getImage.putExtra("max_select_count", 1);
		startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
	}
	
	/**
	 * Returns null when the image can't be loaded, because the exception is only printed.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		 Bitmap bitmap = null;
		 try {
			 bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return bitmap;
	}
	
	
	/**
	 * Fallback loader: reads the group from the database in the background, then draws it on the
	 * main thread in onPostExecute. Any error in the read is swallowed, so showCust then draws
	 * whatever state the fields already hold.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getGroupData();
			} catch (Exception e) {
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showCust();
		}
	}
	
	private void uploadAvatar(byte[] bytes, String url)
	{
		tran_loading.setVisibility(View.VISIBLE);
		UploadFile 	request = new UploadFile(bytes,new OnUploadFile2Listener() {				
					@Override
					public void OnUploadFileSuccess(String response) {
						// The server reply is JSON with a status and a message. The message is
						// always shown as a toast. Status 0 means the avatar changed, so both
						// cached sizes are cleared and the avatar view reloads the normal size.
						try {
							JSONObject json = new JSONObject(response);
							try {
								int status = json.optInt("status");
								String msg = json.optString("msg");
								QYXApplication.showToast(msg);
								if(status == 0){
									String small = APIConfiguration.getAvatarUrlNormal(chatId,2);
									HttpStreamCache.getInstance().ClearCacheBitmap(small);
									String big = APIConfiguration.getAvatarUrlBig(chatId,2);
									HttpStreamCache.getInstance().ClearCacheBitmap(big);
									talk_detail_avatar.SetUrl(small);
								}
							} catch (Exception e) {
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					 	// The overlay is hidden after any reply, including a JSON parse failure,
					 	// and also in OnUploadFileFail.
					 	myHandler.sendEmptyMessage(0);
					}
					
					@Override
					public void OnUploadFileFail(String response) {
						myHandler.sendEmptyMessage(0);
					}
				}
				,url);

	}
	
	/**
	 * Simple holder for one entry in a crop-app chooser: its label, icon and launch intent.
	 */
	public class CropOption {
		public CharSequence title;
		public Drawable icon;
		public Intent appIntent;
	}

	@Override
	public void onBackPressed() {
		// Reports the member-name toggle change, if there was one, before the default back
		// handling.
		setBackResult();
		super.onBackPressed();
	}
	
	/**
	 * Lists CropOption entries, each drawn from the crop_selector layout with its icon and title.
	 */
	class CropOptionAdapter extends ArrayAdapter<CropOption> {
		private ArrayList<CropOption> mOptions;
		private LayoutInflater mInflater;

		public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
			super(context, R.layout.crop_selector, options);
			mOptions = options;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			// Reuses the recycled row when one is given and inflates a new one only when
			// convertView is null.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.crop_selector, null);
			CropOption item = mOptions.get(position);
			if (item != null) {
				((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
				return convertView;
			}
			return null;
		}
	}
	
	private class UpdateAvatarBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The avatar refresh reloads only the normal-size image. A group or friend refresh
			// recreates the activity and fetches the group again. Incoming messages trigger a
			// refresh only when their text ends with the join or leave notice.
			if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_AVATAR)) {
				talk_detail_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(
						chatId, 2));
			} else if (intent.getAction().equals(
					BroadcastAction.ACTION_REFRESH_GROUP_OR_FRIEND)) {
				GroupDetailActivity.this.recreate();
				getNewGroup(chatId);
			} else if (intent.getAction().equals(BroadcastAction.ACTION_MSG_RECIVE)) {
				QyxMsg message = (QyxMsg) intent.getExtras().getParcelable("message");
				if(message.content.endsWith("加入群聊") || message.content.endsWith("已退出该群")){
					getNewGroup(chatId);
					// Also refetches the member list, which rewrites the stored member rows
					// through updateGroupMembers.
					getGroupMembers(chatId);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		// The null check registers the receiver only once across repeated resumes. onDestroy is
		// where it is unregistered.
		if (mUpdateAvatarBroadcast == null) {
			mUpdateAvatarBroadcast = new UpdateAvatarBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BroadcastAction.ACTION_REFRESH_AVATAR);
			filter.addAction(BroadcastAction.ACTION_REFRESH_GROUP_OR_FRIEND);
			filter.addAction(BroadcastAction.ACTION_MSG_RECIVE);
			QYXApplication.registerPrivateReceiver(this, mUpdateAvatarBroadcast, filter);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		if (mUpdateAvatarBroadcast != null) {
			unregisterReceiver(mUpdateAvatarBroadcast);
		}
		super.onDestroy();
	}
	
	/**
	 * 获取群聊成员
	 * @param chatId
	 */
	private void getGroupMembers(String chatId){
		GetGroupMembersListInvokeItem item = new GetGroupMembersListInvokeItem(chatId);
		// Queues a text request of request type 0. Only status 0 leads to updating the stored
		// members, and a failure shows its reason as a toast.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), 
				new OnHttpRequestTextListener() {					
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,	String cacheFilePath) {
						GetGroupMembersListInvokeItem.GetGroupMembersListInvokeItemResult result = ((GetGroupMembersListInvokeItem)item).getOutput();
						if(result != null){
							if(result.status == 0){
								updateGroupMembers(result.participants);
							}
						}
					}
					
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
						
					}
					
					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
					}
				});
	}
	
	/**
	 * 更新群成员
	 * @param participantList
	 */
	private void updateGroupMembers(final ArrayList<GroupMemberEntity> participantList){
		// Returns without changes when the creator is unknown or the list is null or empty, so
		// stored members are not wiped by an empty reply. creator_cust_id must parse as a number
		// for the role check below.
		if(TextUtils.isEmpty(creator_cust_id) || participantList == null || participantList.size() <= 0){
			return;
		}
		if(!TextUtils.isEmpty(chatId)){
			// Old rows are deleted on the calling thread before the insert thread starts, so each
			// member is stored once rather than added again.
			GroupMemberManager.deleteGroupAllMembers(Long.valueOf(chatId));
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (GroupMemberEntity p : participantList) {
					p.group_id = Long.valueOf(chatId);
					// Each member is tied to this group, and the creator gets role "1" while
					// everyone else gets "0". For example, with creator 42, member 42 becomes "1"
					// and member 7 becomes "0".
					if (p.cust_id == Long.valueOf(creator_cust_id)) {
						p.role = "1";
					} else {
						p.role = "0";
					}
					GroupMemberManager.insertFor(p);
				}
			}
		}).start();
	}
	
	private void setGroupNewMsgPush(){
    	// Redraws the toggle to match is_remind and then saves it, so the button and the database
    	// row always match.
    	if(is_remind == 1){
    		new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
    	}else{
    		new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
    	}
		groupTalkDbManager.updateGroupNewMsgPush(Long.valueOf(chatId), is_remind);
	}
	
	private void setBackResult(){
		// Reports a change only when the toggle's final value differs from its value at open. For
		// example, toggling 0 to 1 and back to 0 sets no result, while ending at 1 returns
		// UPDATE_SHOW_GROUP_MEMBER_NAME so the caller can redraw names.
		if (isShowMemberName != is_show_group_member_name) {
			setResult(UPDATE_SHOW_GROUP_MEMBER_NAME);
		}
		finish();
	}
}
