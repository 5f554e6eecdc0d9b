/*
 * Keeps one static stack of opened Activity objects so that AppExit can finish every one that is
 * still open. BaseActivity pushes each page onto it in onCreate. The stack and the single instance
 * are both created lazily, and entries leave the stack only through the clear at the end of
 * AppExit.
 */
package com.zenvinor.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开过的 Activity，退出应用时逐个关闭
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加 Activity 到堆栈
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 退出应用程序：结束所有 Activity
	 */
	public void AppExit() {
		if (activityStack == null) {
			return;
		}
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
