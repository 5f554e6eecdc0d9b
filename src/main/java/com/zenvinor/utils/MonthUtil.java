package com.zenvinor.utils;

/**
 * 月份转英文缩写
 */
public class MonthUtil {

	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * @param month 0-11（Date.getMonth()）
	 */
	public static String Month2Eng(int month) {
		return MONTHS[month];
	}
}
