/*
 * Holds one chat message as a plain serializable bean. MyServerHandler fills it from a pushed chat
 * line or reads it to build an outgoing Chat command, and stores it through the database helper.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 聊天消息
 */
public class ChatMsgEntity implements Serializable {

    /** 1 收到 0 发出 */
    private int Chat_Msg_InOrOut;
    /** 0 文字 1 图片 2 语音 */
    private int Chat_Msg_Type;
    /** 文字内容或图片ID */
    private String Content = "";
    /** 1 教师 0 家长 */
    private int Target_Type;
    /**
     * Paired with Target_Type to identify the chat partner; MyServerHandler compares this pair
     * with the app's current chat target to decide whether to raise a notification.
     */
    private int Target_ID;
    /** yyyy-MM-dd HH:mm:ss */
    private String sDate = "";

    public int getChat_Msg_InOrOut() {
        return Chat_Msg_InOrOut;
    }

    public void setChat_Msg_InOrOut(int Chat_Msg_InOrOut) {
        this.Chat_Msg_InOrOut = Chat_Msg_InOrOut;
    }

    public int getChat_Msg_Type() {
        return Chat_Msg_Type;
    }

    public void setChat_Msg_Type(int Chat_Msg_Type) {
        this.Chat_Msg_Type = Chat_Msg_Type;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public int getTarget_Type() {
        return Target_Type;
    }

    public void setTarget_Type(int Target_Type) {
        this.Target_Type = Target_Type;
    }

    public int getTarget_ID() {
        return Target_ID;
    }

    public void setTarget_ID(int Target_ID) {
        this.Target_ID = Target_ID;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }
}
