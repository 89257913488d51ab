/*
 * Carries a message summary for a chat as an Android Parcelable: ids, type, content, a msg_count,
 * sender and chat names, and several flags. The constructor stamps msg_no from the current
 * milliseconds and msg_time in seconds. writeToParcel and CREATOR.createFromParcel must list
 * fields in the same order, and toString prints most of them.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.utilities.DateUtils;

public class QyxTopMsg implements Parcelable {

	public String msg_no = "";
	public String msg_id = "";
	public String msg_type = "";
	public int cust_type = 1;
	public int chat_type = 0;
	public long msg_time = 0;
	public long from_cust_id = 0;
	public long chat_id = 0;
	public String content = "";
	public String content_json = "";
	public int msg_count = 0;
	public int category = 0;
	public String from_cust_name = "";
	public int is_editor= 0;
	public int is_at = 0;
	public int _id;
	public int is_top = 0;
	public String chat_name= "";

	public String spare_field = "";
	public String spare_field1 = "";
	public String spare_field2 = "";
	public String spare_field3 = "";
	public String spare_field4 = "";
	public QyxTopMsg() {
		// 获取消息号
		msg_no = new StringBuilder().append(DateUtils.getCurrentMills())
				.toString();
		msg_time = DateUtils.getCurrentSeconds();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * is_at and is_top are not written, so a copy built from a parcel has both at 0 whatever the
	 * source held. _id is an int here and goes through writeInt, unlike the long _id in QyxMsg.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msg_no);
		dest.writeString(msg_type);
		dest.writeString(msg_id);
		dest.writeInt(chat_type);
		dest.writeInt(cust_type);
		dest.writeLong(msg_time);
		dest.writeLong(from_cust_id);
		dest.writeLong(chat_id);
		dest.writeString(content);
		dest.writeString(content_json);
		dest.writeInt(msg_count);
		dest.writeInt(category);
		dest.writeString(from_cust_name);
		// chat_name is written right after from_cust_name and ahead of is_editor, and
		// createFromParcel reads it at the same spot; moving either line alone shifts every later
		// read.
		dest.writeString(chat_name);
		dest.writeInt(is_editor);
		dest.writeInt(_id);
		dest.writeString(spare_field);
		dest.writeString(spare_field1);
		dest.writeString(spare_field2);
		dest.writeString(spare_field3);
		dest.writeString(spare_field4);
	}

	public static final Creator<QyxTopMsg> CREATOR = new Creator<QyxTopMsg>() {

		@Override
		public QyxTopMsg[] newArray(int size) {
			return null;
		}

		@Override
		public QyxTopMsg createFromParcel(Parcel source) {
			// The reads below replace the clock values the constructor set for msg_no and msg_time
			// with the parcelled ones.
			QyxTopMsg e = new QyxTopMsg();

			e.msg_no = source.readString();
			e.msg_type = source.readString();
			e.msg_id = source.readString();
			e.chat_type = source.readInt();
			e.cust_type = source.readInt();
			e.msg_time = source.readLong();
			e.from_cust_id = source.readLong();
			e.chat_id = source.readLong();
			e.content = source.readString();
			e.content_json = source.readString();
			e.msg_count = source.readInt();
			e.category = source.readInt();
			e.from_cust_name = source.readString();
			e.chat_name= source.readString();
			e.is_editor= source.readInt();
			e._id = source.readInt();

			e.spare_field = source.readString();
			e.spare_field1 = source.readString();
			e.spare_field2 = source.readString();
			e.spare_field3 = source.readString();
			e.spare_field4 = source.readString();
			return e;
		}
	};
	@Override
	public String toString() {
		// Leaves out is_editor, is_at and is_top.
		return "[msg_no=" + msg_no + ",msg_type=" + msg_type + ",msg_id=" + msg_id + ",chat_type=" + chat_type + ",msg_time=" + msg_time + ",from_cust_id=" + from_cust_id + ",chat_id=" + chat_id
				+ ",from_cust_name=" + from_cust_name + ",chat_name = " + chat_name +",content=" + content + ",content_json=" + content_json + ",msg_count=" + msg_count + ",category=" + category + ",cust_type=" + cust_type + ",_id=" + _id + ",spare_field=" + spare_field + ",spare_field1=" + spare_field1 + ",spare_field2=" + spare_field2
				+ ",spare_field3=" + spare_field3 + ",spare_field4=" + spare_field4 + "]";
	}
}
