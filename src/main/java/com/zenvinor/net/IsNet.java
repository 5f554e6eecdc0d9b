/*
 * Reports whether the device has a connected network, checking the mobile network first and then
 * Wi-Fi through the system ConnectivityManager.
 */
package com.zenvinor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断网络是否可用
 */
public class IsNet {

	/**
	 * 判断网络是否可用
	 * @return boolean
	 */
	public static boolean IsConnect(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null for a type the device lacks, so each check is guarded;
		// only the CONNECTED state counts, so a network still CONNECTING gives false.
		NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (netWorkInfo != null) {
			NetworkInfo.State stata = netWorkInfo.getState();
			if (stata == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netWorkInfo != null) {
			NetworkInfo.State stata = netWorkInfo.getState();
			if (stata == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

}
