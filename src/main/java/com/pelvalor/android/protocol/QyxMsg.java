/*
 * Carries one chat message as an Android Parcelable so it can be handed between components: ids,
 * sender and receiver, content, file, picture, video, location and spare string fields. Both
 * constructors stamp a local message number and timestamps from the clock. writeToParcel and
 * CREATOR.createFromParcel copy the same fields in the same order, so the two lists must be edited
 * together. getMsgNo builds a message number the same way the three-argument constructor does, but
 * does not store it.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.utilities.DateUtils;

public class QyxMsg implements Parcelable {

	public String id = "";
	public long _id = 0;
	/**
	 * 本地消息号——数据库中用
	 */
	public String msg_no = "";
	/**
	 * 发送标识————网络传輸中使用
	 */
	public String msg_type = "";
	/**
	 * 网络发送获取的消息Id
	 */
	public String msg_id = "";
	public int chat_type = 0;
	public int cust_type = 1;
	/**
	 * 报文秒数的时间戳
	 */
	public long msg_time = 0;
	/**
	 * 保留
	 */
	public String msg_expire_time = "";
	/**
	 * 单聊或群聊的id
	 */
	public long chat_id = 0;
	/**
	 * 发送人ID
	 */
	public long from_cust_id = 0;
	/**
	 * 发送人名称
	 */
	public String from_cust_name = "";
	public long to_cust_id = 0;
	public String to_cust_name = "";
	public int category = 0;
	public String content = "";
	public String send_status = "";
	public String file_path = "";
	public String file_size = "";
	/**
	 * 视频时长
	 */
	public int durationTime = 0;
	public String video = "";
	/**
	 * 已读标识
	 */
	public int have_read = 0;
	/**
	 * 入库时间
	 */
	public String insert_time = "";
	/**
	 * 经纬度
	 */
	public String latitude = "";
	public String longitude = "";
	public String status_code = "";
	public String content_json = "";
	public String file_name = "";
	public String file_id = "";
	public String file_hash = "";
	public String pic_width = "";
	public String pic_height = "";
	/**
	 * 名片类型
	 */
	public int business_crad_type = 1;
	/**
	 * 名片id
	 */
	public String business_crad_id = "";
	/**
	 * 名片名称
	 */
	public String business_crad_name = "";
	/**
	 * 红包id
     */
	public String red_packet_id = "";
	/**
	 * 是否是系统消息字段
	 */
	public int is_sys = 0;
	/**
	 * 视频通话的结束类型
	 */
	public int video_chat_result = 1;
	/**
	 * 扩展字段
	 */
	public String spare_field = "";
	public String spare_field1 = "";
	public String spare_field2 = "";
	public String spare_field3 = "";
	public String spare_field4 = "";
	public String spare_field5 = "";
	public String spare_field6 = "";
	public String spare_field7 = "";
	public String spare_field8 = "";
	public String spare_field9 = "";

	/**
	 * Turns the current milliseconds into text for both msg_no and insert_time. The two clock
	 * calls are separate, so the values can differ by a millisecond; msg_time is in whole seconds.
	 */
	public QyxMsg() {
		// 获取消息号
		msg_no = new StringBuilder().append(DateUtils.getCurrentMills())
				.toString();
		insert_time = new StringBuilder().append(DateUtils.getCurrentMills())
				.toString();
		msg_time = DateUtils.getCurrentSeconds();
	}

	/**
	 * Uses the ids only to build msg_no, so the long fields from_cust_id, to_cust_id and chat_id
	 * are not set and stay 0. For example, ids 12, 34 and 56 at millisecond 1000 give get_sign64
	 * the input "12:34:56:1000", so two messages between the same parties in the same millisecond
	 * get the same input.
	 */
	public QyxMsg(String from_cust_id, String to_cust_id, String chat_id) {

		insert_time = new StringBuilder().append(DateUtils.getCurrentMills())
				.toString();
		msg_time = DateUtils.getCurrentSeconds();
		msg_no = QuaviViaKeyUtilis.get_sign64(new StringBuilder()
				.append(from_cust_id).append(":").append(to_cust_id)
				.append(":").append(chat_id).append(":")
				.append(DateUtils.getCurrentMills()).toString());
	}

	/**
	 * The parameters shadow the fields of the same names, so the result depends only on the
	 * arguments and the clock, never on this object's state. Two calls give different inputs once
	 * the millisecond changes.
	 */
	public String getMsgNo(String from_cust_id, String to_cust_id,
			String chat_id) {

		return QuaviViaKeyUtilis.get_sign64(new StringBuilder()
				.append(from_cust_id).append(":").append(to_cust_id)
				.append(":").append(chat_id).append(":")
				.append(DateUtils.getCurrentMills()).toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is part of the format and differs from declaration order: video_chat_result
	 * follows cust_type, and to_cust_name comes before to_cust_id. createFromParcel reads in
	 * exactly this order, so a field added, removed or moved here must change there at the same
	 * place, or every later field is read wrong.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns null for it, so a field set to null
		// comes back null, not as the empty-string default.
		dest.writeString(id);
		dest.writeLong(_id);
		dest.writeString(msg_no);
		dest.writeString(msg_type);
		dest.writeString(msg_id);
		dest.writeInt(chat_type);
		dest.writeInt(cust_type);
		dest.writeInt(video_chat_result);
		dest.writeLong(msg_time);
		dest.writeString(msg_expire_time);
		dest.writeLong(chat_id);
		dest.writeLong(from_cust_id);
		dest.writeString(from_cust_name);
		dest.writeString(to_cust_name);
		dest.writeLong(to_cust_id);
		dest.writeString(content);
		dest.writeInt(category);
		dest.writeString(send_status);
		dest.writeString(file_path);
		dest.writeString(file_size);
		dest.writeString(file_name);
		dest.writeString(file_id);
		dest.writeString(file_hash);
		dest.writeString(pic_width);
		dest.writeString(pic_height);
		dest.writeInt(durationTime);
		dest.writeString(video);
		dest.writeInt(have_read);
		dest.writeString(insert_time);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(status_code);
		dest.writeString(content_json);
		dest.writeInt(business_crad_type);
		dest.writeString(business_crad_id);
		dest.writeString(business_crad_name);
		dest.writeString(red_packet_id);
		dest.writeInt(is_sys);
		dest.writeString(spare_field);
		dest.writeString(spare_field1);
		dest.writeString(spare_field2);
		dest.writeString(spare_field3);
		dest.writeString(spare_field4);
		dest.writeString(spare_field5);
		dest.writeString(spare_field6);
		dest.writeString(spare_field7);
		dest.writeString(spare_field8);
		dest.writeString(spare_field9);
	}

	public static final Creator<QyxMsg> CREATOR = new Creator<QyxMsg>() {

		@Override
		public QyxMsg[] newArray(int size) {
			return null;
		}

		@Override
		public QyxMsg createFromParcel(Parcel source) {
			// The no-argument constructor first stamps msg_no, insert_time and msg_time from the
			// clock. The reads below replace them with the parcelled values, so the copy keeps the
			// original numbers.
			QyxMsg e = new QyxMsg();
			e.id = source.readString();
			e._id = source.readLong();
			e.msg_no = source.readString();
			e.msg_type = source.readString();
			e.msg_id = source.readString();
			e.chat_type = source.readInt();
			e.cust_type = source.readInt();
			e.video_chat_result = source.readInt();
			e.msg_time = source.readLong();
			e.msg_expire_time = source.readString();
			e.chat_id = source.readLong();
			e.from_cust_id = source.readLong();
			e.from_cust_name = source.readString();
			e.to_cust_name = source.readString();
			e.to_cust_id = source.readLong();
			e.content = source.readString();
			e.category = source.readInt();
			e.send_status = source.readString();
			e.file_path = source.readString();
			e.file_size = source.readString();
			e.file_name = source.readString();
			e.file_id = source.readString();
			e.file_hash = source.readString();
			e.pic_width = source.readString();
			e.pic_height = source.readString();
			e.durationTime = source.readInt();
			e.video = source.readString();
			e.have_read = source.readInt();
			e.insert_time = source.readString();
			e.latitude = source.readString();
			e.longitude = source.readString();
			e.status_code = source.readString();
			e.content_json = source.readString();
			e.business_crad_type = source.readInt();
			e.business_crad_id = source.readString();
			e.business_crad_name = source.readString();
			e.red_packet_id = source.readString();
			e.is_sys = source.readInt();
			e.spare_field = source.readString();
			e.spare_field1 = source.readString();
			e.spare_field2 = source.readString();
			e.spare_field3 = source.readString();
			e.spare_field4 = source.readString();
			e.spare_field5 = source.readString();
			e.spare_field6 = source.readString();
			e.spare_field7 = source.readString();
			e.spare_field8 = source.readString();
			e.spare_field9 = source.readString();
			return e;
		}
	};
}
