package com.branolor.woxiao_teacher.event;

/**
 * 服务器消息事件: 1 登录结果, 5 作业发送结果, 6 家长通知发送结果, 7 同事通知发送结果,
 * 8 聊天发送结果 (obj 为结果代码, 0 成功); 2 收到聊天 (obj 为 ChatMsgEntity),
 * 3 收到同事通知 (obj 为通知内容), 4 收到作业 (obj 为 HomeWorkEntity)
 */
public class ServerEvent extends MyServerEvent {

    public ServerEvent(int what, Object obj) {
        super(what, obj, null);
    }
}
