package com.branolor.woxiao_teacher.event;

/**
 * 通讯录页面刷新 (MainActivity 调用, ContactsFragment 实现)
 */
public interface ContactsFragmentListener {

    void onRefresh();
}
