package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;

/**
 * 图片加文字的按钮（如标题栏的“返回”）：android:src 为图片（默认返回箭头），android:text 为文字。
 */
public class MyImageTextButton extends LinearLayout {

	/** obtainStyledAttributes 要求按属性值升序排列 */
	private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

	public MyImageTextButton(Context context) {
		this(context, null);
	}

	public MyImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);

		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		Drawable src = a.getDrawable(0);
		CharSequence text = a.getText(1);
		a.recycle();

		ImageView image = new ImageView(context);
		if (src != null) {
			image.setImageDrawable(src);
		} else {
			image.setImageResource(R.mipmap.all_icon_back_pressed_light);
		}
		addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);
		textView.setText(text == null ? "返回" : text);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
