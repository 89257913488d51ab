/*
 * Holds one file entry from a favourites or group-file list and builds such entries from a server
 * reply. getData walks the reply's data array and copies the keys present in each entry. It also
 * works out the file name and, through fileIsExists, whether that file is already on external
 * storage.
 */
package com.evratra.xunmaiim.activity.account;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileData {
	/**
	 * ID
	 */
	private String id;
	/**
	 * 群ID
	 */
	private String chatid;
	/**
	 * 文件id
	 */
	private String fileid;
	/**
	 * 文件hash值
	 */
	private String filehash;
	/**
	 * 文件大小
	 */
	private String filesize;
	/**
	 * 文件size
	 */
	private String size;

	/**
	 * 文件的类型
	 */
	private String type;
	/**
	 * 其他内容
	 */
	private String content_json;
	/**
	 * 用户id
	 */
	private String custid;
	/**
	 * 文件名
	 */
	private String filename;
	/**
	 * 本地文件路径
	 */
	private String filepath;

	/**
	 * 用户名字
	 */
	private String custname;
	/**
	 * 添加时间
	 */
	private String addtime;


	public String getContent_json() {
		return content_json;
	}

	public void setContent_json(String content_json) {
		this.content_json = content_json;
	}

	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChatid() {
		return chatid;
	}
	public void setChatid(String chatid) {
		this.chatid = chatid;
	}
	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	public String getFilehash() {
		return filehash;
	}
	public void setFilehash(String filehash) {
		this.filehash = filehash;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public String getCustid() {
		return custid;
	}
	public void setCustid(String custid) {
		this.custid = custid;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getCustname() {
		return custname;
	}
	public void setCustname(String custname) {
		this.custname = custname;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	/**
	 * Returns an empty list when data is missing; a parse error partway through keeps the entries
	 * already added and drops the rest.
	 */
	public static List<FileData> getData(JSONObject jsonObject){
		List<FileData> listDatas = new ArrayList<FileData>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				FileData fileData = new FileData();
				// Keys absent from an entry leave their fields null, except custname and
				// content_json, which default to an empty string.
				if (jsonObject2.has("type")) {
					fileData.setType(jsonObject2.getString("type"));
				}
				if (jsonObject2.has("id")) {
					fileData.setId(jsonObject2.getString("id"));
				}
				if (jsonObject2.has("chatid")) {
					fileData.setChatid(jsonObject2.getString("chatid"));
				}
				if (jsonObject2.has("fileid")) {
					fileData.setFileid(jsonObject2.getString("fileid"));
				}
				if (jsonObject2.has("filehash")) {
					fileData.setFilehash(jsonObject2.getString("filehash"));
				}
				if (jsonObject2.has("filesize")) {
					fileData.setFilesize(jsonObject2.getString("filesize"));
				}
				if (jsonObject2.has("size")) {
					fileData.setSize(jsonObject2.getString("size"));
				}
				if (jsonObject2.has("custid")) {
					fileData.setCustid(jsonObject2.getString("custid"));
				}

				if (jsonObject2.has("filename")) {
					String pattern = "/";
					Pattern pat = Pattern.compile(pattern);

					// The server name may carry a path: "docs/2/report.pdf" splits into three
					// parts, and the last one, "report.pdf", becomes the file name.
					String[] rStrings = pat.split(jsonObject2.getString("filename"));

					fileData.setFilename(rStrings[rStrings.length-1]);
					// The local copy is looked up in the download folder of external storage by
					// name alone, so two entries with the same name map to one path.
					String path = Environment.getExternalStorageDirectory().getPath() + "/QiYunXin/download/" + rStrings[rStrings.length-1];
					boolean fileExists = fileData.fileIsExists(path);
					// An empty filepath marks a file not yet downloaded; CollectActivity fills it
					// in when a download-status broadcast for that file id arrives.
					if (!fileExists) {
						path = "";
					}
					fileData.setFilepath(path);
				}

				if (jsonObject2.has("custname")) {
					fileData.setCustname(jsonObject2.getString("custname"));
				}else {
					fileData.setCustname("");
				}
				if (jsonObject2.has("addtime")) {
					fileData.setAddtime(jsonObject2.getString("addtime"));
				}
				if (jsonObject2.has("content")) {
					// An empty content string and a missing one both end up as an empty
					// content_json.
					if (jsonObject2.getString("content").isEmpty()) {
						fileData.setContent_json("");
					}else {
						fileData.setContent_json(jsonObject2.getString("content"));
					}
				}else {
					fileData.setContent_json("");
				}
				listDatas.add(fileData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listDatas;
	}
	/**
	 * Any exception from building or checking the File, such as a null name, is swallowed and
	 * reported as false.
	 */
	public boolean fileIsExists(String name){
		boolean flag =false;
		try {
			File f = new File(name);
			if (f.exists()) {
                flag=true;
            }
		} catch (Exception e) {

		}
		return flag;
	}
}
