package com.zenvinor.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 异步POST请求：params[0]为请求地址，params[1]（可选）为表单内容，返回响应内容，失败返回null
 */
public class HttpPostTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		try {
			return doPost(params[0], params.length > 1 ? params[1] : "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String doPost(String url) throws IOException {
		return doPost(url, "");
	}

	public static String doPost(String url, String body) throws IOException {
		HttpURLConnection conn = MyGet.open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return MyGet.body(conn);
	}
}
