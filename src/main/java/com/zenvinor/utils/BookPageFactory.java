/*
 * Splits a list of Chapter objects into screen pages and draws them on a Canvas. The constructor
 * fixes the text area and the number of lines per page. nextPage and prePage read one paragraph
 * forward or back from the chapter at mPosition, rewrite that chapter's start, end and current
 * offsets, and store the wrapped lines in mLinesStr. drawPage paints mLinesStr, loading the first
 * page if it is empty. mPosition and the Chapter offsets are shared state, so a page turn always
 * continues from where the previous call left the cursor.
 */
package com.zenvinor.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenvinor.model.Chapter;

import java.util.List;
import java.util.Vector;

public class BookPageFactory {

	private int mWidth;

	private int mHeight;

	private List<Chapter> mChapters;

	private int mPosition;

	private int mTextSize;

	private int mTextColor;

	private int mBgColor;

	/**
	 * Sum of getStrLen over every chapter, filled by setSize when the object is built.
	 */
	private int mSize;

	Paint mPaint;

	private int mVisibleWidth; // 正文区宽和高
	private int mVisibleHeight;

	private int mMarginWidth = 15; // 左右与边缘的距离
	private int mMarginHeight = 15; // 上下与边缘的距离

	private int mLineCount; // 每页可以显示的行数

	/**
	 * Lines of the page now shown. nextPage and prePage replace it, and drawPage reads it.
	 */
	private Vector<String> mLinesStr = new Vector<String>();

	public BookPageFactory() {
		super();
	}

	/**
	 * Example: w=480, h=800, textSize=30 gives a visible area of 450 by 770 and 770/30 = 25 lines
	 * per page. chapters must be non-null because setSize walks it.
	 */
	public BookPageFactory(int w, int h, int textSize, int textColor,
			int bgColor, int position, List<Chapter> chapters) {
		mWidth = w;
		mHeight = h;
		mBgColor = bgColor;
		mTextSize = textSize;
		mTextColor = textColor;
		mPosition = position;
		mChapters = chapters;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(mTextColor);

		mVisibleWidth = mWidth - mMarginWidth * 2;
		mVisibleHeight = mHeight - mMarginHeight * 2;
		mLineCount = mVisibleHeight / textSize; // 可显示的行数

		setSize();
	}

	private void setSize() {
		mSize = 0;
		for (Chapter ch : mChapters)
			mSize = mSize + ch.getStrLen();
	}

	public void drawPage(Canvas c) {
		// The first draw lazily loads a page, so callers need not call nextPage before drawPage.
		if (mLinesStr.size() == 0)
			nextPage();
		if (mLinesStr.size() > 0) {
			c.drawColor(mBgColor);
			int y = mMarginHeight;
			for (String strLine : mLinesStr) {
				// drawText takes the baseline as y, so y advances before each line and the first
				// baseline sits at mMarginHeight + mTextSize.
				y += mTextSize;
				c.drawText(strLine, mMarginWidth, y, mPaint);
			}
		}
	}

	/**
	 * Wraps the whole paragraph into lines no wider than mVisibleWidth, with no cap on the line
	 * count. An empty string yields an empty vector.
	 */
	private Vector<String> pageUp(String strParagraph) {
		Vector<String> lines = new Vector<String>();
		int paraLen = 0;
		while (strParagraph.length() > 0) {
			paraLen = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
			lines.add(strParagraph.substring(0, paraLen));
			strParagraph = strParagraph.substring(paraLen);
		}
		return lines;
	}

