/*
 * Converts between protocol packets (MsgBase subclasses) and the app's QyxMsg model, in both
 * directions, and stores outgoing talk messages. Incoming packets enter through MsgBaseToQyxMsg,
 * which dispatches on msg_type. Talk content is run through SimpleCrypto.decrypt, parsed as JSON
 * and finished by JsonToQyxMsg, and categories above 10000 go to subclass hooks. Outgoing messages
 * enter through QyxMsgToMsgBase, which builds login, heartbeat, receipt, read or talk packets
 * using the customer id and token held in PushServiceShareData. Sending a talk message also stores
 * it on a background thread that retries the insert and then refreshes the conversation's top-list
 * row.
 */
package com.pelvalor.android.message;

import android.content.Intent;
import android.text.TextUtils;

import com.example.xsocket.R;
import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgKicked;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.MsgUnRead;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.evratra.xunmaiim.serializations.FriendSerializer;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.SimpleCrypto;
import com.pelvalor.android.utilities.Utils;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the JSON handling for extension categories (above 10000) and the two type
 * checks declared below.
 */
public abstract class MessageUtils {

	/**
	 * Used from insertMsgThread, so it is reached off the caller's thread as well as from this
	 * instance.
	 */
	private TalkMsgManager takeMsgManager;
	private GroupTalkDbManager groupTalkDbManager;
	private TopListMsgManager topListMsgManager;
	
	/**
	 * Each instance creates and owns its own three database managers.
	 */
	public MessageUtils() {
		this.takeMsgManager = new TalkMsgManager();
		this.groupTalkDbManager = new GroupTalkDbManager();
		this.topListMsgManager = new TopListMsgManager();
	}
	
	/* 接收到的消息转换为消息实例 */
	public QyxMsg MsgBaseToQyxMsg(MsgBase msgBase) {
		// This default object is kept only for types 4, 2 and 7. Types 5 and 9 replace it, and any
		// other type yields null, which callers must handle.
		QyxMsg mQyxMsg = new QyxMsg();
		if (msgBase.msg_type == 5) {
			mQyxMsg = this.receiveTalkMsg(msgBase);
		} else if (msgBase.msg_type == 9) {
			mQyxMsg = this.receiveTalkReadMsg(msgBase);
		} else if (msgBase.msg_type == 4) {
			// The cast assumes a type 4 packet is always a MsgTalkSendStatus. Any other class here
			// throws ClassCastException.
			MsgTalkSendStatus talkSendStatus = (MsgTalkSendStatus) msgBase;

			mQyxMsg.msg_no = String.valueOf(talkSendStatus.msg_no);
			mQyxMsg.msg_type = String.valueOf(talkSendStatus.msg_type);
			mQyxMsg.msg_id = String.valueOf(talkSendStatus.msg_id);
			mQyxMsg.chat_type = talkSendStatus.chat_type;
			mQyxMsg.chat_id = talkSendStatus.chat_id;
			mQyxMsg.from_cust_id = talkSendStatus.from_cust_id;
			mQyxMsg.to_cust_id = talkSendStatus.to_cust_id;
			mQyxMsg.status_code = String.valueOf(talkSendStatus.status_code);
			mQyxMsg.msg_time = talkSendStatus.msg_time;
		} else if (msgBase.msg_type == 2) {

			// A login status keeps only the type, the customer and the status code. Ids and time
			// stay at QyxMsg defaults.
			MsgLoginStatus loginStatus = (MsgLoginStatus) msgBase;

			mQyxMsg.msg_type = String.valueOf(loginStatus.msg_type);
			mQyxMsg.from_cust_id = loginStatus.from_cust_id;
			mQyxMsg.status_code = String.valueOf(loginStatus.status_code);
		} else if (msgBase.msg_type == 7) {
			MsgKicked kicked = (MsgKicked) msgBase;
			mQyxMsg.msg_type = String.valueOf(kicked.msg_type);
			mQyxMsg.from_cust_id = kicked.from_cust_id;
			mQyxMsg.status_code = String.valueOf(kicked.status_code);
		} else {
			// An unrecognised msg_type produces null, not an empty message.
			mQyxMsg = null;
		}
		return mQyxMsg;
	}

