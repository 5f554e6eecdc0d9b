/*
 * An Application subclass whose instance is stored in a static field during onCreate and serves as
 * a process-wide holder for shared state. It lazily creates one Volley request queue and an image
 * loader on top of it, tags and enqueues requests, and cancels them by tag. It wraps the WeChat
 * SDK API object. regToWx must create that object before the installed check, the code request or
 * the callback handling can be used. It also keeps category, collection and city lists that
 * screens read and replace through getters and setters.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenvinor.model.Category;
import com.zenvinor.model.City;
import com.zenvinor.model.CollectionItem;
import com.zenvinor.utils.LruBitmapCache;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局变量
 * 
 */
public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();
	
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	
	private static AppController mInstance;

	//微信登录
    private IWXAPI api;
    
    public static final String  WX_APPID = "YOUR_WX_APPID";
    public static final String  WX_SECRET = "YOUR_WX_SECRET";
	
	//分类列表数据
	private List<Category> mGDCategoryList;
	private List<Category> mMagazineCategoryList;
	private List<Category> mVideoCategoryList;
	private List<Category> mNewsCategoryList;
	private List<Category> mNewsPaperCategoryList;
	
	//收藏列表数据
	private List<CollectionItem> mCollectionItemList;
	
	//城市列表数据
	private List<City> mCitys;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment runs. Activities start after the
		// application's onCreate, so they see the instance.
		mInstance = this;
		//初始化数据
		mGDCategoryList = new ArrayList<Category>();
		// The GD list starts with one entry of id -1 as its first item. The other category lists
		// and the collection list start empty, while the city list stays null until setCitys is
		// called.
		Category category = new Category(-1, "全部");
		mGDCategoryList.add(category);
		mMagazineCategoryList = new ArrayList<Category>();
		mVideoCategoryList = new ArrayList<Category>();
		mNewsCategoryList = new ArrayList<Category>();
		mNewsPaperCategoryList = new ArrayList<Category>();
		
		mCollectionItemList = new ArrayList<CollectionItem>();
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		// Called first so the queue exists before it is handed to the ImageLoader.
		getRequestQueue();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());
		}
		return this.mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// TextUtils.isEmpty also treats null as empty. Untagged requests fall back to TAG, so they
		// are cancelled together by cancelPendingRequest(TAG).
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequest(Object tag) {
		// If no request has created the queue yet, there is nothing to cancel, and this does not
		// create one.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
	
	/** 注册到微信
	 * 
	 */
	public void regToWx() {
		// Each call replaces any earlier API object.
		api = WXAPIFactory.createWXAPI(this, AppController.WX_APPID, true);
		api.registerApp(AppController.WX_APPID);

	}
	
	/** 返回是否安装微信
	 * 
	 * @return
	 */
	public boolean isWeiXinInstalled() {
		return api.isWXAppInstalled();
	}
	
	/** 用户点击微信按钮后，向微信发送一个code的请求
	 * 
	 */
	public void getWXRequestCode() {
		System.out.println("请求code");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "zenvinor";
		api.sendReq(req);
	}
	


	/** 处理微信回调的Intent，并交给微信handler
	 * 
	 * @param activity 
	 * @param handler 微信handler
	 */
	public void registerWXCallBack(Activity activity, IWXAPIEventHandler handler) {
		// Hands the activity's launching intent to the SDK, which dispatches it to the given
		// handler.
		api.handleIntent(activity.getIntent(), handler);
	}

	public List<Category> getGDCategoryList() {
		return mGDCategoryList;
	}

	public void setGDCategoryList(List<Category> gDCategoryList) {
		// Setters replace the stored reference, so a list obtained earlier through a getter keeps
		// pointing at the old list.
		this.mGDCategoryList = gDCategoryList;
	}

	

	public List<Category> getMagazineCategoryList() {
		return mMagazineCategoryList;
	}

	public void setMagazineCategoryList(List<Category> magazineCategoryList) {
		this.mMagazineCategoryList = magazineCategoryList;
	}

	public List<Category> getVideoCategoryList() {
		return mVideoCategoryList;
	}

	public void setVideoCategoryList(List<Category> videoCategoryList) {
		this.mVideoCategoryList = videoCategoryList;
	}

	public List<Category> getNewsCategoryList() {
		return mNewsCategoryList;
	}

	public void setNewsCategoryList(List<Category> newsCategoryList) {
		this.mNewsCategoryList = newsCategoryList;
	}

	public List<CollectionItem> getCollectionItemList() {
		return mCollectionItemList;
	}

	public void setCollectionItemList(List<CollectionItem> collectionItemList) {
		this.mCollectionItemList = collectionItemList;
	}

	public List<City> getCitys() {
		return mCitys;
	}

	public void setCitys(List<City> citys) {
		this.mCitys = citys;
	}

	public List<Category> getNewsPaperCategoryList() {
		return mNewsPaperCategoryList;
	}

	public void setNewsPaperCategoryList(List<Category> newsPaperCategoryList) {
		this.mNewsPaperCategoryList = newsPaperCategoryList;
	}
	
	

}
