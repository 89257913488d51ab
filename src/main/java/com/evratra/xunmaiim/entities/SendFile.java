/*
 * Parcelable record of a file offered for sending, holding its name, path, date, size text and two
 * int flags. writeToParcel and CREATOR.createFromParcel must handle the six fields in the same
 * order and with the same types, or fields are read into the wrong slots. getFileSize turns a byte
 * count into readable text and also stores that text in fileSize.
 */
package com.evratra.xunmaiim.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;

public class SendFile implements Parcelable{
	public String fileName = "";
	public int is_selected = 0;
	public int is_file = 0; //是否是文件：1是，0否
	public String fileSize = "";
	public String filePath="";
	public String fileAddDate = "";
	
	
	/**
	 * Worked cases: "2621440" is above 1048576, so the result is 2621440/1048576 = 2.5, giving
	 * "2.5 M". "1536" gives 1.5 and "1.5 Kb". "512" gives "512 Byte". The comparisons are strict,
	 * so exactly 1024 gives "1024 Byte". Empty or unparsable input returns "" and leaves fileSize
	 * unchanged.
	 */
	public String getFileSize(String file_size){
		// "#.##" keeps at most two decimals and drops trailing zeros, so 2.50 prints as "2.5".
		DecimalFormat df = new DecimalFormat("#.##");
		if(TextUtils.isEmpty(file_size)){
			return "";
		}
		
		try {
			Double dou = Double.valueOf(file_size);
			if(dou > 1024.0 * 1024.0){
				fileSize = (df.format(dou / (1024.0 * 1024.0))) + " M";
			} else if(dou > 1024.0){
				fileSize = (df.format(dou / (1024.0))) + " Kb";
			} else{
				fileSize = (df.format(dou)) + " Byte";
			}
		} catch (Exception e) {
			return "";
		}
		
		return fileSize;
	}
	
	public static final Creator<SendFile> CREATOR=new Creator<SendFile>(){

		@Override
		public SendFile createFromParcel(Parcel source) {
			SendFile msg=new SendFile();
			msg.fileName=source.readString();
			msg.is_selected = source.readInt();
			msg.is_file = source.readInt();
			msg.fileSize = source.readString();
			msg.filePath = source.readString();
			msg.fileAddDate = source.readString();
			return msg;
		}

		@Override
		public SendFile[] newArray(int size) {
			return null;
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeInt(is_selected);
		dest.writeInt(is_file);
		dest.writeString(fileSize);
		dest.writeString(filePath);
		dest.writeString(fileAddDate);
		
	}
}
