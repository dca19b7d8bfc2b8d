/*
 * A GridView measured with an AT_MOST height so large it never limits the view, so it takes the
 * full height of all its rows inside a scrolling parent.
 */
package com.lordavio.fangcheng.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 量出全部高度的GridView，放在ScrollView或ListView头部里也能显示所有行
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by 2 because a MeasureSpec keeps its mode in the top two bits, so the size
		// must fit in the remaining 30.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
