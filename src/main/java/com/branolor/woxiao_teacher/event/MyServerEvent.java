/*
 * Base bean for events on the app's event buses: an int code plus an optional data object and
 * text, with subclasses giving each code its meaning.
 */
package com.branolor.woxiao_teacher.event;

/**
 * 事件总线上传递的事件基类
 */
public class MyServerEvent {

    /** 事件代码, 各子类自己定义 */
    public int what;
    /** 附带的数据 (结果代码, 实体或列表) */
    protected Object obj;
    /** 附带的文字信息 */
    protected String msg;

    public MyServerEvent(int what) {
        this.what = what;
    }

    public MyServerEvent(int what, Object obj, String msg) {
        this.what = what;
        this.obj = obj;
        this.msg = msg;
    }

    public int getWhat() {
        return what;
    }

    public Object getObj() {
        return obj;
    }

    public String getMsg() {
        return msg;
    }
}
