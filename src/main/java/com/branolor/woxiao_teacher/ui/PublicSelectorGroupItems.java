package com.branolor.woxiao_teacher.ui;

/**
 * Department and group selector of SendTeacherNotice. It keeps PublicSelectorItems' contract
 * (extras SEND_MODE, Title, SelectorItems; the ticked list, or "" when left, answered with the
 * send mode as the result code), so it is that screen under its own name.
 */
public class PublicSelectorGroupItems extends PublicSelectorItems {
}
