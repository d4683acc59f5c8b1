package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天图片：裁成气泡形状，type 0 为收到的（尖角在左），1 为发出的（尖角在右）。
 */
public class ChatImageView extends ImageView {

	private int imageView_Type = 0;
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public ChatImageView(Context context) {
		super(context);
	}

	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView_Type(int type) {
		this.imageView_Type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float arrow = Math.min(w, h) / 10;
		float radius = arrow;
		clipPath.reset();
		if (imageView_Type == 0) {
			rect.set(arrow, 0, w, h);
			clipPath.moveTo(0, arrow * 2);
			clipPath.lineTo(arrow, arrow * 1.5f);
			clipPath.lineTo(arrow, arrow * 2.5f);
		} else {
			rect.set(0, 0, w - arrow, h);
			clipPath.moveTo(w, arrow * 2);
			clipPath.lineTo(w - arrow, arrow * 1.5f);
			clipPath.lineTo(w - arrow, arrow * 2.5f);
		}
		clipPath.close();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
