/*
 * Base for ordinary pages. onCreate registers the page with AppManager so that AppExit can close
 * it, and onResume and onPause forward to MobclickAgent. getCollectionList fetches the user's
 * favourites and stores them in AppController.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.zenvinor.model.CollectionItem;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有普通页面的父类：加入 AppManager，统计页面，不设置内容（子类在 super.onCreate 之后去标题栏）
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将此activity添加到容器AppManager
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 通过 token 获取用户的收藏列表，存入 AppController（登录后和带着登录启动时）
	 */
	public static void getCollectionList() {
		// The request carries the token that DataUtil saved. The callback runs later, so the list
		// in AppController keeps its old value until a good reply arrives.
		RequestManager.getInstance().getUserMediaCollectRequest(DataUtil.getUserToken(AppController.getInstance()), Model.MY_FAVOURATE_URL,
				new RequestManager.CallBack() {
					@Override
					public void success(JSONObject response) {
						super.success(response);
						try {
							// The stored list is replaced only when status equals Model.STATUS,
							// and an empty data array stores an empty list. A missing field throws
							// JSONException before the store, so a partial list is never saved.
							if (response.getInt("status") == Model.STATUS) {
								JSONArray array = response.getJSONArray("data");
								List<CollectionItem> collectionItems = new ArrayList<CollectionItem>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array.getJSONObject(i);
									CollectionItem collectionItem = new CollectionItem(jsonObject.getInt("node_id"), jsonObject.getString("type"), jsonObject.getString("title"), jsonObject.getString("image"));
									collectionItems.add(collectionItem);
								}
								AppController.getInstance().setCollectionItemList(collectionItems);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network failure leaves the previous collection list untouched.
					@Override
					public void error(VolleyError error) {

					}
				});
	}
}
