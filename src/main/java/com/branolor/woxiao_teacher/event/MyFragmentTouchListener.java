package com.branolor.woxiao_teacher.event;

import android.view.MotionEvent;

/**
 * Fragment 中列表的触摸事件交给宿主 Activity 处理
 */
public interface MyFragmentTouchListener {

    boolean onFragmentTouchEvent(MotionEvent event);
}
