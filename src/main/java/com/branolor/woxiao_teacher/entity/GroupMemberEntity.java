/*
 * Holds a read-only member name that stays empty unless filled by reflection.
 */
package com.branolor.woxiao_teacher.entity;

import java.io.Serializable;

/**
 * 部门或分组成员
 */
public class GroupMemberEntity implements Serializable {

    private String MemberName = "";

    public String getMemberName() {
        return MemberName;
    }
}
