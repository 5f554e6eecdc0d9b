/*
 * Holds a chapter's text along with a current, start and end offset and a length, and returns
 * substrings between those offsets for paging forward or back. Callers set the offsets through the
 * setters. Each read uses String.substring, so the first index must not exceed the second and both
 * must lie within the content, or StringIndexOutOfBoundsException is thrown.
 */
package com.zenvinor.model;

public class Chapter {
	
	private String title;
	private String mContent;
	private String mPosition;
	private int mCurPos;
	private int mStartPos;
	private int mEndPos;
	private int mStrLen;
	
	public Chapter(){
		this(0);
	}
	
	/**
	 * All three offsets start at pos; the no-argument form starts them at 0.
	 */
	public Chapter(int pos){
		mCurPos = pos;
		mStartPos = pos;
		mEndPos = pos;
	}
	
	public String readParagraphForward1(){
		// Text from the current offset up to mStrLen; for content "abcdef" with current 2 and
		// length 5, it returns "cde".
		String str = mContent.substring(mCurPos, mStrLen);
		System.out.println(str);
		return str;
	}
	
	public String readParagraphForward2() {
		// Text from the end offset up to the current offset, so the current offset must not be
		// below the end offset.
		String str = mContent.substring(mEndPos, mCurPos);
		System.out.println(str);
		return str;
	}
	
	public String readParagraphBack1() {
		// Text between the start and end offsets, which is empty when the two are equal, as they
		// are right after construction.
		String str = mContent.substring(mStartPos, mEndPos);
		System.out.println(str);
		return str;
	}
	
	public String readParagraphBack2() {
		String str = mContent.substring(mEndPos, mCurPos);
		System.out.println(str);
		return str;
	}
	
	public int getStrLen() {
		return mStrLen;
	}
	public void setStrLen(int strLen) {
		mStrLen = strLen;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getCurPos() {
		return mCurPos;
	}
	public void setCurPos(int pos) {
		mCurPos = pos;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String mContent) {
		this.mContent = mContent;
	}
	public String getPosition() {
		return mPosition;
	}
	public void setPosition(String mPosition) {
		this.mPosition = mPosition;
	}

	public int getStartPos() {
		return mStartPos;
	}

	public void setStartPos(int startPos) {
		this.mStartPos = startPos;
	}

	public int getEndPos() {
		return mEndPos;
	}

	public void setEndPos(int endPos) {
		this.mEndPos = endPos;
	}

}
