/*
 * Holds a course as an id and name pair; the name starts as an empty string and both values are
 * returned exactly as set.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 课程
 */
public class CourseEntity implements Serializable {

    private int CourseID;
    private String CourseName = "";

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
}
