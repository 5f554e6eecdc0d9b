package com.zenvinor.utils;

import android.telephony.SmsManager;

import java.util.Random;

/**
 * 短信验证码
 */
public class Code {

	private static String code;

	/**
	 * 生成6位随机数字验证码
	 */
	public static String createCode() {
		Random random = new Random();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			builder.append(random.nextInt(10));
		}
		code = builder.toString();
		return code;
	}

	/**
	 * 把最近生成的验证码发送到手机号tel
	 */
	public static void sendSMS(String tel) {
		SmsManager.getDefault().sendTextMessage(tel, null, "您的验证码是：" + code, null, null);
	}
}
