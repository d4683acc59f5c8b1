/*
 * Adds a clear icon at the right end of an EditText while it holds text, and empties the text when
 * that icon is tapped.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点它清空内容。
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		boolean show = text.length() > 0;
		// Index 2 is the right drawable. Drawables are only reset when the icon's visibility must
		// change, and the reset replaces all four compound drawables.
		if (show != (getCompoundDrawables()[2] != null)) {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? android.R.drawable.ic_menu_close_clear_cancel : 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Clearing the text calls onTextChanged again, which then hides the icon.
			setText("");
		}
		// The event still goes to EditText, so normal focus and cursor handling goes on.
		return super.onTouchEvent(event);
	}
}
