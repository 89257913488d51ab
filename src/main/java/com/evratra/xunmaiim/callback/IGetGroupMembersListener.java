/*
 * Delivers a loaded list of group member entities to the caller in one callback.
 */
package com.evratra.xunmaiim.callback;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

public interface IGetGroupMembersListener {
    void getGroupMembers(ArrayList<GroupMemberEntity> mListEntity);
}
