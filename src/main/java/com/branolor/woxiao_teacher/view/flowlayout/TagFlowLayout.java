/*
 * Replaces all its children with one view per adapter item, in list order, passing itself as the
 * parent; an empty list leaves the layout empty.
 */
package com.branolor.woxiao_teacher.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按 TagAdapter 生成标签并流式排列。
 */
public class TagFlowLayout extends FlowLayout {

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public <T> void setAdapter(TagAdapter<T> adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.mTagDatas.size(); i++) {
			addView(adapter.getView(this, i, adapter.mTagDatas.get(i)));
		}
	}
}
