package com.branolor.woxiao_teacher.event;

/**
 * 联网数据事件: 1 任课班级 (List&lt;CrsClassEntity&gt;), 2 全部教师, 3 部门, 4 分组
 * (List&lt;SelectorItemsEntity&gt;), 5 状态报告 (List&lt;Message_BodyEntity&gt;),
 * 6 应用 (List&lt;String[]&gt;); 获取失败时 obj 为 null
 */
public class HttpEvent extends MyServerEvent {

    public HttpEvent(int what, Object obj) {
        super(what, obj, null);
    }
}
