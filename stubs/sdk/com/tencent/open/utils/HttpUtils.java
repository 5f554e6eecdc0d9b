package com.tencent.open.utils;

/**
 * Stand-in for the QQ open SDK's HttpUtils: only its two exception types, which the app's
 * IRequestListener names. Nothing here throws them.
 */
public class HttpUtils {

	public static class NetworkUnavailableException extends Exception {
		public NetworkUnavailableException(String msg) {
			super(msg);
		}
	}

	public static class HttpStatusException extends Exception {
		public HttpStatusException(String msg) {
			super(msg);
		}
	}
}
