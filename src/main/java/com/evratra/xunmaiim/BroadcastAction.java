/*
 * Supplies the action strings that code sending and receiving in-app broadcasts must share, each
 * formed by joining a package-name prefix from QYXApplication.getInstance() with a fixed suffix.
 * All fields are set once, top to bottom, while the class is statically initialized. If
 * getInstance() returned null at that moment, the first field would throw and the class would fail
 * with ExceptionInInitializerError. Each value depends on a runtime call, so none is a
 * compile-time constant: they cannot serve as switch case labels and must be compared with equals.
 */
package com.evratra.xunmaiim;

/**
 * Action names for broadcasts inside the app. Each is the app package name plus a fixed suffix, so
 * with package "com.evratra.xunmaiim" ACTION_MSG_RECIVE is "com.evratra.xunmaiim.message.recive". Every
 * value is built when this class first loads, so QYXApplication must already have its instance at
 * that point.
 */
public class BroadcastAction {

    public static final String UPDATE_DOWNLAOD_FILE_STAUS = QYXApplication.getInstance().getAppPackageName() + QYXApplication.getInstance().getAppPackageName()+".message.update.download.file.status";
    /**
     * Receivers match on the whole string, so changing a suffix here breaks any code that typed
     * the value literally instead of referring to the constant.
     */
    public static final String CLEAR_MSG_ACTION = QYXApplication.getInstance().getAppPackageName() + ".activity.clear.msg";//清除个人消息

    /**
     * The suffix spelling is part of the value, and any change alters the string that every sender
     * and receiver must share.
     */
    public static final String ACTION_MSG_RECIVE = QYXApplication.getInstance().getAppPackageName() + ".message.recive";

    public static final String ACTION_CLEAR_MSG_COUNT = QYXApplication.getInstance().getAppPackageName() + ".activity.clear.msg.count";

    public static final String ACTION_REFRESH_FRIEND = QYXApplication.getInstance().getAppPackageName() + ".refresh.friend.action";


    public static final String RESTART_APP_ACTION = QYXApplication.getInstance().getAppPackageName() + ".RESTART_APP_ACTION";

    public static final String RESTART_DYNAMIC_ACTION = QYXApplication.getInstance().getAppPackageName() + ".RESTART_DYNAMIC_ACTION";

    public static final String ACTION_MSG_DELETE = QYXApplication.getInstance().getAppPackageName() + ".message.delete";
    public static final String ACTION_MESSAGE_AT = QYXApplication.getInstance().getAppPackageName() + ".talk.ACTION_MESSAGE_AT";
    /**
     * These three refresh actions share the ".talk.chat." prefix and differ only in their last
     * segment, so they can be told apart only by the full string.
     */
    public static final String REFRESH_TALK_LIST_ACTION = QYXApplication.getInstance().getAppPackageName() + ".talk.chat.REFRESH_TALK_LIST_ACTION";
    public static final String REFRESH_TALK_RESOURCE_ACTION = QYXApplication.getInstance().getAppPackageName() + ".talk.chat.REFRESH_TALK_RESOURCE_ACTION";
    public static final String REFRESH_TALK_DATABASE_ACTION = QYXApplication.getInstance().getAppPackageName() + ".talk.chat.REFRESH_TALK_DATABASE_ACTION";
    //手动清除聊天记录
    public static final String CLEAR_TALK_MSG_ACTION = QYXApplication.getInstance().getAppPackageName() + ".activity.clear.talk_msg";
    public static final String MSG_ACTION = QYXApplication.getInstance().getAppPackageName() + ".msg.action";
    public static final String DELETE_FRIEND_ACTION = QYXApplication.getInstance().getAppPackageName() + ".class.delete.friend.action";
    public static final String ADD_FRIEND_ACTION = QYXApplication.getInstance().getAppPackageName() + ".class.add.friend.action";
    public static final String AGREE_ADD_FRIEND_ACTION = QYXApplication.getInstance().getAppPackageName() + ".class.agree.add.friend.action";
    public static final String ACTION_PUSH_MSG_RECIVE = QYXApplication.getInstance().getAppPackageName() + ".push.recv.action";

