/*
 * Describes one teacher contact as a serializable bean that only stores and returns its values.
 * Strings default to empty and ints to 0, so a fresh instance yields no null until a setter passes
 * one. MyHttpHandler.downloadIcon walks the stored teacher list and uses TeacherID to fetch each
 * avatar.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 教师联系人
 */
public class Contacts_TeacherEntity implements Serializable {

    /**
     * Avatar key with user type 1: TeacherID 12 is requested with UserType=1&UserID=12 and saved
     * as icon_1_12.jpg, so it gets a different file name from a parent icon with the same number.
     */
    private int TeacherID;
    private String TeacherName = "";
    private String TeacherName_PinYin = "";
    private String TeacherName_PinYin_Index = "";
    /**
     * TeacherMobile and TeacherMobileShort are separate strings; neither is validated or formatted
     * here, so whatever the setter receives is returned unchanged.
     */
    private String TeacherMobile = "";
    private String TeacherMobileShort = "";
    private String Sex = "";
    private String Personal_MSG = "";
    private int SchoolID;
    private String SchoolName = "";

    public int getTeacherID() {
        return TeacherID;
    }

    public void setTeacherID(int TeacherID) {
        this.TeacherID = TeacherID;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String TeacherName) {
        this.TeacherName = TeacherName;
    }

    public String getTeacherName_PinYin() {
        return TeacherName_PinYin;
    }

    public void setTeacherName_PinYin(String TeacherName_PinYin) {
        this.TeacherName_PinYin = TeacherName_PinYin;
    }

    public String getTeacherName_PinYin_Index() {
        return TeacherName_PinYin_Index;
    }

    public void setTeacherName_PinYin_Index(String TeacherName_PinYin_Index) {
        this.TeacherName_PinYin_Index = TeacherName_PinYin_Index;
    }

    public String getTeacherMobile() {
        return TeacherMobile;
    }

    public void setTeacherMobile(String TeacherMobile) {
        this.TeacherMobile = TeacherMobile;
    }

    public String getTeacherMobileShort() {
        return TeacherMobileShort;
    }

    public void setTeacherMobileShort(String TeacherMobileShort) {
        this.TeacherMobileShort = TeacherMobileShort;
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

    public int getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(int SchoolID) {
        this.SchoolID = SchoolID;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String SchoolName) {
        this.SchoolName = SchoolName;
    }
}
