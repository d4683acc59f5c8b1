package com.branolor.woxiao_teacher.event;

/**
 * Socket连接状态事件: 0 连接成功, 1 连接断开, 2 在线测试的回复 (msg 为服务器时间)
 */
public class SocketEvent extends MyServerEvent {

    public SocketEvent(int what) {
        super(what);
    }

    public SocketEvent(int what, String msg) {
        super(what, null, msg);
    }
}
