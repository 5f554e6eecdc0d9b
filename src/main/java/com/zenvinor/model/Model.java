/*
 * Shared static values for talking to the app server: a numeric success status, string status
 * codes, and endpoint URLs. Each URL is built by appending a path under /api/1 to one base
 * address. The base comes from the system property zenvinor.server, with a built-in fallback, and
 * is read once when the class initialises, so changing the property later leaves the built URLs
 * unchanged. The fields are public, static and not final, so any code can reassign them at
 * runtime.
 */
package com.zenvinor.model;

public class Model {
	/**
	 * Integer form compared against a JSON int, as in WXEntryActivity's getInt("status") check;
	 * NORMAL_STATUS holds the same value as text for string comparisons.
	 */
	public static int STATUS=200;
	public static String NORMAL_STATUS="200";//正常返回状态
	public static String ERROR_STATUS="1101";//错误的返回状态
	public static String ERROR_PARAMS="1001";//非法请求
	public static String ANONYMOUS="1002";//未登录
	
    /**
     * Must stay above the URL fields: static initialisers run in textual order, and Java rejects a
     * forward reference to it by simple name.
     */
    public static String HTTPURL=System.getProperty("zenvinor.server", "http://service.example");
    
    /**
     * URLs ending in "?" or "=" expect the caller to append query text directly; for example,
     * USERMSG_URL plus a token t ends in info?user_token=t.
     */
    public static String CACEL_URL=HTTPURL+"/api/1/magazine/unborrow?";//取消过期杂志
    public static String LOGIN_URL=HTTPURL+"/api/1/user/login";
    public static String USERMSG_URL=HTTPURL+"/api/1/user/info?user_token=";
    public static String REGISTER_URL=HTTPURL+"/api/1/user/register";
    public static String USER_EDIT=HTTPURL+"/api/1/user/edit";//编辑用户信息
    public static String MY_FAVOURATE_URL=HTTPURL+"/api/1/user/nodes?user_token=";
    public static String INFORM_URL=HTTPURL+"/api/1/user/notifications?user_token=";
    public static String SUBSCRIBE_CENTER_URL=HTTPURL+"/api/1/seeds";
    public static String SUBSCRIBE_DETAIL_URL=HTTPURL+"/api/1/seeds/info?seed_id=";
    public static String MY_SUBSCRIBE_URL=HTTPURL+"/api/1/user/seeds?user_token=";//我的订阅
    public static String BOOK_WEEKLY_URL=HTTPURL+"/api/1/user/issues";//我借阅到的杂志
    public static String SUBSCRIBE_URL=HTTPURL+"/api/1/seeds/subscribe";//订阅
    public static String CANCAL_SUBSCRIBE_URL=HTTPURL+"/api/1/seeds/unsubscribe";//取消订阅
    public static String CONTENT_SUBSCRIBE_URL=HTTPURL+"/api/1/seeds/nodes";//我的订阅内容（已订阅）
    public static String TYPES_URL=HTTPURL+"/api/1/categories?type=";//获取内容类型
    public static String TOPIC_URL=HTTPURL+"/api/1/topics";//主题列表
    public static String EXHIBITION_URL=HTTPURL+"/api/1/shows";//展览列表
    public static String GD_CULTURE_CITY=HTTPURL+"/api/1/gdnews/cities";//新闻城市列表
    public static String GD_CULTURE_ORG=HTTPURL+"/api/1/gdnews/orgs";//新闻主办方列表
    public static String GD_CULTURE_NEWS=HTTPURL+"/api/1/gdnews/nodes";//新闻内容列表
    public static String WEEKLY_URL=HTTPURL+"/api/1/magazine/list";//杂志列表
    public static String WEEKLY_MAG_CTX_URL=HTTPURL+"/api/1/magazine/info?mag_id=";
    public static String WEEKLY_DATA_URL=HTTPURL+"/api/1/magazine/issues";//杂志期次
    public static String WEEKLY_INFO_URL=HTTPURL+"/api/1/magazine/issue/info";//批次化信息
    public static String WEEKLY_BORROW_URL=HTTPURL+"/api/1/magazine/borrow";//借阅
    public static String VIDEO_LIST_URL=HTTPURL+"/api/1/videos/list";//视频列表
    public static String VIDEO_CONTENT_URL=HTTPURL+"/api/1/content";//影音详情
    public static String VIDEO_MARK_URL=HTTPURL+"/api/1/content/mark";//影音收藏
    public static String VIDEO_UNMARK_URL=HTTPURL+"/api/1/content/unmark";//影音取消收藏
    public static String SEARCH_URL=HTTPURL+"/api/1/search";//搜索
    public static String SEARCH_HOT_URL=HTTPURL+"/api/1/search/hot";//热门搜索关键字
    public static String REPORT_URL=HTTPURL+"/api/1/content/report";//举报
    public static String SHAKE_URL=HTTPURL+"/api/1/shake";//摇一摇
    /**
     * Ends in "?", so the caller appends the query parameters for the external login.
     */
    public static String third_login=HTTPURL+"/api/1/user/external/login?";//第三方登陆
    
}
