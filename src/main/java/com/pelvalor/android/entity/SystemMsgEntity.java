/*
 * Parcelable system message carrying its id, number, category, JSON body and time. writeToParcel
 * and CREATOR share one field order (id, type, number, time, JSON), and toString prints the same
 * fields for logging.
 */
package com.pelvalor.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.utilities.DateUtils;

public class SystemMsgEntity implements  Parcelable {

    public long id;
    public String msg_no;

    /**
     * 系统消息分类
     */
    public int msg_type;

    /**
     * Message body kept as raw JSON text; this class never parses it.
     */
    public String content_json;

    /**消息时间*/
    public String msg_time = String.valueOf(DateUtils.getCurrentSeconds());


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        arg0.writeLong(id);
        arg0.writeInt(msg_type);
        arg0.writeString(msg_no);
        arg0.writeString(msg_time);
        arg0.writeString(content_json);
    }

    public static final Creator<SystemMsgEntity> CREATOR = new Creator<SystemMsgEntity>() {
        @Override
        public SystemMsgEntity createFromParcel(Parcel source) {
            // Reads follow the write order in writeToParcel exactly; swapping any two reads would
            // shift every later value into the wrong field.
            SystemMsgEntity pt = new SystemMsgEntity();
            pt.id = source.readLong();
            pt.msg_type = source.readInt();
            pt.msg_no = source.readString();
            pt.msg_time = source.readString();
            pt.content_json = source.readString();
            return pt;
        }

        @Override
        public SystemMsgEntity[] newArray(int size) {
            return new SystemMsgEntity[size];
        }
    };

    @Override
    public String toString() {
        return "[id="+id +
                ",msg_type=" + msg_type+
                ",msg_no="+msg_no+
                ",msg_time="+msg_time+
                ",content_json="+content_json+"]";

    }
}
