/*
 * Supports a chat message list screen. It maps stored messages to row view types, builds the
 * long-press menu for a message and runs the chosen action (copy, forward, delete, collect,
 * withdraw or switching the audio output mode), and fills in outgoing messages before they are
 * handed on for sending. It also holds sizing helpers for image and voice bubbles, emoji input
 * helpers and the view holders the list rows use. The Context given to the constructor is cast to
 * Activity and to MessageListActivity, so it has to be that activity. The "audio_model" preference
 * is read by getAudioData to label the toggle item, and the menu click handler flips it.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.listener.OnProgressListener;
import com.quavivia.android.http.utils.StringUtils;
import com.quavivia.android.http.view.BubbleImageView;
import com.quavivia.android.http.view.BubbleRightImageView;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.mycollect.CollectHandle;
import com.evratra.xunmaiim.adapter.TalkLongClickViewAdapter;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.FileType;
import com.evratra.xunmaiim.entities.TalkLongClickViewEntity;
import com.evratra.xunmaiim.invokeitems.talk.OnAttachedListener;
import com.evratra.xunmaiim.invokeitems.talk.UploadMessageAttachment;
import com.evratra.xunmaiim.utils.SharedPreferencesUtils;
import com.evratra.xunmaiim.views.LocationView;
import com.evratra.xunmaiim.views.PlayRecordView;
import com.evratra.xunmaiim.widget.DialogUtility;
import com.evratra.xunmaiim.widget.MyDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageListHelper implements SensorEventListener {
	
	/**
	 * Row view type codes produced by getItemViewType from a message's category and sender. Codes
	 * 19 to 23 sit out of order below, so anything that sizes a view type count must cover values
	 * up to 23.
	 */
	public final static int TALK_SYSTEM = 0; 
	public final static int TALK_RECEIVED_TEXT = 1;  //接收到文本;
	public final static int TALK_RECEIVED_IMAGE = 2; //接收到图片;
	public final static int TALK_RECEIVED_AUDIO = 3; //接收到录音;
	public final static int TALK_RECEIVED_LOCATION = 4;//接收到位置
	public final static int TALK_RECEIVED_GIF = 5; //接收到的是表情
	public final static int TALK_SEND_TEXT = 6; //发送的文本;
	public final static int TALK_SEND_IMAGE = 7; //发送的图片;
	public final static int TALK_SEND_AUDIO = 8; //发送的录音;
	public final static int TALK_SEND_LOCATION = 9;//发送的位置
	public final static int TALK_SEND_GIF = 10; //发送的表情;
	public final static int TALK_TIME = 11;//聊天时间
	public final static int TALK_RECEIVED_FILE = 12; //接收到文件;
	public final static int TALK_SEND_FILE = 13; //发送的文件;
	public final static int TALK_UNREAD_MSG = 14; //未读取消息;
	public final static int TALK_RECEIVED_CRAD = 15; //接收到名片;
	public final static int TALK_SEND_CRAD = 16; //发送的名片;
	public final static int TALK_RECEIVED_RED = 17; //接收到红包;
	public final static int TALK_SEND_RED = 18; //发送的红包;
	public final static int TALK_SEND_NOTICE = 23; //发送的群组公告;

	public final static int TALK_RED_SYSTEM = 19; //红包文本提醒
	public final static int TALK_SEND_VIDEO_CHAT = 21; //语音视频
	public final static int TALK_RECEIVED_VIDEO_CHAT = 20; //收到语音视频
	public final static int TALK_GET_NOTICE = 22; //群组公告;


	/**
	 * Action and request codes start at 100, so they stay apart from the row view type codes
	 * above.
	 */
	public final static int TALK_SETTING = 100;//聊天设置;
	public final static int QUIT_GROUP_TALK = 101;//退出群聊;
	public final static int CHECK_MEMBER = 109; //查看群成员
	
	public final static int UPDATE_SHOW_GROUP_MEMBER_NAME = 102;//更新群成员名称显示;
	public final static int FILE_SELECT_CODE = 106;// 选择文件
	public final static int CRAD_SELECT_CODE = 107;// 选择名片
	public final static int RED_SELECT_CODE = 108;// 选择红包
	public final static int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;//拍照;
	public final static int CHOOSE_IMAGE_REQUEST_CODE = 111;//图片;
	public final static int CHOOSE_LOCATION_CODE = 112;//定位;
	public final static int SEND_URL = 113;//链接;
	
	/**
	 * Used only by collect() to send a message to the favourites store.
	 */
	private CollectHandle mCollectHandle = new CollectHandle();
	
	/**
	 * Read by updateTopMsg to find the last stored message of a conversation; topListMsgManager
	 * then writes that message as the conversation list preview.
	 */
	private TalkMsgManager takeMsgManager = null;
	private TopListMsgManager topListMsgManager = null;
	private Context mContext = null;
	private AudioManager audioManager = null;
	
	/**
	 * _Context must be an Activity (getImageWidthAndHeight casts it) and, for forwarding from the
	 * menu, a MessageListActivity.
	 */
	public MessageListHelper(Context _Context){
		takeMsgManager = new TalkMsgManager();
		topListMsgManager = new TopListMsgManager();
		mContext = _Context;
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * 隐藏的菜单的选项的数据源
	 */
	public ArrayList<TalkLongClickViewEntity> getTextData(String from_cust_id) {
		
		// Builds the long-press menu for text messages. The ids 1 to 5 are what viewLongClick's
		// click handler matches on: 1 copy, 2 forward, 3 delete, 4 collect, 5 withdraw. Withdraw
		// is appended last and only when from_cust_id equals the current user's id. from_cust_id
		// must be non-null, because equals is called on it.
		ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
		TalkLongClickViewEntity mTalkLongClickViewEntity1 = new TalkLongClickViewEntity(
				1, R.string.copy);
		TalkLongClickViewEntity mTalkLongClickViewEntity2 = new TalkLongClickViewEntity(
				2, R.string.Forwarding);
		TalkLongClickViewEntity mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(
				3, R.string.delete);
		TalkLongClickViewEntity mTalkLongClickViewEntity4 = new TalkLongClickViewEntity(
				4, R.string.collect);
		TalkLongClickViewEntity mTalkLongClickViewEntity5 = new TalkLongClickViewEntity(
				5, R.string.withdraw);

		// 将此数据源添加到ArrayList中
		arrayList.add(mTalkLongClickViewEntity1);
		arrayList.add(mTalkLongClickViewEntity2);
		arrayList.add(mTalkLongClickViewEntity3);
		arrayList.add(mTalkLongClickViewEntity4);
		if (from_cust_id.equals(QYXApplication.getCustId())) {
			arrayList.add(mTalkLongClickViewEntity5);
		}
		return arrayList;

	}
	
	/**
	 * 隐藏的菜单的选项的数据源
	 */
	public ArrayList<TalkLongClickViewEntity> getImageData(String from_cust_id) {

		// Image menu: the same as the text menu without copy (id 1), so image content is never put
		// on the clipboard from here.
		ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
		TalkLongClickViewEntity mTalkLongClickViewEntity2 = new TalkLongClickViewEntity(
				2, R.string.Forwarding);
		TalkLongClickViewEntity mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(
				3, R.string.delete);
		TalkLongClickViewEntity mTalkLongClickViewEntity4 = new TalkLongClickViewEntity(
				4, R.string.collect);
		TalkLongClickViewEntity mTalkLongClickViewEntity5 = new TalkLongClickViewEntity(
				5, R.string.withdraw);

		arrayList.add(mTalkLongClickViewEntity2);
		arrayList.add(mTalkLongClickViewEntity3);
		arrayList.add(mTalkLongClickViewEntity4);
		if(from_cust_id.equals(QYXApplication.getCustId())){
			arrayList.add(mTalkLongClickViewEntity5);
		}
		
		return arrayList;

	}
	
	/**
	 * 隐藏的菜单的选项的数据源
	 */
	public ArrayList<TalkLongClickViewEntity> getOtherData(String from_cust_id) {

		// Fallback menu with only forward, delete and, for the sender, withdraw. viewLongClick
		// uses it for gif, location and any category without its own menu.
		ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
		TalkLongClickViewEntity mTalkLongClickViewEntity2 = new TalkLongClickViewEntity(
				2, R.string.Forwarding);
		TalkLongClickViewEntity mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(
				3, R.string.delete);
		TalkLongClickViewEntity mTalkLongClickViewEntity5 = new TalkLongClickViewEntity(
				5, R.string.withdraw);

		arrayList.add(mTalkLongClickViewEntity2);
		arrayList.add(mTalkLongClickViewEntity3);
		if(from_cust_id.equals(QYXApplication.getCustId())){
			arrayList.add(mTalkLongClickViewEntity5);
		}
		
		return arrayList;

	}
	
	/**
	 * Replaced on every getAudioData call, so it only reflects the preference value read at the
	 * latest call.
	 */
	private TalkLongClickViewEntity mTalkLongClickViewEntity8;
	/**
	 * 隐藏的菜单的选项的数据源
	 */
	public ArrayList<TalkLongClickViewEntity> getAudioData(String from_cust_id) {

		// Audio menu. The output toggle (id 8) comes first and collect comes before forward,
		// unlike the other menus.
		ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
		TalkLongClickViewEntity mTalkLongClickViewEntity2 = new TalkLongClickViewEntity(
				2, R.string.Forwarding);
		TalkLongClickViewEntity mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(
				3, R.string.delete);
		TalkLongClickViewEntity mTalkLongClickViewEntity5 = new TalkLongClickViewEntity(
				5, R.string.withdraw);
		TalkLongClickViewEntity mTalkLongClickViewEntity4 = new TalkLongClickViewEntity(
				4, R.string.collect);

		// The preference defaults to true when it was never saved. True gives the item the
		// audiolisten label and false the audiobroadcast label, and the click handler flips the
		// stored value.
		boolean audio_model = SharedPreferencesUtils.getBoolean(mContext,
				"audio_model", true);
		if (audio_model) {
			mTalkLongClickViewEntity8 = new TalkLongClickViewEntity(
					8,
					R.string.audiolisten);
		} else {
			mTalkLongClickViewEntity8 = new TalkLongClickViewEntity(
					8,
					R.string.audiobroadcast);
		}

		arrayList.add(mTalkLongClickViewEntity8);
		arrayList.add(mTalkLongClickViewEntity4);
		arrayList.add(mTalkLongClickViewEntity2);
		arrayList.add(mTalkLongClickViewEntity3);
		if (from_cust_id.equals(QYXApplication.getCustId())) {
			arrayList.add(mTalkLongClickViewEntity5);
		}

		return arrayList;

	}
	
	/**
	 * Single delete entry, used for red packet (32) and voice/video call (34) messages.
	 */
	public ArrayList<TalkLongClickViewEntity> getOnlyDeleteData() {

		ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
		TalkLongClickViewEntity mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(
				3, R.string.delete);
		arrayList.add(mTalkLongClickViewEntity3);
		return arrayList;

	}
	
	
	/**
	 * 隐藏的菜单的选项的数据源
	 */
	public ArrayList<TalkLongClickViewEntity> getFileData(String from_cust_id) {

		// File menu: the same entries and order as the image menu.
		ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
		TalkLongClickViewEntity mTalkLongClickViewEntity2 = new TalkLongClickViewEntity(
				2, R.string.Forwarding);
		TalkLongClickViewEntity mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(
				3, R.string.delete);
		TalkLongClickViewEntity mTalkLongClickViewEntity4 = new TalkLongClickViewEntity(
				4, R.string.collect);
		TalkLongClickViewEntity mTalkLongClickViewEntity5 = new TalkLongClickViewEntity(
				5, R.string.withdraw);

		arrayList.add(mTalkLongClickViewEntity2);
		arrayList.add(mTalkLongClickViewEntity3);
		arrayList.add(mTalkLongClickViewEntity4);
		if (from_cust_id.equals(QYXApplication.getCustId())) {
			arrayList.add(mTalkLongClickViewEntity5);
		}

		return arrayList;

	}
	
	
	/**
	 * 根据消息的类型和发送方返回列表项的视图类型
	 * 
	 * 未知类型返回 TALK_SYSTEM;
	 * @param message
	 * @return
	 */
	public int getItemViewType(QyxMsg message) {
		// A null message maps to 0, which is TALK_SYSTEM.
		if(message==null){
			return 0;
		}
		
		int type = 0;
		// Both branches leave type equal to message.category, because the else branch only runs
		// when category is 0.
		if(message.category!=0){
			type = message.category;
		}else{
			type = 0;
		}
		
		// Negative categories are list markers rather than real messages. -1 gives the time row
		// and -2 the unread divider, whoever the sender is.
		if(type == -1){
			return MessageListHelper.TALK_TIME;
		}else if(type == -2){
			return MessageListHelper.TALK_UNREAD_MSG;
		}else{
			// from_cust_id is numeric (getSendMsgObject assigns it from Long.parseLong). Appending
			// it to a StringBuilder gives its decimal text, which is compared with getCustId()'s
			// string. For example, category 4 from the current user maps to TALK_SEND_AUDIO (8)
			// and from anyone else to TALK_RECEIVED_AUDIO (3). Category 33 maps to TALK_RED_SYSTEM
			// on both sides.
			if(new StringBuilder().append(message.from_cust_id).toString().equals(QYXApplication.getCustId())){
				switch (type) {
				case 1:
					return MessageListHelper.TALK_SEND_TEXT;
				case 2:
					return MessageListHelper.TALK_SEND_IMAGE;
				case 4:
					return MessageListHelper.TALK_SEND_AUDIO;
				case 16:
					return MessageListHelper.TALK_SEND_GIF;
				case 6:
					return MessageListHelper.TALK_SEND_FILE;
				case 17:
					return MessageListHelper.TALK_SEND_LOCATION;
				case 31:
					return MessageListHelper.TALK_SEND_CRAD;
				case 32:
					return MessageListHelper.TALK_SEND_RED;
				case 33:
					return MessageListHelper.TALK_RED_SYSTEM;
				case 34:
					return MessageListHelper.TALK_SEND_VIDEO_CHAT;
				case 88:
					return MessageListHelper.TALK_SEND_NOTICE;
				}
			}else{
				switch (type) {
				case 1:
					return MessageListHelper.TALK_RECEIVED_TEXT;
				case 2:
					return MessageListHelper.TALK_RECEIVED_IMAGE;
				case 4:
					return MessageListHelper.TALK_RECEIVED_AUDIO;
				case 16:
					return MessageListHelper.TALK_RECEIVED_GIF;
				case 6:
					return MessageListHelper.TALK_RECEIVED_FILE;
				case 17:
					return MessageListHelper.TALK_RECEIVED_LOCATION;
				case 31:
					return MessageListHelper.TALK_RECEIVED_CRAD;
				case 32:
					return MessageListHelper.TALK_RECEIVED_RED;
				case 33:
					return MessageListHelper.TALK_RED_SYSTEM;
				case 34:
					return MessageListHelper.TALK_RECEIVED_VIDEO_CHAT;
				case 88:
					return MessageListHelper.TALK_GET_NOTICE;
				}
			}
		}
		// Categories with no case, including 0, fall through to TALK_SYSTEM.
		return 0;
	}
	
	/**
	 * 按屏幕尺寸计算图片显示的宽高
	 */
	public int[] getImageWidthAndHeight(int pic_width,int pic_height){
		
		int[] w_h = new int[2];
		
		// The box limits come from the screen size, which needs the context as an Activity; any
		// other Context throws ClassCastException here.
		int screeWidth = QyxWeightDensityUtils.getScreenWidth((Activity) mContext)/3;
		int screeHeight = QyxWeightDensityUtils.getScreenHeight((Activity) mContext)/4;
		
		int w = 0;
		int h = 0;
		// The box is a third of the screen width by a quarter of its height, and square pictures
		// always fill the full box width whatever their size. Example on a 1080x1920 screen (box
		// 360x480): 1200x800 divides by 3.33 to give 360x240, and 600x1200 divides by 2.5 to give
		// 240x480. A landscape picture narrower than 360, or a portrait one no taller than 480,
		// keeps its own size.
		if (pic_width==pic_height) {
			w = screeWidth;
			h = screeWidth;
		} else if (pic_width > pic_height && pic_width >= screeWidth) {	
				w = screeWidth;
				// Float division keeps the aspect ratio, and the int cast then truncates the
				// derived side, so a 1000x333 picture in a 360-wide box gives 360x119.
				float rs = pic_width / (screeWidth + 0.0f);
				h = (int) (pic_height / rs);	
		} else if (pic_height > pic_width && pic_height > screeHeight) {
			h = screeHeight;
			float rs = pic_height / (screeHeight + 0.0f);
			w = (int) (pic_width / rs);	
		} else {
			w = pic_width;
			h = pic_height;
		}
		
		w_h[0] = w;
		w_h[1] = h;
		return w_h;
	}
	
	/**
	 * Withdraw is allowed only within 120 seconds of msg_time. Both msg_time and
	 * DateUtils.getCurrentSeconds() are treated as seconds. A message sent 119 s ago is withdrawn,
	 * and one sent 120 s or more ago only gets the dialog.
	 */
	private void checkMsgTime(final QyxMsg msg, final IDeleteOrWithdrawMsg iDeleteMsg){
		long nowDate = DateUtils.getCurrentSeconds();
		if (nowDate - msg.msg_time >=2 * 60) {
			// 超过2分钟不可以撤回
			DialogUtility.showSingleBtnDialog(mContext, R.string.can_not_withdraw,
					R.string.sure, true, new IOnBottomDialogListener() {
						
						@Override
						public void onClicked() {
						}
					});
		}else{
			// The withdraw callback runs before the network flag is checked, so it fires even when
			// offline; only the loading activity versus the toast depends on the flag.
			iDeleteMsg.onWithdrawMsg(msg);
			if (QYXApplication.is_have_network) {
				Intent intent = new Intent(mContext, DialogLoadingActivity.class);
				mContext.startActivity(intent);
			} else {
				Toast.makeText(mContext, "当前网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns true on every path, so the long click counts as consumed even when no menu is shown.
	 * The view's tag must be a QyxMsgView, or the cast throws; a null tag or a tag with no message
	 * just returns.
	 */
	public boolean viewLongClick(final String chat_id, View v,final IDeleteOrWithdrawMsg iDeleteMsg) {
		QyxMsgView qyxMsgView = (QyxMsgView) v.getTag();
		if (qyxMsgView == null || qyxMsgView.msg == null){
			return true;
		}else{
			final QyxMsg mQyxMsg = qyxMsgView.msg;
			// Category 10 messages get no menu at all.
			if (qyxMsgView.msg.category != 10) {
				
				final MyDialog.Builder dlg = new MyDialog.Builder(mContext);

				// The dialog title is the current user's name for own messages and the sender's
				// name otherwise, falling back to a generic title when the name is empty.
				if (new StringBuilder().append(mQyxMsg.from_cust_id).toString().equals(QYXApplication.getCustId())) {
					if (!TextUtils.isEmpty(QYXApplication.config.getUserName())) {
						dlg.setTitle(QYXApplication.config.getUserName());
					} else {
						dlg.setTitle(R.string.dialog_title);
					}
				} else {
					if (!TextUtils.isEmpty(mQyxMsg.from_cust_name)) {
						dlg.setTitle(mQyxMsg.from_cust_name);
					} else {
						dlg.setTitle(R.string.dialog_title);
					}
				}

				ListView menus = new ListView(mContext);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				menus.setDivider(new ColorDrawable(mContext.getResources().getColor(
						R.color.layout_division_view)));
				menus.setDividerHeight(1);
				menus.setLayoutParams(params);
				// Gif (16) and location (17) messages skip the per-type menus and get the fallback
				// menu, the same one the final else below picks.
				if (qyxMsgView.msg.category != 16
						&& qyxMsgView.msg.category != 17) {
					if (qyxMsgView.msg.category == 4) {
						TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(
								mContext,
								getAudioData(new StringBuilder().append(
										mQyxMsg.from_cust_id).toString()));
						menus.setAdapter(adapter);
					} else if (qyxMsgView.msg.category == 6) {
						TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(
								mContext, getFileData(new StringBuilder().append(
										mQyxMsg.from_cust_id).toString()));
						menus.setAdapter(adapter);
					} else if (qyxMsgView.msg.category == 1) {
						TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(
								mContext,
								getTextData(new StringBuilder().append(
										mQyxMsg.from_cust_id).toString()));
						menus.setAdapter(adapter);
					}else if (qyxMsgView.msg.category == 32 || qyxMsgView.msg.category == 34) {
						TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(mContext,getOnlyDeleteData());
						menus.setAdapter(adapter);
						
					} else if (qyxMsgView.msg.category == 2) {
						TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(
								mContext,
								getImageData(new StringBuilder().append(
										mQyxMsg.from_cust_id).toString()));
						menus.setAdapter(adapter);
					} else {
						TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(
								mContext,
								getOtherData(new StringBuilder().append(
										mQyxMsg.from_cust_id).toString()));
						menus.setAdapter(adapter);
					}
				} else {
					TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(
							mContext, getOtherData(new StringBuilder().append(
									mQyxMsg.from_cust_id).toString()));
					menus.setAdapter(adapter);
				}
				
				// The item listener is attached after show(), and that still works because it is
				// in place before any tap can reach the list.
				dlg.setListView(menus);
				dlg.setMessage("");
				dlg.create().show();
				menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(android.widget.AdapterView<?> parent,
							View view, int position, long id) {
						// The adapter items are TalkLongClickViewEntity objects from the get*Data
						// builders, so the type read here is the id given in those lists.
						TalkLongClickViewEntity mTalkLongClickViewEntity = (TalkLongClickViewEntity) ((Adapter) parent.getAdapter()).getItem(position);
						if (mTalkLongClickViewEntity != null) {
							if (mTalkLongClickViewEntity.type == 1) {
								String content = mQyxMsg.content;
								String copy_str = mQyxMsg.content;
								if (!TextUtils.isEmpty(copy_str)) {
									// Below API 11 only the older text clipboard is available;
									// from 11 the content clipboard with a ClipData plain-text
									// clip is used. Empty content copies nothing and shows no
									// toast.
									if (Build.VERSION.SDK_INT < 11) {
										ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
										clipboard.setText(copy_str);
									} else {
										android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
										ClipData clip = ClipData.newPlainText("Copied Text", copy_str);
										clipboard.setPrimaryClip(clip);
									}
									QYXApplication.showToast(mContext.getResources().getString(R.string.text_copied_to_the_clipboard));
								}
							} else if (mTalkLongClickViewEntity.type == 2) {
								((MessageListActivity) mContext).startForwardMessagePickFriend(mQyxMsg);
							} else if (mTalkLongClickViewEntity.type == 3) {
								iDeleteMsg.onDeleteMsg(mQyxMsg);
							} else if (mTalkLongClickViewEntity.type == 4) {
								collect(chat_id, mQyxMsg);
							} else if (mTalkLongClickViewEntity.type == 5) {
								// Withdraw goes through the two-minute check instead of calling
								// the callback directly.
								checkMsgTime(mQyxMsg, iDeleteMsg);
							} else if (mTalkLongClickViewEntity.type == 8) {
								// Flips the stored output mode, defaulting to true when unset, and
								// shows a toast naming the new mode. The next getAudioData call
								// then shows the other label.
								boolean audio_model = SharedPreferencesUtils.getBoolean(
										mContext,
										"audio_model",
										true);
								if (audio_model) {
									SharedPreferencesUtils.saveBoolean(mContext,
											"audio_model",
											false);
									Toast.makeText(mContext, "听筒模式", Toast.LENGTH_SHORT).show();
								} else {
									SharedPreferencesUtils.saveBoolean(mContext,
											"audio_model",
											true);
									Toast.makeText(mContext, "扬声器模式",
											Toast.LENGTH_SHORT).show();
								}
							}
							// The dialog closes after any item with a non-null entity, whatever
							// its type.
							dlg.getDialog().dismiss();
						}
					}
				});
				// getDialog() is only usable after dlg.create() above has run.
				dlg.getDialog().setCancelable(true);
			}
		}
		return true;
	}

	/**
	 * 收藏
	 */
	private void collect(String chat_id, QyxMsg mQyxMsg) {
		// Only image messages (category 2) get a picture URL, built from file_id and file_hash and
		// then encoded; other categories pass an empty string.
		String pic_url = "";
		if (mQyxMsg.category == 2) {
			pic_url = StringUtils.encodeParams(APIConfiguration.getFileDownloadPath(mQyxMsg.file_id, mQyxMsg.file_hash));
		}
		// Nothing is sent without the application's network flag; the user gets a toast instead.
		if (QYXApplication.is_have_network) {
			mCollectHandle.addCollectNew(1, chat_id, mQyxMsg.file_id, mQyxMsg.file_hash, 103,
					new StringBuilder().append(mQyxMsg.from_cust_id).toString(), mQyxMsg.from_cust_name,
					mQyxMsg.from_cust_name, mQyxMsg.content_json, "", pic_url, 0, null, mQyxMsg.category);
		} else {
			Toast.makeText(mContext, "无法网络连接，请在有网环境下进行操作", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Download listener that resizes an image view and its container to the loaded bitmap and then
	 * reveals the group view. Progress and failure are ignored.
	 */
	public class AnimateFirstDisplayListener implements OnProgressListener {
		View _view = null;
		View _group_view = null;
		boolean _showMin = false;
		public AnimateFirstDisplayListener(View v, View gv, boolean showMin) {
			_view = v;
			_group_view = gv;
			_showMin = showMin;
		}

		@Override
		public void OnProgress(long total_bytes, long downloaded_bytes) {

		}

		/**
		 * Acts only when a container view was given and the loaded view is a MaskImageView. Its
		 * drawable is expected to be a BitmapDrawable; another drawable type would throw at the
		 * cast.
		 */
		@Override
		public void OnSuccess(View v) {
			if (_view != null && v instanceof MaskImageView) {
				final MaskImageView iv = (MaskImageView) v;
				if (iv != null && iv.getDrawable() != null) {
					Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
					if (bitmap != null) {
						ViewGroup.LayoutParams linearParams = _view
								.getLayoutParams();
						int h = bitmap.getHeight();
						int w = bitmap.getWidth();
						int s_w = w;
						// With _showMin the width is capped at 100 dp, and otherwise it is raised
						// to at least 100 dp. At density 3 (100 dp = 300 px), a 600x400 bitmap
						// gets width 300 with _showMin, and a 200x100 bitmap gets width 300
						// without it.
						if (_showMin) {
							s_w = Math.min(Utils.dip2px(mContext, 100), w);
						} else {
							s_w = Math.max(Utils.dip2px(mContext, 100), w);
						}
						// The height keeps the bitmap's aspect ratio, s_w * h / w. For 600x400
						// scaled to width 300 this gives 300 / 1.5 = 200.
						int s_h = (int) (s_w / (w * 1.0 / h));
						
						ViewGroup.LayoutParams ivLinearParams = iv.getLayoutParams();
						ivLinearParams.height = s_h;
						ivLinearParams.width = s_w;
						iv.setLayoutParams(ivLinearParams);
						
						linearParams.height = s_h;
						linearParams.width = s_w;
						_view.setLayoutParams(linearParams);
						if (_group_view != null) {
							_group_view.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		@Override
		public void OnFail(String reason) {
			
		}

	}

	
	/**  删除或撤回消息的回调 */
	public interface IDeleteOrWithdrawMsg{
		/**
		 * onDeleteMsg is called from the delete item (id 3). onWithdrawMsg is called only from
		 * checkMsgTime, and only while the message is under two minutes old.
		 */
		void onDeleteMsg(QyxMsg msg);
		void onWithdrawMsg(QyxMsg msg);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
	}
	
	/**
	 * 以原消息的 msg_no 为内容生成一条新消息
	 * @param mQyxMsg
	 * @param msgContentType
	 * @return
	 */
	public QyxMsg convertMsgAndSend(QyxMsg mQyxMsg,int msgContentType){
		// Builds a new message of type msgContentType that refers to the original. It copies
		// sender, receiver, chat type and chat id, and uses the original msg_no as its content.
		QyxMsg msg = new QyxMsg();
		msg.category = msgContentType;
		msg.from_cust_id = mQyxMsg.from_cust_id;
		msg.from_cust_name = mQyxMsg.from_cust_name;
		msg.to_cust_id = mQyxMsg.to_cust_id;
		msg.chat_type = mQyxMsg.chat_type;
		// "3" is the same msg_type getSendMsgObject sets on outgoing messages.
		msg.msg_type = "3";
		msg.content = mQyxMsg.msg_no;
		msg.chat_id = mQyxMsg.chat_id;
		//重新设置msg_no
		msg.msg_no = msg.getMsgNo(new StringBuilder().append(msg.from_cust_id).toString(), new StringBuilder().append(msg.to_cust_id).toString(), new StringBuilder().append(msg.chat_id).toString());
		return msg;
	}
	
	/**
	 * 更新最后的聊天的消息文本;
	 * @param _msg
	 */
	public void updateTopMsg(final QyxMsg _msg){
		
		// Reads the last stored message for this sender, receiver and chat, so the message being
		// changed should already be saved or removed before this is called.
		QyxMsg last = takeMsgManager.queryChatLast(_msg.from_cust_id, _msg.to_cust_id, _msg.chat_id);				
		QyxTopMsg mQyxTopMsg = new QyxTopMsg();

		// With no message left the preview becomes empty text of category 1, and msg_time keeps
		// QyxTopMsg's default.
		if (last == null) {
			mQyxTopMsg.content = "";
			mQyxTopMsg.category = 1;
		} else {
			// Categories with a type name (as GetMsgContentTypeName returns) show that name, and
			// the rest fall back to the raw content.
			String content = QYXApplication.GetMsgContentTypeName(last.category);
			if(TextUtils.isEmpty(content)){
				content = last.content;
			}
			mQyxTopMsg.content = content;
			mQyxTopMsg.category = last.category;
			// insert_time is parsed as a millisecond count and divided by 1000 to get seconds, for
			// example "1500000000123" gives 1500000000. Text that is not a number throws
			// NumberFormatException.
			mQyxTopMsg.msg_time = Long.parseLong(last.insert_time) / 1000;
		}

		// Two-party chats (type 1) key the preview by the other person: to_cust_id when the
		// current user sent the message, from_cust_id otherwise. Group chats (type 2) key it by
		// chat_id. Any other chat type writes nothing, but the refresh flag is still set.
		if (_msg.chat_type == 1) {
			if (new StringBuilder().append(_msg.from_cust_id).toString()
					.equals(QYXApplication.getCustId())) {
				topListMsgManager.updateLast(_msg.to_cust_id, _msg.chat_type,
						mQyxTopMsg);
			} else {
				topListMsgManager.updateLast(_msg.from_cust_id,
						_msg.chat_type, mQyxTopMsg);
			}
		} else if (_msg.chat_type == 2) {
			topListMsgManager.updateLast(_msg.chat_id, _msg.chat_type,
					mQyxTopMsg);
		}

		QYXApplication.IS_REFRESH_TOP_MSG = true;
	}
	
	
	/**
	 * 获取图片消息的图片路径列表
	 * @param _msgList
	 * @return
	 */
	public ArrayList<String> getMsgPicPaths(ArrayList<QyxMsgView> _msgList){
		// Collects a path for each image message (category 2) in list order. A local file_path is
		// preferred, and the download URL built from file_id and file_hash is the fallback. Every
		// element must carry a non-null msg.
		ArrayList<String> strs = new ArrayList<String>();
		if (_msgList != null && _msgList.size() > 0) {
			int size = _msgList.size();
			String bigpath = "";
			for (int i = 0; i < size; i++) {
				if (_msgList.get(i).msg.category == 2) {
					if(TextUtils.isEmpty(_msgList.get(i).msg.file_path)){
						bigpath = APIConfiguration.getFileDownloadPath(_msgList.get(i).msg.file_id, _msgList.get(i).msg.file_hash);
					}else{
						bigpath = _msgList.get(i).msg.file_path;
					}
					strs.add(bigpath);
				}
			}
		}
		return strs;
	}
	
	/**
	 * Uses the same selection and path rule as getMsgPicPaths but pairs each path with its msg_no,
	 * so the two lists line up index for index for the same input.
	 */
	public List<PictureData> getMsgPicMsgNo(ArrayList<QyxMsgView> _msgList){
		List<PictureData> strs = new ArrayList<PictureData>();
		if (_msgList != null && _msgList.size() > 0) {
			int size = _msgList.size();
			for (int i = 0; i < size; i++) {
				if (_msgList.get(i).msg.category == 2) {
					PictureData pictureData = new PictureData();
					if (TextUtils.isEmpty(_msgList.get(i).msg.file_path)) {
						pictureData.setMsg_no(_msgList.get(i).msg.msg_no);
						pictureData.setBigpath(APIConfiguration.getFileDownloadPath(_msgList.get(i).msg.file_id, _msgList.get(i).msg.file_hash));
					} else {
						pictureData.setMsg_no(_msgList.get(i).msg.msg_no);
						pictureData.setBigpath(_msgList.get(i).msg.file_path);
					}
					strs.add(pictureData);
				}
			}
		}
		return strs;
	}
	
	/**  录音音量图标资源 */
	public static int[] audioRecordVolumeResource = new int[]{R.drawable.icon_audio_record_volume1,R.drawable.icon_audio_record_volume2,
			R.drawable.icon_audio_record_volume3,R.drawable.icon_audio_record_volume4,R.drawable.icon_audio_record_volume5};
	
	/**
	 * @param durationTime 语音播放时长
	 * @param sound_msg_bg_total_width 声音总距离100%
	 * @return
	 */
	public int getSoundBgWidth(int durationTime,int sound_msg_bg_total_width){
		// Gives the voice bubble width as a share of the full width: 30% up to 3 s, then 30% plus
		// 1/60 of the total for each second past 3, and 100% beyond 45 s. With a total of 300: 2 s
		// gives 90, 15 s gives 0.3 + 12/60 = 0.5, so 150, and 45 s gives 1.0, so 300. The result
		// is truncated by the int cast.
		double temp = 0f;
		int diff_sound_width = sound_msg_bg_total_width;
		int i = (diff_sound_width/60)*durationTime;
		if(durationTime <= 3){
			temp = 0.3;
		}else if(durationTime>3 && durationTime<=45){
			float e = durationTime - 3.0f;
			temp = 0.3+(e/60);
		}else{
			temp = 1f;
		}
		return (int) (diff_sound_width*temp);
	}
	
	/**
	 * Input filter that rejects an edit whose inserted text contains any character in the
	 * pattern's ranges.
	 */
	public static InputFilter  emojiFilter = new InputFilter() {  
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);  
          
        @Override  
        public CharSequence filter(CharSequence source, int start, int end,  
                Spanned dest, int dstart, int dend) {  
            // The matcher runs over the whole source sequence, not just start to end.
            Matcher emojiMatcher = emoji.matcher(source);  
            if ( emojiMatcher.find()) {  
                // Returning an empty string drops the whole inserted chunk, not just the matching
                // characters.
                return "";  
            }  
            // Under the InputFilter contract, null keeps the inserted text unchanged.
            return null;  
        }  
    };
    
    /**
     * Backspace for the edit box: removes a whole "[emoji_name...]" token when the cursor sits
     * just after its "]", and otherwise removes one character. With the cursor at position 0 or
     * empty text, nothing changes.
     */
    public static void deleteEmoji(EditText sendEdit,String emoji_name){
    	 if(sendEdit!=null){
  			 int start = sendEdit.getSelectionStart(); 
  			 
  			 String content = sendEdit.getText().toString();
  			 if(!TextUtils.isEmpty(content) && start!=0){
  				 String startContent = content.substring(0,start);
  				 String endContent = content.substring(start,content.length());
  				 String lastContent = content.substring(start-1,start);
  				 // Finds where the token being deleted starts: the last "[" followed by emoji_name
  				 // before the cursor.
  				 int last = startContent.lastIndexOf("["+emoji_name);
  				 int lastChar = -1;
  				 // The last "] " before the final character marks the end of an earlier token. A
  				 // "[name" found before it belongs to that earlier token and must not be used.
  				 lastChar = startContent.substring(0,startContent.length()-1).lastIndexOf("] ");
  				 // Example with emoji_name "e": in "ok[e_1]" with the cursor at 7, the last char
  				 // is "]", last is 2 and lastChar is -1. The text becomes "ok" with the cursor at
  				 // 2.
  				 if("]".equals(lastContent) && (last > lastChar) && last!=-1){
  					sendEdit.setText(startContent.substring(0,last)+endContent);
					CharSequence info = sendEdit.getText();
					if (info instanceof Spannable) {
						Spannable spanText = (Spannable) info;
						// setText resets the cursor, so it is placed again where the removed token
						// began.
						Selection.setSelection(spanText, last);
					}
  				 }else{
  					 
  					// Removes only the character just before the cursor and puts the cursor back
  					// at that position.
  					sendEdit.setText(startContent.substring(0,start-1)+endContent);
					CharSequence info = sendEdit.getText();
					if (info instanceof Spannable) {
						Spannable spanText = (Spannable) info;
						Selection.setSelection(spanText, start-1);
					} 
  				 } 
  			 }
  		 }
    }
    
    /**
     * 获取( gif 的 name )
     * @param pngName
     * @return
     */
    public static String getGifName(String pngName){
		// Keeps the first two underscore-separated parts and adds ".gif", so "abc_12_x.png" gives
		// "abc_12.gif".
		String s = "";
		try {
			String[] str = pngName.split("_");
			String gif_name = str[0] + "_" + str[1];
			s = gif_name + ".gif";
		} catch (Exception e) {

		}
		return s;
	}
	
    /**
     * 
     * @param to_cust_name 对方的 name
     */
	public void getSendMsgObject(QyxMsg qyxMsg,String chat_id, int chatType,String to_cust_name,  ISendMsgObject  iSendMsgObject){
			// Fills the sender, receiver, routing and msg_no of a message whose category and
			// content the caller has already set, then reports through the callback whether it can
			// be sent.
			qyxMsg.from_cust_name = QYXApplication.config.getUserName();
			qyxMsg.from_cust_id = Long.parseLong(QYXApplication.getCustId());
			qyxMsg.to_cust_name = to_cust_name;
			qyxMsg.chat_type = chatType; 
			qyxMsg.msg_type = "3";
			qyxMsg.send_status = "";
			//设置(双人和群组)
			if (chatType == 1) {
				qyxMsg.chat_id = 0;
				qyxMsg.to_cust_id = Long.valueOf(chat_id);
			} else {
				qyxMsg.chat_id = Long.valueOf(chat_id);
				qyxMsg.to_cust_id = 0;
			}
			// msg_no is generated from the ids, so it has to follow the routing assignments above.
			qyxMsg.msg_no = qyxMsg.getMsgNo(new StringBuilder().append(qyxMsg.from_cust_id).toString(), new StringBuilder().append(qyxMsg.to_cust_id).toString(), new StringBuilder().append(qyxMsg.chat_id).toString());
			
			boolean is_send = false;
			switch (qyxMsg.category) {
			case 1:
				is_send = true;
				break;
			case 2:
			case 4:
			case 6:
				// Image, audio and file messages count as sendable only once both file_id and
				// file_hash are set; an image without a file_id reports false. Categories not
				// listed report false.
				if (!TextUtils.isEmpty(qyxMsg.file_id) && !TextUtils.isEmpty(qyxMsg.file_hash)) {
					is_send = true;
				}
				break;
			case 17:
				is_send = true;
				break;
			case 88:
				is_send = true;
				break;
			case 32:	
				is_send = true;
			
			 break;
			case 16:
				is_send = true;
				break;
			case 34:
				is_send = true;
				break;
			case 31:
				is_send = true;
				break;
			}
			// The callback runs on the calling thread before this method returns, with the same
			// qyxMsg instance.
			iSendMsgObject.onSendMsgObject(qyxMsg,is_send);
	}
	
	/**
	 * 根据文件名返回文件类型图标
	 * @param fileName
	 * @return
	 */
	public int getTalkFileTypeResId(String fileName) {
		// Maps FileType.getFileType's code to an icon. Code 9 and any code without a case keep the
		// unknown-file icon.
		int i = R.drawable.ic_file_unknow;
		switch (FileType.getFileType(fileName)) {
		case 0:
			i = R.drawable.ic_file_doc;
			break;
		case 1:
			i = R.drawable.ic_file_txt;
			break;
		case 2:
			i = R.drawable.ic_file_html;
			break;
		case 3:
			i = R.drawable.ic_file_mp3;
			break;
		case 4:
			i = R.drawable.ic_file_zip;
			break;
		case 5:
			i = R.drawable.ic_file_ppt;
			break;
		case 6:
			i = R.drawable.ic_file_image;
			break;
		case 7:
			i = R.drawable.ic_file_pdf;
			break;
		case 8:
			i = R.drawable.ic_file_xls;
			break;
		case 10:
			i = R.drawable.ic_file_no_file_record;
			break;
		case 11:
			i = R.drawable.ic_file_video;
			break;
		case 12:
			i = R.drawable.ic_file_apk;
			break;
		default:
			break;
		}
		return i;
	}
	
	/**
	 * 上传消息附件
	 */
	public void UploadMessageAttachment(Context context, QyxMsg qyxMsg, String chat_id,
			OnAttachedListener onAttachedListener) {
		// With an empty file_path nothing is read or uploaded, and the listener is not passed
		// anywhere.
		if (!TextUtils.isEmpty(qyxMsg.file_path)) {
			byte[] file_bytes = null;
			File file = new File(qyxMsg.file_path);
			try {
				// The whole file is read into memory. If reading fails, file_bytes stays null and
				// is passed on as it is.
				file_bytes = Utils.getBytesFromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取文件扩展名
			String[] arrs = null;
			try {
				// The text after the last dot is taken as the extension, so "/sdcard/a/voice.amr"
				// gives "amr". With no dot, the last "/" segment is used instead, so
				// "/sdcard/a/voice" gives "voice".
				arrs = qyxMsg.file_path.split("\\.");
				if (arrs.length < 2) {
					arrs = qyxMsg.file_path.split("\\/");
				}
			} catch (Exception e) {
				arrs[0] = "log";
				arrs[1] = "error";
			}
			// The upload object is given the bytes, the extension, the listener and chat_id; it
			// uses mContext rather than the context parameter.
			new UploadMessageAttachment(file_bytes, arrs[arrs.length - 1], mContext, onAttachedListener, chat_id);
		}
	}
	
	/**
	 * True only for strings URLUtil recognises as http or https URLs.
	 */
	private boolean validateUrl(String url) {
		return URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url);
	}
	
	
	/**  发送消息数据对象的回调 */
	public interface ISendMsgObject{
		/**
		 * qyxMsg is the message filled in by getSendMsgObject, and is_send tells whether its
		 * category and file fields allow it to be sent.
		 */
		void onSendMsgObject(QyxMsg qyxMsg,boolean is_send);
	}
	
	
	/** 发送文件的 Notify UI的 ViewHolder */
	public class SendFileViewHolder extends BaseViewHolder {
		/**
		 * The holder classes here are non-static inner classes, so creating one needs a
		 * MessageListHelper instance (helper.new SendFileViewHolder()).
		 */
		public TextView send_file_size;// 显示文件大小
		public TextView send_file_name; // 显示文件名称
		public ImageView send_file_image;// 显示文件类型 image
		public TextView send_file_status;// 显示文件的状态
		
	}
	
	/**  
	 * 接收到的文件消息的 Notify UI
	 * */
	public class ReceivedFileViewHolder extends BaseViewHolder {
		public TextView download_received_file_status;// 下载的状态;
		public TextView received_file_size;// 显示文件大小
		public TextView received_file_name; // 显示文件名称
		public ImageView received_file_image;// 显示文件类型 image
	}
	
	/** 发送文本消息的 Notify UI的 ViewHolder */
	public class SendTextViewHolder extends BaseViewHolder {
		public TextView send_text;
	}

	/**  接收到的文本消息的 Notify UI */
	public class ReceivedTextViewHolder extends BaseViewHolder {
		public TextView received_text;
	}
	
	/**  发送的图片的 Notify UI */
	public class SendImageViewHolder extends BaseViewHolder {
		public BubbleRightImageView send_image; // 发送的图片
	}

	/**  接收到的图片的 Notify UI */
	public class ReceivedImageViewHolder extends BaseViewHolder {
		public BubbleImageView received_image; // 接收到的图片
	}
	
	/**  发送的语音视频的 Notify UI */
	public class SendVideoChatViewHolder extends BaseViewHolder {
		public TextView send_video_chat_content; // 发送的语音视频内容
	}

	/**  接收到的语音视频的 Notify UI */
	public class ReceivedVideoChatViewHolder extends BaseViewHolder {
		public TextView received_video_chat_content; // 接收到的语音视频内容
	}

	/**  发送的 位置 的 Notify UI */
	public class SendLocationViewHolder extends BaseViewHolder {
		public LocationView send_Location; // 发送的Location图片
	}
	
	/**  接收到的 位置 的 Notify UI */
	public class ReceivedLocationViewHolder extends BaseViewHolder {
		public LocationView received_location; // 接收到的Location图片
	}
	
	
	/**  发送的 gif图片 的 Notify UI */
	public class SendGifViewHolder extends BaseViewHolder {
		public AsyncImageView send_gif; // 发送的gif图片
	}
	
	/**  接收到的  gif图片 的 Notify UI */
	public class ReceivedGifViewHolder extends BaseViewHolder {
		public AsyncImageView received_gif; // 接收到的gif图片
	}

	
	/**  发送的 录音 的 Notify UI */
	public class SendAudioViewHolder extends BaseViewHolder {
		public PlayRecordView send_record;// 发送的录音进度条;
		public TextView send_duration;// 发送的录音时长
	}

	/**  接收到的 录音 的 Notify UI */
	public class ReceivedAudioViewHolder extends BaseViewHolder {
		public PlayRecordView received_record; // 接收的录音进度条;
		public ImageView received_read_status;// 读取的状态;
		public CircularProgressView received_loading;// 接收的录音下载状态;
		public TextView receied_duration;// 接收到的录音时长
	}
	
	
	/**
	 * Holder for TALK_SYSTEM rows, which getItemViewType also returns for unknown categories.
	 */
	public class SystemViewHolder extends BaseViewHolder {
		public TextView systemText;
	}
	
	/**
	 * Holders for the time row (category -1) and the unread divider (category -2). They add no
	 * views beyond the shared ones.
	 */
	public class TimeViewHolder extends BaseViewHolder {
	}

	public class UnreadMsgViewHolder extends BaseViewHolder {
	}
	
	/**  发送和接收的消息的 Notify UI */
	public class BaseViewHolder {
		/**
		 * Views shared by every row type. Each subclass adds only the views its message type
		 * needs.
		 */
		public View group;
		public TextView timeText;//将时间显示
		public TextView sent_name; // 发送名称;
		public TextView received_name;// 接收名称
		public MaskImageView avatar; //圆形头像
		
		public ImageView send_status; //发送状态;
		public CircularProgressView send_loading;// 发送中的进度;
	}
	
	/**  接收到的名片的 Notify UI */
	public class ReceivedCradViewHolder extends BaseViewHolder {
		public TextView received_crad_type_text; // 名片类型
		public TextView received_crad_name_text; // 名片名字
		public MaskImageView received_crad_avatar; // 名片头像
	}
	
	/**  发送名片的 Notify UI */
	public class SendCradViewHolder extends BaseViewHolder {
		public TextView send_crad_type_text; // 名片类型
		public TextView send_crad_name_text; // 名片名字
		public MaskImageView send_crad_avatar; // 名片头像
	}
	
	/**  发送红包的 Notify UI */
	public class SendRedViewHolder extends BaseViewHolder {
		public TextView send_money_content_tv; // 红包内容
	}
	
	/**  接收到红包的 Notify UI */
	public class ReceivedRedViewHolder extends BaseViewHolder {
		public TextView received_money_content_tv; // 红包内容
	}
	
	/**  红包系统提醒的 Notify UI */
	public class RedSystemViewHolder extends BaseViewHolder {
		public TextView redContentText; // 红包内容
	}
}
