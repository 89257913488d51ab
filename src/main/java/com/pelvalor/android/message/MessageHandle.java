/*
 * Reassembles framed messages from a received byte stream and dispatches them, and encodes
 * outgoing messages onto a connection. cutAcceptMsg copies incoming bytes into a fixed receive
 * buffer whose fill level persists between calls. It then cuts out each complete frame (start
 * byte, 4-byte length, end byte) and hands it to acceptMsg, which decodes it and routes each
 * message by msg_type to the listener and the manager objects. Received chat messages pass through
 * operRecvMsg, which picks a manager from the content "type" field. sendMessage is the outgoing
 * path: it encodes by msg_type and writes to the connection.
 */
package com.pelvalor.android.message;

import android.annotation.SuppressLint;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.manage.BroadCastManage;
import com.pelvalor.android.message.manage.FriendMsgManage;
import com.pelvalor.android.message.manage.GroupMsgManage;
import com.pelvalor.android.message.manage.SendMsgStatusManage;
import com.pelvalor.android.message.manage.UnKnownMsgManage;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.MsgUnRead;
import com.pelvalor.android.protocol.QyxMsg;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

@SuppressLint("DefaultLocale")
public class MessageHandle {
	
	/**
	 * Used only by unknowMsg to decide where an unknown type is stored; the conversions in
	 * acceptMsg use the MessageUtils passed to cutAcceptMsg instead.
	 */
	private MessageUtils messageUtils = null;
	
	private ChatMsgManage mChatMsgManage = null;
	private GroupMsgManage mGroupMsgManage = null;
	private FriendMsgManage mFriendMsgManage = null;
	private GroupTalkDbManager mGroupTalkDbManager = null;
	private TalkMsgManager talkMsgManager = null;
	private UnKnownMsgManage mUnKnownMsgManage = null;
	private SendMsgStatusManage mSendMsgStatusManage = null;
	
	
	public MessageHandle(MessageUtils mMessageUtils){
		messageUtils = mMessageUtils;
		mGroupTalkDbManager = new GroupTalkDbManager();
		talkMsgManager = new TalkMsgManager();
		mUnKnownMsgManage = new UnKnownMsgManage();
		// ChatMsgManage is built before the group and friend managers because both are given this
		// same instance and forward their chat handling to it.
		mChatMsgManage = new ChatMsgManage(mMessageUtils);
		mGroupMsgManage = new GroupMsgManage(mChatMsgManage);
		mFriendMsgManage = new FriendMsgManage(mChatMsgManage, mMessageUtils);
		mSendMsgStatusManage = new SendMsgStatusManage();
	}
	
	/**
	 * Delegates entirely to TalkMsgManager.updateAllMsgSendFail; no buffer or connection state
	 * here is touched.
	 */
	public void updateLastSendingMsgFail(){
		talkMsgManager.updateAllMsgSendFail();
	}