	/* 消息发送 */
	public MsgBase QyxMsgToMsgBase(QyxMsg qyxMsg, String at_content){
		MsgBase baseMsg = null;
		// parseShort is not guarded, so a null or non-numeric msg_type throws
		// NumberFormatException to the caller.
		Short msg_type = Short.parseShort(qyxMsg.msg_type);
		//发送消息
		if (msg_type.shortValue() == 3) {
			baseMsg = this.sendQyxMsgToBaseMsg(qyxMsg, at_content);
		} else if (msg_type.shortValue() == 1) {
		
			MsgLoginSend loginSend = new MsgLoginSend();

			// Login and heartbeat packets are numbered with the current time in milliseconds.
			// Apart from its type, qyxMsg is not read for them.
			loginSend.msg_no = DateUtils.getCurrentMills();
			// The stored customer id must be numeric, or parseLong throws.
			loginSend.from_cust_id = Long.parseLong(PushServiceShareData
					.getInstance().getCustId());
			loginSend.login_auth = PushServiceShareData.getInstance()
					.getToken();

			baseMsg = loginSend;
		} else if (msg_type.shortValue() == 6) {
			MsgHeartBeat heartBeat = new MsgHeartBeat();

			heartBeat.msg_no = DateUtils.getCurrentMills();
			heartBeat.from_cust_id = Long.parseLong(PushServiceShareData
					.getInstance().getCustId());
			heartBeat.login_auth = PushServiceShareData.getInstance()
					.getToken();

			baseMsg = heartBeat;
		} else if (msg_type.shortValue() == 8) {
			MsgRecvStatus msgRecvStatus = new MsgRecvStatus();
			// Type 8 acknowledges receipt: the message ids come from qyxMsg, and the sender is the
			// logged-in customer.
			msgRecvStatus.msg_id = Long.parseLong(qyxMsg.msg_id);
			// longValue keeps only the low 64 bits, so an overlong number wraps instead of
			// failing. For example, "18446744073709551617" (2^64+1) becomes 1.
			BigInteger b = new BigInteger(qyxMsg.msg_no);
			msgRecvStatus.msg_no = b.longValue();
			msgRecvStatus.from_cust_id = Long.parseLong(PushServiceShareData
					.getInstance().getCustId());
			baseMsg = msgRecvStatus;
		} else if (msg_type.shortValue() == 9) {
			baseMsg = this.sendReadQyxMsgToBaseMsg(qyxMsg);

		} else {
			// Unsupported outgoing types return null.
			baseMsg = null;
		}
		return baseMsg;
	}
	
	// 消息已读
	private MsgBase sendReadQyxMsgToBaseMsg(QyxMsg qyxMsg) {
	
		// The read notice is built as a MsgUnRead with msg_type forced to 9, whatever
		// qyxMsg.msg_type holds.
		MsgUnRead read = new MsgUnRead();
		BigInteger b = new BigInteger(qyxMsg.msg_no);
		read.msg_no = b.longValue();

		// chat_type goes through a string into a byte, so a value outside -128..127 throws
		// NumberFormatException.
		read.chat_type = Byte.parseByte(String.valueOf(qyxMsg.chat_type));
		read.chat_id = qyxMsg.chat_id;
		read.from_cust_id = qyxMsg.from_cust_id;
		read.to_cust_id = qyxMsg.to_cust_id;
		read.msg_type = 9;
		return read;
	}
	
	/* 消息发送 */
	private MsgBase sendQyxMsgToBaseMsg(QyxMsg mQyxMsg, String at_content) {
		// base aliases the packet so it can be cleared when the message is marked unsent, while
		// the same object is returned otherwise.
		MsgTalkSend mMsgTalkSend = new MsgTalkSend();
		MsgBase base = mMsgTalkSend;

		/* base */
		BigInteger b = new BigInteger(mQyxMsg.msg_no);
		mMsgTalkSend.msg_no = b.longValue();
		mMsgTalkSend.chat_type = Byte.parseByte(String
				.valueOf(mQyxMsg.chat_type));
		mMsgTalkSend.chat_id = mQyxMsg.chat_id;
		// The sender and token come from the shared session data, not from mQyxMsg.from_cust_id.
		mMsgTalkSend.from_cust_id = Long.parseLong(PushServiceShareData
				.getInstance().getCustId());
		mMsgTalkSend.login_auth = PushServiceShareData.getInstance().getToken();
		mMsgTalkSend.to_cust_id = mQyxMsg.to_cust_id;
		mMsgTalkSend.at_content = at_content;
		/* content */
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();

			// 扩展类型消息
			if (mQyxMsg.category > 10000) {
				jsonObject = sendMsgContentJson(mQyxMsg);
			}
			// sendMsgContentJson 可能返回空
			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
			// 基本数据格式
			jsonObject = JsonToQyxMsg.qyxMsg2Json(mQyxMsg, jsonObject);
			String content_str = jsonObject.toString();
			mMsgTalkSend.content = content_str;

			// 持久化保存数据
			mQyxMsg.content_json = content_str;
			// saveSendMsg may set send_status to "n" when there is no network, so it must run
			// before the check below.
			saveSendMsg(mQyxMsg);
			/* end content */
			if (mQyxMsg.send_status.equals("n")) {
				base = null;
			}
		} catch (JSONException e) {
			// If JSON building fails before saveSendMsg, the packet is returned without content
			// and nothing is stored.
			e.printStackTrace();
		}

