/*
 * A ListView subclass with no added behaviour; both constructors pass straight to ListView, and
 * the second one allows inflation from XML layouts.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表视图（PostMsgView 的版块弹窗字段类型）
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