	/**
	 * 拆解收取到的按照协议组成的byte数组
	 * @param available_len
	 * @param available_bytes
	 * @param mIReceivedMsgListener
	 * @param mMessageUtils
	 * @return
	 */
	public boolean cutAcceptMsg(int available_len,byte[] available_bytes,IReceivedMsgListener mIReceivedMsgListener,MessageUtils mMessageUtils){
		// An available_len of -1 skips all processing, and both paths return true, so the result
		// carries no status.
		if(available_len!=-1){
			int available_read_len = 0;
			while(available_read_len<available_len){
				// Each pass copies at most the free space left in the buffer; e.g. with 20000
				// bytes buffered and 1000 available, 480 are copied now and the other 520 on a
				// later pass, after consumed frames are shifted out.
				int read_end = available_read_len + (g_recv_len - g_read_offset);
				if(g_recv_len - g_read_offset + available_read_len>available_len){
					read_end = available_len;
				}
				int len = read_end - available_read_len;
				System.arraycopy(available_bytes, available_read_len, g_recv_buffer, g_read_offset, len);
				g_read_offset += len;
				available_read_len += len;

				int begin = 0;
				// Several frames can be cut per pass; each rejection resets begin to 0 because
				// cutBadData moves the next candidate start byte to index 0.
				for(; begin < g_read_offset;){
					int offset =0;
					byte start =g_recv_buffer[begin];
					offset ++;
					if(start != g_start){
						//先去掉坏数据
						cutBadData(begin);
						begin = 0;
						continue;
					}
					//长度字节未到
					if(begin+offset+4 > g_read_offset){
						break;
					}
					byte[] len_bytes = Arrays.copyOfRange(g_recv_buffer,begin+offset, begin+offset+4);
					offset +=4;
					// The length is big-endian; e.g. bytes 00 00 00 0A give data_len 10, so the
					// frame is 16+10=26 bytes and its byte at begin+25 must be 0x03.
					int data_len = byte2int(len_bytes);
					//长度非法
					if(data_len < 0 || data_len > g_recv_len - g_head_len){
						cutBadData(begin);
						begin = 0;
						continue;
					}
					int msg_total_len = g_head_len + data_len;
					//长度未到
					if(begin+msg_total_len>g_read_offset){
						break;
					}
					//判断包尾
					byte end = g_recv_buffer[begin+msg_total_len-1];
					if(end != g_end){
						cutBadData(begin);
						begin = 0;
						continue;
					}
					//拷贝出来
					byte [] msg_bytes = Arrays.copyOfRange(g_recv_buffer, begin, begin+msg_total_len);
					// 封包消息
					acceptMsg(msg_bytes,mIReceivedMsgListener,mMessageUtils);
					begin += msg_total_len;
				}
				// Once at least one frame has been handed on, the consumed bytes are removed from
				// the front of the buffer before more input is copied in.
				if(begin > 0 ){
					System.arraycopy(g_recv_buffer, begin, g_recv_buffer, 0, g_read_offset - begin);
					g_read_offset -= begin;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Discards bytes from the front up to the next start byte found after begin, or all buffered
	 * bytes if none is found, then shifts that byte to index 0 and lowers g_read_offset by the
	 * discarded count, clamped at 0. The search runs to the buffer capacity, not the fill level.
	 * Frames before begin were already handed on, so dropping them loses nothing.
	 */
	private void cutBadData(int begin) {
		int bad_begin = begin;
		for(int i=begin+1; i< g_recv_len; ++i){
			byte[] candidate = Arrays.copyOfRange(g_recv_buffer, i, i+1);
			if(candidate[0] == g_start){
				begin = i;
				break;
			}
		}
		if(begin == bad_begin){
			begin = g_read_offset;
		}
		if(g_recv_len - begin > 0){
			System.arraycopy(g_recv_buffer, begin, g_recv_buffer, 0, g_recv_len - begin);
		}
		g_read_offset -= begin;
		if(g_read_offset < 0){
			g_read_offset = 0;
		}

	}

	/**
	 * A one-byte array yields its unsigned value; otherwise the first four bytes are combined
	 * big-endian, e.g. {0x00,0x00,0x01,0x02} gives 258.
	 */
	private int byte2int(byte[] bytes) {
		int int_data = 0;
		if(bytes.length==1){
			int high = bytes[0]&0xFF;
			int_data = high;
		}else{
			int high = bytes[0]&0xFF;
			int low = bytes[1]&0xFF;
			int_data = high<<8|low;
			
			int high2 = bytes[2]&0xFF;
			int_data  = int_data <<8|high2;
			
			int low2 = bytes[3] &0xFF;
			int_data  = int_data <<8|low2;
		}
		return int_data;
	}

	/**
	 * Fixed byte count added to the declared data length to get the whole frame length, start and
	 * end bytes included.
	 */
	private int g_head_len = 16;
	
	/**
	 * Number of valid bytes in g_recv_buffer; it persists across cutAcceptMsg calls so a frame
	 * split between reads is finished later.
	 */
	private int g_read_offset = 0;
	private int g_recv_len = 20480;
	private byte[] g_recv_buffer = new byte[g_recv_len];
	/**
	 * Frame start and end marker bytes checked by cutAcceptMsg and cutBadData.
	 */
	private byte g_start = 0x02;
	private byte g_end = 0x03;
	
	/**
	 * 处理收到的消息
	 * @param bytes
	 * @param mIReceivedMsgListener
	 * @param mMessageUtils 
	 */
	private void acceptMsg(byte[] bytes,IReceivedMsgListener mIReceivedMsgListener, MessageUtils mMessageUtils) {
		// One frame may decode to several messages, each routed by msg_type; types not listed are
		// ignored. An IOException abandons the rest of that frame's messages.
		if(bytes!=null&&bytes.length>0){
			try {
				ArrayList<MsgBase> msgs = MessageConversionHandler.cutBytesToMsgs(bytes);
				for(MsgBase msg:msgs){
					//心跳消息		
					if(msg.msg_type==6){
						mIReceivedMsgListener.HeartBaetMsg();
						continue;
					}
					//登陆状态消息
					if(msg.msg_type==2){
						MsgLoginStatus msgLoginStatus = ((MsgLoginStatus)msg);
						int status_code = msgLoginStatus.status_code;
						mIReceivedMsgListener.LoginStatusMsg(status_code);
						continue;
					}
					//被T下线消息
					if(msg.msg_type==7){
						QyxMsg qyx_msg = mMessageUtils.MsgBaseToQyxMsg(msg);
						//发送广播
						BroadCastManage.sendRecvMsgBroadcast(qyx_msg, true); 
						mIReceivedMsgListener.KickMsg(qyx_msg);
						continue;
					}
					//发送消息回应消息
					if(msg.msg_type==4){
						//回应消息的状态管理
						mSendMsgStatusManage.operSendStatusMsg(msg); 
						MsgTalkSendStatus msgTalkSendStatus = (MsgTalkSendStatus) msg;
						if(msgTalkSendStatus!=null){
							//广播发送消息
							mIReceivedMsgListener.SendStatusMsg(msgTalkSendStatus);
						}
						continue;
					}
					//收到发送消息
					if(msg.msg_type==5){
						QyxMsg qyx_msg = mMessageUtils.MsgBaseToQyxMsg(msg);  
						operRecvMsg(qyx_msg,true,true);  
						//发送广播
						boolean is_new_group = false;
						// Group existence is queried after operRecvMsg has handled the message, so
						// it reflects the database state after that processing.
						if(qyx_msg.chat_type == 2){
							boolean exist_flag = mGroupTalkDbManager.queryExists(qyx_msg.chat_id);
							if(!exist_flag){
								is_new_group = true;
							}
						}
						mIReceivedMsgListener.RecvMsg(qyx_msg, true, is_new_group);
						continue;
					}
					// Type 9 takes the same path as type 5.
					if(msg.msg_type==9){
						QyxMsg qyx_msg = mMessageUtils.MsgBaseToQyxMsg(msg);  
						operRecvMsg(qyx_msg,true,true);  
						//发送广播
						boolean is_new_group = false;
						if(qyx_msg.chat_type == 2){
							boolean exist_flag = mGroupTalkDbManager.queryExists(qyx_msg.chat_id);
							if(!exist_flag){
								is_new_group = true;
							}
						}
						mIReceivedMsgListener.RecvMsg(qyx_msg, true, is_new_group);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}					
		}
	}
	

	/**
	 * 放到正常无异常的消息分类中来
	 * @param qyx_msg
	 * @param is_online_msg
	 * @param is_last_msg
	 */
	public void operRecvMsg(QyxMsg qyx_msg,boolean is_online_msg,boolean is_last_msg){
		JSONObject content_json = null;
		try {
			// If parsing fails, content_json stays null and the message goes straight to
			// ChatMsgManage below, without the to_cust_id adjustment.
			content_json = new JSONObject(qyx_msg.content_json);
			if(content_json.has("from_cust_name")){
				qyx_msg.from_cust_name = content_json.optString("from_cust_name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e("operRecvMsg JSONException:"+e.getMessage());
		}   
		
		if(content_json != null){
			if(qyx_msg.chat_type == 1){
				//非本人消息
				if(!String.valueOf(qyx_msg.from_cust_id).equals(QuaviViaApplication.getCustId())){
					qyx_msg.to_cust_id = Long.valueOf(QuaviViaApplication.getCustId());
				}
			}
			// optInt gives 0 when "type" is missing or not numeric, which falls to the final else
			// branch.
			int content_type = content_json.optInt("type");
			//GroupMsgManage
			if(content_type == 19||
					 content_type == 20||
					 content_type == 21||
					 content_type == 22||
					 content_type == 25||
					 content_type == 27||
					 content_type == 26){
				mGroupMsgManage.operGroupSysMsg(qyx_msg, is_online_msg, is_last_msg);
			}
			//FriendMsgManage
			else if(content_type == 10||
					content_type == 8||
					content_type == 7||
					content_type == 18||
					content_type == 23||
					content_type == 14||
					content_type == 28||
					content_type == 30){
				mFriendMsgManage.operFriendSysMsg(qyx_msg, is_online_msg, is_last_msg);
			}
			//信息推送manage
			else if(content_type==1||
					content_type==2||
					content_type==3||
					content_type==4||
					content_type==40||
					content_type==41){
				operInfoSysPushMsg(qyx_msg,is_online_msg,is_last_msg);
			}
			//ChatMsgManage
			else if(content_type == 48||
					 content_type == 47||
					 content_type == 50||
					 content_type == 49){
				mChatMsgManage.operChatMsg(qyx_msg, is_online_msg, is_last_msg);
			}
			//SDK未知新消息
			else if(content_type>10000){
				unknowMsg(content_type,qyx_msg,is_online_msg,is_last_msg);
			}
			//扩展消息manage
			else{
				mChatMsgManage.operChatMsg(qyx_msg, is_online_msg, is_last_msg);
			}
		}else{
			mChatMsgManage.operChatMsg(qyx_msg, is_online_msg, is_last_msg); 
		}
	}

	/**
	 * 信息推送manage
	 * @param qyx_msg
	 * @param is_online_msg
	 * @param is_last_msg
	 */
	private void operInfoSysPushMsg(final QyxMsg qyx_msg,boolean is_online_msg,boolean is_last_msg){
		try {
			// A JSONException here drops the message without it reaching ChatMsgManage.
			JSONObject mJSONObject = new JSONObject(qyx_msg.content_json);
			QyxMsg mQyxMsg = JsonToQyxMsg.contentJson2Msg(qyx_msg,mJSONObject);
			mChatMsgManage.operChatMsg(mQyxMsg, is_online_msg, is_last_msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * SDK未知消息
	 * @param content_type 消息类型
	 * @param qyx_msg 消息
	 * @param is_online_msg 是否是在线消息
	 * @param is_last_msg 是否是最后一条消息
	 */
	private void unknowMsg(int content_type,QyxMsg qyx_msg,boolean is_online_msg,boolean is_last_msg){
		Logger.e("SDK未知消息类型 :"+content_type);
		//是否消息类型存储到数据库systemInfo表
		boolean isSaveToSystemInfo = messageUtils.isSaveToSystemInfo(content_type);
		if(isSaveToSystemInfo){
			//消息类型写入数据表
			mUnKnownMsgManage.operUnknownMsgContentType(qyx_msg);
		}
		//是否消息类型存储到数据库TalkMsgInfo表
		boolean isSaveTotalkMsgInfo = messageUtils.isSaveToTalkMsgInfo(content_type);
		boolean isNoticMsg = true;
		if(isSaveTotalkMsgInfo ){
			isNoticMsg = false;
			operInfoSysPushMsg(qyx_msg, is_online_msg, is_last_msg);
		}
		if(isNoticMsg){
			//通知聊天界面刷新
			BroadCastManage.sendRecvMsgBroadcast(qyx_msg, true);
		} 
	}
	
	
	/**
	 * 发送消息
	 * @param conn
	 * @param msg
	 * @return
	 */
	public int sendMessage(INonBlockingConnection conn,MsgBase msg){
		// Returns 1 for a null message, an unsupported type and a successful write; 0 when the
		// connection is null or closed, encoding gave null, or write or flush threw. Heartbeats
		// (6) are not logged.
		int flag = 1;
		if(msg == null){
			flag = 1;
			return flag;
		}
		byte[] send_msg_bytes = null;
		if(msg.msg_type == 1){
			send_msg_bytes = MessageConversionHandler.parseLoginMsgToBytes(((MsgLoginSend)msg)); 
			Logger.e("MsgLoginSend:"+((MsgLoginSend)msg).toString());
		}else if(msg.msg_type == 8){
			send_msg_bytes = MessageConversionHandler.parseRecvStatusMsgToBytes(((MsgRecvStatus)msg));
			Logger.e("MsgRecvStatus:"+((MsgRecvStatus)msg).toString());
		}else if(msg.msg_type == 3){
			send_msg_bytes = MessageConversionHandler.parseTalkSendMsgToBytes(((MsgTalkSend)msg)); 
			Logger.e("MsgTalkSend:"+((MsgTalkSend)msg).toString());
		}else if(msg.msg_type == 9){
			send_msg_bytes = MessageConversionHandler.parseTalkSendReadMsgToBytes(((MsgUnRead)msg));
			Logger.e("MsgUnRead:"+((MsgUnRead)msg).toString());
		}else if(msg.msg_type == 6){
			send_msg_bytes = MessageConversionHandler.parseHeatBeatMsgToBytes(((MsgHeartBeat)msg));
		}else{
			flag = 1;
			Logger.e("sendMessages other msg");
			return flag;
		}
		if(conn!=null&&conn.isOpen()){
			try {
				if(send_msg_bytes!=null&&conn!=null){
					conn.write(send_msg_bytes, 0, send_msg_bytes.length);
					conn.flush();
				}else{
					flag = 0;
					Logger.e("sendMessages Exception bytes null");
				}
			} catch (BufferOverflowException e) {
				e.printStackTrace();
				flag = 0;
				Logger.e("sendMessages Exception BufferOverflowException"+e.getMessage());
			} catch (ClosedChannelException e) {
				e.printStackTrace();
				flag = 0;
				Logger.e("sendMessages Exception ClosedChannelException"+e.getMessage());
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				flag = 0;
				Logger.e("sendMessages Exception SocketTimeoutException"+e.getMessage());
			} catch (java.io.IOException e) {
				e.printStackTrace();
				flag = 0;
				Logger.e("sendMessages Exception IOException"+e.getMessage());
			}
		}else{
			flag = 0;
			Logger.e("sendMessages Exception sendMessage conn null:"+conn);
		}
	return flag;	
	}
}
