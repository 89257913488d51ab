package com.evratra.xunmaiim.activity.group;

import android.content.Context;

import com.evratra.xunmaiim.adapter.PickFriendsAdapter;
import com.evratra.xunmaiim.entities.SelectedFriendEntity;

import java.util.ArrayList;

/**
 * Friends to add to a group: the friend picker rows, where status 2 is selected, 1 not selected
 * and 3 (already in the group) is drawn grayed.
 */
public class ChooseGroupMemberAdapter extends PickFriendsAdapter {

	public ChooseGroupMemberAdapter(Context context, ArrayList<SelectedFriendEntity> friends) {
		super(context, friends);
	}
}
