/*
 * Draws a vertical index strip of 27 one-character cells, A to Z then #, and turns touches into a
 * selected cell. Each touch maps its y position to a cell; the listener and the optional TextView
 * hear about it only when the cell changes. Lifting or cancelling the touch resets choose to -1
 * and hides the TextView, and onDraw paints the chosen cell blue.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条 A-Z 与 #：触摸某个字母时回调监听，并在 TextView 中显示该字母。
 */
public class SideBar extends View {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / LETTERS.length();
		// The text is 80% of the smaller of the cell height and the view width: a bar 540 px tall
		// and 30 px wide has 20 px cells and text size 16, and cell i's baseline sits at 20 * i +
		// 16.
		paint.setTextSize(Math.min(h, getWidth()) * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * i + h * 0.8f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// For a 540 px bar, y = 270 gives 270 / 540 * 27 = 13.5, cast to 13, the letter N; results
		// outside 0 to 26 are dropped by the range check below.
		int c = (int) (event.getY() / getHeight() * LETTERS.length());
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < LETTERS.length()) {
			choose = c;
			String letter = LETTERS.substring(c, c + 1);
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letter);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Consuming every event keeps the move events coming to this view while the finger slides
		// along it.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
