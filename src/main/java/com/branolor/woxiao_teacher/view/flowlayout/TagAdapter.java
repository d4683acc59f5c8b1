/*
 * Holds the items, which TagFlowLayout reads through the package-private field, and makes one tag
 * view per item.
 */
package com.branolor.woxiao_teacher.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据：每一项由 getView 生成一个标签。
 */
public abstract class TagAdapter<T> {

	List<T> mTagDatas;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