		return base;
	}
	
	/* json 转换为 好友信息 */
	protected FriendEntity serializerFriendInfo(JSONObject jsonObject) {
		// Parsing is delegated to FriendSerializer. getSerialFriendInfo below is the public entry
		// to the same call.
		return FriendSerializer.DeserializeFriend(jsonObject);
	}
	public FriendEntity getSerialFriendInfo(JSONObject jsonObject) {
		return this.serializerFriendInfo(jsonObject);
	}
	
	/* 根据类型 获取消息 显示的文字 */
	protected String getTopMsgLastMsgContent(int intelligence_first) {
		// This protected hook forwards to the private switch below.
		return this.getLastMsgContent(intelligence_first);
	}
	private String getLastMsgContent(int intelligence_first) {
		// Maps a category code to localized placeholder text. For example, 17 yields
		// last_location_message and 4 yields last_record_message.
		String content = "";
		switch (intelligence_first) {
		// 图片消息
		case 2:
			content = QuaviViaApplication.getAppContext().getResources()
					.getString(R.string.last_image_message);
			break;
		// 动态图片
		case 3:
			content = QuaviViaApplication.getAppContext().getResources()
					.getString(R.string.last_gif_message);
			break;
		// 语音消息
		case 4:
			content = QuaviViaApplication.getAppContext().getResources()
					.getString(R.string.last_record_message);
			break;
		// 视频消息
		case 5:
			content = QuaviViaApplication.getAppContext().getResources()
					.getString(R.string.last_audio_message);
			break;
		// 文件
		case 6:
			content = QuaviViaApplication.getAppContext().getResources()
					.getString(R.string.last_file_message);
			break;
		// 发送的动态表情
		case 16:
			content = QuaviViaApplication.getAppContext().getResources()
					.getString(R.string.last_gif_exp_message);
			break;
		// 位置分享
		case 17:
			content = QuaviViaApplication.getAppContext().getResources()
					.getString(R.string.last_location_message);
			break;
		// 视频会议
		case 34:
			content = QuaviViaApplication.getAppContext().getResources()
					.getString(R.string.last_video_chat);
			break;
		// 不支持的类型
		default:
			// Any code without a case, including 1 for plain text, gets the unknown-type string.
			content = QuaviViaApplication.getAppContext().getResources()
					.getString(R.string.last_unkown_type_message);
			break;
		}
		return content;
	}
	/* 获取该消息最后一条消息的内容 */
	public String GetMsgContentTypeName(QyxMsg mQyxMsg) {
		// Category 2 yields the image placeholder. Category 1 is replaced by the actual text.
		String content = this.getTopMsgLastMsgContent(mQyxMsg.category);

		// 普通文本消息获取真实内容
		if (mQyxMsg.category == 1) {
			content = mQyxMsg.content;
		}
		// If the placeholder resource is empty, the raw content is shown instead.
		if(TextUtils.isEmpty(content)){
            content=mQyxMsg.content;
        }
		return content;
	}
	
	/* 消息已读 */
	private QyxMsg receiveTalkReadMsg(MsgBase baseMsg) {
		QyxMsg mQyxMsg = new QyxMsg();
		// The cast assumes a type 9 packet is a MsgUnRead.
		MsgUnRead mMsgUnRead = (MsgUnRead) baseMsg;
		mQyxMsg.msg_no = String.valueOf(mMsgUnRead.msg_no);
		mQyxMsg.msg_type = String.valueOf(mMsgUnRead.msg_type);
		mQyxMsg.msg_id = String.valueOf(mMsgUnRead.msg_id);
		mQyxMsg.chat_type = mMsgUnRead.chat_type;
		mQyxMsg.chat_id = mMsgUnRead.chat_id;
		mQyxMsg.from_cust_id = mMsgUnRead.from_cust_id;
		mQyxMsg.to_cust_id = mMsgUnRead.to_cust_id;
		// msg_no is normalised with getNoSignKey after copying, as on the talk receive path.
		mQyxMsg.msg_no = QuaviViaKeyUtilis.getNoSignKey(mQyxMsg.msg_no);

		return mQyxMsg;
	}
	/* 消息接收 */
	private QyxMsg receiveTalkMsg(MsgBase baseMsg) {
		QyxMsg mQyxMsg = new QyxMsg();
		MsgTalkRecv mMsgTalkRecv = (MsgTalkRecv) baseMsg;
		mQyxMsg.msg_no = String.valueOf(mMsgTalkRecv.msg_no);

		mQyxMsg.msg_type = String.valueOf(mMsgTalkRecv.msg_type);
		mQyxMsg.msg_id = String.valueOf(mMsgTalkRecv.msg_id);
		mQyxMsg.chat_type = mMsgTalkRecv.chat_type;

		mQyxMsg.msg_time = mMsgTalkRecv.msg_time;
		mQyxMsg.chat_id = mMsgTalkRecv.chat_id;
		mQyxMsg.from_cust_id = mMsgTalkRecv.from_cust_id;
		mQyxMsg.to_cust_id = mMsgTalkRecv.to_cust_id;

		try {
			// Content is passed to SimpleCrypto.decrypt with the application's AES key before
			// parsing. A parse failure is caught below, leaving only the header fields filled.
			mQyxMsg.content_json = SimpleCrypto.decrypt(
					QuaviViaApplication.getAesKey(), mMsgTalkRecv.content);
			JSONObject jsonObject = new JSONObject(mQyxMsg.content_json);
			// is_at from the packet header is written into the JSON, so the stored content_json
			// carries it.
			jsonObject.put("is_at", mMsgTalkRecv.is_at); // 是否@

			// A default intelligence_first of "0" makes sure the stored JSON has the key even when
			// the sender omitted it.
			if (!jsonObject.has("intelligence_first")) {
				jsonObject.put("intelligence_first", "0");
			}
			// 重新赋值以替换 intelligence_first
			mQyxMsg.content_json = String.valueOf(jsonObject);
			// The category comes from "type" and is 0 when that field is missing or not numeric.
			int category = jsonObject.optInt("type", 0);
			mQyxMsg.category = category;
			// 扩展类型消息，交给子类处理
			if (category > 10000) {
				// The subclass may return a different QyxMsg. All later assignments write into the
				// returned object.
				mQyxMsg = this.receiveMsgContentJson(jsonObject, mQyxMsg);
			}
			// A msg_no in the JSON overrides the header's number, and the result is then
			// normalised.
			if (jsonObject.has("msg_no")) {
				mQyxMsg.msg_no = jsonObject.optString("msg_no");
			}
            mQyxMsg.msg_no = QuaviViaKeyUtilis.getNoSignKey(mQyxMsg.msg_no);

            mQyxMsg.content = jsonObject.optString("content");
			if (jsonObject.has("from_cust_name")) {
				mQyxMsg.from_cust_name = jsonObject.optString("from_cust_name");
			}
			// JSON fields override header values. session_id maps to chat_id and session_type to
			// chat_type.
			if (jsonObject.has("from_cust_id")) {
				mQyxMsg.from_cust_id = jsonObject.optLong("from_cust_id");
			}
			if (jsonObject.has("cust_type")) {
				mQyxMsg.cust_type = jsonObject.optInt("cust_type");
			}
			if (jsonObject.has("session_id")) {
				mQyxMsg.chat_id = jsonObject.optLong("session_id");
			}
			if (jsonObject.has("session_type")) {
				mQyxMsg.chat_type = jsonObject.optInt("session_type");
			}
			// JsonToQyxMsg applies the remaining common fields last, so they win over anything set
			// above.
			mQyxMsg = JsonToQyxMsg.json2QyxMsg(mQyxMsg, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			// The error is logged, and the partly filled message is still returned.
			Logger.e("received msg JSONException:" + e.getMessage());
		}
		return mQyxMsg;
	}
	
	/* 根据 type 判断在聊天界面是否显示 */
	protected abstract boolean isSaveToTalkMsgInfo(int type);
	/* 根据 type 判断在系统消息界面是否显示 */
	protected abstract boolean isSaveToSystemInfo(int type);

	/* 特殊消息下载文件 */
	protected void downloadMsgEnclosure(QyxMsg mQyxMsg){
	
	}
	/* 消息接收  content JSON 转换 */
	protected abstract QyxMsg receiveMsgContentJson(
			JSONObject jsonObject, QyxMsg qyxMsg);
	/* 消息发送  content JSON 转换 */
	protected abstract JSONObject sendMsgContentJson(QyxMsg qyxMsg);

	/* 消息保存到数据库，插入失败时最多重试 5 次 */
	private class insertMsgThread extends Thread {

		/**
		 * The message is shared with the thread that started this one. The insert writes its new
		 * _id back into it.
		 */
		QyxMsg mQyxMsg;

		public insertMsgThread(QyxMsg qyxMsg) {
			mQyxMsg = qyxMsg;
		}

		@Override
		public void run() {
			// An _id of 0 or less means the row is not stored yet, so it is inserted up to 5 times
			// with 100 ms pauses. Otherwise the row is only updated, and the top list is left
			// alone.
			if (mQyxMsg._id <= 0) {
				for (int k = 5; k > 0; k--) {
					mQyxMsg._id = takeMsgManager.insertMsg(mQyxMsg);
					if (mQyxMsg._id > 0) {
						// The top list is refreshed only after a successful insert. If all five
						// attempts fail, it stays unchanged.
						saveOrUpdateTopMsg(mQyxMsg);
						break;
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				takeMsgManager.updateMsg(mQyxMsg);
			}
		}
	}

	/**
	 * Builds the conversation's summary row for the top list from a stored message.
	 */
	private void saveOrUpdateTopMsg(QyxMsg qyxMsg) {
		QyxTopMsg mQyxTopMsg = new QyxTopMsg();

		mQyxTopMsg.chat_type = qyxMsg.chat_type;
		mQyxTopMsg.from_cust_id = qyxMsg.from_cust_id;
		mQyxTopMsg.from_cust_name = qyxMsg.from_cust_name;

		// For chat_type 1 the row is keyed by to_cust_id, the other party of an outgoing message.
		// Other chat types use chat_id.
		if (qyxMsg.chat_type == 1) {// 个人
			mQyxTopMsg.chat_id = qyxMsg.to_cust_id;
		}else{
			mQyxTopMsg.chat_id = qyxMsg.chat_id;
		}
		mQyxTopMsg.msg_type = qyxMsg.msg_type;
        mQyxTopMsg.content = qyxMsg.content;
        mQyxTopMsg.content_json = qyxMsg.content_json;
		mQyxTopMsg.category = qyxMsg.category;
		mQyxTopMsg.cust_type = qyxMsg.cust_type;
		// The unread count is reset to 0 for this row.
		mQyxTopMsg.msg_count = 0;

		// Group chats take their name from the group table and fall back to to_cust_name when no
		// group row exists.
		if (qyxMsg.chat_type == 2) {// 群组
			GroupTalkEntity groupTalkEntity = groupTalkDbManager
					.getSingleCircle(Long.valueOf(qyxMsg.chat_id));
			if (groupTalkEntity != null) {
				mQyxTopMsg.chat_name = groupTalkEntity.group_name;
			} else {
				mQyxTopMsg.chat_name = qyxMsg.to_cust_name;
			}
		} else {
			mQyxTopMsg.chat_name = qyxMsg.to_cust_name;
		}
		// Non-text categories display their placeholder text, for example the record-message
		// string for category 4. An empty placeholder keeps the raw content.
		String contentTypeName = this.GetMsgContentTypeName(qyxMsg);
		if (qyxMsg.category != 1
				&& !contentTypeName.equals("")) {
			mQyxTopMsg.content = contentTypeName;
		}
		topListMsgManager.saveOrUpdate(mQyxTopMsg);
	}
	
	/* 消息保存到数据库 */
	private void saveSendMsg(QyxMsg qyxMsg) {
		// When offline, status code 0 is broadcast for this msg_no, and the message is marked "n"
		// so that sendQyxMsgToBaseMsg returns null. Storage below still happens.
		if (!Utils.isNetworkConnected(QuaviViaApplication.getAppContext())) {
			/* 发送状态 更新到界面 */
			byte status_code = 0;
			Intent mIntent = new Intent(
					QuaviViaBroadCastAction.ACTION_MSG_SEND_STAUTS);
			mIntent.putExtra("msg_time", qyxMsg.msg_time);
			mIntent.putExtra("msg_no", qyxMsg.msg_no);
			mIntent.putExtra("status_code", status_code);
			qyxMsg.send_status = "n";
			QuaviViaApplication.getAppContext().sendBroadcast(mIntent);
		}

		// 这些类型的消息不存库
		if (qyxMsg.category == 35 || 
				qyxMsg.category == 36 || 
				qyxMsg.category == 37 || 
				qyxMsg.category == 39 ) {

		} else {
			// Categories 35, 36, 37 and 39 are neither inserted nor added to the top list. All
			// others are stored asynchronously, so this method returns before the insert finishes.
			new insertMsgThread(qyxMsg).start();
		}
	}
}
