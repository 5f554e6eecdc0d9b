/*
 * Builds GET URLs for the app's server endpoints and for WeChat's OAuth endpoints, and sends each
 * through the private request method, which wraps it in a Volley JsonObjectRequest queued on
 * AppController. Each public request method assembles a query string, most often starting with
 * baseParams, and passes on the caller's CallBack, which receives success(JSONObject) or error.
 * The shared instance comes from getInstance. Only getCitysRequest, getCategoriesRequest,
 * getListRequest and exhibitionRequest forward a tag; the rest pass null, so their requests are
 * queued untagged.
 */
package com.zenvinor.net;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenvinor.activity.AppController;
import com.zenvinor.model.Model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManager {

	public static final String WEIBO = "weibo";
	public static final String WEIXIN = "weixin";
	public static final String QQ = "qq";
	
	/**
	 * Log tag
	 */
	private static final String TAG = "RequestClient";

	private static RequestManager mRequestClient;

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards; the class
	 * keeps no per-call state, so one instance serves all callers.
	 */
	public static RequestManager getInstance() {
		if (mRequestClient == null) {
			mRequestClient = new RequestManager();
		}
		return mRequestClient;
	}

	/**
	 * The WeChat host can be replaced through the zenvinor.wechat system property; both URLs
	 * already end in '?', so parameters are appended with no further separator.
	 */
	private static final String token_url = System.getProperty("zenvinor.wechat", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?";
	private static final String user_url = System.getProperty("zenvinor.wechat", "https://api.weixin.qq.com") + "/sns/userinfo?";
	
	public void getWXUserInfo(String token,String openid,final CallBack callBack) {
		// Token and openid are URL-encoded, and no baseParams are added, since this query goes to
		// the WeChat host.
		String url = user_url+"access_token="+encode(token)+"&openid="+encode(openid);
		request(null, callBack, url);
	}
	//https从微信获取accesstoken
	public void getWXRequestToken(String code,CallBack callBack) {
		// Only the authorization code is URL-encoded, and grant_type is always authorization_code.
		String url = token_url + "appid=" + "YOUR_WX_APP_ID" + "&secret="
				+ "YOUR_WX_APP_SECRET" + "&code=" + encode(code)
				+ "&grant_type=authorization_code";
		request(null, callBack, url);
	}
	//从gz获取accesstoken
	public void loginFromThird(String provider,String openid ,CallBack callBack) {
		// Model.third_login is appended to directly, so it must already end with '?' or the query
		// would run into the path.
		String url = Model.third_login+"provider="+encode(provider)+"&openid="+encode(openid);
		request(null, callBack, url);
	}
	
	public void cancelBorrowed(int issue_id ,String token,CallBack callBack) {
		// CACEL_URL is joined straight onto baseParams with no '?', so that constant must end in
		// '?' itself; the token is appended unencoded.
		String url = Model.CACEL_URL + baseParams()
				+ "&issue_id=" + issue_id+"&user_token="+token;
		request(null, callBack, url);		
	}
	
	public void getCitysRequest(String tag, CallBack callBack) {
		// The tag goes to the queue with the request; a null or empty tag falls back to untagged
		// queuing in request.
		String url = Model.GD_CULTURE_CITY + "?" + baseParams(); 
		request(tag, callBack, url);
	}	
	
	/**
	 * 分类接口
	 * @param type
	 * @param tag
	 * @param callBack
	 */
	public void getCategoriesRequest(int type,String tag, CallBack callBack) {
		String url = Model.TYPES_URL + "?" + baseParams() + "&type=" + type;
		request(tag, callBack, url);
	}

	public void getListRequest(String baseurl, int categoryType, String cityID,String tag,
			CallBack callBack, int size, int page) {
		StringBuilder str = new StringBuilder();
		 // Reassigning str changes nothing, since append returns the same builder.
		 str = str.append(baseurl).append("?");
		
		// Example: base u, category 3, size 10, page 1 and city 5 give
		// u?consumer=gzmob&platform=android_phone&cate_id=3&page_size=10&page=1&city_id=5; a null
		// or empty cityID leaves out the city filter.
		str.append(baseParams()).append("&cate_id=").append(categoryType)
				.append("&page_size=" + size + "&page=" + page);
		if (!TextUtils.isEmpty(cityID)) {
			str.append("&city_id=" + cityID);
		}
		String url = str.toString();
		Log.d(TAG, url);
		request(tag, callBack, url);
	}

	public void exhibitionRequest(String baseurl,  String tag,
			CallBack callBack,  int size, int page) {
		

		// Unlike getListRequest, no category or city is sent, only paging, and the caller's tag is
		// forwarded.
		String url = baseurl + "?" + baseParams() +  "&page_size=" + size
				+ "&page=" + page ;
		Log.d(TAG, url);
		request(tag, callBack, url);
	}
	
	/**
	 * 搜索关键字接口
	 * @param baseurl
	 * @param callBack
	 */
	public void getSearchHotWordRequest(String baseurl, CallBack callBack) {
		String url = baseurl + "?" + baseParams();
		request(null, callBack, url);
	}
	/**
	 * 搜索
	 * @param baseurl
	 * @param type
	 * @param key		关键字
	 * @param size
	 * @param page
	 * @param callBack
	 */
	public void getSearchResultRequest(String baseurl,String type, String key,
			int size, int page,CallBack callBack) {

		 // If encoding throws, url stays empty and that empty string is still logged and
		 // requested; type is appended unencoded, and a null key makes URLEncoder.encode throw a
		 // NullPointerException, unlike encode, which passes null through.
		 String url = "";
		try {
			url = baseurl + "?" + baseParams() + "&realm="+type+"&keyword=" + URLEncoder.encode(key, "utf-8") + "&page_size=" + size
					+ "&page=" + page;
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**广州动态列表 接口
	 * @param type		分类id，-1 表示不限
	 * @param org_id	机构id，-1 表示不限
	 * @param city_id
	 * @param page_Size
	 * @param page
	 * @param callBack
	 */

	public void getGdCultureListRequest(int type,int org_id,String city_id, int page_Size,
			int page, CallBack callBack) {
		// A value of -1 for type or org_id, and a null or empty city_id, leave that filter out;
		// for example type 2, org_id -1, size 20, page 1 and an empty city end in
		// &page_size=20&page=1&cate_id=2.
		String url = Model.GD_CULTURE_NEWS+"?"+baseParams() + "&page_size="+page_Size + "&page="+page;
		if(org_id != -1){
			url = url +  "&org_id="+org_id;
		}
		if(type != -1){
			url =  url +"&cate_id="+type;
		}
		if(!TextUtils.isEmpty(city_id)){
			url = url +"&city_id="+city_id;
		}
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	//视频接口
	 public void getVideoListRequest(  int type ,int page_Size,
				int page, CallBack callBack) {
		 // Unlike getGdCultureListRequest, cate_id is always sent, even when it is -1.
		 String url = Model.VIDEO_LIST_URL + "?" + baseParams() +  "&cate_id=" + type +  "&page_size=" + page_Size
		 		  +  "&page=" + page;
		 Log.d(TAG, url);

		 request(null, callBack, url);
	 }	
	public void getInstitutionRequest(String baseurl, CallBack callBack) {
		
		String url = baseurl + "?"
				+ baseParams();
		request(null, callBack, url);
	}
	
		
	public void getMagazineListRequest(String baseurl, String mag_id,
			int page_Size, int page, CallBack callBack) {
		
		// text=1 is always appended, and mag_id is sent as given, without encoding.
		String url = baseurl + "?"
				+ baseParams() + "&mag_id=" + mag_id + "&page_size=" + page_Size
				+ "&page=" + page + "&text=1";
		Log.d(TAG, url);

		request(null, callBack, url);
	}

	public void getMagazines(int type, int page_Size, int page,
                             CallBack callBack) {
		// Same query shape as getMagazineListRequest, but keyed by category on the fixed
		// WEEKLY_URL.
		String url = Model.WEEKLY_URL + "?" + baseParams() + "&cate_id=" + type +
					 "&page_size=" + page_Size + "&page=" + page + "&text=1";

		Log.d(TAG, url);

		request(null, callBack, url);
	}

	public void getMediaContentRequest(int nodeid, int night,
			String baseurl, CallBack callBack) {
		
		String url = baseurl + "?"
				+ baseParams() + "&node_id=" + nodeid + "&night=" + night;
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 * 报错接口
	 * @param node_id
	 * @param description
	 * @param callBack
	 */
	public void report(int node_id, String description,CallBack callBack) {
		// The free-text description is URL-encoded; a null description becomes the literal text
		// null in the URL, because encode returns null and string concatenation prints it.
		String url = Model.REPORT_URL + "?" + baseParams() +  "&node_id=" + node_id +  "&description=" + encode(description);
		 Log.d(TAG, url);

		 request(null, callBack, url);
	}
	
	/**
	 * 用户收藏接口
	 * @param user_token
	 * @param baseurl
	 * @param callBack
	 */
	public void getUserMediaCollectRequest(String user_token, String baseurl, CallBack callBack) {
		
		// user_token is appended unencoded here and in the other token-based calls, so it must
		// already be URL-safe.
		String url = baseurl + "?"
				+ baseParams() + "&user_token=" + user_token;
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 * 申请收藏接口
	 * @param user_token
	 * @param baseurl
	 * @param callBack
	 */
	public void mediaCollection( int id,String user_token, String baseurl, CallBack callBack) {
		
		String url = baseurl + "?"
				+ baseParams() + "&node_id=" + id + "&user_token=" + user_token;
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 * 订阅分类接口
	 * @param cate_id
	 * @param baseurl
	 * @param callBack
	 */
	public void getSubscribeItemsRequest(int cate_id, String baseurl, CallBack callBack) {
		String url = baseurl + "?"
				+ baseParams() + "&cate_id=" + cate_id;
		
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 * 订阅of信息接口
	 * @param seed_id
	 * @param baseurl
	 * @param callBack
	 */
	public void getSubscribeItemRequest(int seed_id, String baseurl, CallBack callBack) {
		String url = baseurl + "?"
				+ baseParams() + "&seed_id=" + seed_id;
		
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 * 订阅文章列表接口
	 * @param seed_id
	 * @param baseurl
	 * @param callBack
	 */
	public void getSubscribeContentListRequest(int seed_id, String baseurl, CallBack callBack) {
		String url = baseurl + "?"
				+ baseParams() + "&seed_id="+seed_id;
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 *  用户订阅分类接口
	 *  user_token 用户令牌
	 * @param user_token
	 * @param baseurl
	 * @param callBack
	 */
	public void getUserSubscribeItemsRequest(String user_token, String baseurl, CallBack callBack) {
		String url = baseurl + "?"
				+ baseParams() + "&user_token=" + user_token;
		
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 *  订阅信息接口
	 * @param user_token
	 * @param seed_id
	 * @param baseurl
	 * @param callBack
	 */
	public void subScribedRequest(String user_token, int seed_id, String baseurl, CallBack callBack) {
		// This query is identical to the one in unSubScribedRequest; only baseurl decides whether
		// it subscribes or unsubscribes.
		String url = baseurl + "?"
				+ baseParams() + "&user_token=" + user_token + "&seed_id=" + seed_id;
		
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 *  取消订阅信息接口
	 * @param user_token
	 * @param seed_id
	 * @param baseurl
	 * @param callBack
	 */
	public void unSubScribedRequest(String user_token, int seed_id, String baseurl , CallBack callBack) {
		String url = baseurl + "?"
				+ baseParams() + "&user_token=" + user_token + "&seed_id=" + seed_id;
		
		Log.d(TAG, url);
		
		request(null, callBack, url);
	}
	
	/**
	 * 借阅
	 * @param item_id
	 * @param user_token
	 * @param baseurl
	 * @param callBack
	 */
	public void magazineBorrowed(int item_id, String user_token, String baseurl, CallBack callBack) {
		String url = baseurl + "?"
				+ baseParams() + "&user_token=" + user_token + "&issue_id=" + item_id;
		
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 * 往期目录表
	 * @param item_id
	 * @param baseurl
	 * @param callBack
	 */
	public void getMagazineContentRequest(int item_id, String baseurl, CallBack callBack) {
		String url = baseurl + "?"
				+ baseParams() + "&issue_id=" + item_id;
		
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 * 周刊详细信息接口
	 * @param mag_id
	 * @param callBack
	 */
	public void getMagazineInfoReuqest(int mag_id, CallBack callBack) {
		// Unlike most calls here, the endpoint is the fixed WEEKLY_MAG_CTX_URL rather than a
		// caller-supplied base URL.
		String url = Model.WEEKLY_MAG_CTX_URL + "?" + baseParams() + "&mag_id=" + mag_id;
		Log.d(TAG, url);

		request(null, callBack, url);
	}
	
	/**
	 * 用户的周刊借阅接口
	 * @param baseurl
	 * @param callBack
	 */
	public void userBorrowedMagazinesListRequest(String user_token, String baseurl, CallBack callBack) {
		String url = baseurl + "?"
				+ baseParams() + "&user_token=" + user_token;
		
		Log.d(TAG, url);

		request(null, callBack, url);
	}

	public void loginRequest(String userName, String password, String baseurl, CallBack callBack) {
		// Username and password are encoded so characters such as '&' or '=' cannot split the
		// query.
		String url = baseurl + "?"
				+ baseParams() + "&username=" + encode(userName) + "&password=" + encode(password);
		
		// the full url carries the password, so only the endpoint is logged
		Log.d(TAG, baseurl);

		request(null, callBack, url);
	}
	
	/**
	 * 注册
	 * @param userName
	 * @param password
	 * @param phoneNumber
	 * @param email
	 * @param gender
	 * @param birth
	 * @param baseurl
	 * @param callBack
	 */
	public void registerRequest(String userName, String password, String phoneNumber, String email,
			String gender, long birth, String baseurl, CallBack callBack) {
		// birth is sent as a raw number; each string field goes through encode, so a null field
		// appears as the text null.
		String url = baseurl + "?"
				+ baseParams() + "&username=" + encode(userName) + "&password=" + encode(password)
				+ "&mobile=" + encode(phoneNumber) + "&email=" + encode(email) + "&gender=" + encode(gender)
				+ "&birthday=" + birth;
		
		// the full url carries the password, so only the endpoint is logged
		Log.d(TAG, baseurl);

		request(null, callBack, url);
	}
	
	/**
	 * Builds a GET JsonObjectRequest with no body; Volley passes the parsed JSON object to
	 * success(JSONObject) and any failure, whether network, HTTP status or unparseable body, to
	 * error, and the JSONArray overload of success is never called from here.
	 */
	private void request(String tag, final CallBack callBack, String url) {

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null callBack is allowed, and the result is then dropped.
                        if (callBack != null) {
                            callBack.success(response);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	if (callBack != null) {
                    		callBack.error(error);
                    	}
                    	
                    }
                });


        // A null or empty tag selects the untagged queue overload.
        if(!TextUtils.isEmpty(tag)){
    		AppController.getInstance().addToRequestQueue(jsonRequest, tag);
    	} else {
    		AppController.getInstance().addToRequestQueue(jsonRequest);
    	}
	}
	
	/**
	 * Both success overloads default to doing nothing, so a subclass overrides only the one it
	 * needs, while error must always be implemented.
	 */
	public static abstract class CallBack {
		public void success(JSONObject response) {};
		public void success(JSONArray response) {};
		public abstract void error(VolleyError error);
	}
	
	/**
	 * Returns null for null input, and falls back to the raw value if UTF-8 is unsupported; for
	 * example "a b&c" becomes "a+b%26c".
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}
	
	/**
	 * Common prefix for app-server queries; it carries no leading '?' or '&', so callers put '?'
	 * before it and '&' before each further parameter.
	 */
	public String baseParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("consumer=").append("gzmob");
		sb.append("&platform=").append("android_phone");
		return sb.toString();
	}

}
