/*
 * Builds one page of Guangdong culture news for a pager and starts loading its rows.
 * addCultureContent inflates the page and returns it at once. A worker thread then fetches the
 * list JSON, gets a cover Bitmap for each item and builds a SimpleAdapter. The adapter and the
 * click handling are set on the UI thread; when the answer is null, a no-data image replaces the
 * page's contents instead. A row click opens NewsContentActivity with the row's node_id, started
 * for result from the given activity.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenvinor.model.Model;
import com.zenvinor.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shown pager creates this class with new and calls addCultureContent with the hosting
 * activity as the context.
 */
public class CultureContent extends BaseActivity {

	// 根据cate_id生成广东文化资讯列表视图，cate_id为空时显示全部
	public View addCultureContent(final Activity context, final String cate_id) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_culture_content_list,
				null);

		final LinearLayout gdculture = (LinearLayout) view
				.findViewById(R.id.gdculture);
		final ListView listView = (ListView) view
				.findViewById(R.id.list_culture);
		// The list and its covers load on a worker thread; the views are filled on the UI thread.
		new Thread(new Runnable() {
			public void run() {
			try {
				// The cate_id filter is appended only for a non-empty id, so the empty id used for
				// the all page fetches the unfiltered list.
				StringBuffer sb=new StringBuffer(Model.GD_CULTURE_NEWS);
				if(!"".equals(cate_id)){
					sb.append("?cate_id="+cate_id);
				}
				JSONObject json = DataUtil.JSON2Obj(
						context.getApplicationContext(),
						sb.toString());
				if (json != null) {
					List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
					JSONObject object = json.getJSONObject("data");
					JSONArray array = object.getJSONArray("list");
					// Each list entry becomes one row map; a missing key throws JSONException,
					// which is printed and leaves the page without an adapter.
					for (int i = 0; i < array.length(); i++) {
						object = array.getJSONObject(i);
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("node_id", object.getString("node_id"));
						hashMap.put("culture_title", object.getString("title"));
						// The content column shows the same fixed text for every row, not a field
						// from the answer.
						hashMap.put("culture_content", "无");
						// The cover Bitmap is got here on the worker thread for every item before
						// any row appears.
						hashMap.put("culture_pic",
								DataUtil.getBitmap(object.getString("cover_image"), 2));
						hashMap.put("org_id", object.getString("org_id"));
						hashMap.put("culture_from", object.getString("org_name"));
						hashMap.put("culture_date", DataUtil
								.TimeStamp2Date(object.getString("created")));
						data.add(hashMap);
					}

					final SimpleAdapter adapter = new SimpleAdapter(context, data,
							R.layout.activity_culture_gd_listview, new String[] {
									"culture_title", "culture_content",
									"culture_pic", "culture_from", "culture_date" },
							new int[] { R.id.culture_title, R.id.culture_content,
									R.id.culture_pic, R.id.culture_from,
									R.id.culture_date });
					// Only an ImageView given a Bitmap is bound here; returning false lets
					// SimpleAdapter bind the text columns itself.
					adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

						@Override
						public boolean setViewValue(View view, Object data,
								String textRepresentation) {
							// 判断是否是我们要处理的对象，否则交给adapter自己处理。
							if (view instanceof ImageView & data instanceof Bitmap) {
								ImageView iv = (ImageView) view;
								Bitmap bm=(Bitmap) data;
								iv.setImageBitmap(bm);
								return true;
							}
							return false;
						}
					});
					context.runOnUiThread(new Runnable() {
						public void run() {
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							ListView listView = (ListView) parent;
							// getItemAtPosition returns the row map built above, so node_id is
							// read from that map.
							HashMap<String, String> data = (HashMap<String, String>) listView
									.getItemAtPosition(position);
							String node_id = data.get("node_id").toString();
							Intent intent = new Intent(
									context.getApplicationContext(),
									NewsContentActivity.class);
							intent.putExtra("node_id", node_id);
							// Request code 1 is delivered to onActivityResult of the activity
							// passed in.
							context.startActivityForResult(intent, 1);
						}
					});
						}
					});
				} else {
					context.runOnUiThread(new Runnable() {
						public void run() {
					// The no-data image replaces every child of the gdculture layout.
					gdculture.removeAllViewsInLayout();
					ImageView iv = new ImageView(context.getApplicationContext());
					iv.setImageResource(R.drawable.no_data);
					gdculture.addView(iv, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}).start();
		return view;
	}

}
