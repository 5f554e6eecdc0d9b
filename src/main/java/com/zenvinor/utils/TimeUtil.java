/*
 * Formats and parses dates with SimpleDateFormat patterns, and turns the gap between two instants
 * into a relative label. The two format overloads share one lazily created formatter and reset its
 * pattern on each call under the class lock. distanceBeforeNow parses or takes a Calendar and
 * passes it, with the current time, to distanceTime. That method picks a label first by the size
 * of the gap, then by calendar year and day. The day-offset helpers move today back by a number of
 * days and render dashed date strings or compact yyMMdd-style values, which formDate expands
 * again.
 */
package com.zenvinor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	
	
	
	/**
	 * 比现在要大
	 * @see TimeUtil#distanceBeforeNow(Calendar)
	 */
	public static class TimeBiggerThanNowException extends Exception{
		
		private static final long serialVersionUID = 1428029368082129392L;
		
		public TimeBiggerThanNowException(){
			super();
		}
		
		public TimeBiggerThanNowException(String msg) {
			super(msg);
		}
		
		public TimeBiggerThanNowException(Throwable cause) {
			super(cause);
		}
		
		public TimeBiggerThanNowException(String msg,Throwable cause){
			super(msg,cause);
		}
		
	}
	
	public static final String TIME_STYLE_DATE_TIME_1 = "yyyy-MM-dd HH:mm:ss";
	public static final String TIME_STYLE_DATE_TIME_2 = "yyyy-MM-dd HH:mm";
	public static final String TIME_STYLE_DATE_TIME_3 = "HH:mm:ss";
	public static final String TIME_STYLE_DATE_TIME_4 = "HH:mm";
	public static final String TIME_STYLE_DATE_TIME_5 = "yyyy-MM-dd";
	public static final String TIME_STYLE_DATE_TIME_6 = "MM-dd HH:mm";
	/**
	 * Created on first use by getDataFormatter and shared by both format overloads. Each call
	 * changes its pattern, so it is only touched inside static synchronized methods, which all
	 * lock TimeUtil.class.
	 */
	private static SimpleDateFormat mSimpleDateFormat;
	
	/**
	 * 获取当前时间戳
	 */
	public static final long getCurrentTime(){
		Calendar now = Calendar.getInstance();
		return now.getTimeInMillis();	
	}

	private static synchronized SimpleDateFormat getDataFormatter() {
		if (mSimpleDateFormat == null) {
			mSimpleDateFormat = new SimpleDateFormat();
		}
		return mSimpleDateFormat;
	}
	
	/**
	 * 获取now
	 * @param style like yyyy-MM-dd HH:mm:ss
	 */
	public static String getNow(String style){
		// The CHINA-locale calendar only supplies the current instant. The text itself comes from
		// the shared formatter, which was built with the default locale.
		return format(Calendar.getInstance(Locale.CHINA).getTime(), style);
	}
	
	public synchronized static String format(Date date,String style) {
		SimpleDateFormat dateFormat = getDataFormatter();
		// The pattern must be applied on every call, because the shared instance keeps whatever
		// pattern the previous caller set.
		dateFormat.applyPattern(style);
		return dateFormat.format(date);
	}
	
	public synchronized static String format(Calendar date,String style) {
		SimpleDateFormat dateFormat = getDataFormatter();
		dateFormat.applyPattern(style);
		return dateFormat.format(date.getTime());
	}
	
	public static Calendar formatFrom(String dateTime, String style)
			throws ParseException {
		// A fresh formatter is built here, so parsing needs no lock. Text that does not match the
		// style throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat(style);
		Calendar time = Calendar.getInstance();
		time.setTime(sdf.parse(dateTime));
		return time;
	}
	
	/**
	 * 
	 * @throws ParseException
	 * @throws TimeBiggerThanNowException
	 * @see TimeUtil#distanceTime(Calendar, Calendar)
	 */
	public static String distanceBeforeNow(String date,String style) throws ParseException, TimeBiggerThanNowException{
		return distanceBeforeNow(formatFrom(date, style));
	}
	
	
	/**
	 * distanceTime(date, Calendar.getInstance());
	 * @throws TimeBiggerThanNowException
	 * @see TimeUtil#distanceTime(Calendar, Calendar)
	 */
	public static String distanceBeforeNow(Calendar date) throws TimeBiggerThanNowException{
		Calendar now = Calendar.getInstance();
		return distanceTime(date, now);
	}
	
	
	
	/**
	 * 获取这两个时间点的距离
	 * @throws TimeBiggerThanNowException
	 */
	public static String distanceTime(Calendar before, Calendar after) throws TimeBiggerThanNowException{
		String res = "";
		// Integer division truncates toward zero, so a before that is up to 999 ms ahead still
		// yields 0 and gives the just-now label. Only a lead of a full second or more throws.
		long seconeDiffer = (after.getTimeInMillis() - before
				.getTimeInMillis()) / 1000;
		if (seconeDiffer < 0) {
			throw new TimeBiggerThanNowException("时间超前了-"+seconeDiffer+"秒");
		}
		// Worked thresholds: 150 s gives 2 minutes, and 14399 s gives 3 hours. From 14400 s (four
		// hours) on, the result depends on calendar fields instead.
		if (seconeDiffer < 60) {
			res = "刚刚";
		} else if (seconeDiffer < 60 * 60) {
			res = String.valueOf(seconeDiffer / 60).concat("分钟前");
		} else if (seconeDiffer < 60 * 60 * 4) {
			res = String.valueOf(seconeDiffer / (60 * 60)).concat("小时前");
		} else {
			// Years are compared first, so Dec 31 against Jan 1 prints a full yyyy-MM-dd date
			// rather than the yesterday label.
			int yearDiffer = after.get(Calendar.YEAR)
					- before.get(Calendar.YEAR);
			if (yearDiffer == 0) {
				int dayDiffer = after.get(Calendar.DAY_OF_YEAR)
						- before.get(Calendar.DAY_OF_YEAR);
				// A day difference of 0 is reached only for gaps of four hours or more within the
				// same day, and is shown with the HH:mm time.
				if (dayDiffer == 0) {
					res = "今天 ".concat(format(before, TIME_STYLE_DATE_TIME_4));
				} else if (1 == dayDiffer) {
					res = "昨天 ".concat(format(before, TIME_STYLE_DATE_TIME_4));
				} else if (2 == dayDiffer) {
					res = "前天 ".concat(format(before, TIME_STYLE_DATE_TIME_4));
				} else {
					res = format(before, TIME_STYLE_DATE_TIME_6);
				}
			} else {
				res = format(before, TIME_STYLE_DATE_TIME_5);
			}
		}
		return res;
	}
	
	// 转换时间格式(分钟->小时)
	public static String translateTimeFormat(int minute){
		String duration ="";
		// For example, 135 gives "2h15'" and 45 gives "45'".
		if (minute>=60) {
			duration = minute/60 + "h" + minute%60 + "'";
		}else {
			duration = minute + "'";
		}
		return duration;
	}
	
	
	// 获取days天之前的日期
	public static String getDateBefore(int days,String localLanguage,boolean needWeek){
		Date nowDate = new Date();
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(nowDate);
		// The lenient Calendar rolls an out-of-range day into the adjacent months. For example,
		// March 1 minus 1 sets the day to 0, which becomes the last day of February. A negative
		// days moves the date forward.
		nowCalendar.set(Calendar.DAY_OF_MONTH, nowCalendar.get(Calendar.DAY_OF_MONTH) - days);
		
		int year = nowCalendar.get(Calendar.YEAR);
		int month= nowCalendar.get(Calendar.MONTH) + 1;
		int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so week-1 indexes both arrays, which start at
		// Sunday.
		int week = nowCalendar.get(Calendar.DAY_OF_WEEK);
		
		String dateBefore = "";
		final String[] dayofweek ={"日","一","二","三","四","五","六"};
		final String[] dayofweekEn={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
		
		if(!needWeek){
			dateBefore = year+"-"+(month<10?"0"+month:month)+"-"+(day<10?"0"+day:day);
		}else {
			// Only the exact value "zh" selects the unpadded Chinese layout. Any other value,
			// including null, gets the padded English one.
			if("zh".equals(localLanguage)){
				dateBefore = year+"年"+month+"月"+day+"日"+"  "+"星期"+dayofweek[week-1];
			}else{
				dateBefore = year+"-"+(month<10?"0"+month:month)+"-"+(day<10?"0"+day:day) +"  "+dayofweekEn[week-1];
			}
		}
		return dateBefore;
	}
	
	public static int getDate(int days){
		Date nowDate = new Date();
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(nowDate);
		nowCalendar.set(Calendar.DAY_OF_MONTH, nowCalendar.get(Calendar.DAY_OF_MONTH) - days);
		
		// With 2024 and May 9 the pieces concatenate to "240509", which is parsed to 240509.
		// formDate turns that value back into a date string.
		int year = nowCalendar.get(Calendar.YEAR)%1000;
		int month= nowCalendar.get(Calendar.MONTH) + 1;
		int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
		
		String dateBefore = year+(month<10?"0"+month:month+"")+(day<10?"0"+day:day+"");
		
		return Integer.parseInt(dateBefore);
	}
	public static String getDateBeforeString(int days){
		Date nowDate = new Date();
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(nowDate);
		nowCalendar.set(Calendar.DAY_OF_MONTH, nowCalendar.get(Calendar.DAY_OF_MONTH) - days);
		
		// Keeps the last two digits of the year, e.g. 2024 becomes 4 + 2*10 = 24.
		int year = nowCalendar.get(Calendar.YEAR)%10+(nowCalendar.get(Calendar.YEAR)/10)%10*10;
		int month= nowCalendar.get(Calendar.MONTH) + 1;
		int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
		
		String dateBefore = year+(month<10?"0"+month:month+"")+(day<10?"0"+day:day+"");
		return dateBefore;
	}
	public static long translateDateToLong(String date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// A date that fails to parse is reported only through the stack trace, and the method then
		// returns 0.
		long birthday = 0;
		try {
			Date date2 = format.parse(date);
			birthday = date2.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return birthday;
		
	}
	
	public static String translateLongToDate(long data,String formdate){
		SimpleDateFormat format = new SimpleDateFormat(formdate);
		// DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is boxed
		// and formatted directly.
		return format.format(data);
	}
	
	public static String formDate(long date){
		// Splits a yyMMdd value, e.g. 240509 becomes 24, 05 and 09, and zero-pads each part. The
		// result is "2024-05-09".
		String year = "20"+(date/10000 <= 9 ? "0"+date/10000 : date/10000+"");
		String month = (date % 10000/100 <= 9 ? "0"+date % 10000/100 : date % 10000/100+"");
		String day = (date % 10000 % 100  <= 9 ? "0"+date % 10000 % 100 : date % 10000 % 100+"");
		return year+"-"+month+"-"+day;
	}

}