	/**
	 * Returns false, with nothing changed, when mPosition is at or past the last chapter and that
	 * chapter's cursor has reached its length.
	 */
	public boolean nextPage() {
		if ((mPosition >= mChapters.size() - 1)
				&& (mChapters.get(mPosition).getCurPos() == mChapters.get(
						mPosition).getStrLen())) // 是最后一页最后一段落
			return false;

		String strParagraph = "";
		Chapter thisCh;

		if (mChapters.get(mPosition).getCurPos() == mChapters.get(mPosition)
				.getStrLen()) { // 是这章最后一个段落，则跳到下一章,开始读取信息

			mPosition++;
			thisCh = mChapters.get(mPosition);

			// A chapter that already has a cursor is read with readParagraphForward2 and its
			// offsets are left as they are. A fresh chapter goes through the same window shift as
			// the branch below.
			if (thisCh.getCurPos() > 0)
				strParagraph = thisCh.readParagraphForward2();
			else {
				strParagraph = thisCh.readParagraphForward1();

				thisCh.setStartPos(thisCh.getEndPos());
				thisCh.setEndPos(thisCh.getCurPos());
				thisCh.setCurPos(thisCh.getCurPos() + strParagraph.length());
			}
		} else { // 不是这章的最后段落

			thisCh = mChapters.get(mPosition);
			strParagraph = thisCh.readParagraphForward1();

			// Slides the window forward: the old end becomes the start, the old cursor becomes the
			// end, and the cursor moves past the paragraph just read.
			thisCh.setStartPos(thisCh.getEndPos());
			thisCh.setEndPos(thisCh.getCurPos());
			thisCh.setCurPos(thisCh.getCurPos() + strParagraph.length());
		}

		// 开始格式化

		mLinesStr.clear();
		int lPos = 0;
		Vector<String> lines = new Vector<String>();
		// An empty paragraph still yields one blank line, so mLinesStr is non-empty and drawPage
		// will paint.
		if (strParagraph.length() == 0)
			lines.add(strParagraph);
		while (strParagraph.length() > 0) {
			lPos = mPaint.breakText(strParagraph, true, mVisibleWidth, null);

			lines.add(strParagraph.substring(0, lPos));
			strParagraph = strParagraph.substring(lPos);
			// Stops at mLineCount lines, leaving any rest of the paragraph unread.
			if (lines.size() >= mLineCount)
				break;
		}
		// Example: a 500-char paragraph whose first 400 chars fill 25 lines leaves 100 chars, so
		// the cursor steps back 100 and the next page starts at the leftover text.
		if (strParagraph.length() != 0) // 段落结尾没读完，则将mCurPos减去剩下的长度
			thisCh.setCurPos(thisCh.getCurPos() - strParagraph.length());

		mLinesStr = lines;

		return true;
	}

	/**
	 * Returns false when in chapter 0 with endPos 0. Otherwise it either moves to the previous
	 * chapter or slides the window back: the cursor takes the end, the end takes the start, and
	 * the start drops by the paragraph length, clamped at 0.
	 */
	public boolean prePage() {
		if ((mPosition <= 0) && (mChapters.get(mPosition).getEndPos() == 0))
			return false;

		String strParagraph = "";
		Chapter thisCh;
		if (mChapters.get(mPosition).getEndPos() == 0) { // 是这章最前面一个段落，则跳到上一章,开始读取信息

			mPosition--;
			thisCh = mChapters.get(mPosition);
			strParagraph = thisCh.readParagraphBack2();

		} else {

			thisCh = mChapters.get(mPosition);
			strParagraph = thisCh.readParagraphBack1();

			thisCh.setCurPos(thisCh.getEndPos());
			thisCh.setEndPos(thisCh.getStartPos());

			int newStartPos = thisCh.getStartPos() - strParagraph.length();
			if (newStartPos < 0)
				thisCh.setStartPos(0);
			else
				thisCh.setStartPos(newStartPos);
		}

		// Unlike nextPage, the whole paragraph is wrapped here with no mLineCount cap.
		mLinesStr = pageUp(strParagraph);

		return true;
	}

	public int getTextSize() {
		return mTextSize;
	}

	/**
	 * Only stores the value. mPaint and mLineCount keep the size set in the constructor.
	 */
	public void setTextSize(int textSize) {
		this.mTextSize = textSize;
	}

	public int getTextColor() {
		return mTextColor;
	}

	/**
	 * mPaint keeps its old colour. Only the stored field changes.
	 */
	public void setTextColor(int textColor) {
		this.mTextColor = textColor;
	}

	public int getBgColor() {
		return mBgColor;
	}

	/**
	 * drawPage reads this field on every draw, so the new colour shows on the next draw.
	 */
	public void setBgColor(int mBgColor) {
		this.mBgColor = mBgColor;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Changes only the chapter index. mLinesStr and the chapter offsets are not reset.
	 */
	public void setPosition(int position) {
		this.mPosition = position;
	}
}
