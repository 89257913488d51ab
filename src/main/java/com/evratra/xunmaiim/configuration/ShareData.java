/*
 * Holds app-wide state, the current chat ID and the current page, behind a lazily created
 * singleton. The state lives in public static fields, so the instance accessors and any direct
 * static access read and write the same values.
 */
package com.evratra.xunmaiim.configuration;

import com.evratra.xunmaiim.QYXApplication;

/**
 * 系统共享数据 - 单例类
 */

public class ShareData {

    private static volatile ShareData instance = null;  //volatile避免指令重排序

    public static boolean IS_TAB_PAGE = false; //底部TAB标签

    public static String CUR_CHAT_ID; //当前聊天ID
    public static QYXApplication.PAGE CUR_PAGE;

    public static ShareData getInstance() {
        if (instance == null) {           //避免不必要的同步
            synchronized (ShareData.class) {      //类锁，同步代码块内的代码只能一个线程进行
                if (instance == null) {   //在null的情况下创建实例
                    instance = new ShareData();
                }
            }
        }
        return instance;
    }

    /**
     * 设置当前聊天ID
     *
     * @param chat_id
     */
    public void setChatId(String chat_id) {
        // Writes the static field, so the value is visible through every ShareData reference and
        // through direct access to CUR_CHAT_ID.
        CUR_CHAT_ID = chat_id;
    }

    /**
     * 当前聊天ID
     */
    public String getChatId() {
        // Null until setChatId has been called.
        return CUR_CHAT_ID;
    }

    public void setCurPage(QYXApplication.PAGE page) {
        CUR_PAGE = page;
    }

    public QYXApplication.PAGE getCurPage() {
        // Null until setCurPage has been called.
        return CUR_PAGE;
    }

}
