/*
 * A ListView measured with an effectively unlimited AT_MOST height, so it lays out every row
 * instead of scrolling inside its parent.
 */
package com.lordavio.fangcheng.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 量出全部高度的ListView，放在ScrollView里也能显示所有行
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size within the 30 bits a MeasureSpec has for its size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
