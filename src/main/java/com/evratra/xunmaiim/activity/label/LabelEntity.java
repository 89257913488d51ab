/*
 * Holds one tag: its numeric id, its display name and its member friends. It is Serializable, and
 * the list screen passes the member list to another screen as an Intent extra.
 */
package com.evratra.xunmaiim.activity.label;

import com.pelvalor.android.entity.FriendEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class LabelEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int labelId;
	public String labelName;
	public ArrayList<FriendEntity> arrayList = new ArrayList<FriendEntity>();

}
