/*
 * Describes one parent contact as a serializable bean whose fields are only stored and returned,
 * with no checks or conversions. String fields start as empty strings, so a getter returns null
 * only after a setter was given null. MyHttpHandler.downloadIcon reads UserID from the stored list
 * to name and request each avatar.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 家长联系人
 */
public class Contacts_FamilyEntity implements Serializable {

    /**
     * Used as the avatar key with user type 0; for example UserID 37 maps to the file
     * icon_0_37.jpg and the request parameters UserType=0&UserID=37.
     */
    private int UserID;
    private String UserName = "";
    private String UserName_PinYin = "";
    private String UserName_PinYin_Index = "";
    private String Mobile = "";
    private String Sex = "";
    private String Personal_MSG = "";
    /**
     * StudID and AppSectID are ints that default to 0, while ClassID is a string that defaults to
     * empty, so an unset record shows 0 and "" rather than null.
     */
    private int StudID;
    private int AppSectID;
    private String ClassID = "";
    private String SectName = "";
    private String StudName = "";

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserName_PinYin() {
        return UserName_PinYin;
    }

    public void setUserName_PinYin(String UserName_PinYin) {
        this.UserName_PinYin = UserName_PinYin;
    }

    public String getUserName_PinYin_Index() {
        return UserName_PinYin_Index;
    }

    public void setUserName_PinYin_Index(String UserName_PinYin_Index) {
        this.UserName_PinYin_Index = UserName_PinYin_Index;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public String getPersonal_MSG() {
        return Personal_MSG;
    }

    public void setPersonal_MSG(String Personal_MSG) {
        this.Personal_MSG = Personal_MSG;
    }

    public int getStudID() {
        return StudID;
    }

    public void setStudID(int StudID) {
        this.StudID = StudID;
    }

    public int getAppSectID() {
        return AppSectID;
    }

    public void setAppSectID(int AppSectID) {
        this.AppSectID = AppSectID;
    }

    public String getClassID() {
        return ClassID;
    }

    public void setClassID(String ClassID) {
        this.ClassID = ClassID;
    }

    public String getSectName() {
        return SectName;
    }

    public void setSectName(String SectName) {
        this.SectName = SectName;
    }

    public String getStudName() {
        return StudName;
    }

    public void setStudName(String StudName) {
        this.StudName = StudName;
    }
}
