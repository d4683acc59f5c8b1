/*
 * Holds one status report row as parsed by Gson from the GetJson type 11 list; apart from sDate
 * every field has only a getter, so its value comes from the parsed JSON or stays at 0 or empty.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 已发送消息的状态报告
 */
public class Message_BodyEntity implements Serializable {

    /** 1 校内通知 2 家长通知 3 作业 */
    private int Msg_Type;
    private String Msg = "";
    private String sDate = "";
    /** 接收人数 */
    private int Members;
    /** 已送达人数 */
    private int Deliver;

    public int getMsg_Type() {
        return Msg_Type;
    }

    public String getMsg() {
        return Msg;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public int getMembers() {
        return Members;
    }

    public int getDeliver() {
        return Deliver;
    }
}
