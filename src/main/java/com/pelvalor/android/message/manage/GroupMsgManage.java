/*
 * Handles group-related system messages by parsing the JSON body and applying the described change
 * to the local group tables. The message is then rewritten as a group chat message and passed to
 * the caller-supplied ChatMsgManage. Type 27 deletes all of the group's members, 25 raises the
 * group's new-member count, 21 renames its top-list entry, and 19 inserts members. Type 20 deletes
 * members and, like every other type, also writes the group row through insertFor. Only type 26
 * leaves early, rebroadcasting the message instead of forwarding it.
 */
package com.pelvalor.android.message.manage;

import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.ChatMsgManage;
import com.pelvalor.android.protocol.QyxMsg;
import com.evratra.xunmaiim.serializations.GroupMemberSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgManage {

    private GroupMemberManager mGroupPartManager = null;
    private GroupTalkDbManager mGroupTalkDbManager =null;
    private UnKnownMsgManage mUnKnownMsgManage = null;
    private TopListMsgManager topListMsgManager = null;
    private ChatMsgManage mChatMsgManage = null;

    public GroupMsgManage(ChatMsgManage _ChatMsgManage){
        this.mChatMsgManage = _ChatMsgManage;
        this.mGroupPartManager = new GroupMemberManager();
        this.mGroupTalkDbManager = new GroupTalkDbManager();
        mUnKnownMsgManage = new UnKnownMsgManage();
        topListMsgManager = new TopListMsgManager();
    }

    /**
     * 群相关系统消息
     */
    public void operGroupSysMsg(QyxMsg mMsg,boolean is_online_msg,boolean is_last_msg){
        try {
            JSONObject mJSONObject = new JSONObject(mMsg.content_json);
            //聊天id
            int chat_id = mJSONObject.optInt("session_id");
            //消息类型
            int type = mJSONObject.optInt("type");
            //工作群组类型id
            int org_type_id = 0;
            if (mJSONObject.has("organization_type_id")){
                org_type_id = mJSONObject.optInt("organization_type_id");
            }
            // from_cust_id becomes the sender of the forwarded message for every type except 26.
            long from_cust_id = mJSONObject.optLong("from_cust_id");
            //如果是退出群组,修改本地数据库
            if (type == 27){
                // Only the member rows are removed; the message still falls through to the chat
                // handoff below.
                this.mGroupPartManager.deleteGroupAllMembers(Long.valueOf(chat_id));
            }
            //扫描二维码加的群组，因为没有cust_id,所以更新推送消息  然后走推送消息，刷新一遍
            else if (type == 26){
                // Nothing is written locally for type 26, and the message never reaches
                // ChatMsgManage.
                if (mJSONObject.has("chat_id")){
                    mMsg.from_cust_id = mJSONObject.optLong("chat_id");
                }
                BroadCastManage.sendRecvMsgBroadcast(mMsg, is_last_msg);
                return;
            }//如果是群组中 有人新添加一个好友通知
            else if (type == 25){
                //将新朋友标志自加1
                GroupTalkEntity mGroupTalk = this.mGroupTalkDbManager.getSingleCircle(chat_id);
                if (mGroupTalk != null){
                    int count = mGroupTalk.request_count+1;
                    this.mGroupTalkDbManager.updateGroupNewMemberCount(chat_id,count);
                }
                // The message also goes through UnKnownMsgManage before the chat handoff below.
                this.mUnKnownMsgManage.operUnknownMsgContentType(mMsg);
            }
            else{
                // Missing keys give an empty name and counts of 0, and those defaults are what
                // type 21 and the group-row write store.
                String name = mJSONObject.optString("name");
                //群的总人数
                int max_count = mJSONObject.optInt("max_count");
                //当前群成员人数
                int has_count = mJSONObject.optInt("count");
                if (type == 21){
                    this.topListMsgManager.updateName(chat_id, name, 2);
                }//当前群组内新建群成员操作  (更新群成员表)
                else if (type == 19){
                    if (mJSONObject.has("data")){
                        JSONArray data = mJSONObject.optJSONArray("data");
                        if (data != null && data.length() > 0){
                            // Each deserialized member gets the group id from session_id before
                            // insertion, one insert per member.
                            ArrayList<GroupMemberEntity> arr = GroupMemberSerializer.deserializeUsers(data);
                            if (arr != null && arr.size() > 0){
                                int size = arr.size();
                                for (int i = 0 ; i <size ; i++){
                                    GroupMemberEntity mGroupMember = arr.get(i);
                                    mGroupMember.group_id = chat_id;
                                    this.mGroupPartManager.insertFor(mGroupMember);
                                }
                            }
                        }
                    }
                }
                else{
                    // Only type 20 does work inside this try. Any exception from deserializing or
                    // deleting is logged, and the group row is still written afterwards.
                    try{
                        if (type == 20){
                            //删除群成员信息
                            if (mJSONObject.has("data")){
                                JSONArray data = mJSONObject.optJSONArray("data");
                                if (data != null && data.length() > 0){
                                    ArrayList<Long> arr = GroupMemberSerializer.deserializeAllChatCustDelete(data);
                                    if (arr != null && arr.size() > 0){
                                        int size = arr.size();
                                        for (int i = 0 ; i <size ; i++){
                                            // One delete per cust id, with both the group id and
                                            // the member id passed as strings.
                                            this.mGroupPartManager.deleteGroupMember(String.valueOf(chat_id), String.valueOf(arr.get(i)));
                                        }
                                    }
                                }
                            }
                        }}catch (Exception e){
                        Logger.e("\u95c1\ue0ac\u62f7\u95b8\u6223\u6ae3\u934f\u3224\u61d5\u6fe0\u5445\u6397\u5f38\u93b0\ue1bc\u53c3\u95b9\u5b58\u5295\u93b2\u51b2\ue1e3\u934c\u6c31\u57d7,cust_id\u95b8\u6941\u6d11\u95b2\u6ec6\u7b9b\u935b\u6dec\ufffd\u5fdb\u5f30\u9425\ue4f9onArray\u95bf\u6db3\u62f7"+e.getMessage());
                    }
                    // Reached for type 20 and every type not handled above; it stores the JSON's
                    // name and counts, with org_type_id defaulting to 0.
                    GroupTalkEntity mGroupTalkEntity = new GroupTalkEntity();
                    mGroupTalkEntity.group_id = chat_id;
                    mGroupTalkEntity.group_name = name;
                    mGroupTalkEntity.max_count = max_count;
                    mGroupTalkEntity.has_count = has_count;
                    mGroupTalkEntity.org_type_id = org_type_id;
                    this.mGroupTalkDbManager.insertFor(mGroupTalkEntity);
                }
            }
            // is_sys is 0 only for type 25 and 1 for all other types that reach here.
            if (type == 25){
                mMsg.is_sys = 0;//作为是否是系统消息的标志
            }else{
                mMsg.is_sys = 1;
            }
            // chat_type 2 marks a group chat: to_cust_id is cleared and chat_id holds the group
            // id.
            mMsg.chat_type = 2;
            mMsg.to_cust_id = 0;
            mMsg.from_cust_id = from_cust_id;
            mMsg.chat_id = chat_id;
            this.mChatMsgManage.operChatMsg(mMsg, is_online_msg, is_last_msg);
        } catch (JSONException e) {
            Logger.e("operGroupSysMsg:"+e.getMessage());
            e.printStackTrace();
        }
    }

}
