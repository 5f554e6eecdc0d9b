/*
 * Lays chapter text out as a list of BookView pages, one screen each. init measures the font and
 * the screen to get a line width and a line count per screen. stringToView converts full-width
 * characters to half-width, wraps the text into lines with getTextList, and cuts those lines into
 * pages of mMaxLine lines. reInitListView builds previous, current and next chapter pages and
 * stores, through SharedPreferencedUtil, where the current chapter's pages begin and end.
 * getCurrentPage uses those stored bounds. The Context must be an Activity, because init casts it
 * to read the display size.
 */
package com.zenvinor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.zenvinor.db.BookProvider;
import com.zenvinor.myview.BookView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: BookViewFactory
 * @Description: 书籍视图工厂
 */
public class BookViewFactory {

	private static final String TAG = "BookViewFactory";

	private static final String SUFFIX = ".txt"; // 章节文件后缀
	private BookProvider mBookProvider;
	private Context mContext;
	Paint mPaint; // 画笔
	/**
	 * Line height, character widths, characters per line, line pixel width and lines per screen,
	 * all computed in init from the paint and the display.
	 */
	int mFontHeight;
	int mFontWidth;
	int extEnFontWidth;
	int mMaxLineSize;
	int extMaxLineWidth;
	int mMaxLine;

	public BookViewFactory(float textSize, int textColor, Context context) {
		this.mContext = context;
		mBookProvider = new BookProvider();
		init(textSize, textColor);
	}

