/*
 * Binds a chat's message list to a ListView: each QyxMsgView row becomes one of many bubble
 * layouts, and taps on rows open pictures, files, cards, links, locations or red-envelope screens.
 * Rows live in _msgList, which the adapter both renders and edits in place; the add, prepend,
 * append, delete, withdraw and send-status methods all change it and then redraw with
 * notifyDataSetChanged. Voice rows share the Player singleton: a tap builds an auto-play queue,
 * downloads the clip on a worker thread when needed, comes back to the main thread through
 * myHandler and plays it, and each finished or failed clip advances the queue. Sending, resending
 * and withdrawing go through QYXApplication, MessageListHelper, TalkMsgManager and an HTTP task
 * queue, and their results are written back into the same rows.
 */
package com.evratra.xunmaiim.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.androidex.widget.asyncimage.AsyncImageView;
import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.listener.OnMediaPlayerListener;
import com.quavivia.android.http.media.Player;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.quavivia.android.http.view.BubbleImageView;
import com.quavivia.android.http.view.BubbleRightImageView;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.utils.QyxWeightImageUtils;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.WebViewActivity;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.map.baidu.LocationNavigationActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedData.AllRecv;
import com.evratra.xunmaiim.activity.redenvelopes.RedData.OpenRedDetail;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.red.ReceiveRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.SendQizhiRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.TakeapartWalletActivity;
import com.evratra.xunmaiim.activity.talk.DownloadFileActivity;
import com.evratra.xunmaiim.activity.talk.MessageListHelper;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.BaseViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.ReceivedAudioViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.ReceivedCradViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.ReceivedFileViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.ReceivedGifViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.ReceivedImageViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.ReceivedLocationViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.ReceivedRedViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.ReceivedTextViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.RedSystemViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.SendAudioViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.SendCradViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.SendFileViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.SendGifViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.SendImageViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.SendLocationViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.SendRedViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.SendTextViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.SystemViewHolder;
import com.evratra.xunmaiim.activity.talk.MessageListHelper.TimeViewHolder;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.SendFile;
import com.evratra.xunmaiim.entities.SendFileResult;
import com.evratra.xunmaiim.invokeitems.talk.OnAttachedListener;
import com.evratra.xunmaiim.invokeitems.talk.RevokeMsgInvokeItem;
import com.evratra.xunmaiim.utilities.QyxDateUtils;
import com.evratra.xunmaiim.utils.SharedPreferencesUtils;
import com.evratra.xunmaiim.views.LocationView;
import com.evratra.xunmaiim.views.PlayRecordView;
import com.evratra.xunmaiim.views.ShowPictureActivityN;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Rows in _msgList mix real messages with marker rows the adapter builds itself: category -1
 * carries a time label inserted by addMessage, category -2 is the unread line from
 * addUnreadMsgLineToTop, and category 0 is used for the notices that replace withdrawn messages.
 * getView takes the layout type from MessageListHelper, so a marker row is drawn with whatever
 * layout that helper maps its category to.
 */
public class MessageAdapter extends QuaviViaAdapter{

	private Context                 mContext; 
	private LayoutInflater          _mlLayoutInflater;
	private ListView                mListView;
	private EditText                mEditText;
	private Emoji                   mEmoji;
	/**
	 * This is the caller's own list, stored by reference in the constructor, not a copy: the
	 * adapter renders it and also mutates it directly (adds time rows, removes deleted rows,
	 * rewrites withdrawn ones), so the owner sees every change and any change the owner makes
	 * needs a redraw.
	 */
	public ArrayList<QyxMsgView>    _msgList;
	View                            ListItemView;
    private FileUtils                fileUtils = new FileUtils("QuaviVia");
    
    private MessageListHelper        messageListHelper = null;
    
    /**
     * Counts the time rows addMessage has inserted; delMsg decrements it when it removes a time
     * row left with nothing under it, so it tracks only rows added or removed by those two
     * methods.
     */
    public int                       time_msg_count = 0;
    
    /**
     * The voice row playing now or played last. Player callbacks, stopPlayRecord and playRecord
     * clear its is_playing flag and redraw, and playRecord compares a tapped row against it by
     * reference to decide whether a second tap just stops playback.
     */
    public QyxMsgView                last_palying_index; //上一次语音动画
    
    boolean enabled = true;
    
    private TalkMsgManager takeMsgManager = new TalkMsgManager();
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private SendFile mSendFile = null;
    /**
     * A value of 1 shows sender names above received bubbles in group chats (chat_type 2); any
     * other value hides them. setIsShowMemberName changes it and redraws.
     */
    private int is_show_group_member_name = 0;
    private String mChat_id = null;
    /**
     * Pixel width handed to MessageListHelper.getSoundBgWidth together with a clip's duration to
     * size voice bubbles; it is computed once in the constructor from the screen width.
     */
    private int sound_msg_bg_total_width;

    private AudioManager audioManager = null;
    /**
     * Group member count from the constructor, forwarded as has_count to the red-envelope screens
     * opened from group chats.
     */
    private int mHasCount = 0;
    /**
     * Guard against overlapping red-envelope requests: a tap is ignored while it is 1, the tap
     * sets it to 1 before sending the request, and both the inquiry and the snatch callbacks set
     * it back to 0 whatever the outcome.
     */
    private int only_one_red = 0; //只能点击一次红包
    /**
     * Dialog state shared between the popup builders and their callers: popupRedFinished fills
     * dialog_finished and dialog_text_look, popupSnatchRed fills dialog and dialog_open_btn, and
     * the callers attach click listeners to those views right after the popup returns, so the
     * popup must be built before its button is wired.
     */
    private Dialog dialog_finished = null;
    private RelativeLayout dialog_open_btn;
    private TextView dialog_text_look;
    private Dialog dialog = null;
	
