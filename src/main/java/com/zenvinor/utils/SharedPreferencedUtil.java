/*
 * Stores reader settings in one private SharedPreferences file named by BOOK_TAG, using one static
 * getter and setter pair per key. The pairs cover the current, previous and next chapter indexes,
 * a reading note, font size, font and background colours, and a day or night mode string. Getters
 * supply defaults when a key is unset, and setters write each value with commit(), which blocks
 * until the value is saved.
 */
package com.zenvinor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvinor.activity.R;

public class SharedPreferencedUtil {
	private static final String CHAPTER_CUR = "chapter_cur";
	private static final String CHAPTER_PRE = "chapter_pre";
	private static final String CHAPTER_NEX = "chapter_nex";
	private static final String FONT_SIZE = "font_size";
	private static final String FONT_COLOR = "font_color";
	private static final String BG_COLOR = "bg_color";
	private static final String MODE = "mode";
	/**
	 * These two public values are the intended mode strings, but setMode stores whatever string it
	 * receives.
	 */
	public static final String DAY_MODE = "day_mode";
	public static final String NIGHT_MODE = "night_mode";
	private static final String BOOK_TAG = "book_tag";
	private static final String READ_NOTE= "read_note";
	
	
	/**
	 * Unset chapter indexes, including previous and next below, read as 1.
	 */
	public static int getChapterIndex(Context context) {
		return context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE).getInt(CHAPTER_CUR, 1);
	}

	public static void setChapterIndex(Context context, int index) {
		SharedPreferences settigns = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		// commit() writes synchronously and returns a success flag, which is not checked here.
		settigns.edit().putInt(CHAPTER_CUR, index).commit();
	}
	
	public static int getChapterPre(Context context) {
		return context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE).getInt(CHAPTER_PRE, 1);
	}

	public static void setChapterPre(Context context, int index) {
		SharedPreferences settigns = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		settigns.edit().putInt(CHAPTER_PRE, index).commit();
	}
	
	public static int getChapterNex(Context context) {
		return context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE).getInt(CHAPTER_NEX, 1);
	}

	public static void setChapterNex(Context context, int index) {
		SharedPreferences settigns = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		settigns.edit().putInt(CHAPTER_NEX, index).commit();
	}
	
	public static void setReadNote(Context context, int note) {
		SharedPreferences sp = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(READ_NOTE, note);
		editor.commit();
	}
	
	/**
	 * With no note saved, this falls back to the stored previous chapter, and so to 1 if that is
	 * unset too.
	 */
	public static int getReadNoter(Context context) {
		SharedPreferences sp = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		return sp.getInt(READ_NOTE, (SharedPreferencedUtil.getChapterPre(context)));
	}

	
	public static  float getFontSize(Context context) {
		SharedPreferences settigns = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		// The fallback is the font_size_3 dimension converted to pixels for the current display,
		// so a size saved through setFontSize should use the same unit.
		return settigns.getFloat(FONT_SIZE, context.getResources().getDimension(R.dimen.font_size_3));
	}

	public static void setFontSize(Context context, float size) {
		SharedPreferences settigns = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		settigns.edit().putFloat(FONT_SIZE, size).commit();
	}
	
	// 字体颜色
	public static int getFontColor(Context context) {
		SharedPreferences sp = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		// With no colour saved, text defaults to the platform's black colour resource.
		return sp.getInt(FONT_COLOR, context.getResources().getColor(android.R.color.black));
	}

	public static void setFontColor(Context context, int color) {
		SharedPreferences sp = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		sp.edit().putInt(FONT_COLOR, color).commit();
	}
	
	// 背景颜色
		public static int getBgColor(Context context) {
			SharedPreferences sp = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
			// With no colour saved, the background defaults to the platform's white colour
			// resource.
			return sp.getInt(BG_COLOR, context.getResources().getColor(android.R.color.white));
		}

		public static void setBgColor(Context context, int color) {
			SharedPreferences sp = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
			sp.edit().putInt(BG_COLOR, color).commit();
		}
		
		
	public static String  getMode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		// Unset mode reads as DAY_MODE.
		return sp.getString(MODE, DAY_MODE);
	}
	
	public static void setMode(Context context, String mode) {
		SharedPreferences sp = context.getSharedPreferences(BOOK_TAG, Context.MODE_PRIVATE);
		sp.edit().putString(MODE, mode).commit();
	}
}
