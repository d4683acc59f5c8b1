/*
 * Holds one class a teacher teaches, parsed by Gson from the GetJson type 4 list and delivered as
 * HttpEvent 1.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 任课班级 (AppSectID 学段 与 ClassID 连起来就是班级代码, 如 1 与 "101" 为 1101)
 */
public class CrsClassEntity implements Serializable {

    private int AppSectID;
    private String ClassID = "";
    /**
     * Has no setter, so it is filled only by reflection-based parsing such as Gson and otherwise
     * stays empty.
     */
    private String Cu_ClassName = "";
    /** 选择器中是否勾选 */
    private boolean isCheck = false;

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

    public String getCu_ClassName() {
        return Cu_ClassName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
