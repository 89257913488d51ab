/*
 * Parcelable record of a count for one system message type, with a message number and a time;
 * writeToParcel and CREATOR handle the fields in one shared order: id, type, count, number, time.
 */
package com.pelvalor.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.utilities.DateUtils;

public class SystemCountMsgEntity implements  Parcelable {
    /**
     * Boxed, so it must be non-null when the object is parcelled, because writeLong takes a
     * primitive long and unboxes it.
     */
    public Long id;
    public int msg_type;
    public int msg_count;
    public String msg_no;
    /**
     * Defaults to the creation time as a decimal string of seconds; createFromParcel overwrites it
     * with the parcelled value.
     */
    public String msg_time = String.valueOf(DateUtils.getCurrentSeconds());

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        arg0.writeLong(id);
        arg0.writeInt(msg_type);
        arg0.writeInt(msg_count);
        arg0.writeString(msg_no);
        arg0.writeString(msg_time);
    }

    public static final Creator<SystemCountMsgEntity> CREATOR = new Creator<SystemCountMsgEntity>() {
        @Override
        public SystemCountMsgEntity createFromParcel(Parcel source) {
            SystemCountMsgEntity pt = new SystemCountMsgEntity();
            pt.id = source.readLong();
            pt.msg_type = source.readInt();
            pt.msg_count = source.readInt();
            pt.msg_no = source.readString();
            pt.msg_time = source.readString();
            return pt;
        }

        @Override
        public SystemCountMsgEntity[] newArray(int size) {
            return new SystemCountMsgEntity[size];
        }
    };
}
