/*
 * Draws an ImageView clipped to a rounded bubble shape whose corner radius follows the view's
 * size.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天图片：圆角气泡，type 0 收到的（左上角为尖角），1 发出的（右上角为尖角）。
 */
public class ChatImageView extends ImageView {

	private int imageView_Type = 0;
	private Path clipPath = new Path();

	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView_Type(int type) {
		this.imageView_Type = type;
		// invalidate redraws the view so that the new corner shape shows.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is one eighth of the shorter side, so a 160x240 view gets 20.
		float r = Math.min(getWidth(), getHeight()) / 8f;
		// Type 0 leaves the top-left corner square and rounds the top-right; any other value
		// mirrors this.
		float left = imageView_Type == 0 ? 0 : r, right = imageView_Type == 0 ? r : 0;
		clipPath.reset();
		// The radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left.
		clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
				new float[]{left, left, right, right, r, r, r, r}, Path.Direction.CW);
		// save and restore limit the clip to the image drawing, so later drawing on this canvas is
		// not clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
