/*
 * Fills the view with one background color and draws a list of strings as stacked text lines with
 * the given paint. initPaint supplies the paint, offsets, color and lines, and onDraw uses them on
 * its next pass.
 */
package com.zenvinor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public class BookView extends View {
	Paint mPaint;
	Context mContext;
	int mFontWidth;
	int mFontHeight;
	int mMaxLine;
	int mBgColor;
	int mMaxLineSize;
	List<String> mStrList = null;

	public BookView(Context context) {
		super(context);
		mContext = context;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void initPaint(Paint paint, int width, int height, int bgColor,
			List<String> strList) {
		mBgColor = bgColor;
		mPaint = paint;
		mFontWidth = width;
		mFontHeight = height;
		mStrList = strList;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(mBgColor);// 背景色

		if (mStrList != null && mStrList.size() > 0) {
			for (int i = 0; i < mStrList.size(); i++) {
				System.out.println((mStrList.get(i)));
				// Line i is drawn at x = mFontWidth with its baseline at mFontHeight * (i + 1), so
				// with a height of 30 the lines sit at 30, 60 and 90.
				canvas.drawText(mStrList.get(i), mFontWidth,
						mFontHeight * (i + 1), mPaint);
			}
		}

	}
}
