package com.zenvinor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.zenvinor.net.HttpPostTask;
import com.zenvinor.net.MyGet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息（"userinfo"）、存储设置与同步网络请求
 */
public class DataUtil {

	private static final String USER_INFO = "userinfo";
	private static final String USER_TOKEN = "user_token";
	private static final String USER_NAME = "username";
	private static final String HEAD_URL = "head_url";
	private static final String QQ_OPENID = "qq_openid";
	private static final String STORAGE_PATH = "storage_path";
	private static final String STORAGE = "storage";

	private static SharedPreferences getUserInfo(Context context) {
		return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
	}

	public static void saveToken(Context context, String token) {
		getUserInfo(context).edit().putString(USER_TOKEN, token).commit();
	}

	public static String getUserToken(Context context) {
		return getUserInfo(context).getString(USER_TOKEN, "");
	}

	public static void saveUserName(Context context, String name) {
		getUserInfo(context).edit().putString(USER_NAME, name).commit();
	}

	public static String getUserName(Context context) {
		return getUserInfo(context).getString(USER_NAME, "");
	}

	public static void saveHeadUrl(Context context, String url) {
		getUserInfo(context).edit().putString(HEAD_URL, url).commit();
	}

	public static void saveQQOpenId(Context context, String openId) {
		getUserInfo(context).edit().putString(QQ_OPENID, openId).commit();
	}

	public static String getQQOpenId(Context context) {
		return getUserInfo(context).getString(QQ_OPENID, "");
	}

	public static boolean islogin(Context context) {
		return !"".equals(getUserToken(context));
	}

	/**
	 * 退出登录：清除token、头像和openid（用户名和记住的密码保留，供登录页填入）
	 */
	public static void loginOut(Context context) {
		getUserInfo(context).edit().remove(USER_TOKEN)
				.remove(HEAD_URL).remove(QQ_OPENID).commit();
	}

	/**
	 * 离线下载的存储路径，默认为内部存储
	 */
	public static String getStoragePath(Context context) {
		return getUserInfo(context).getString(STORAGE_PATH, StorageUtil.getInternalPath(context));
	}

	public static void setStoragePath(Context context, String path) {
		getUserInfo(context).edit().putString(STORAGE_PATH, path).commit();
	}

	public static boolean isStorage(Context context) {
		return getUserInfo(context).getBoolean(STORAGE, false);
	}

	public static void setStorage(Context context, boolean storage) {
		getUserInfo(context).edit().putBoolean(STORAGE, storage).commit();
	}

	// 日夜间模式与阅读设置共用
	public static String getMode(Context context) {
		return SharedPreferencedUtil.getMode(context);
	}

	public static void saveMode(Context context, String mode) {
		SharedPreferencedUtil.setMode(context, mode);
	}

	/**
	 * 主线程不能联网：在主线程调用时放到子线程执行并等待结果
	 */
	private static <T> T callOffMainThread(Callable<T> callable) throws Exception {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return callable.call();
		}
		FutureTask<T> task = new FutureTask<T>(callable);
		new Thread(task).start();
		return task.get();
	}

	/**
	 * 同步GET请求，返回JSON对象，失败返回null
	 */
	public static JSONObject JSON2Obj(Context context, final String url) {
		try {
			String result = callOffMainThread(new Callable<String>() {
				@Override
				public String call() throws Exception {
					return new MyGet().doGet(url);
				}
			});
			return new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 同步POST请求，返回JSON对象
	 */
	public static JSONObject JSON2Post(Context context, final String url)
			throws InterruptedException, ExecutionException, IOException, JSONException {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return HttpPostTask.doPost(url);
			}
		});
		new Thread(task).start();
		try {
			return new JSONObject(task.get());
		} catch (ExecutionException e) {
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			throw e;
		}
	}

	/**
	 * 用户订阅列表：返回 {"seed_id":[id,id,...]}，失败返回null
	 */
	public static JSONObject jsonUserSub(Context context, String url) {
		JSONObject json = JSON2Obj(context, url);
		if (json == null) {
			return null;
		}
		try {
			JSONArray data = json.getJSONArray("data");
			JSONArray ids = new JSONArray();
			for (int i = 0; i < data.length(); i++) {
				ids.put(data.getJSONObject(i).getInt("seed_id"));
			}
			JSONObject result = new JSONObject();
			result.put("seed_id", ids);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 同步下载图片，失败返回null
	 */
	public static Bitmap getBitmap(String url) {
		return getBitmap(url, 1);
	}

	/**
	 * 同步下载图片并按n缩小（inSampleSize），失败返回null
	 */
	public static Bitmap getBitmap(final String url, final int n) {
		try {
			return callOffMainThread(new Callable<Bitmap>() {
				@Override
				public Bitmap call() throws Exception {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = n;
					InputStream is = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(is, null, options);
					} finally {
						is.close();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 时间戳（秒）转为 yyyy-MM-dd HH:mm
	 */
	public static String TimeStamp2Date(String timestamp) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(timestamp) * 1000L));
	}

	/**
	 * 时间戳（秒）转为日期，toString() 为 yyyy-MM-dd
	 */
	public static Date timeStamp2Date(String timestamp) {
		return new java.sql.Date(Long.parseLong(timestamp) * 1000L);
	}

	/**
	 * 日期转为时间戳（秒）
	 */
	public static long Date2TimeStamp(Date date) {
		return date.getTime() / 1000;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
