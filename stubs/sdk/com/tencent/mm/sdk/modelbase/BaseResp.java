package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer, with errCode 0 for success.
 */
public abstract class BaseResp {
	public int errCode;
}
