package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's WeiboException; its message is the server's error JSON.
 */
public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
