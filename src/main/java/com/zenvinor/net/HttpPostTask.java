package com.zenvinor.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 异步POST请求：params[0]为请求地址（参数在地址中），返回响应内容，失败返回null
 */
public class HttpPostTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		try {
			return doPost(params[0]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String doPost(String url) throws IOException {
		HttpURLConnection conn = MyGet.open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().close();
		return MyGet.body(conn);
	}
}
