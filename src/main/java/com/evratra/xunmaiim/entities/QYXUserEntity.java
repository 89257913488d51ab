/*
 * Serializable user profile whose string fields start as empty strings rather than null. The
 * glorious JSONArray is transient, so it travels through the custom writeObject and readObject as
 * JSON text. Both methods must keep the same order: default fields first, then one extra object
 * that is either a string or null. Changing either side alone breaks round-tripping of saved
 * objects.
 */
package com.evratra.xunmaiim.entities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class QYXUserEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String custid = "";
	public String nickname = "";
	public String remarkname = "";
	public String realname = "";
	public String pinyinname = "";
	public String birthday = "";
	public String mobile = "";
	public String email = "";
	public String idenum = "";
	public String area = "";
	public String token = "";
	public String signature = "";
	public String remarkMemo = "";//备注内容
	public String remarkPhonenumber = "";//备注手机号码
	public String company = "";//公司
	public String department = "";//部门
	
	public int _isworkmate;//是不是工作圈
	
	public int age;
	public int sex;
	/**
	 * Starts at -1, unlike the other int fields, which default to 0.
	 */
	public int awards = -1;
	public String position = "";
	public transient JSONArray glorious = null;
	public int status;//状态
	public int is_friend;
	public String wechat = "";
	public String description = "";
	
	public String avatar = "";
	public String custBlance = "";
	public String tagName = ""; 

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Written after the default fields. A null array is written as a null object, so
		// readObject can tell it apart from an empty array "[]".
		out.writeObject(glorious == null ? null : glorious.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			String json = (String) in.readObject();
			glorious = json == null ? null : new JSONArray(json);
		} catch (OptionalDataException e) {
			glorious = null;
		} catch (JSONException e) {
			// Malformed JSON text makes deserialization fail, wrapped as the IOException that
			// readObject is allowed to throw.
			throw new IOException(e.getMessage());
		}
	}
}
