/*
 * A plain Switch subclass with the two-argument constructor, so it can be inflated from XML
 * layouts.
 */
package com.branolor.woxiao_teacher.view.SwitchButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮：点击切换，setChecked / isChecked 读写状态。
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
