/*
 * Builds the video list view for one category. It inflates the tab layout, returns it at once and
 * fills it later from a worker thread. The thread fetches the category's list JSON, downloads each
 * cover bitmap in turn and builds one row map per entry. It then posts one of two things to the UI
 * thread: an adapter plus a click handler that opens the content screen for the tapped node_id, or
 * a placeholder image when total is not positive. All inflation, thread hops and launches go
 * through the passed context, not through this activity.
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

public class VideoTab1Activity extends BaseActivity {
	private String TAG = "video";

	/**
	 * The caller's activity supplies the inflater, the application context, the UI thread and the
	 * activity launches; cate_id is appended to the list URL as given.
	 */
	public View addVideoContent(final Activity context, String cate_id) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_video_tab1, null);
		// The views are final so the worker thread and the UI-thread runnables can capture them.
		final LinearLayout video_content = (LinearLayout) contentView
				.findViewById(R.id.video_content);
		final ListView video_list = (ListView) contentView
				.findViewById(R.id.video_list);
		// The list and its covers load on a worker thread; the views are filled on the UI thread.
		new Thread(new Runnable() {
			public void run() {
		try {
			// Rows are collected on the worker thread and handed to the adapter only once the
			// whole list is built.
			final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			String url = Model.VIDEO_LIST_URL + "?cate_id=" + cate_id;
			JSONObject jsonObject = DataUtil.JSON2Obj(
					context.getApplicationContext(), url);
			// When the fetch yields null, nothing is posted and the inflated view stays empty.
			if (jsonObject != null) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				// total may arrive as a string. A non-numeric value throws JSONException, caught
				// below.
				int total = dataObject.getInt("total");
				if (total > 0 && dataObject != null) {
					JSONArray array = dataObject.getJSONArray("list");
					// Each cover is downloaded inside this loop, so the list appears only after
					// every image has been fetched.
					for (int j = 0; j < array.length(); j++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						JSONObject obj = array.getJSONObject(j);
						item.put("node_id", obj.getString("node_id"));
						item.put("video_pic",
								DataUtil.getBitmap(obj.getString("cover_image")));
						item.put("video_title", obj.getString("title"));
						// The speaker and place lines are fixed labels with no data behind them.
						item.put("video_author", "主讲：" + "无");
						item.put("video_date",
								"时间："
										+ DataUtil.TimeStamp2Date(obj
												.getString("created")));
						item.put("video_place", "地点：" + "无");
						data.add(item);
					}
					// Keys map to view ids by position: video_pic to R.id.video_pic, video_title
					// to R.id.video_title, and so on.
					final SimpleAdapter adapter = new SimpleAdapter(
							context.getApplicationContext(), data,
							R.layout.activity_video_listview, new String[] {
									"video_pic", "video_title",
									"video_author", "video_date",
									"video_place" }, new int[] {
									R.id.video_pic, R.id.video_title,
									R.id.video_author, R.id.video_date,
									R.id.video_place });
					// Bitmaps are put into ImageViews here; returning false for every other pair
					// leaves the text fields to SimpleAdapter's own binding.
					adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
						@Override
						public boolean setViewValue(View view, Object data,
								String textRepresentation) {
							boolean bret = false;
							if (view instanceof ImageView && data instanceof Bitmap) {
								ImageView iv = (ImageView) view;
								Bitmap bm = (Bitmap) data;
								iv.setImageBitmap(bm);
								bret = true;
							}

							return bret;
						}
					});
					// Setting the adapter and listener must happen on the UI thread, since the
					// list view belongs to it.
					context.runOnUiThread(new Runnable() {
						public void run() {
					video_list.setAdapter(adapter);
					video_list
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									ListView list = (ListView) parent;
									HashMap<String, Object> map = (HashMap<String, Object>) list
											.getItemAtPosition(position);
									// The row's node_id string is passed on as the extra, and the
									// screen is started for a result with request code 1.
									String node_id = map.get("node_id")
											.toString();
									Intent intent = new Intent(
											context.getApplicationContext(),
											VideoContentActivity.class);
									intent.putExtra("node_id", node_id);
									context.startActivityForResult(intent, 1);
								}
							});
						}
					});
				} else {
					context.runOnUiThread(new Runnable() {
						public void run() {
					// A total of zero or less clears the content area and shows a full-width
					// no-data image instead of the list.
					video_content.removeAllViewsInLayout();
					ImageView iv = new ImageView(context.getApplicationContext());
					iv.setImageResource(R.drawable.no_data);
					video_content.addView(iv,
							new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					});
				}
			}
		} catch (JSONException e) {
			// A malformed response only prints the stack trace; the returned view keeps its empty
			// list.
			e.printStackTrace();
		}
			}
		}).start();
		return contentView;
	}

}
