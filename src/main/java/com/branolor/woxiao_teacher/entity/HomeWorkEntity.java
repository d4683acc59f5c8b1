/*
 * Holds one homework record as a serializable bean. MyServerHandler builds it from a PushHomeWork
 * line, copying each JSON field of the same name, stores it with the message id, and fires it as
 * ServerEvent 4.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 作业
 */
public class HomeWorkEntity implements Serializable {

    /**
     * CourseID also decides the notification: a pushed homework counts as already open when the
     * app's current chat target is type 3 with this CourseID.
     */
    private int CourseID;
    private String CourseName = "";
    private int SectID;
    private String SchoolName = "";
    private String StudName = "";
    /**
     * Set from the pushed SDate after it passes through WoXiaoDbHelper.normalDate.
     */
    private String sDate = "";
    private String Content = "";
    private int TeacherID;

    public int getCourseID() {
        return CourseID;
    }

    public void setCourseID(int CourseID) {
        this.CourseID = CourseID;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String CourseName) {
        this.CourseName = CourseName;
    }

    public int getSectID() {
        return SectID;
    }

    public void setSectID(int SectID) {
        this.SectID = SectID;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String SchoolName) {
        this.SchoolName = SchoolName;
    }

    public String getStudName() {
        return StudName;
    }

    public void setStudName(String StudName) {
        this.StudName = StudName;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public int getTeacherID() {
        return TeacherID;
    }

    public void setTeacherID(int TeacherID) {
        this.TeacherID = TeacherID;
    }
}
