/*
 * Holds one selectable entry for the teacher, department and group lists, which MyHttpHandler
 * parses with Gson from GetJson types 7, 5 and 6 and posts as HttpEvents 2, 3 and 4.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 选择器的一项 (部门, 分组或教师)
 */
public class SelectorItemsEntity implements Serializable {

    private String ItemsText = "";
    private String ItemsValue = "";
    private String ItemsPinyin = "";
    /** 部门与分组为成员人数, 教师为手机号 */
    private String ItemsMemo = "";
    /**
     * Selection state starts false on each parsed instance unless the JSON carries ItemsCheck, and
     * changes only through setItemsCheck.
     */
    private boolean ItemsCheck = false;

    public String getItemsText() {
        return ItemsText;
    }

    public void setItemsText(String ItemsText) {
        this.ItemsText = ItemsText;
    }

    public String getItemsValue() {
        return ItemsValue;
    }

    public String getItemsPinyin() {
        return ItemsPinyin;
    }

    public void setItemsPinyin(String ItemsPinyin) {
        this.ItemsPinyin = ItemsPinyin;
    }

    public String getItemsMemo() {
        return ItemsMemo;
    }

    public boolean getItemsCheck() {
        return ItemsCheck;
    }

    public void setItemsCheck(boolean ItemsCheck) {
        this.ItemsCheck = ItemsCheck;
    }
}
