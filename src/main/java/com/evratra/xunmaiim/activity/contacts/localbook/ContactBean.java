package com.evratra.xunmaiim.activity.contacts.localbook;

/**
 * One phone-book contact: its first number and, once the server has answered, whether the number
 * belongs to an app user (is_xunmai "1", custid) who is already a friend (is_friend "1").
 */
public class ContactBean {

	private String desplayName;
	private String phoneNum;
	private String sortKey;
	private Long photoId;
	private String lookUpKey;
	private String is_friend;
	private String is_xunmai;
	private String custid;

	public String getDesplayName() {
		return desplayName;
	}

	public void setDesplayName(String desplayName) {
		this.desplayName = desplayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public String getLookUpKey() {
		return lookUpKey;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public String getIs_friend() {
		return is_friend;
	}

	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}

	public String getIs_xunmai() {
		return is_xunmai;
	}

	public void setIs_xunmai(String is_xunmai) {
		this.is_xunmai = is_xunmai;
	}

	public String getCustid() {
		return custid;
	}

	public void setCustid(String custid) {
		this.custid = custid;
	}
}
