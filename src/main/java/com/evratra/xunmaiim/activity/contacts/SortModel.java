/*
 * Pairs a friend record with the pinyin and sort-letter strings used to order it; each getter
 * returns whatever was last set, or null if nothing was.
 */
package com.evratra.xunmaiim.activity.contacts;

import com.pelvalor.android.entity.FriendEntity;

public class SortModel {

	private FriendEntity mFriendEntity;
	private String sortLetters; // 排序时使用

	private String pinyin;

	public String getPinYin() {
		return pinyin;
	}

	public void setPinYin(String pinyin) {
		this.pinyin = pinyin;
	}

	public FriendEntity getmFriendEntity() {
		return mFriendEntity;
	}

	public void setmFriendEntity(FriendEntity mFriendEntity) {
		this.mFriendEntity = mFriendEntity;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