    public static final String ACTION_MSG_SEND_STAUTS = QYXApplication.getInstance().getAppPackageName() + ".talk.send.status.action";

    public static final String ACTION_FRIENDS_REQUEST = QYXApplication.getInstance().getAppPackageName() + ".friends.request.action";
    public static final String SHOW_NEW_FRIENDS_ACTION = QYXApplication.getInstance().getAppPackageName() + ".SHOW_NEW_FRIENDS_ACTION";

    //发送auth过期的action
    public static final String ACTION_AUTH_EXPIRES = QYXApplication.getInstance().getAppPackageName() + ".talk.ACTION_AUTH_EXPIRES";
    /**
     * ACTION_MSG_SEND_STAUTS and ACTION_CONN_STAUTS carry the "STAUTS" spelling only in their
     * names; their values contain ".status.".
     */
    public static final String ACTION_CONN_STAUTS = QYXApplication.getInstance().getAppPackageName() + ".conn.status.action";

    //聊天列表消息
    public static final String TAKEING_MSG_TOP_MSG = QYXApplication.getInstance().getAppPackageName() + "com.circle.service.chat.list.msg";

    public static final String GET_TALKDETAIL_ACTION = QYXApplication.getInstance().getAppPackageName() + ".activity.talk.action";

    /**
     * From here through REFRESH_PUBLIC_LIST_ACTION the prefix comes from getPackageName() rather
     * than getAppPackageName(); these values share the prefix form of the others only when both
     * calls return the same string.
     */
    public static final String DISCOVER_UNREAD_COUNT_ACTION = QYXApplication.getInstance().getPackageName() + ".activity.dynamic.DISCOVER_UNREAD_COUNT_ACTION";

    public static final String LABEL_ADD_LABEL_ACTION = QYXApplication.getInstance().getPackageName() + ".activity.label.LABEL_ADD_LABEL_ACTION";
    public static final String ACTION_REFRESH_MOVEMENT = QYXApplication.getInstance().getPackageName() + ".activity.movemenet.REFRESH_MOVEMENT_ACTION";

    public static final String ACTION_REFRESH_FRIEND_NAME = QYXApplication.getInstance().getPackageName() + ".activity.contacts.ACTION_REFRESH_FRIEND_NAME";
    public static final String ACTION_REFRESH_GROUP_OR_FRIEND = QYXApplication.getInstance().getPackageName() + ".action.group.REFRESH_GROUP_OR_FRIEND";

    public static final String ACTION_REFRESH_TALK_MSG = QYXApplication.getInstance().getPackageName() + ".activity.talk.ACTION_REFRESH_TALK_MSG";

    public static final String ACTION_REFRESH_AVATAR = QYXApplication.getInstance().getPackageName() + ".activity.talk.ACTION_REFRESH_AVATAR";

    public static final String ACTION_CLOSE_DIALOG_LOADING_ACTIVITY = QYXApplication.getInstance().getPackageName() + ".activity.talk.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY";

    public static final String ACTION_WITHDRAW_MSG = QYXApplication.getInstance().getPackageName() + ".activity.talk.ACTION_WITHDRAW_MSG";

    public static final String REFRESH_PUBLIC_LIST_ACTION = QYXApplication.getInstance().getPackageName() + ".activity.publicnum.REFRESH_PUBLIC_LIST_ACTION";
    /**
     * The prefix comes from getAppPackageName() again for the last two constants.
     */
    public static final String ACTION_REFRESH_ORG = QYXApplication.getInstance().getAppPackageName() + ".activity.company.ACTION_REFRESH_ORG";
    /**
     * The value ends in ".video.play", which does not follow from the constant's name, so trace
     * its senders and receivers by the constant rather than by the text.
     */
    public static final String ACTION_VIDEO_NO = QYXApplication.getInstance().getAppPackageName() + ".video.play";


}