    /**
     * Auto-play queue of unread incoming voice rows newer than the one the user tapped; rebuilt on
     * each tap by addPlayMedia and consumed one entry per finished clip by playMediaByTempList.
     */
    private ArrayList<QyxMsgView>    playMediaList = new ArrayList<>();
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    
    //长按消息：删除或撤回
    View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Any playing voice clip is stopped before MessageListHelper shows the delete or
			// withdraw choice, which then calls back into delMsg or revokeMsg.
			stopPlayRecord();
			return messageListHelper.viewLongClick(mChat_id, v, new MessageListHelper.IDeleteOrWithdrawMsg() {
				@Override
				public void onDeleteMsg(QyxMsg qyxMsg) {
					delMsg(qyxMsg);
				}

				@Override
				public void onWithdrawMsg(QyxMsg qyxMsg) {
					// In a single chat (chat_type 1) the withdraw request names the recipient and
					// leaves the chat id empty; every other chat type passes the chat id and
					// leaves the customer id empty.
					if(qyxMsg.chat_type == 1){
						revokeMsg("", qyxMsg.to_cust_id+"", qyxMsg);
					}else{
						revokeMsg(qyxMsg.chat_id+"", "", qyxMsg);
					}
				}
			});
		}
	};
    
	/**
	 * The context must be an Activity, because it is cast to read the default display's metrics,
	 * which overwrite the ones first taken from resources. The constructor also installs this
	 * adapter's listener on the shared Player, so voice completion and failure events from then on
	 * drive this adapter's rows.
	 */
	public MessageAdapter(
			Context context,
			ArrayList<QyxMsgView> msgList,
			ListView listView, int is_admin, EditText mEditText, 
			int _is_show_group_member_name, String chat_id, int has_count) {
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		is_show_group_member_name = _is_show_group_member_name;
		mSendFile = new SendFile();
		this.mEditText = mEditText;
		mContext = context;
		mListView = listView;
		_mlLayoutInflater = LayoutInflater.from(context);
		_msgList  = msgList;
		mChat_id = chat_id;
		mHasCount = has_count; //群人数
		
		messageListHelper = new MessageListHelper(mContext);
		
		// Completion and failure end the same way: the last played row stops animating and the
		// next queued unread clip, if any, is started, so a failed clip does not halt the
		// auto-play chain.
		Player.getInstance().SetOnMediaPlayerListener(new OnMediaPlayerListener() {
            @Override
            public void onSeekComplete(int currentMills, int totalMills, int videoWidth, int videoHeight) {
            }

            @Override
            public void onPlayComplete() {
                Log.e("完成", "-->");
                if (last_palying_index != null) {
                    last_palying_index.is_playing = false;
                    notifyDataSetChanged();
                }
                playMediaByTempList();
            }

            @Override
            public void onFail(String reason) {
            	Log.e("失败", "-->" + reason);
                if (last_palying_index != null) {
                    last_palying_index.is_playing = false;
                    notifyDataSetChanged();
                }
                playMediaByTempList();
            }
        });
		
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Voice bubbles may use the screen width minus 180dp; for example, on a 1080-pixel-wide
		// screen where 180dp converts to 540 pixels, 540 pixels remain for getSoundBgWidth to
		// scale clips into.
		sound_msg_bg_total_width = dm.widthPixels - QyxWeightDensityUtils.dp2px(mContext, 180);
		mEmoji = new Emoji();
		
		// Kept for playRecord, which sets the mode and speaker routing before each clip, and for
		// changeAudioMode, which puts the mode back.
		audioManager = (AudioManager)mContext.getSystemService(mContext.AUDIO_SERVICE);
	}
	
	public void setIsShowMemberName(int is_show_group_member_name){
		this.is_show_group_member_name = is_show_group_member_name;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return _msgList.size();
	}

	@Override
	public QyxMsgView getItem(int position) {
		return _msgList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id moves with its row whenever rows are inserted or removed
		// above it.
		return position;
	}

	 @Override
     public int getViewTypeCount() {
         // ListView requires every value from getItemViewType to lie in 0 to count minus 1; the
         // switches in getView handle types up to 23, so 24 covers them all. A new layout type
         // numbered 24 or above needs this raised.
         return 24;
     }

	@SuppressWarnings("static-access")
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final QyxMsgView mQyxMsgView = getItem(position);
		// The row's index is written back onto the view model on every bind, so it reflects the
		// latest layout pass rather than a fixed position.
		mQyxMsgView.index =  position;
		final QyxMsg message = mQyxMsgView.msg;
		String avatar_path = APIConfiguration.getAvatarUrlNormal(message.from_cust_id+"", 1);
		// These holder variables start as null or as placeholder instances; the two switches below
		// fill at most one of them for the row's type, and only that one may be dereferenced in
		// the final switch.
		BaseViewHolder                      holder           = messageListHelper.new BaseViewHolder();
		TimeViewHolder                      timeHolder       = messageListHelper.new TimeViewHolder();
		SystemViewHolder                    systemHolder     = null;
		RedSystemViewHolder                 redSystemViewHolder     = null;
		ReceivedTextViewHolder              receivedTextHolder     = null;
		ReceivedImageViewHolder             receivedImageHolder    = null;
		ReceivedAudioViewHolder             receivedAudioHolder    = null;
		ReceivedLocationViewHolder          receivedLocationHolder = null;
		ReceivedGifViewHolder               receivedGifHolder      = null;
		ReceivedFileViewHolder              receivedFileHolder      = null;
		ReceivedCradViewHolder              receivedCradViewHolder      = null;
		ReceivedRedViewHolder              receivedRedViewHolder      = null;
		
		SendTextViewHolder                  sendTextHolder         = null;
		SendImageViewHolder                 sendImageHolder        = null;
		SendAudioViewHolder                 sendAudioHolder        = null;
		SendLocationViewHolder              sendLocationHolder     = null;
		SendGifViewHolder                   sendGifHolder          = null;
		SendFileViewHolder                   sendFileHolder         = null;
		SendCradViewHolder                   sendCradViewHolder         = null;
		SendRedViewHolder                   sendRedViewHolder         = null;
		
		int type = getItemViewType(position);
		
		//按接收文本显示
		if(Integer.valueOf(message.category) == 10){
			type = 1;
		}
		
		// New views are inflated and their child views cached in a holder stored as the view's
		// tag; recycled views only read the holder back. ListView hands back a convertView from
		// the pool of the same getItemViewType value, and the casts in the second switch rely on
		// the tag matching that type.
		if (convertView == null) {
			switch (type) {
			case 0: //系统消息
				systemHolder = messageListHelper.new SystemViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_system, parent,false);
				
				convertView.setTag(systemHolder);
				break;
			case 1: //接收文本
				receivedTextHolder = messageListHelper.new ReceivedTextViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_text, parent, false);
				receivedTextHolder.received_text = (TextView) convertView.findViewById(R.id.received_text);
				receivedTextHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				receivedTextHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
				receivedTextHolder.group = convertView.findViewById(R.id.group);
				receivedTextHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(receivedTextHolder);
				break;
			case 20: //接收视频聊天
				MessageListHelper.ReceivedVideoChatViewHolder              receivedVideoChatViewHolder     = null;
				receivedVideoChatViewHolder = messageListHelper.new ReceivedVideoChatViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_video_chat, parent, false);
				receivedVideoChatViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				receivedVideoChatViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
				receivedVideoChatViewHolder.received_video_chat_content = (TextView) convertView.findViewById(R.id.received_text);
				receivedVideoChatViewHolder.group = convertView.findViewById(R.id.group);
				receivedVideoChatViewHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(receivedVideoChatViewHolder);
				break;
			case 15: //接收名片
			case 22:
				receivedCradViewHolder = messageListHelper.new ReceivedCradViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_crad, parent, false);
				receivedCradViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				receivedCradViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
				receivedCradViewHolder.received_crad_avatar = (MaskImageView) convertView.findViewById(R.id.received_crad_avatar);
				receivedCradViewHolder.received_crad_name_text = (TextView) convertView.findViewById(R.id.received_crad_name_tv);
				receivedCradViewHolder.received_crad_type_text = (TextView) convertView.findViewById(R.id.received_crad_type_text);
				receivedCradViewHolder.group = convertView.findViewById(R.id.group);
				receivedCradViewHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(receivedCradViewHolder);
				break;
			case 17: //接收红包
				receivedRedViewHolder = messageListHelper.new ReceivedRedViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_money, parent, false);
				receivedRedViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				receivedRedViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
				receivedRedViewHolder.received_money_content_tv = (TextView) convertView.findViewById(R.id.received_money_content_tv);
				receivedRedViewHolder.group = convertView.findViewById(R.id.group);
				receivedRedViewHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(receivedRedViewHolder);
				break;
			case 2: //接收图片
				receivedImageHolder = messageListHelper.new ReceivedImageViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_image, parent, false);
				receivedImageHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				receivedImageHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
				receivedImageHolder.received_image = (BubbleImageView) convertView.findViewById(R.id.received_image);
				// For received images the clickable group is the image view itself, so the picture
				// opener attached further down fires on the image. The image's tag is set only
				// when the view is first inflated.
				receivedImageHolder.group = convertView.findViewById(R.id.received_image);
				receivedImageHolder.received_image.setTag(message.content);
				convertView.setTag(receivedImageHolder);
				break;
			case 3: //接收语音
				receivedAudioHolder = messageListHelper.new ReceivedAudioViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_audio, parent, false);
				receivedAudioHolder.group = convertView.findViewById(R.id.group);
				receivedAudioHolder.receied_duration = (TextView) convertView.findViewById(R.id.received_duration);
				receivedAudioHolder.received_record = (PlayRecordView) convertView.findViewById(R.id.received_record);
				receivedAudioHolder.received_loading = (CircularProgressView) convertView.findViewById(R.id.received_loading);
				receivedAudioHolder.received_read_status = (ImageView) convertView.findViewById(R.id.received_read_status);
				
				receivedAudioHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				receivedAudioHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
				receivedAudioHolder.group.setOnLongClickListener(mLongClickListener);
				// Loading state is applied here only on inflation; the final switch sets it again
				// on every bind, which is what covers recycled views.
				if(mQyxMsgView.is_loading){
					receivedAudioHolder.received_read_status.setVisibility(View.GONE);
					receivedAudioHolder.received_loading.setVisibility(View.VISIBLE);
				}else{
					receivedAudioHolder.received_loading.setVisibility(View.INVISIBLE);
				}
				convertView.setTag(receivedAudioHolder);
				break;
			case 4: //接收位置
				receivedLocationHolder = messageListHelper.new ReceivedLocationViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_location, parent, false);
				receivedLocationHolder.received_location = (LocationView) convertView.findViewById(R.id.received_location);
				receivedLocationHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				receivedLocationHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
				receivedLocationHolder.group = convertView.findViewById(R.id.group);
				receivedLocationHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(receivedLocationHolder);
				break;
			case 5: //接收表情
				receivedGifHolder = messageListHelper.new ReceivedGifViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_gif, parent, false);
				receivedGifHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				receivedGifHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
				receivedGifHolder.received_gif = (AsyncImageView) convertView.findViewById(R.id.received_gif);
				receivedGifHolder.received_gif.setOnLongClickListener(mLongClickListener);
				convertView.setTag(receivedGifHolder);
				break;
				
			case 12: //接收文件
				receivedFileHolder = messageListHelper.new ReceivedFileViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_file, parent, false);
				receivedFileHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				receivedFileHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
				receivedFileHolder.received_file_image = (ImageView) convertView.findViewById(R.id.received_file_image_view);
				receivedFileHolder.received_file_name = (TextView) convertView.findViewById(R.id.received_file_name_tv);
				receivedFileHolder.received_file_size = (TextView) convertView.findViewById(R.id.received_file_size_tv);
				receivedFileHolder.download_received_file_status = (TextView) convertView.findViewById(R.id.download_status);
				receivedFileHolder.group = convertView.findViewById(R.id.group);
				receivedFileHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(receivedFileHolder);
				
				break;
			case 6: //发送文本
				sendTextHolder = messageListHelper.new SendTextViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_text, parent, false);
				sendTextHolder.send_text = (TextView) convertView.findViewById(R.id.sent_text);
				sendTextHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
				sendTextHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
				
				sendTextHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				sendTextHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
				sendTextHolder.group = convertView.findViewById(R.id.sent_group);
				convertView.setTag(sendTextHolder);
				break;
				
			case 7: //发送图片
				sendImageHolder = messageListHelper.new SendImageViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_image, parent, false);
				sendImageHolder.send_image = (BubbleRightImageView) convertView.findViewById(R.id.sent_image);
				sendImageHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				sendImageHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
				sendImageHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
				sendImageHolder.group = convertView.findViewById(R.id.sent_image);
				sendImageHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
				convertView.setTag(sendImageHolder);
				break;
			case 8: //发送语音
				sendAudioHolder = messageListHelper.new SendAudioViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_audio, parent, false);
				sendAudioHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				sendAudioHolder.send_record = (PlayRecordView) convertView.findViewById(R.id.sent_record);
				sendAudioHolder.send_duration = (TextView) convertView.findViewById(R.id.sent_duration);
				sendAudioHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
				sendAudioHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
				sendAudioHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
				sendAudioHolder.group = (RelativeLayout) convertView.findViewById(R.id.sent_group);
				sendAudioHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(sendAudioHolder);
				break;
			case 9: //发送位置
				sendLocationHolder = messageListHelper.new SendLocationViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_location, parent, false);
				sendLocationHolder.send_Location = (LocationView) convertView.findViewById(R.id.sent_location);
				sendLocationHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
				sendLocationHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
				
				sendLocationHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				sendLocationHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
				sendLocationHolder.group = convertView.findViewById(R.id.sent_group);
				sendLocationHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(sendLocationHolder);
				break;
			case 10: //发送表情
				sendGifHolder = messageListHelper.new SendGifViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_gif, parent, false);
				sendGifHolder.send_gif = (AsyncImageView) convertView.findViewById(R.id.sent_gif);
				sendGifHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
				sendGifHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
				sendGifHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				sendGifHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
				sendGifHolder.send_gif.setOnLongClickListener(mLongClickListener);
				convertView.setTag(sendGifHolder);
				break;
			case 13: //发送文件
				sendFileHolder = messageListHelper.new SendFileViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_file, parent, false);
				sendFileHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				sendFileHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
				sendFileHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
				sendFileHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
				sendFileHolder.send_file_image = (ImageView) convertView.findViewById(R.id.send_file_image_view);
				sendFileHolder.send_file_name = (TextView) convertView.findViewById(R.id.send_file_name_tv);
				sendFileHolder.send_file_size = (TextView) convertView.findViewById(R.id.send_file_size_tv);
				sendFileHolder.send_file_status = (TextView) convertView.findViewById(R.id.send_file_status);
				
				sendFileHolder.group = convertView.findViewById(R.id.sent_group);
				sendFileHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(sendFileHolder);
				
				break;
			case 16: //发送名片
			case 23:
				sendCradViewHolder = messageListHelper.new SendCradViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_crad, parent, false);
				
				sendCradViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				sendCradViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
				sendCradViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
				sendCradViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
				sendCradViewHolder.send_crad_avatar = (MaskImageView) convertView.findViewById(R.id.send_crad_avatar);
				sendCradViewHolder.send_crad_name_text = (TextView) convertView.findViewById(R.id.send_crad_name_tv);
				sendCradViewHolder.send_crad_type_text = (TextView) convertView.findViewById(R.id.send_crad_type_text);
				sendCradViewHolder.group = convertView.findViewById(R.id.sent_group);
				sendCradViewHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(sendCradViewHolder);
				
				break;
			case 21: //发送视频聊天
				MessageListHelper.SendVideoChatViewHolder              sendVideoChatViewHolder     = null;
				sendVideoChatViewHolder = messageListHelper.new SendVideoChatViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_video_chat, parent, false);
				sendVideoChatViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				sendVideoChatViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
				sendVideoChatViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
				sendVideoChatViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
				sendVideoChatViewHolder.send_video_chat_content = (TextView) convertView.findViewById(R.id.sent_text);
				sendVideoChatViewHolder.group = convertView.findViewById(R.id.sent_group);
				sendVideoChatViewHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(sendVideoChatViewHolder);
				break;
			case 18: //发送红包
				sendRedViewHolder = messageListHelper.new SendRedViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_money, parent, false);
				sendRedViewHolder.avatar = (MaskImageView) convertView.findViewById(R.id.avatar);
				sendRedViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
				sendRedViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
				sendRedViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
				sendRedViewHolder.send_money_content_tv = (TextView) convertView.findViewById(R.id.send_money_content_tv);
				sendRedViewHolder.group = convertView.findViewById(R.id.sent_group);
				sendRedViewHolder.group.setOnLongClickListener(mLongClickListener);
				convertView.setTag(sendRedViewHolder);
				break;
				
			case 11: //时间
				timeHolder = messageListHelper.new TimeViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_time, parent, false);
				timeHolder.timeText = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(timeHolder);
				break;
			case 14: //未读消息线
				MessageListHelper.UnreadMsgViewHolder unreadMsgViewHolder = messageListHelper.new UnreadMsgViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_unread_msg_line, parent, false);
				convertView.setTag(unreadMsgViewHolder);
				break;
			case 19: //红包系统消息
				redSystemViewHolder = messageListHelper.new RedSystemViewHolder();
				convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_red_system, parent, false);
				redSystemViewHolder.redContentText = (TextView) convertView.findViewById(R.id.red_content);
				convertView.setTag(redSystemViewHolder);
				break;
			}
		} else {
			switch (type) {
			case 0:
				systemHolder = (SystemViewHolder) convertView.getTag();
				break;
			case 20:
				MessageListHelper.ReceivedVideoChatViewHolder receivedVideoChatViewHolder = (MessageListHelper.ReceivedVideoChatViewHolder) convertView.getTag();
				break;
			case 19:
				redSystemViewHolder = (RedSystemViewHolder) convertView.getTag();
				break;
			case 15:
			case 22:
				receivedCradViewHolder = (ReceivedCradViewHolder) convertView.getTag();
				break;
			case 17:
				receivedRedViewHolder = (ReceivedRedViewHolder) convertView.getTag();
				break;
			case 12:
				receivedFileHolder = (ReceivedFileViewHolder) convertView.getTag();
				
				break;
			case 1:
				receivedTextHolder = (ReceivedTextViewHolder) convertView.getTag();
				break;
			case 2:
				receivedImageHolder = (ReceivedImageViewHolder) convertView.getTag();
				break;
			case 3:
				receivedAudioHolder = (ReceivedAudioViewHolder) convertView.getTag();
				break;
			case 4:
				receivedLocationHolder = (ReceivedLocationViewHolder) convertView.getTag();
				break;
			case 5:
				receivedGifHolder = (ReceivedGifViewHolder) convertView.getTag();
				break;
			case 18:
				sendRedViewHolder = (SendRedViewHolder) convertView.getTag();
				break;
			case 6:
				sendTextHolder = (SendTextViewHolder) convertView.getTag();
				break;
			case 16:
			case 23:
				sendCradViewHolder = (SendCradViewHolder) convertView.getTag();
				break;
			case 7:
				sendImageHolder = (SendImageViewHolder) convertView.getTag();
				break;
			case 8:
				sendAudioHolder = (SendAudioViewHolder) convertView.getTag();
				break;
			case 9:
				sendLocationHolder = (SendLocationViewHolder) convertView.getTag();
				break;
			case 10:
				sendGifHolder = (SendGifViewHolder) convertView.getTag();
				break;
			case 13:
				sendFileHolder = (SendFileViewHolder) convertView.getTag();
				break;
			case 21:
				MessageListHelper.SendVideoChatViewHolder tag = (MessageListHelper.SendVideoChatViewHolder) convertView.getTag();
				break;
			case 11:
				timeHolder = (TimeViewHolder) convertView.getTag();
				break;
			case 14:
				MessageListHelper.UnreadMsgViewHolder unreadMsgViewHolder1 = (MessageListHelper.UnreadMsgViewHolder) convertView.getTag();
				break;
			}
		}
		// The tag is read again as a BaseViewHolder so the shared fields (time text, avatar, name,
		// status icon, spinner, group) can be bound once for all types; a field the chosen layout
		// did not fill is null, which is why each block below checks it first.
		holder = (BaseViewHolder) convertView.getTag();
		// Time rows (category -1) keep msg_time in seconds; it is multiplied by 1000 to get the
		// milliseconds Date expects, so a msg_time of 90 becomes 90000 ms.
		if(holder.timeText!= null && message.category == -1){
			holder.timeText.setText(QyxDateUtils.generateDateTimeString(new Date(message.msg_time*1000)));
		}
		// The status icon's tag carries the row position for the resend click handler below. The
		// spinner visibility chosen here is replaced further down, where it is hidden first and
		// shown again only for an empty send_status.
		if(holder.send_status != null){
			holder.send_status.setTag(position);
			if(message.send_status.equals("")){
				holder.send_loading.setVisibility(View.VISIBLE);
			}else{
				holder.send_loading.setVisibility(View.INVISIBLE);
			}
		}
		if(holder.avatar != null){
			holder.avatar.SetUrl(avatar_path);
		}
		
		//显示群好友名字
		if(message.chat_type == 2){
			if(holder.received_name != null){
				if(is_show_group_member_name == 1){
					String name = QYXApplication.config.getFriendsRemarkName(message.from_cust_id+"");
					if(TextUtils.isEmpty(name)){
						holder.received_name.setText(message.from_cust_name);
					}else{
						holder.received_name.setText(name);
					}
					holder.received_name.setVisibility(View.VISIBLE);
				}else{
					holder.received_name.setVisibility(View.GONE);
				}
			}
		}else{
			if(holder.received_name != null){
				holder.received_name.setVisibility(View.GONE);
			}
		}
		
		if(holder.avatar != null){
			//点击头像 打开自己的主页或对方的资料
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The numeric sender id is turned into text and matched against the logged-in
					// customer id, so a tap on one's own avatar opens the own home page and any
					// other avatar opens the user detail screen in talk mode.
					if((message.from_cust_id+"").equals(QYXApplication.getCustId())){
						Intent intent = new Intent();
						intent.setClass(mContext, MyHomePageNewActivity.class);
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(mContext, UserDetailActivity.class);
						intent.putExtra("cust_id", message.from_cust_id+"");
						intent.putExtra("is_talk", true);
						mContext.startActivity(intent);
					}
				}
			});
			//长按别人的头像 @对方
			holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Long-pressing someone else's avatar broadcasts their display name so the
					// chat screen can @ them; the press is consumed by returning true even on
					// one's own avatar, so no other long-click handler runs.
					if(!(message.from_cust_id+"").equals(QYXApplication.getCustId())){
						String name = message.from_cust_name;
						Intent intent = new Intent();
						intent.putExtra("cust_name", name);
						intent.setAction(BroadcastAction.ACTION_MESSAGE_AT);
						mContext.sendBroadcast(intent);
					}
					return true;
				}
			});
		}
		          
	  if(holder.group != null){
		  // The row's view model is stored on the group so the long-press and audio click handlers
		  // can recover it with getTag. This click listener is installed for every type that has a
		  // group; voice rows and link-card rows replace it later in this method with their own
		  // listener.
		  holder.group.setTag(mQyxMsgView);
		  holder.group.setOnLongClickListener(mLongClickListener);
		  holder.group.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  
				  //点击图片
				  //点击图片 显示原图地址 否则显示文件地址
				  if(Integer.valueOf(message.category) == 2){
					  // Picture taps prefer the local file path and fall back to the server
					  // download path built from file id and hash; a row with neither a local path
					  // nor both id and hash does nothing. The viewer also receives every picture
					  // in the chat from getMsgPicMsgNo plus the tapped message number to start
					  // on.
					  String bigpath = "";
					  String only_msg_no = "";
					  if (!TextUtils.isEmpty(message.file_path)) {
						  bigpath = message.file_path;
						  only_msg_no = message.msg_no;
						  
					  } else {
						  if(TextUtils.isEmpty(message.file_id) || TextUtils.isEmpty(message.file_hash)){
							  return;
						  }
						  bigpath = APIConfiguration.getFileDownloadPath(message.file_id, message.file_hash);
						  only_msg_no = message.msg_no;
					  }
					  
					  List<PictureData> msgStrs = messageListHelper.getMsgPicMsgNo(_msgList);
				      
				      Bundle bundle = new Bundle();
				      bundle.putSerializable("msgStrs", (Serializable) msgStrs); 
				      bundle.putString("content", bigpath);
				      bundle.putString("only_msg_no", only_msg_no);
				      Intent show = new Intent(mContext, ShowPictureActivityN.class);
				      show.putExtras(bundle);
				      mContext.startActivity(show);
				  } else if (Integer.valueOf(message.category) == 17) { //点击位置
					// Category 17 opens navigation with the message's stored latitude and
					// longitude, passed as strings.
					Bundle bu = new Bundle();
					bu.putString("mineLat", message.latitude);
					bu.putString("mineLng", message.longitude);
					Utils.startActivity(mContext, LocationNavigationActivity.class, bu);
				  }
				  else if (Integer.valueOf(message.category) == 6){ //点击文件
					// Category 6 passes the whole message as a Parcelable to the download screen.
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putParcelable("mQyxMsg", message);
					intent.putExtras(mBundle);
					intent.setClass(mContext, DownloadFileActivity.class);
					mContext.startActivity(intent);
				  }
				  //点击名片
				  else if(message.category == 31){
					  // Category 31 opens the card owner's profile; an empty card id makes the tap
					  // do nothing, and a card that names the logged-in user opens the own home
					  // page instead of the detail screen.
					  if(!TextUtils.isEmpty(message.business_crad_id)){
						  Intent intent = new Intent();
						  if(QYXApplication.getCustId().equals(message.business_crad_id)){
							  intent.setClass(mContext, MyHomePageNewActivity.class);
						  } else {
							  intent.putExtra("cust_id", message.business_crad_id);
							  intent.setClass(mContext, UserDetailActivity.class);
						  }
							
						  mContext.startActivity(intent);
					  }
				  } 
				  //点击红包
				  else if(message.category == 32 && only_one_red != 1){
					  // Category 32 is handled only while no other red-envelope request is
					  // pending. content_json is parsed with fastjson; a getType of "3" goes
					  // through the inquiry API and every other value through the snatch API, each
					  // answering on a callback that opens a screen or dialog and then clears
					  // only_one_red.
					  if(only_one_red == 0){
						  only_one_red = 1;
					  }
					  JSONObject content_json = JSONObject.parseObject(message.content_json);
					  if(content_json.getString("getType").equals("3")){ //智力红包 
						  redEnvelopsHandle.getInQuireRed(content_json.getString("rpId"), "1",new RedEnvelopsHandle.IInQuireRedResultListener() {
								
								public void InQuireRed(int respCode, boolean result, String respMsg, JSONObject data) {
									// The inquiry result is acted on only when respCode is 0,
									// result is true and data is present; otherwise nothing is
									// shown and only the guard is reset. data supplies the sender
									// details under "send", the receiver list under "allRecv" and
									// an "expired" flag compared with "1" and "0".
									if(respCode == 0){
										if(result){
											if(data != null){
												final OpenRedDetail openRedDetail = RedData.OpenRedDetail.getOpenRedDetail(data.getJSONObject("send"));
												List<AllRecv> allRecvs = RedData.AllRecv.getAllRecv(data.getJSONArray("allRecv"));
												// Expired: the finished dialog is shown to everyone,
												// but its view-details button is visible only to the
												// sender (popupRedFinished type 1); that button
												// opens the details screen with the server data.
												if(data.getString("expired").equals("1")){ //红包已过期
													//弹出红包已过期
													popupRedFinished(1, content_json.getString("from_cust_name"), content_json.getString("from_cust_id"), mContext.getResources().getString(R.string.red_has_out_time));
													dialog_text_look.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog_finished.dismiss();
															Intent intent = new Intent(mContext, SendQizhiRedActivity.class);
															intent.putExtra("chat_id", mChat_id);
															intent.putExtra("has_count", mHasCount);
															intent.putExtra("inquire_red", 0);
															intent.putExtra("chatType", message.chat_type);
															intent.putExtra("is_first", 1);
															intent.putExtra("rpId", content_json.getString("rpId"));
															intent.putExtra("content", content_json.getString("content"));
															intent.putExtra("content_json", message.content_json);
															intent.putExtra("openRedDetail", openRedDetail);
															intent.putExtra("amount", openRedDetail.singleAmount.toString());
															intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
															mContext.startActivity(intent);
														}
													});
												} else if (data.getString("expired").equals("0")) {//红包未过期
													// Not expired, the branches are tried in order: a
													// non-sender in a single chat with
													// intelligence_first "0" goes to the answer screen
													// with the stored answer, with "1" straight to the
													// receive screen, a non-sender in a group chat is
													// handled in the third branch, and the sender falls
													// to the last one. A non-sender in a single chat
													// whose intelligence_first is neither value gets no
													// screen.
													if(!QYXApplication.getCustId().equals(content_json.getString("from_cust_id")) 
															&& content_json.getString("intelligence_first").equals("0") && message.chat_type == 1){ //单聊接收者
														Intent intent = new Intent(mContext, TakeapartWalletActivity.class);
														intent.putExtra("mChat_id", mChat_id);
														intent.putExtra("content", message.content);
														intent.putExtra("answer", content_json.getString("answer"));
														intent.putExtra("chat_type", message.chat_type);
														intent.putExtra("content_json", message.content_json);
														intent.putExtra("message", message);
														mContext.startActivity(intent);
													} else if(!(QYXApplication.getCustId().equals(content_json.getString("from_cust_id"))) 
															&& content_json.getString("intelligence_first").equals("1") && message.chat_type == 1){ //单聊接收者
														Intent intent = new Intent();
														intent.setClass(mContext, ReceiveRedActivity.class);
														intent.putExtra("to_cust_id", mChat_id);
														intent.putExtra("inquire_red", 0);
														intent.putExtra("chatType", message.chat_type);
														intent.putExtra("is_first", 1);
														intent.putExtra("rpId", content_json.getString("rpId"));
														intent.putExtra("content", content_json.getString("content"));
														intent.putExtra("content_json", message.content_json);
														intent.putExtra("openRedDetail", openRedDetail);
														intent.putExtra("amount", openRedDetail.singleAmount.toString());
														intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
														mContext.startActivity(intent);
													}else if(!QYXApplication.getCustId().equals(content_json.getString("from_cust_id")) 
															&& message.chat_type == 2){ //群红包
														// In a group with intelligence_first "0", a fully
														// taken envelope opens details directly when the
														// first entry of allRecv is the current user, and
														// otherwise shows the snatched-out dialog whose
														// button leads to the same details; an envelope with
														// shares left goes to the answer screen. For
														// example, totalNum 5 with takeNum 5 counts as
														// finished, while takeNum 4 still lets the user
														// answer.
														if(content_json.getString("intelligence_first").equals("0")){
															if((openRedDetail.totalNum == openRedDetail.takeNum) ){//红包已被领完
																
																if(String.valueOf(allRecvs.get(0).custId).equals(QYXApplication.getCustId())){
																	Intent intent = new Intent();
																	intent.setClass(mContext, SendQizhiRedActivity.class);
																	intent.putExtra("chat_id", mChat_id);
																	intent.putExtra("has_count", mHasCount);
																	intent.putExtra("inquire_red", 0);
																	intent.putExtra("chatType", message.chat_type);
																	intent.putExtra("is_first", 1);
																	intent.putExtra("rpId", content_json.getString("rpId"));
																	intent.putExtra("content", content_json.getString("content"));
																	intent.putExtra("content_json", message.content_json);
																	intent.putExtra("openRedDetail", openRedDetail);
																	intent.putExtra("amount", openRedDetail.singleAmount.toString());
																	intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
																	mContext.startActivity(intent);
																}else {
																	//弹出已经被抢完
																	popupRedFinished(2, content_json.getString("from_cust_name"), content_json.getString("from_cust_id"), mContext.getResources().getString(R.string.red_has_snatched));
																	dialog_text_look.setOnClickListener(new View.OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			dialog_finished.dismiss();
																			Intent intent = new Intent();
																			intent.setClass(mContext, SendQizhiRedActivity.class);
																			intent.putExtra("chat_id", mChat_id);
																			intent.putExtra("has_count", mHasCount);
																			intent.putExtra("inquire_red", 0);
																			intent.putExtra("chatType", message.chat_type);
																			intent.putExtra("is_first", 1);
																			intent.putExtra("rpId", content_json.getString("rpId"));
																			intent.putExtra("content", content_json.getString("content"));
																			intent.putExtra("content_json", message.content_json);
																			intent.putExtra("openRedDetail", openRedDetail);
																			intent.putExtra("amount", openRedDetail.singleAmount.toString());
																			intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
																			mContext.startActivity(intent);
																		}
																	});
																	
																}
															}else { //红包未被领完
																Intent intent = new Intent(mContext, TakeapartWalletActivity.class);
																intent.putExtra("mChat_id", mChat_id);
																intent.putExtra("has_count", mHasCount);
																intent.putExtra("content", message.content);
																intent.putExtra("answer", content_json.getString("answer"));
																intent.putExtra("chat_type", message.chat_type);
																intent.putExtra("content_json", message.content_json);
																intent.putExtra("message", message);
																mContext.startActivity(intent);
															}
														}else {
															// Any other intelligence_first value opens the
															// details screen, with the group id and member count
															// as extras when the chat is a group.
															Intent intent = new Intent();
															if(message.chat_type == 1){
																intent.setClass(mContext, ReceiveRedActivity.class);
																intent.putExtra("to_cust_id", mChat_id);
															}else if(message.chat_type == 2){
																intent.setClass(mContext, SendQizhiRedActivity.class);
																intent.putExtra("chat_id", mChat_id);
																intent.putExtra("has_count", mHasCount);
															}
															intent.putExtra("inquire_red", 0);
															intent.putExtra("chatType", message.chat_type);
															intent.putExtra("is_first", 1);
															intent.putExtra("rpId", content_json.getString("rpId"));
															intent.putExtra("content", content_json.getString("content"));
															intent.putExtra("content_json", message.content_json);
															intent.putExtra("amount", openRedDetail.singleAmount.toString());
															intent.putExtra("openRedDetail", openRedDetail);
															intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
															mContext.startActivity(intent);
														}
														
													}
													else if (QYXApplication.getCustId().equals(content_json.getString("from_cust_id"))){ //自己发的红包
														// The sender gets a toast that they cannot take
														// their own envelope while totalAmount compares
														// greater than takeAmount, and the details screen
														// opens in every case.
														if(openRedDetail.totalAmount.compareTo(openRedDetail.takeAmount) > 0){
															Toast.makeText(mContext, "智力红包，本人不可领取", Toast.LENGTH_SHORT).show();
														}
														Intent intent = new Intent();
														intent.setClass(mContext, SendQizhiRedActivity.class);
														if(message.chat_type == 1){
															intent.putExtra("to_cust_id", mChat_id);
														}else if(message.chat_type == 2){
															intent.putExtra("chat_id", mChat_id);
															intent.putExtra("has_count", mHasCount);
														}
														intent.putExtra("inquire_red", 0);
														intent.putExtra("chatType", message.chat_type);
														intent.putExtra("is_first", 1);
														intent.putExtra("rpId", content_json.getString("rpId"));
														intent.putExtra("content", content_json.getString("content"));
														intent.putExtra("content_json", message.content_json);
														intent.putExtra("openRedDetail", openRedDetail);
														intent.putExtra("amount", openRedDetail.singleAmount.toString());
														intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
														mContext.startActivity(intent);
													}
												}
											}
										}
									}
									// Reset in every outcome of the inquiry callback, including
									// error responses, so the next envelope tap is accepted.
									only_one_red = 0;
								}
							});
					  }else { // 点击普通红包
						  // Other envelopes are snatched directly. The callback splits on respCode
						  // 0 with result true (taken) and result false (not taken); a nonzero
						  // respCode with result true matches neither branch and only resets the
						  // guard.
						  redEnvelopsHandle.snatchRed(content_json.getString("rpId"), new RedEnvelopsHandle.ISnatchRedResultListener() {
								@Override
								public void onSnatchRed(int respCode, boolean result, String respMsg, JSONObject data) {
									if(respCode == 0 && result){//领取成功
											// After a successful snatch of one's own envelope, a
											// single chat opens details when data is present; in a
											// group, missing data shows the open-envelope dialog
											// whose button opens the screen with is_first 0, while
											// present data opens it with is_first 1 and the
											// server's details. An own single-chat envelope with
											// no data shows nothing.
											if(QYXApplication.getCustId().equals(content_json.getString("from_cust_id"))){//点击的是自己的红包
												if(message.chat_type == 1 && data != null){
													RedData.OpenRedDetail openRedDetail = RedData.OpenRedDetail.getOpenRedDetail(data.getJSONObject("send"));
													Intent intent = new Intent();
													intent.setClass(mContext, SendQizhiRedActivity.class);
													intent.putExtra("to_cust_id", mChat_id);
													intent.putExtra("inquire_red", 0);
													intent.putExtra("chatType", message.chat_type);
													intent.putExtra("is_first", 1);
													intent.putExtra("rpId", content_json.getString("rpId"));
													intent.putExtra("content", message.content);
													intent.putExtra("content_json", message.content_json);
													intent.putExtra("openRedDetail", openRedDetail);
													intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
													mContext.startActivity(intent);
												} else if(message.chat_type == 2){ //群红包
													if(data == null){
														popupSnatchRed(1, content_json.getString("from_cust_name"), content_json.getString("from_cust_id"), message.content);
														dialog_open_btn.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																dialog.dismiss();
																
																Intent intent = new Intent();
																intent.setClass(mContext, SendQizhiRedActivity.class);
																intent.putExtra("is_first", 0);
																intent.putExtra("inquire_red", 0);
																intent.putExtra("chatType", message.chat_type);
																intent.putExtra("chat_id", mChat_id);
																intent.putExtra("has_count", mHasCount);
																intent.putExtra("rpId", content_json.getString("rpId"));
																intent.putExtra("content", message.content);
																intent.putExtra("content_json", message.content_json);
																mContext.startActivity(intent);
															}
														});
													}else {
														final OpenRedDetail openRedDetail = RedData.OpenRedDetail.getOpenRedDetail(data.getJSONObject("send"));
														Intent intent = new Intent();
														intent.setClass(mContext, SendQizhiRedActivity.class);
														intent.putExtra("chatType", message.chat_type);
														intent.putExtra("chat_id", mChat_id);
														intent.putExtra("is_first", 1);
														intent.putExtra("inquire_red", 0);
														intent.putExtra("rpId", content_json.getString("rpId"));
														intent.putExtra("content", message.content);
														intent.putExtra("content_json", message.content_json);
														intent.putExtra("openRedDetail", openRedDetail);
														intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
														mContext.startActivity(intent);
													} 
												}
												
											}else { //点击别人的红包
												// Someone else's envelope follows the same split: no
												// data shows the open-envelope dialog first, while
												// data opens the receive screen for a single chat or
												// the details screen for a group, along with the
												// amount and receiver list.
												if(data == null){
													popupSnatchRed(1, content_json.getString("from_cust_name"), content_json.getString("from_cust_id"), message.content);
													dialog_open_btn.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog.dismiss();
															
															Intent intent = new Intent();
															if(message.chat_type == 1){
																intent.setClass(mContext, ReceiveRedActivity.class);
																intent.putExtra("to_cust_id", mChat_id);
															}else if(message.chat_type == 2){
																intent.setClass(mContext, SendQizhiRedActivity.class);
																intent.putExtra("chat_id", mChat_id);
																intent.putExtra("has_count", mHasCount);
															}
															intent.putExtra("inquire_red", 0);
															intent.putExtra("chatType", message.chat_type);
															intent.putExtra("is_first", 0);
															intent.putExtra("rpId", content_json.getString("rpId"));
															intent.putExtra("content", message.content);
															intent.putExtra("content_json", message.content_json);
															mContext.startActivity(intent);
														}
													});
												}else {
													final OpenRedDetail openRedDetail = RedData.OpenRedDetail.getOpenRedDetail(data.getJSONObject("send"));
													Intent intent = new Intent();
													intent.putExtra("chatType", message.chat_type);
													if(message.chat_type == 1){
														intent.setClass(mContext, ReceiveRedActivity.class);
														intent.putExtra("to_cust_id", mChat_id);
													}else if(message.chat_type == 2){
														intent.setClass(mContext, SendQizhiRedActivity.class);
														intent.putExtra("chat_id", mChat_id);
														intent.putExtra("has_count", mHasCount);
													}
													intent.putExtra("inquire_red", 0);
													intent.putExtra("is_first", 1);
													intent.putExtra("rpId", content_json.getString("rpId"));
													intent.putExtra("content", message.content);
													intent.putExtra("content_json", message.content_json);
													intent.putExtra("amount", openRedDetail.singleAmount.toString());
													intent.putExtra("openRedDetail", openRedDetail);
													intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
													mContext.startActivity(intent);
												} 
											} 
									}else if(!result){ //领取失败
											// A failed snatch still opens the details screen when
											// the server returned data, so the user can see who
											// took the shares; with no data a network-error toast
											// is shown.
											if(data != null){
												final OpenRedDetail openRedDetail = RedData.OpenRedDetail.getOpenRedDetail(data.getJSONObject("send"));
												Intent intent = new Intent();
												intent.setClass(mContext, SendQizhiRedActivity.class);
												intent.putExtra("chatType", message.chat_type);
												intent.putExtra("chat_id", mChat_id);
												intent.putExtra("inquire_red", 0);
												intent.putExtra("is_first", 1);
												intent.putExtra("rpId", content_json.getString("rpId"));
												intent.putExtra("content", message.content);
												intent.putExtra("content_json", message.content_json);
												intent.putExtra("openRedDetail", openRedDetail);
												intent.putExtra("allRecvs", String.valueOf(data.getJSONArray("allRecv")));
												mContext.startActivity(intent);
											}else {
												Toast.makeText(mContext, mContext.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
											}
									}
									only_one_red = 0;
								}
							});
						}
				  }
			  }
		  });
	  }
	  
	  // Spinner visibility is settled here, after the earlier block: hidden by default, shown only
	  // while send_status is empty (still sending); the status icon shows only for "n", the value
	  // uploadMsg stores after a failed upload.
	  if(holder.send_loading != null){
		  holder.send_loading.setVisibility(View.INVISIBLE);
		}
	  
		if (holder.send_status != null){
			if(message.send_status.equals("n")){
				holder.send_status.setVisibility(View.VISIBLE);
			}else{
				holder.send_status.setVisibility(View.GONE);
				if(message.send_status.equals("")){
					holder.send_loading.setVisibility(View.VISIBLE);
				}
				
			}
			
			//点击失败状态 重新发送
			holder.send_status.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {
					// Resend uses the position stored on the icon's tag, marks that row loading
					// with an empty status so the next redraw shows the spinner, then re-uploads
					// categories 4, 2 and 6, which carry attachments, and sends every other
					// category directly through QYXApplication.
					final int index = (int) v.getTag();
					_msgList.get(index).is_loading = true;
					_msgList.get(index).msg.send_status = "";
					
					if(message.category == 4 || message.category == 2 || message.category == 6){
						uploadMsg(message);
					}else{
						QYXApplication.getInstance().sendMessage(message, "");
					}
					notifyDataSetChanged();
				}
			});
		}

		
		switch (type) {
		case 0: //系统消息
			// The system text view is looked up on every bind, because the system holder is
			// created without caching it.
			systemHolder.systemText = (TextView) convertView.findViewById(R.id.system_text);
			systemHolder.systemText.setText(message.content);
			break;
		case 19: //红包系统消息
			redSystemViewHolder.redContentText.setText(message.content);
			break;
			
		case 1: //接收文本
			// Emoji codes in the text are turned into spans by Emoji.getSpannedRate before
			// display.
			receivedTextHolder.received_text.setText(mEmoji.getSpannedRate(message.content, mContext,2));
			break;
			
		case 2: //接收图片
			// When both picture dimensions are known, QyxWeightImageUtils scales them to chat
			// size, the view is resized to match, and the same width and height go to
			// getFileDownloadBySize so the server returns a fitting image; without them both stay
			// 0. A local file path, when present, is used instead of the server copy.
			int w = 0, h = 0;
			if(!TextUtils.isEmpty(message.pic_height) && !TextUtils.isEmpty(message.pic_width)){
				int[] w_h = QyxWeightImageUtils.getImageWidthAndHeightToTalk(mContext,Integer.parseInt(message.pic_width),Integer.parseInt(message.pic_height));
				LayoutParams ivLinearParams = receivedImageHolder.received_image.getLayoutParams();
				ivLinearParams.height = w_h[1];  
				ivLinearParams.width = w_h[0];
				receivedImageHolder.received_image.setLayoutParams(ivLinearParams);
				w = w_h[0];
				h = w_h[1];
			}
			if (!TextUtils.isEmpty(message.file_path)) {//表示手机本地路径
				receivedImageHolder.received_image.SetRecyclableUrl("file://" + message.file_path, true);
			} else {
				String url2 = APIConfiguration.getFileDownloadBySize(message.file_id, message.file_hash, w, h);
				receivedImageHolder.received_image.SetRecyclableUrl(url2, true);
			}
			break;
		case 3: //接收语音
			// The record animation follows is_playing, which playRecord, stopPlayRecord and the
			// Player callbacks set; the redraws they trigger are what start or stop it.
			if (mQyxMsgView.is_playing) {
				receivedAudioHolder.received_record.startPlay(true);
			}else{
				receivedAudioHolder.received_record.stopPlay(true);
			}
			
			// While a clip downloads the spinner replaces the unread dot; afterwards the dot shows
			// only while have_read is 0.
			if(mQyxMsgView.is_loading){
				receivedAudioHolder.received_read_status.setVisibility(View.GONE);
				receivedAudioHolder.received_loading.setVisibility(View.VISIBLE);
			}else{
				receivedAudioHolder.received_loading.setVisibility(View.INVISIBLE);
				if(message.have_read == 0){
					receivedAudioHolder.received_read_status.setVisibility(View.VISIBLE);
				}else{
					receivedAudioHolder.received_read_status.setVisibility(View.GONE);
				}
			}
			
			// Duration is shown with two apostrophes, so a durationTime of 5 reads 5''. The bubble
			// width comes from getSoundBgWidth using the duration and the width computed in the
			// constructor, and taps go to mAudioClickListener, which reads the row back from the
			// group's tag.
			receivedAudioHolder.receied_duration.setText(message.durationTime + "'" + "'");
			receivedAudioHolder.group.setLayoutParams(new LinearLayout.LayoutParams(messageListHelper.getSoundBgWidth(message.durationTime, sound_msg_bg_total_width), LayoutParams.WRAP_CONTENT));
			receivedAudioHolder.group.setOnClickListener(mAudioClickListener);
			break;
		case 4: //接收位置
			receivedLocationHolder.received_location.setAddress(message.content);
			break;
			
		case 17: //接收红包
			receivedRedViewHolder.received_money_content_tv.setText(message.content);	
			break;
			
		case 15: //接收名片
			// The card avatar is fetched by the card's id; business_crad_type 2 picks the
			// public-card label and any other value the personal-card label.
			receivedCradViewHolder.received_crad_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(message.business_crad_id, 1));
			if(message.business_crad_type == 2){
				receivedCradViewHolder.received_crad_type_text.setText(mContext.getResources().getString(R.string.public_crad));
			}else{
				receivedCradViewHolder.received_crad_type_text.setText(mContext.getResources().getString(R.string.crad));
			}
			receivedCradViewHolder.received_crad_name_text.setText(message.business_crad_name);
			break;
		case 5: //接收表情
			receivedGifHolder.received_gif.setTag(mQyxMsgView);
			// Sticker content is a path inside the app's assets, loaded with the assets:/ prefix.
			receivedGifHolder.received_gif.setAsyncImage("assets:/"+message.content);
			break;
			
		case 12: //接收文件
			
			// A missing name or size falls back to the unknown-file string; the download label
			// depends only on whether a local file path is recorded, not on that file still
			// existing.
			if (TextUtils.isEmpty(message.file_name)) {
				receivedFileHolder.received_file_name.setText(mContext.getResources().getString(R.string.the_file_unkown));
			} else {
				receivedFileHolder.received_file_name.setText(message.file_name);
			}
			
			if (TextUtils.isEmpty(message.file_size)) {
				receivedFileHolder.received_file_size.setText(mContext.getResources().getString(R.string.the_file_unkown));
			} else {
				receivedFileHolder.received_file_size.setText(message.file_size);
			}
			
			if (TextUtils.isEmpty(message.file_path)) {
				receivedFileHolder.download_received_file_status.setText(mContext.getResources().getString(R.string.not_download_received_file));
			} else {
				receivedFileHolder.download_received_file_status.setText(mContext.getResources().getString(R.string.downloaded_received_file));
			}
			
			// The icon is chosen by MessageListHelper from the file name.
			receivedFileHolder.received_file_image.setImageResource(messageListHelper.getTalkFileTypeResId(message.file_name));
			break;
			
			
			
		case 6: //发送文本
			sendTextHolder.send_text.setText(mEmoji.getSpannedRate(message.content, mContext,2));
			break;
			
		case 7: //发送图片
			sendImageHolder.group.setTag(mQyxMsgView);
			// Unlike received images, the dimensions are parsed here without an emptiness check,
			// so pic_width and pic_height are expected to hold integers for every sent image.
			int[] w_h = QyxWeightImageUtils.getImageWidthAndHeightToTalk(mContext,Integer.parseInt(message.pic_width),Integer.parseInt(message.pic_height));
			LayoutParams ivLinearParams = sendImageHolder.send_image.getLayoutParams();
			ivLinearParams.height = w_h[1];  
			ivLinearParams.width = w_h[0];
			sendImageHolder.send_image.setLayoutParams(ivLinearParams);
			// A local path wins; otherwise the full download path is used, not the sized one used
			// for received images.
			if (!TextUtils.isEmpty(message.file_path)) {
				sendImageHolder.send_image.SetRecyclableUrl("file://" + message.file_path, true);
			} 
			else
			{
				String url = APIConfiguration.getFileDownloadPath(message.file_id, message.file_hash);
				sendImageHolder.send_image.SetRecyclableUrl(url, true);
			}
			break;
		case 8: //发送语音
			// Sent clips use the same play state as received ones but call the record view with
			// false instead of true.
			if (mQyxMsgView.is_playing) {
				sendAudioHolder.send_record.startPlay(false); 
			}else{
				sendAudioHolder.send_record.stopPlay(false);
			}
			
			sendAudioHolder.send_duration.setText(message.durationTime + "'" + "'");
			sendAudioHolder.group.setLayoutParams(new LinearLayout.LayoutParams(messageListHelper.getSoundBgWidth(message.durationTime, sound_msg_bg_total_width), LayoutParams.WRAP_CONTENT));
			sendAudioHolder.group.setOnClickListener(mAudioClickListener);
			break;
			
		case 9: //发送位置
			sendLocationHolder.send_Location.setAddress(message.content);
			break;
			
		case 18://红包的时候用到
			sendRedViewHolder.send_money_content_tv.setText(message.content);	
			break;
		case 10: //发送表情
			sendGifHolder.send_status.setTag(position);
			sendGifHolder.send_gif.setTag(mQyxMsgView);
			sendGifHolder.send_gif.setAsyncImage("assets:/"+message.content);
			break;

		case 16: //发送名片
			sendCradViewHolder.send_crad_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(message.business_crad_id, 1));
			sendCradViewHolder.send_crad_name_text.setText(message.business_crad_name);
			if(message.business_crad_type == 2){
				sendCradViewHolder.send_crad_type_text.setText(mContext.getResources().getString(R.string.public_crad));
			}else{
				sendCradViewHolder.send_crad_type_text.setText(mContext.getResources().getString(R.string.crad));
			}
			break;
			
		case 13: //发送文件
			sendFileHolder.send_file_name.setText(message.file_name);
			sendFileHolder.send_file_size.setText(message.file_size);
			
			// A sent file counts as uploaded once it has both a file id and hash, which uploadMsg
			// copies from the upload result.
			if(TextUtils.isEmpty(message.file_id) || TextUtils.isEmpty(message.file_hash)){
				sendFileHolder.send_file_status.setText(mContext.getResources().getString(R.string.not_upload_send_file));
			}else{
				sendFileHolder.send_file_status.setText(mContext.getResources().getString(R.string.uploaded_send_file));
			}
			
			sendFileHolder.send_file_image.setImageResource(messageListHelper.getTalkFileTypeResId(message.file_name));
			break;
		case 22: //接收链接名片：类型,头像,地址,名称
			// Link cards pack type, avatar, address and name into content, separated by commas.
			// Exactly four parts are required; content with an extra comma, or with an empty last
			// part, which String.split drops, is not bound at all. For example "a,b,c,d" gives
			// four parts and "a,b,c," gives three.
			String str = message.content;  
		    Pattern pat= Pattern.compile(",");  
		    final String[] rs= pat.split(str);
		    if(rs.length == 4){ 
		    	receivedCradViewHolder.received_crad_avatar.SetUrl(rs[1]);
			    receivedCradViewHolder.received_crad_type_text.setText(rs[0]);
			    receivedCradViewHolder.received_crad_name_text.setText(rs[3]);
			    
			    receivedCradViewHolder.group.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The address opens in the in-app web view only when isWebUrl accepts it.
						if(!isWebUrl(rs[2])){
							return;
						}
						Intent intent = new Intent(mContext, WebViewActivity.class); 
						intent.putExtra("url", rs[2]);
						mContext.startActivity(intent);
					}
				});
		    }
		    break;
		case 23: //发送链接名片：类型,头像,地址,名称
			String str1 = message.content;  
		    Pattern pat1= Pattern.compile(",");  
		    final String[] rs1= pat1.split(str1); 
		    if(rs1.length == 4){
		    	sendCradViewHolder.send_crad_avatar.SetUrl(rs1[1]);
		    	sendCradViewHolder.send_crad_type_text.setText(rs1[0]);
		    	sendCradViewHolder.send_crad_name_text.setText(rs1[3]);
		    	
		    	sendCradViewHolder.group.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(!isWebUrl(rs1[2])){
							return;
						}
						Intent intent = new Intent(mContext, WebViewActivity.class); 
						intent.putExtra("url", rs1[2]);
						mContext.startActivity(intent);
					}
				});
		    
		    }
		    break;
		}
		
		// Any touch on a row hides the soft keyboard; returning false lets the touch continue to
		// the row's click and long-press handlers.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
    	// The layout type depends only on the row's message as mapped by MessageListHelper;
    	// getView then overrides it for category 10.
    	return messageListHelper.getItemViewType(_msgList.get(position).msg);
	}
	
	/**
	 * A string with no scheme is accepted; null, or a string whose scheme is anything other than
	 * http or https compared ignoring case, is rejected. Leading and trailing spaces are trimmed
	 * before parsing.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	/**
	 * 红包已过期或已被抢完的弹窗
	 */
	private void popupRedFinished(int type, String from_cust_name, String from_cust_id, String description) {
		// Builds a fresh dialog on each call and replaces dialog_finished and dialog_text_look, so
		// the caller wires the view-details button after this returns. Type 1 shows that button
		// only to the envelope's sender, type 2 always shows it, and any other type leaves the
		// layout's default.
		dialog_finished= new Dialog(mContext, R.style.MyRedDialog);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.my_red_dialog_view, null);
		dialog_finished.setContentView(layout);
		dialog_finished.show();
		ImageView dialog_close_btn = (ImageView) layout.findViewById(R.id.dialog_close_btn);
		dialog_text_look = (TextView) layout.findViewById(R.id.dialog_text_look);
		RoundedImageView send_red_person_avatar = (RoundedImageView) layout.findViewById(R.id.send_red_person_avatar);
		TextView red_text_type = (TextView) layout.findViewById(R.id.red_text_type);
		TextView send_red_person = (TextView) layout.findViewById(R.id.send_red_person);
		

		send_red_person.setText(from_cust_name);
		send_red_person_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(from_cust_id,1));
		red_text_type.setText(description);  
		
		switch (type) {
		case 1: //过期
			if(QYXApplication.getCustId().equals(from_cust_id)){//自己发的红包
				dialog_text_look.setVisibility(View.VISIBLE);
			}else {
				dialog_text_look.setVisibility(View.GONE);
			}
			break;
		case 2://已被抢完 显示看大家手气
			dialog_text_look.setVisibility(View.VISIBLE);
			break;
		}

		dialog_close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_finished.dismiss();
			}
		});
	}
	
	/**
	 * 可以领的
	 */
	private void popupSnatchRed(int type, String from_cust_name, String from_cust_id, String content) {
		// Also replaces dialog and dialog_open_btn on each call; the open button gets its action
		// from the caller, and only the close button is wired here.
		dialog = new Dialog(mContext, R.style.MyRedDialog);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.my_red_dialog_layout, null);
		dialog.setContentView(layout);
		dialog.show();
		final TextView send_red_person = (TextView) layout.findViewById(R.id.send_red_person);
		TextView send_red_blessing = (TextView) layout.findViewById(R.id.send_red_blessing);
		ImageView dialog_close_btn = (ImageView) layout.findViewById(R.id.dialog_close_btn);
		RoundedImageView send_red_person_avatar = (RoundedImageView) layout.findViewById(R.id.send_red_person_avatar);
		
		send_red_person.setText(from_cust_name);
		send_red_blessing.setText(content);
		send_red_person_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(from_cust_id,1));
		
		dialog_open_btn = (RelativeLayout) layout.findViewById(R.id.dialog_open_btn);
		
		dialog_close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 撤回消息
	 */
	private void revokeMsg(String chat_id, String cust_id, final QyxMsg qyxMsg){
		// Sends the withdraw request through the HTTP task queue. Only a successful response with
		// status 0 changes anything, turning the row into a withdrawal notice; another status
		// shows the server's message when one is sent, and network failures are ignored.
		RevokeMsgInvokeItem item = new RevokeMsgInvokeItem(chat_id, cust_id, qyxMsg.msg_no);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnFail(boolean isCache, String reason) {
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				RevokeMsgInvokeItem.RevokeMsgInvokeItemResult result = ((RevokeMsgInvokeItem) item).getOutPut();
				if(result != null){
					if(result.status == 0){
						updateBackData(qyxMsg.msg_no, qyxMsg);
					}else if(!TextUtils.isEmpty(result.msg)){
						QYXApplication.showToast(result.msg);
					}
				}
			}
		});
	}
	
	/**
	 * 撤回成功后把消息改为撤回提示
	 */
	private void updateBackData(String msg_no, QyxMsg message){
		// The broadcast goes first so the screen that started the withdrawal can close its loading
		// dialog. The same blank template is written to the database by msg_no and copied field by
		// field onto the matching rows in memory, turning them into category 0 notices with the
		// withdrawal text.
		mContext.sendBroadcast(new Intent(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY));
		QyxMsg qyxMsg = new QyxMsg();
		qyxMsg.cust_type = 1;
		qyxMsg.msg_type = "";
		qyxMsg.from_cust_name = "";
		qyxMsg.to_cust_name = "";
		qyxMsg.content_json = "";
		qyxMsg.send_status = "";
		qyxMsg.category = 0;
		qyxMsg.content = mContext.getResources().getString(R.string.me_withdraw);
		takeMsgManager.updateMsgByMsgNo(msg_no, qyxMsg);
		for (int i = 0; i < _msgList.size(); i++) {
			if(TextUtils.equals(_msgList.get(i).msg.msg_no, msg_no)){
				_msgList.get(i).msg.cust_type = 1;
				_msgList.get(i).msg.msg_type = "";
				_msgList.get(i).msg.from_cust_name = "";
				_msgList.get(i).msg.to_cust_name = "";
				_msgList.get(i).msg.content_json = "";
				_msgList.get(i).msg.send_status = "";
				_msgList.get(i).msg.category = 0;
				_msgList.get(i).msg.content = mContext.getResources().getString(R.string.me_withdraw);
				//撤回的是最后一条时 更新会话列表
				if(_msgList.size() == i + 1){
					long chat_id;
					if(message.chat_type == 1){
						if(message.from_cust_id == Long.valueOf(QYXApplication.getCustId())){
							chat_id = message.to_cust_id;
						}else{
							chat_id = message.from_cust_id;
						}
					}else{
						chat_id = message.chat_id;
					}
					topListMsgManager.updateTopMsgByField(chat_id, message.chat_type, "content", mContext.getResources().getString(R.string.me_withdraw));
					mContext.sendBroadcast(new Intent(BroadcastAction.TAKEING_MSG_TOP_MSG));
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	private void deleteData(String msg_no){
		// Removes the first row with this msg_no from memory only, without touching the database;
		// the loop breaks right after removal, so the shrinking list is never indexed past its
		// end.
		int size = _msgList.size();
		for (int i = 0; i < size; i++) {
			if(_msgList.get(i).msg.msg_no.equals(msg_no)){
				_msgList.remove(i);
				this.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * 删除消息
	 */
	private void delMsg(QyxMsg msg){
		// Deletes the first matching row from the database, the conversation preview and memory.
		// del_index stays 0 when nothing matches or the match was the first row, which skips the
		// time-row cleanup below.
		int len = _msgList.size();
		int del_index = 0;
		for (int i = 0; i < len; i++) {
			if(_msgList.get(i).msg.msg_no.equals(msg.msg_no)){
				takeMsgManager.deleteMsg(msg);
				messageListHelper.updateTopMsg(msg);
				_msgList.remove(i);
				del_index = i;
				break;
			}
		}
		
		//删除后时间条下面已没有消息时 一并删除时间条
		if(del_index > 0 && _msgList.get(del_index - 1).msg.category == -1 && (del_index == _msgList.size() || (del_index < _msgList.size() && _msgList.get(del_index).msg.category == -1))){
			_msgList.remove(del_index - 1);
			time_msg_count--;
		}
		this.notifyDataSetChanged();
	}
	
	public void addMessage(QyxMsgView message) {
        // A time row goes in before the message when the list is empty or at least 60 seconds
        // separate it from the last row's msg_time. Example: last row at 1000, a new message at
        // 1059 adds none, one at 1060 adds one carrying 1060.
        if (_msgList.isEmpty() || message.msg.msg_time - _msgList.get(_msgList.size()-1).msg.msg_time >= 60) {
        	QyxMsgView mQyxMsgViewTime = new QyxMsgView();
        	QyxMsg qyxMsgTime = new QyxMsg();
        	qyxMsgTime.category = -1;
        	qyxMsgTime.msg_time = message.msg.msg_time;
        	mQyxMsgViewTime.is_playing = false;
        	mQyxMsgViewTime.is_loading = false;
        	
        	mQyxMsgViewTime.msg = qyxMsgTime;
        	_msgList.add(mQyxMsgViewTime);
        	time_msg_count = time_msg_count+1;
        }
        
        _msgList.add(message);
		this.notifyDataSetChanged();
	}
	
	/**
	 * 添加未读消息 一条线
	 */
	public void addUnreadMsgLineToTop(){
		// The marker row has category -2 and no other fields; it goes to index 0, so a later
		// prependMessage call places older messages above it.
		QyxMsgView msgView = new QyxMsgView();
		QyxMsg qyxMsg = new QyxMsg();
		qyxMsg.category = -2;
		msgView.msg = qyxMsg;
		_msgList.add(0, msgView);
		this.notifyDataSetChanged();
	}
	
	public void prependMessage(ArrayList<QyxMsgView> messages) {
        // Older history goes in front as given; no time rows are inserted here.
        _msgList.addAll(0, messages);
        this.notifyDataSetChanged();
    }
	
	public void appendMessage(ArrayList<QyxMsgView> messages) {
        // New rows go after the current last row, again without inserting time rows.
        _msgList.addAll(this.getCount(), messages);
        this.notifyDataSetChanged();
    }
	
	public void stopPlayRecord(){
		// Nothing happens unless the Player reports it is playing; then playback stops and the
		// last played row stops animating. The auto-play queue is left as it is.
		if(Player.getInstance().GetIsPlaying())
		{
			Player.getInstance().Stop();
			
			if (last_palying_index != null) {
				last_palying_index.is_playing = false;
				notifyDataSetChanged();
			}
		}
	}
	
	public void changeAudioMode(){
		if(audioManager != null){
			// Puts the audio mode back to ringtone after playRecord switched it to communication
			// mode.
			audioManager.setMode(AudioManager.MODE_RINGTONE);
		}
	}
	
	// 播放语音
	public void playRecord(final QyxMsgView qyxMsgView) {
		// Routing is set before every clip: with wired headphones the speaker is off, otherwise
		// the "audio_model" preference, true when unset, decides whether the loudspeaker is used.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		if(audioManager.isWiredHeadsetOn()){
			audioManager.setSpeakerphoneOn(false);
		}else{
			audioManager.setSpeakerphoneOn(SharedPreferencesUtils.getBoolean(mContext, "audio_model", true));//按设置决定是否使用扬声器播放
		}
		
		// Tapping the clip that is already playing stops it and returns, acting as a toggle;
		// tapping a different clip stops the current one and goes on to start the new one.
		if(Player.getInstance().GetIsPlaying())
		{
			Player.getInstance().Stop();
			
			if (last_palying_index != null) {
				if (last_palying_index == qyxMsgView) {
					last_palying_index.is_playing = false;
					notifyDataSetChanged();
					return;
				}
			}
		}
		
		if (last_palying_index != null) {
			last_palying_index.is_playing = false;
		}
	
		// A null row only clears the old flag and redraws; otherwise the row's local file_path is
		// played and the row becomes last_palying_index.
		if(qyxMsgView == null){
			notifyDataSetChanged();
		}else{
			Player.getInstance().Play(qyxMsgView.msg.file_path);
			last_palying_index = qyxMsgView;
			last_palying_index.is_playing = true;
			notifyDataSetChanged();
		}
	}
	
	View.OnClickListener mAudioClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The queue is built from the tapped row before playback starts, so it holds only
			// unread incoming clips newer than this one.
			QyxMsgView qyxMsgView = (QyxMsgView) v.getTag();
			addPlayMedia(qyxMsgView);
			downloadMediaAndPlay(qyxMsgView); //下载
		}
	};
	
	private void downloadMsg(final QyxMsgView qyxMsgView) {
		try {
			// content_json must be valid JSON; otherwise the exception is logged, nothing is
			// downloaded and a failure is reported. A missing file_enc_key yields an empty string.
			final org.json.JSONObject json = new org.json.JSONObject(qyxMsgView.msg.content_json); 
			final String key = json.optString("file_enc_key");
			
			// The download runs on a new thread. Only category 4 rows are fetched, as an amr file
			// named after the current time in milliseconds, passing the key to
			// fileUtils.downloadFileKey; any other category leaves path empty and is reported as a
			// failure.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String path = "";
					if(qyxMsgView.msg.category == 4){
						String url = APIConfiguration.getFileDownloadPath(qyxMsgView.msg.file_id, qyxMsgView.msg.file_hash);
						
						path = fileUtils.downloadFileKey(key, url, "amr",DateUtils.getCurrentMills()+".amr",null);
					}
					
					if (!TextUtils.isEmpty(path)) {
						qyxMsgView.msg.file_path = path;
					}
					
					// The result goes back to the main thread through myHandler. obj carries the
					// row itself; what is 0 for downloaded and 1 for
					// failed.
					Message msg = myHandler.obtainMessage();
					msg.obj = qyxMsgView;  
					if (!TextUtils.isEmpty(path)) {
						// On success the new path is saved to the database from the worker thread
						// before the main thread is told.
						takeMsgManager.updateMsgFilePath(qyxMsgView.msg._id,qyxMsgView.msg.file_path);
						msg.what = 0;
					} else {
						msg.what = 1;
					}
					myHandler.sendMessage(msg);
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure is reported through the same handler as a failed download, so the
			// row's loading state is cleared the same way.
			myHandler.sendMessage(myHandler.obtainMessage(1, qyxMsgView));
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			int position = _msgList.indexOf(msg.obj);
			if (position < 0) {
				return;
			}
			if (msg.what == 0) {
				updateListView(position, true);
			} else if(msg.what == 1) {
				updateListView(position,false);
			}
		};
	};
	
	private void updateListView(int pos, boolean down_status) {
		// Loading is always cleared. On success the clip is marked read in the database (only if
		// it was not already) and in memory, flagged as playing and played; on failure nothing
		// plays and only the spinner goes away.
		_msgList.get(pos).is_loading = false;
		if(down_status){
			if(_msgList.get(pos).msg.have_read != 1){
				takeMsgManager.updateMsgHaveRead(_msgList.get(pos).msg._id, "1");
			}
			
			_msgList.get(pos).msg.have_read = 1;
			_msgList.get(pos).is_playing = true; 
			playRecord(_msgList.get(pos));
		}
		
		notifyDataSetChanged();
	}
	
	public void updateListViewSendStatus(String msg_no, String status){
		
		// Only the first non-time row with this msg_no is touched. A row whose spare_field1 is "1"
		// was marked by updateWithdrawMsgStatus, so the arriving status means the withdrawal went
		// through: the row is removed and updateLocaWithdrawMsg appends the notice. Otherwise the
		// status is stored on the row. Nothing happens when the adapter has no ListView.
		if(mListView != null){
			int len = _msgList.size();
			for (int j = 0; j < len; j++) {
				if (msg_no.equals(_msgList.get(j).msg.msg_no) && _msgList.get(j).msg.category != -1) {
					if(_msgList.get(j).msg.spare_field1.equals("1")){  // 此条消息撤回成功
						QyxMsg qyxMsg = _msgList.get(j).msg;
						_msgList.remove(j);
						updateLocaWithdrawMsg(qyxMsg);
					}else{
						_msgList.get(j).msg.send_status = status;
					}
					notifyDataSetChanged();
					
					return;
					
				}
			}
		}
	}
	
	
	public void updateListViewVideChatResultType(String msg_no, int video_chat_result){
		
		// Same lookup as updateListViewSendStatus, but it stores the video-chat result code on the
		// first matching non-time row.
		if(mListView != null){
			int len = _msgList.size();
			for (int j = 0; j < len; j++) {
				if (msg_no.equals(_msgList.get(j).msg.msg_no) && _msgList.get(j).msg.category != -1) {
					
					_msgList.get(j).msg.video_chat_result = video_chat_result;
					notifyDataSetChanged();
					
					return;
					
				}
			}
		}
		
	}
	
	public void uploadMsg(final QyxMsg qyxMsg){
		String chat_id = "";
        // For a single chat (chat_type 1) the upload goes under from_cust_id, otherwise under
        // chat_id. Three cases follow: a message that already has file id and hash is just sent
        // again; one with neither those nor a local file is marked failed in the database and in
        // the list; the rest upload the local file first.
        if(qyxMsg.chat_type == 1){
			chat_id = qyxMsg.from_cust_id+"";
		}else{
			chat_id = qyxMsg.chat_id+"";
		}
        
        if((!TextUtils.isEmpty(qyxMsg.file_hash) && !TextUtils.isEmpty(qyxMsg.file_id)) || TextUtils.isEmpty(qyxMsg.file_path)){
        	if (!TextUtils.isEmpty(qyxMsg.file_hash) && !TextUtils.isEmpty(qyxMsg.file_id)) {
        		QYXApplication.getInstance().sendMessage(qyxMsg, "");
			}else {
				qyxMsg.send_status = "n";
				takeMsgManager.updateMsg(qyxMsg);
				updateListViewSendStatus(qyxMsg.msg_no, qyxMsg.send_status);
			}
        	return;
        } 
        // On upload success, categories 2, 4 and 6 take the returned file id, hash and size before
        // the message is sent. On failure the row is marked "n" in memory through
        // updateListViewSendStatus; unlike the branch above, this one does not store the status
        // through takeMsgManager.
        messageListHelper.UploadMessageAttachment(mContext, qyxMsg, chat_id, new OnAttachedListener() {
			
			@Override
			public void onAttached(SendFileResult sendResult, boolean isFailed) {
				if(!isFailed){
					if(Integer.valueOf(qyxMsg.category) == 2 || Integer.valueOf(qyxMsg.category) == 4 || Integer.valueOf(qyxMsg.category) == 6){
						qyxMsg.file_id = sendResult.getFileId();
						qyxMsg.file_hash = sendResult.getFileHash();
						qyxMsg.file_size = sendResult.getFileSize();
					}
					QYXApplication.getInstance().sendMessage(qyxMsg, "");
				}else{
					qyxMsg.send_status = "n";
					updateListViewSendStatus(qyxMsg.msg_no, qyxMsg.send_status);
				}
			}
		});
        
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard(){
		
		// Hides the keyboard attached to the chat input; the following 20 ms sleep runs on the
		// thread that delivered the touch.
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);  
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	//撤回消息状态
	private void updateWithdrawMsgStatus(QyxMsg message){
		// Prepares a withdrawal the current user asked for: the first matching row gets
		// spare_field1 "1", its original msg_no is kept in spare_field2 and its msg_no is replaced
		// by message.spare_field. When a send status later arrives for that new number,
		// updateListViewSendStatus swaps the row for a notice and updateLocaWithdrawMsg deletes
		// the original record through spare_field2.
		int size = _msgList.size();
		for (int i = 0; i < size; i++) {
			if(message.msg_no.equals(_msgList.get(i).msg.msg_no)){
				_msgList.get(i).msg.spare_field1 = "1";
				_msgList.get(i).msg.spare_field2 = _msgList.get(i).msg.msg_no;
				_msgList.get(i).msg.msg_no = message.spare_field;
				this.notifyDataSetChanged();
				break;
			}
		}
	}
	
	
	//别人撤回信息成功 更新我的界面
	public void otherWithdrawMsg(String msg_no){
		
		// The notice text is formatted from from_cust_name before that field is blanked; reversing
		// the order would put an empty name into the notice. Only the first matching row changes,
		// and only in memory.
		int size = _msgList.size();
		for (int i = 0; i < size; i++) {
			if(_msgList.get(i).msg.msg_no.equals(msg_no)){
				_msgList.get(i).msg.content = MessageFormat.format(mContext.getString(R.string.withdraw_one_msg), _msgList.get(i).msg.from_cust_name);
				_msgList.get(i).msg.cust_type = 1;
				_msgList.get(i).msg.msg_type = "";
				_msgList.get(i).msg.from_cust_name = "";
				_msgList.get(i).msg.to_cust_name = "";
				_msgList.get(i).msg.content_json = "";
				_msgList.get(i).msg.send_status = "";
				_msgList.get(i).msg.category = 0;
				this.notifyDataSetChanged();
				break;
			}
		}
		
	}
	
    //别人撤回消息
	@SuppressWarnings("static-access")
	private void updateOtherWithdrawMsg(QyxMsg message){
		// Appends a new notice row at the end rather than replacing the original, without saving
		// it or redrawing; its number comes from getMsgNo with the sender, recipient and chat ids
		// copied from the message.
		QyxMsg qyxMsg = new QyxMsg();
		qyxMsg.category = 0;
		qyxMsg.content = MessageFormat.format(mContext.getString(R.string.withdraw_one_msg), message.from_cust_name);
		qyxMsg.to_cust_id = message.to_cust_id;
		qyxMsg.from_cust_id = message.from_cust_id;
		qyxMsg.chat_id = message.chat_id;
		qyxMsg.chat_type = message.chat_type;
		qyxMsg.msg_no = qyxMsg.getMsgNo(qyxMsg.from_cust_id+"", qyxMsg.to_cust_id+"", qyxMsg.chat_id+"");
		
		QyxMsgView msgView = new QyxMsgView();
		msgView.msg = qyxMsg;
		_msgList.add(msgView);
	}
	
	
	/**
	 * 自己撤回的消息
	 * @param message
	 */
	@SuppressWarnings("static-access")
	private void updateLocaWithdrawMsg(QyxMsg message){
		// Writes the notice to the database before deleting the original record, whose number was
		// kept in spare_field2. The notice is appended at the end of the list, not at the removed
		// row's position, and this method does not redraw; updateListViewSendStatus redraws right
		// after calling it. The conversation preview gets the withdrawal text, keyed by the same
		// rule as updateBackData.
		mContext.sendBroadcast(new Intent(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY));
		
		QyxMsg qyxMsg = new QyxMsg();
		qyxMsg.category = 0;
		qyxMsg.content = mContext.getResources().getString(R.string.me_withdraw);
		qyxMsg.to_cust_id = message.to_cust_id;
		qyxMsg.from_cust_id = message.from_cust_id;
		qyxMsg.chat_id = message.chat_id;
		qyxMsg.chat_type = message.chat_type;
		qyxMsg.msg_no = qyxMsg.getMsgNo(qyxMsg.from_cust_id+"", qyxMsg.to_cust_id+"", qyxMsg.chat_id+"");
		takeMsgManager.insertMsg(qyxMsg);
		takeMsgManager.deleteMsgByMsgNo(message.spare_field2);
		QyxMsgView msgView = new QyxMsgView();
		msgView.msg = qyxMsg;
		_msgList.add(msgView);
		long chat_id;
		if(message.chat_type == 1){
			if(message.from_cust_id == Long.valueOf(QYXApplication.getCustId())){
				chat_id = message.to_cust_id;
			}else{
				chat_id = message.from_cust_id;
			}
		}else{
			chat_id = message.chat_id;
		}
		
		topListMsgManager.updateTopMsgByField(chat_id, message.chat_type, "content", mContext.getResources().getString(R.string.me_withdraw));
	}
	/**
	 * 播放语音时下载语音
	 * @param qyxMsgView
	 */
	private void downloadMediaAndPlay(QyxMsgView qyxMsgView){
		// No local path: the download starts and the spinner shows, and playback follows from the
		// handler. With a path, the row is marked read in the database, then a missing file is
		// downloaded again without setting is_loading, and an existing file plays at once.
		if(TextUtils.isEmpty(qyxMsgView.msg.file_path)){
			downloadMsg(qyxMsgView);
			qyxMsgView.is_loading = true;
			notifyDataSetChanged();
		}else{
			if(qyxMsgView.msg.have_read != 1){
				takeMsgManager.updateMsgHaveRead(qyxMsgView.msg._id, "1");
			}
			File file = new File(qyxMsgView.msg.file_path);
			if(!file.exists()){
				downloadMsg(qyxMsgView);
			}else{
				qyxMsgView.msg.have_read = 1;
				qyxMsgView.is_playing = true;
				playRecord(qyxMsgView);
			}
		}
	}
	/**
	 * 添加自动播放语音的list
	 */
	private void addPlayMedia(QyxMsgView qyxMsgView){
		// A fresh list replaces the previous queue on every tap. It keeps, in list order, category
		// 4 rows not sent by the current user, strictly newer than the tapped row and still
		// unread. Example: tapping a clip at time 100 with unread incoming clips at 90, 120 and
		// 150 queues only 120 and 150.
		playMediaList = new ArrayList<>();
		if(_msgList != null){
			int size = _msgList.size();
			for (int i = 0; i < size; i++) {
				if(_msgList.get(i).msg.category == 4 && _msgList.get(i).msg.from_cust_id != Long.valueOf(QYXApplication.getCustId())){
					if(qyxMsgView.msg.msg_time < _msgList.get(i).msg.msg_time && _msgList.get(i).msg.have_read == 0){
						playMediaList.add(_msgList.get(i));
					}
				}
			}
		}
	}
	
	private void playMediaByTempList(){
		// Starts at most one clip per call: it takes the first queued row still unread, finds the
		// row with the same msg_no in _msgList, marks it read and hands it to
		// downloadMediaAndPlay, then stops. Each finished or failed clip calls this again, so with
		// a queue of B and C, B plays and is marked read, and C follows once B ends. With nothing
		// unread left it does nothing.
		int size = playMediaList.size();
		for (int i = 0; i < size; i++) {
			if(playMediaList.get(i).msg.have_read == 0){
				int length = _msgList.size();
				for (int j = 0; j < length; j++) {
					if(_msgList.get(j).msg.msg_no.equals(playMediaList.get(i).msg.msg_no)){
						if(_msgList.get(j).msg.have_read != 1){
							takeMsgManager.updateMsgHaveRead(_msgList.get(j).msg._id, "1");
						}
						
						downloadMediaAndPlay(_msgList.get(j));
						playMediaList.get(i).msg.have_read = 1;
						break;
					}
				}
				break;
			}
		}
		
	}
	
}
