package com.zenvinor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在滚动页面里的 GridView：按全部内容的高度测量，不再自己滚动
 */
public class CompatGridView extends GridView {

	public CompatGridView(Context context) {
		super(context);
	}

	public CompatGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompatGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
