/*
 * Serializable pair of a chat id and its message text, kept together so both can be passed or
 * stored as one object through Java serialization.
 */
package com.pelvalor.android.entity;

import java.io.Serializable;

public class DraftEntity implements Serializable {
    private String chat_id;
    private String msg_content;

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }
}
