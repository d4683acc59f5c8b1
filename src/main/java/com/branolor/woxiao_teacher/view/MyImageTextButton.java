/*
 * Builds a title-bar back button entirely in code: a horizontal LinearLayout holding the back
 * arrow icon and the white text 返回, centred vertically.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;

/**
 * 标题栏的“返回”按钮：返回箭头加文字。
 */
public class MyImageTextButton extends LinearLayout {

	public MyImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// The container itself takes clicks and the pressed state, because the icon and the text
		// are plain child views.
		setClickable(true);
		ImageView image = new ImageView(context);
		image.setImageResource(R.mipmap.all_icon_back_pressed_light);
		addView(image);
		TextView text = new TextView(context);
		text.setText("返回");
		text.setTextColor(context.getResources().getColor(R.color.white));
		addView(text);
	}
}
