/*
 * Builds a grid of issue covers for the logged-in user. initView starts a worker thread that
 * fetches the user's issue list, then fetches details for each entry whose expired time is later
 * than now. For each such entry it adds a cover image plus magazine and issue names to a column
 * inside issueLayout. With no token, no entries or none qualifying, addImage puts a no_data image
 * there instead. issueLayout is attached to book_passdue on the UI thread only after every fetch
 * and cover download finishes.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.model.Model;
import com.zenvinor.utils.DataUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Passdue extends Activity {

	private LinearLayout book_passdue;
	/**
	 * Built and filled on the worker thread, then attached once via runOnUiThread. addImage relies
	 * on it being non-null.
	 */
	private LinearLayout issueLayout = null;
	private String TAG = "passdue";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookshelf_passdue);
		initView();
	}

	private void initView() {
		book_passdue = (LinearLayout) findViewById(R.id.book_passdue);
		// 加载过期期刊缩略图.
		new Thread(new Runnable() {
			public void run() {
				String user_token = DataUtil
						.getUserToken(getApplicationContext());
				// issueLayout must exist before any addImage call, since addImage appends to it. It is
				// filled here off screen and shown on the UI thread at the end.
				issueLayout = new LinearLayout(getApplicationContext());
				issueLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// An empty token skips all network work and shows only the placeholder.
				if(!"".equals(user_token)){
					try {
						String url = Model.BOOK_WEEKLY_URL + user_token;
						// Runs on the worker thread. Each qualifying issue adds another JSON2Obj
						// call plus a cover download, so load time grows with the number of
						// issues.
						JSONObject json = DataUtil.JSON2Obj(
								getApplicationContext(), url);
						JSONArray array = json.getJSONArray("data");
						Log.i(TAG, "--->>" + json.toString());
						if(array.length() > 0){
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(10, 10, 10, 10);
							issueLayout.setLayoutParams(layoutParams);
							int count = 0;
							LinearLayout ll = null;
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// expired is parsed from a string, so a non-numeric value throws
								// into the catch below and ends the loop.
								Long expired = Long.parseLong(obj.getString("expired"));
								Long nowDate = DataUtil.Date2TimeStamp(new Date());
								// 判断期刊是否已过期.
								if(expired > nowDate){
									Log.i(TAG, "" + expired + "---" + nowDate);
									String issue_id = obj.getString("issue_id");
									Log.i(TAG, issue_id);
									String infoUrl = Model.WEEKLY_INFO_URL
											+ "?issue_id=" + issue_id
											+ "&user_token=" + user_token;
									JSONObject infoJson = DataUtil.JSON2Obj(
											getApplicationContext(), infoUrl);
									JSONObject jsonObject = infoJson
											.getJSONObject("data");
									// A new vertical column starts only at count 0 and 2. Issues 1
									// and 2 share the first column, and issue 3 and every later
									// one go into the second; five issues give columns of 2 and 3.
									if (count == 0 || count == 2) {
										ll = new LinearLayout(
												getApplicationContext());
										ll.setOrientation(LinearLayout.VERTICAL);
										ll.setGravity(Gravity.CENTER);
										issueLayout
												.addView(
														ll,
														new ViewGroup.LayoutParams(
																ViewGroup.LayoutParams.WRAP_CONTENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
									}
									ImageView iv = new ImageView(
											getApplicationContext());
									// The cover is downloaded here on the worker thread before the
									// column gets its image.
									iv.setImageBitmap(DataUtil.getBitmap(
											jsonObject.getString("cover"), 2));
									ll.addView(iv, new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
									TextView tv = new TextView(
											getApplicationContext());
									tv.setText(jsonObject.getString("mag_name"));
									tv.setTextSize(10);
									tv.setTextColor(getResources().getColor(
											R.color.btn_bg_black));
									ll.addView(tv, new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
									TextView issueNameTextView = new TextView(
											getApplicationContext());
									issueNameTextView.setText(jsonObject
											.getString("issue_name"));
									issueNameTextView.setTextSize(10);
									issueNameTextView.setTextColor(getResources().getColor(
											R.color.book_bg));
									ll.addView(issueNameTextView,
											new ViewGroup.LayoutParams(
													ViewGroup.LayoutParams.WRAP_CONTENT,
													ViewGroup.LayoutParams.WRAP_CONTENT));
									// count grows only for qualifying issues, so it drives both
									// the column breaks and the placeholder check below.
									count ++;
								}
							}
							if(count == 0)
								addImage();
						}else
							addImage();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					addImage();
				}
				// View tree changes must happen on the UI thread, so only this final addView is
				// posted there.
				runOnUiThread(new Runnable() {
					public void run() {
						book_passdue.addView(issueLayout);
					}
				});
			}
		}).start();

	}
	
	/**
	 * Appends the no_data image at full width to issueLayout. It is called on the worker thread,
	 * before issueLayout is attached.
	 */
	private void addImage(){
		Log.i(TAG, "not data");
		ImageView iv = new ImageView(
				getApplicationContext());
		iv.setImageResource(R.drawable.no_data);
		issueLayout.addView(iv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
