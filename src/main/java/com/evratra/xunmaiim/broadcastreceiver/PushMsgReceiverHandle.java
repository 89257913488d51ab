/*
 * Handles pushed messages after they arrive. It decides whether to show the lock-screen view, and
 * it checks whether a message belongs to the open conversation. It builds system notifications
 * whose sound, vibration and visibility follow the stored settings and per-contact remind flags.
 * It also applies the side effects of withdrawn messages, removed friends, feed replies and posts,
 * avatar changes and mentions. Handlers write the local tables through the manager fields and then
 * send app-wide broadcasts so that open screens can refresh.
 */
package com.evratra.xunmaiim.broadcastreceiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.LockScreenMsgActivity;
import com.evratra.xunmaiim.activity.MainActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.configuration.ShareData;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgReceiverHandle {
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private TalkMsgManager talkMsgManager = new TalkMsgManager();
    /**
     * Replaced by a fresh conversation-list query on each withdrawal, so its contents only reflect
     * the last withdrawal scan.
     */
    protected ArrayList<QyxTopMsg> arrayList = new ArrayList<QyxTopMsg>();
    private FriendsRequestManager mFriendsRequestManager = new FriendsRequestManager();
    /**
     * Supplies string resources for notification text and withdrawal notices; most other calls go
     * through the application context instead.
     */
    private Context mContext;


    public PushMsgReceiverHandle(Context _Context) {
        mContext = _Context;
    }

    /**
     * 检查手机的状态，是否锁屏
     *
     * @param message
     */
    public void checkPhoneStatus(QyxMsg message) {

        // Category 34 is skipped entirely: such messages neither start the lock-screen activity
        // nor reach it by broadcast.
        if (message.category != 34) {
            PowerManager pm = (PowerManager) QYXApplication.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            // With the screen off, the lock-screen activity is started carrying the message;
            // NEW_TASK is needed because the start comes from a non-activity context.
            if (!isScreenOn) {
                Intent mIntent = new Intent(QYXApplication.getAppContext(), LockScreenMsgActivity.class);
                mIntent.putExtra("message", message);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                QYXApplication.getAppContext().startActivity(mIntent);
            }
            // If the lock-screen page is already current, the message is also broadcast to it;
            // both branches can run for the same message.
            if (ShareData.getInstance().getCurPage() == QYXApplication.PAGE.PAGE_LOCKE_SCREEN) {
                Intent intent = new Intent(QYXApplication.getInstance().getAppPackageName() + ".new.msg.show.activity_ACTION");
                intent.putExtra("message", message);
                QYXApplication.getAppContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * 消息是否为当前会话
     *
     * @param reciveMsg
     * @return
     */
    public boolean isCurrentChat(QyxMsg reciveMsg) {
        long chatId;
        // Chat type 2 uses chat_id directly; otherwise the id is the other party, so a message
        // from own id 100 to 200 yields 200, and one from 200 to 100 also yields 200.
        if (reciveMsg.chat_type == 2) {
            chatId = reciveMsg.chat_id;
        } else {
            if (String.valueOf(reciveMsg.from_cust_id).equals(QYXApplication.getCustId())) {
                chatId = reciveMsg.to_cust_id;
            } else {
                chatId = reciveMsg.from_cust_id;
            }
        }
        // Compared as strings with the stored open chat id, so a null stored id yields false.
        if (String.valueOf(chatId).equals(ShareData.getInstance().getChatId())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 显示通知
     *
     * @param num
     * @param from_cust_name
     * @param content
     * @param message
     */
    public void showNotification(String chatId, int num, String from_cust_name, String content, QyxMsg message, int info_id, int module_id) {
        // The unread total is global and keeps growing across calls: with a total of 3 and num 2,
        // the tip is formatted with 5.
        QYXApplication.notification_sum += num;
        int notify_num = QYXApplication.notification_sum;
        // Text over 30 characters becomes its first 30 plus "...", and this happens before the
        // sender name is prefixed, so the name does not count toward the limit.
        if (content.length() > 30) {
            content = content.substring(0, 30) + "...";
        }
        if (!TextUtils.isEmpty(from_cust_name))
            content = from_cust_name + " : " + content;

        // The title is the app name, the ticker is the unread tip with the running total, and the
        // body is the shortened text.
        showSysNotification(chatId, QYXApplication.getInstance().getAppPackageName() + ".activity.MainActivity", 0, mContext, mContext.getResources().getString(R.string.app_name), MessageFormat.format(mContext.getResources().getString(R.string.unread_msg_tip), notify_num), content, System.currentTimeMillis(), message, info_id, module_id);
    }


    @SuppressLint("InlinedApi")
    /**
     * 显示系统通知
     */
    private void showSysNotification(String chatId, String activityName,
                                     int intentType, Context context, String contentTitle,
                                     String ticket, String contentText, long when, QyxMsg message, int info_id, int module_id) {
        // Tapping relaunches MainActivity as a launcher entry in a cleared task; the extras mark
        // it as opened from a notification and say which message kind and item to show.
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        //特殊的设置，告诉设定的activity，此activity是因为某某通知而打开的，此处自由定义
        intent.putExtra("notification", true);
        intent.putExtra("category", message.category);
        intent.putExtra("msg_type", message.msg_type);
        intent.putExtra("info_id", info_id);
        intent.putExtra("module_id", module_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Categories are grouped: 11 gives 1; 28, 7 and 8 give 2; 29 gives 3; all others give 0.
        // The same number is both the PendingIntent request code and the notification id, so
        // messages in one group replace each other's notification, and FLAG_UPDATE_CURRENT
        // refreshes the extras of the shared pending intent.
        int request_code = 0;
        if (message.category == 11) {
            request_code = 1;
        } else if (message.category == 28
                || message.category == 7
                || message.category == 8) {
            request_code = 2;
        } else if (message.category == 29) {
            request_code = 3;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Decoded on every call and recycled at the end, after the notification has been posted.
        Bitmap bitmap = BitmapFactory.decodeResource(QYXApplication.getAppContext().getResources(), R.drawable.icon_app_logo);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(bitmap)
                .setContentTitle(contentTitle).setContentText(contentText)
                .setTicker(ticket).setAutoCancel(true).setContentIntent(contentIntent)
                .setWhen(when).setOngoing(true);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Starts from the global switches, where 1 means on; the checks below can only turn them
        // off.
        int is_sound = QYXApplication.config.getMsgVoice();// 新消息声音
        int is_shock = QYXApplication.config.getMsgShake();// 新消息震动

        int new_msg_notice = QYXApplication.config.getMsgNotice();// 新消息提醒
        // A nonempty chatId other than "0" must parse as a long. A remind flag of 1 on that record
        // turns off only the notice, leaving sound and vibration alone. Otherwise the sender's
        // friend record, if its remind flag is 1, turns off the notice, sound and vibration.
        if (!TextUtils.isEmpty(chatId) && (!chatId.equals("0"))) {
            GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
            if (groupTalkDbManager.getSingleCircle(Long.valueOf(chatId)).is_remind == 1) {
                new_msg_notice = 0;
            }
        } else {

            FriendEntity entity = FriendDB.getFriend(String.valueOf(message.from_cust_id));
            if (entity != null && entity.is_remind == 1) {
                new_msg_notice = 0;
                is_shock = 0;
                is_sound = 0;
            }
        }

        // setDefaults replaces rather than merges, so among the blocks below the last one that
        // matches decides the defaults.
        if (is_sound == 1) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }
        boolean is_at = false;
        // 是否被@
        if (message.content.indexOf("@" + QYXApplication.config.getUserName()) != -1) {
            is_at = true;
        }
        // In an Android vibration pattern the first value is the wait before vibrating and the
        // second is how long to vibrate.
        long[] vibreate = {500, 500};
        // 新消息振动
        if (is_shock == 1 || is_at == true) {
            //此值设置震动的时间
            builder.setVibrate(vibreate);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        if (is_shock == 1 && is_sound == 1 || is_at == true) {
            builder.setVibrate(vibreate);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }
        // Example: a muted friend mentions the user. Both blocks above match, but this one matches
        // too because sound and shake are 0, so the result is vibration plus lights without sound.
        if (is_shock == 0 && is_sound == 0) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        // Posting happens only when notices are on or the user is mentioned. Assigning flags
        // replaces every flag the builder set with auto-cancel alone, so the ongoing flag does not
        // survive.
        if (new_msg_notice == 1 || is_at == true) {
            Notification notify;
            notify = builder.build();
            notify.flags = Notification.FLAG_AUTO_CANCEL;

            // 点击之后该通知会消失
            mNotificationManager.notify(request_code, notify);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 撤回一对一消息
     *
     * @param message
     */
    public void receiveWithdrawMsg(QyxMsg message) {
        // Stays empty when content_json is missing, cannot be parsed or lacks msgno; then no
        // conversation row matches.
        String msg_no = "";
        if (!TextUtils.isEmpty(message.content_json)) {
            try {
                // Fields found in the payload overwrite the sender, chat type, chat id and sender
                // name, so later checks use the withdrawn message's session. A parse failure is
                // printed, leaves the message unchanged and goes on with an empty msg_no.
                JSONObject jsonObject = new JSONObject(message.content_json);
                if (jsonObject != null) {
                    if (jsonObject.has("msgno")) {
                        msg_no = jsonObject.optString("msgno");
                    }
                    if (jsonObject.has("from_cust_id")) {
                        message.from_cust_id = jsonObject.optLong("from_cust_id");
                    }
                    if (jsonObject.has("session_type")) {
                        message.chat_type = jsonObject.optInt("session_type");
                    }
                    if (jsonObject.has("session_id")) {
                        message.chat_id = jsonObject.optInt("session_id");
                    }
                    if (jsonObject.has("from_cust_name")) {
                        message.from_cust_name = jsonObject.optString("from_cust_name");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //true 自己撤回一对一消息 进行消息撤回,自己撤销群消息，会发系统消息
        if (!(message.chat_type == 2 && message.from_cust_id == Long.valueOf(QYXApplication.getCustId()))) {
            // Doubled single quotes are MessageFormat's escape for a literal quote, so the name
            // appears wrapped in single quotes.
            String content = MessageFormat.format(mContext.getString(R.string.withdraw_one_msg), "''" + message.from_cust_name + "''");
        arrayList = topListMsgManager.query();
        for (int i = 0; i < arrayList.size(); i++) {
            if (!TextUtils.isEmpty(msg_no)) {
                // A conversation row is rewritten only when its msg_no equals the withdrawn one:
                // the preview becomes the notice, the category becomes 1 and the sender name is
                // cleared. The update itself is keyed by chat id and type.
                if (arrayList.get(i).msg_no.equals(msg_no)) {

                    topListMsgManager.updateTopMsgByField(message.chat_id, message.chat_type, "content", content);
                    topListMsgManager.updateTopMsgByField(message.chat_id, message.chat_type, "category", "1");
                    topListMsgManager.updateTopMsgByField(message.chat_id, message.chat_type, "from_cust_name", "");
                }
            }
        }
        // The stored message with this msg_no is overwritten by a placeholder whose content is the
        // notice. The broadcast then carries msg_no so that open chat screens can redraw it.
        QyxMsg qyxMsg = new QyxMsg();
        qyxMsg.cust_type = 1;
        qyxMsg.msg_type = "";
        qyxMsg.from_cust_name = "";
        qyxMsg.to_cust_name = "";
        qyxMsg.content_json = "";
        qyxMsg.send_status = "";
        qyxMsg.category = 0;
        qyxMsg.content = content;

        talkMsgManager.updateMsgByMsgNo(msg_no, qyxMsg);
        Intent intent = new Intent(BroadcastAction.ACTION_WITHDRAW_MSG);
        intent.putExtra("msg_no", msg_no);
        QYXApplication.getAppContext().sendBroadcast(intent);
    }
    }

    /**
     * 删除好友
     *
     * @param message
     * */
    public void receiveDeleteFriend(QyxMsg message) {  // 删除好友从好友权限变为陌生人权限
        // Clears, in order, the friend record, the type-1 conversation row, the one-to-one history
        // with the user's own id, and the friend request data.
        FriendDB.deleteFriend(String.valueOf(message.from_cust_id));
        topListMsgManager.deleteByMsg(message.from_cust_id, 1);
        talkMsgManager.deleteSingleChatMsg(message.from_cust_id, Long.valueOf(QYXApplication.getCustId()));
        mFriendsRequestManager.deleteFriendAndRequest((int) message.from_cust_id);
        Intent intent = new Intent(BroadcastAction.DELETE_FRIEND_ACTION);
        QYXApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * 收到朋友圈消息,发广播更新圈子新消息提示
     * @param message
     * */
    public void receiveDynamicNewReply(QyxMsg message) {
        // Records the latest replier and raises the persisted unread count by one, so 4 becomes 5,
        // before the home screen is told to refresh.
        QYXApplication.config.setDynamicUnreadMsgCustId(String.valueOf(message.from_cust_id));
        int discover_unread_count = QYXApplication.config.getDynamicUnreadMsgCount();
        QYXApplication.config.setDynamicUnreadMsgCount(++discover_unread_count);
        //发广播给主页 进行刷新
        Intent intent = new Intent(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
        QYXApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * 朋友圈发新动态通知
     * */
    public void receiveDynamicNewPublish(QyxMsg message) {
        //存储最新动态的发布人id
        QYXApplication.config.setDynamicLastSendCustId(String.valueOf(message.from_cust_id));
        //刷新主页圈子提示
        Intent intent = new Intent(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
        // Unlike a reply, a new post changes no counter; it only records the poster and sends the
        // same refresh broadcast.
        QYXApplication.getAppContext().sendBroadcast(intent);
    }

    public void receivePhotoUpdate(QyxMsg message, int msgContentType) {
        // Content type 26 selects avatar size 2 and every other type size 1. Both cached avatar
        // URLs for the sender at that size are evicted, so the next load fetches them again, and
        // then the avatar views are told to refresh.
        int size = 1;
        if (msgContentType == 26) {
            size = 2;
        }
        String cache_url_small = APIConfiguration.getAvatarUrlNormal(String.valueOf(message.from_cust_id), size);
        String cache_url_big = APIConfiguration.getAvatarUrlBig(String.valueOf(message.from_cust_id), size);
        HttpStreamCache.getInstance().ClearCacheBitmap(
                cache_url_small);
        HttpStreamCache.getInstance().ClearCacheBitmap(
                cache_url_big);
        QYXApplication.getAppContext().sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_AVATAR));
    }

    public void receivedAtMsg(QyxMsg message) {
        long chatId = 0;
        // Chat type 1 keys the conversation row by the sender's id, as receiveDeleteFriend does
        // for type-1 rows; other types use chat_id. The matching row is marked with is_at set to
        // 1.
        if (message.chat_type == 1) {
            chatId = message.from_cust_id;
        } else {
            chatId = message.chat_id;
        }
        topListMsgManager.updateTopMsgByField(chatId, message.chat_type, "is_at", "1");
    }
}
