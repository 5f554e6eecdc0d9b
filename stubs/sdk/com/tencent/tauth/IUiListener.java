package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's IUiListener (the login result).
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