	public void init(float fontSize, int fontColor) {
		mPaint = new Paint();
		mPaint.setColor(fontColor);// 字体颜色
		mPaint.setAntiAlias(true);// 消除锯齿
		mPaint.setFilterBitmap(true);// 对位图进行滤波处理
		mPaint.setTextSize(fontSize);// 字体

		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		// Line height is the font's full extent plus 6 px of spacing. Example: top -28 and bottom
		// 7 give 35 + 6 = 41.
		mFontHeight = (int) (fontMetrics.bottom - fontMetrics.top) + 6;// 字符高度
		mFontWidth = (int) mPaint.measureText("陈");// 获取中文的大小
		extEnFontWidth = (int) mPaint.measureText(".");// 获取英文字符的大小

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);// 获取屏幕信息
		// Example: 1080 px width and a 40 px wide CJK character give 27 - 2 = 25 characters and
		// extMaxLineWidth 1000. A height of 1920 px with 41 px lines gives 46 - 2 = 44 lines.
		mMaxLineSize = dm.widthPixels / mFontWidth - 2;// 每行显示的字符长度
		extMaxLineWidth = mMaxLineSize * mFontWidth;
		mMaxLine = dm.heightPixels / mFontHeight - 2;// 每屏显示的行数，减去2行做保留区
	}

	/**
	 * @Title: reInitListView
	 * @Description: 重新初始化listview，加载前一章、当前章和下一章
	 * @param savePath
	 * @return List<View> bookViewList
	 */
	public List<View> reInitListView(String savePath) {
		List<View> bookViewList = new ArrayList<View>();
		// 当前章节
		int curChapter = SharedPreferencedUtil.getChapterIndex(mContext);
		// 前一章路径
		String preUrl = savePath + File.separator + (curChapter - 1) + SUFFIX;
		Log.i(TAG, preUrl);
		String preChapter = mBookProvider.loadBookText(curChapter, preUrl);
		// 当前章路径
		String curUrl = savePath + File.separator + curChapter + SUFFIX;
		Log.i(TAG, curUrl);
		String curChapterStr = mBookProvider.loadBookText(curChapter, curUrl);
		// 下一章路径
		String nextUrl = savePath + File.separator + (curChapter + 1) + SUFFIX;
		Log.i(TAG, nextUrl);
		String nexChapter = mBookProvider.loadBookText(curChapter, nextUrl);

		// The previous chapter's text is always loaded, but its pages are added only when
		// curChapter is 2 or more.
		if (curChapter - 1 > 0) {
			stringToView(bookViewList, preChapter);
		}
		// These two values mark where the current chapter's pages and the next chapter's pages
		// begin in the list. They must be recorded between the adds, and getCurrentPage relies on
		// them.
		SharedPreferencedUtil.setChapterPre(mContext, bookViewList.size());
		stringToView(bookViewList, curChapterStr);
		SharedPreferencedUtil.setChapterNex(mContext, bookViewList.size());
		// The next chapter's pages are always appended. Empty text still adds one blank page.
		stringToView(bookViewList, nexChapter);

		return bookViewList;
	}

	/**
	 * 初始化本地listview
	 * 
	 * @Title: readLocalTxtListView
	 * @param savePath
	 * @return List<View>
	 */
	public List<View> readLocalTxtListView(String savePath) {
		List<View> bookViewList = new ArrayList<View>();
		// 当前章路径
		String curUrl = savePath;
		// Reads one file as a whole with the one-argument loader, and no neighbouring chapters are
		// loaded.
		String curChapterStr = mBookProvider.loadBookText(curUrl);

		stringToView(bookViewList, curChapterStr);
		// Bounds of 0 and the page count make getCurrentPage treat every page in the list as the
		// current chapter.
		SharedPreferencedUtil.setChapterPre(mContext, 0);
		SharedPreferencedUtil.setChapterNex(mContext, bookViewList.size());

		return bookViewList;
	}

	/**
	 * 将str从新排版成视图添加到list
	 * 
	 * @param vLis
	 * @param str
	 */
	public void stringToView(List<View> vLis, String str) {
		String text = toDBC(str);
		BookView bookView = new BookView(mContext);
		// Empty text yields one plain BookView without initPaint, so every call adds at least one
		// page.
		if (TextUtils.isEmpty(text)) {
			vLis.add(bookView);
		} else {
			List<String> textList = getTextList(text);
			// Ceiling division. Example: 100 lines with mMaxLine 44 give 2 pages plus a remainder
			// of 12, so 3 pages: [0,44), [44,88) and [88,100).
			int size = textList.size() / mMaxLine;
			int mod = textList.size() % mMaxLine;
			if (mod > 0)
				size++;
			for (int i = 0; i < size; i++) {
				bookView = new BookView(mContext);

				List<String> tempList;
				// The last page takes all remaining lines. When mod is 0 that is a full mMaxLine.
				if (i == size - 1)
					tempList = textList.subList(mMaxLine * (size - 1),
							textList.size());
				else
					tempList = textList.subList(mMaxLine * i, (i + 1)
							* mMaxLine);// 切出每页的文字集合

				// Every page shares the same mPaint instance, and the background colour is read
				// from preferences when the page is created.
				bookView.initPaint(mPaint, mFontWidth, mFontHeight,
						SharedPreferencedUtil.getBgColor(mContext), tempList);
				vLis.add(bookView);
			}
		}
	}

	/**
	 * 获取当前听书的页数
	 * 
	 * @Title: getCurrentPage
	 * @return int
	 */
	public int getCurrentPage() {
		// Example: with bounds 5 and 12, a stored page of 9 is returned as is, while 14 or 3 falls
		// back to 5, the first page of the current chapter.
		if (SharedPreferencedUtil.getReadNoter(mContext) < SharedPreferencedUtil
				.getChapterNex(mContext)
				&& SharedPreferencedUtil.getReadNoter(mContext) >= SharedPreferencedUtil
						.getChapterPre(mContext)) {// 听书的页数在当前章节
			return SharedPreferencedUtil.getReadNoter(mContext);
		}

		return SharedPreferencedUtil.getChapterPre(mContext);
	}

	/**
	 * 全角转化为半角
	 * 
	 * @Title: toDBC
	 * @param input
	 * @return String
	 */
	public static String toDBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') { // 判断是否是全角空格
				c[i] = ' '; // 转换全角空格为半角
			} else if (c[i] > '\uff00' && c[i] < '\uff5f') {
				// 判断是否在 全角！到全角～字符之间
				c[i] = (char) (c[i] - 65248); // 如果位于全角！到全角～区间内,转换全角字符为半角
			}
		}
		return new String(c);
	}

	/**
	 * Returns true for CJK ideographs, CJK punctuation, full- and half-width forms and general
	 * punctuation. getTextList uses the result to choose which character width to add to calWidth.
	 */
	private static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		}
		return false;
	}

	/**
	 * 按每行最大宽度将文本拆分成行
	 * 
	 * @param text
	 * @return List<String>
	 */
	private List<String> getTextList(String text) {
		int lineCount = 0;
		int calWidth = 0;

		List<String> tempTexts = new ArrayList<String>();
		StringBuilder lineTextBuilder = new StringBuilder();

		for (int index = 0; index < text.length(); index++) {
			char curChar = text.charAt(index);

			// A newline ends the current line and is not kept. Two newlines in a row produce an
			// empty line, which shows as a blank line on the page.
			if (("" + curChar).equals("\n")) {
				// 换行符号
				tempTexts.add(lineTextBuilder.toString());
				lineTextBuilder = new StringBuilder();
				lineCount = 0;
				calWidth = 0;
				continue;
			} else {
				int useMethod = 1;
				if (useMethod == 1) {
					boolean result = false;
					String bStr = lineTextBuilder.toString();
					float paintWidth = mPaint.measureText(bStr);
					// The width is checked before the current character is added. Example: with
					// extMaxLineWidth 1000, a built line measuring 1012 px emits all but its last
					// character, and that character starts the next line.
					if (paintWidth > extMaxLineWidth) {
						result = true;
					}
					if (result) {
						String lastStr = "" + bStr.charAt(bStr.length() - 1);
						tempTexts.add(bStr.substring(0, bStr.length() - 1));
						lineTextBuilder = new StringBuilder();
						lineTextBuilder.append(lastStr);
						lineCount = 1;
					}
				}

				if (useMethod == 2) {
					boolean result = false;
					System.out.println("@@@@@@@ calWidth:" + calWidth
							+ ", extMaxLineWidth:" + extMaxLineWidth);
					if (calWidth >= extMaxLineWidth) {
						result = true;
					}
					if (result) {
						tempTexts.add(lineTextBuilder.toString());
						lineTextBuilder = new StringBuilder();
						lineCount = 0;
						calWidth = 0;
					}
				}
			}

			if (("" + curChar).equals("\n") == false
					&& ("" + curChar).equals(" ")) {
				lineTextBuilder.append(curChar);
				calWidth += this.extEnFontWidth;
				continue;
			} else {
				lineCount++;
				lineTextBuilder.append(curChar);
				if (isChinese(curChar)) {
					calWidth += this.mFontWidth;
				} else {
					calWidth += this.extEnFontWidth;
				}
			}

		}
		// Flushes text after the last newline. Text ending in a newline adds no extra empty line
		// here.
		if (lineTextBuilder.length() > 0) {
			tempTexts.add(lineTextBuilder.toString());
		}
		return tempTexts;
	}

}
