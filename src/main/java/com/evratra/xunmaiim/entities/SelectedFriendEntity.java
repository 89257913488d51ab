/*
 * Wraps a friend with a selection state used when picking members.
 */
package com.evratra.xunmaiim.entities;

import com.pelvalor.android.entity.FriendEntity;

public class SelectedFriendEntity {
	
	public FriendEntity friend; 
	public int selectedStatus;//0,未选中，1选中 2：群组中已有，不可更改
	
	public SelectedFriendEntity(FriendEntity _friend ){
		friend = _friend;
		// New entries always start as selected (1), whatever friend is passed.
		selectedStatus = 1;
	}

}
