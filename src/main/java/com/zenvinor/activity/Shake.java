/*
 * Reacts to a shake of the phone. The ShakeListener callback stops detection, vibrates, waits 2000
 * ms, fetches Model.SHAKE_URL on a worker thread and then posts the parsing back through a
 * Handler. A non-empty data array becomes one row per item with a cover and a name. Tapping a row
 * looks up the issue's mag_id on another worker thread and opens DetailWeeklyActivity. After each
 * shake the vibration is cancelled and detection starts again unless the activity is finishing.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.adapter.ShakeListener;
import com.zenvinor.model.Model;
import com.zenvinor.utils.DataUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shake extends BaseActivity {

	private ImageView shake_back;
	private TextView yao_txt;
	private LinearLayout show_message;
	private TextView yao_message;
	private ImageView yao_img;

	Vibrator mVibrator;
	ShakeListener mShakeListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_shake);
		initView();
	}

	private void initView() {
		shake_back = (ImageView) findViewById(R.id.shake_back);
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		yao_message = (TextView) findViewById(R.id.yao_message);
		yao_txt = (TextView) findViewById(R.id.yao_txt);
		show_message = (LinearLayout) findViewById(R.id.show_message);

		shake_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Shake.this.finish();
			}
		});
		// Detection is active only between start and stop calls; onShake stops it, and the posted
		// runnable restarts it.
		mShakeListener = new ShakeListener(Shake.this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				// Stopping first means shakes during the wait and fetch cannot start more fetches.
				mShakeListener.stop();
				startVibrato();
				final Handler handler = new Handler();
				// A one-element array lets the worker thread pass its result to the runnable,
				// since captured locals must be final.
				final JSONObject[] fetched = new JSONObject[1];
				final Runnable runnable = new Runnable() {
					public void run() {
						try {
							// The fetch runs on a worker thread (below); the parsing and the view
							// changes run inside this runnable, on the looper of this handler.
							JSONObject json = fetched[0];
							if (json == null) {
								// A null fetch is turned into a JSONException so it leaves through
								// the same catch, skipping the rendering but not the cleanup
								// below.
								throw new JSONException("no answer from " + Model.SHAKE_URL);
							}
							JSONArray array = json.getJSONArray("data");
							int len = array.length();

							if (len > 0) {
								String types = "";
								// The label comes only from the first item's type, and an unknown
								// type leaves it empty. For example, three items with the first of
								// type magazine give a message counting 3 with the magazine label.
								String type = array.getJSONObject(0).getString(
										"type");
								if ("magazine".equals(type)) {
									types = "杂志";
								} else if ("seed".equals(type)) {
									types = "资讯";
								} else if ("newspaper".equals(type)) {
									types = "新闻";
								}
								yao_message.setText("你收到" + len + "条热门" + types);
								yao_txt.setText("");
								// Earlier results are removed, so each shake shows only the latest
								// list.
								show_message.removeAllViewsInLayout();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array
											.getJSONObject(i);
									LinearLayout layout = new LinearLayout(
											getApplicationContext());
									layout.setOrientation(LinearLayout.HORIZONTAL);
									layout.setBackgroundResource(R.drawable.shake_bg);
									show_message.addView(layout,
											new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
									// Each cover is 40 by 50 pixels with a 10-pixel gap before the
									// name.
									ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
											40, 50);
									mp.setMargins(0, 0, 10, 0);
									ImageView iv = new ImageView(
											getApplicationContext());
									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									// Volley's listener with resource ids 0 and 0 sets no
									// placeholder or error image, so a failed load leaves the
									// image view empty.
									AppController.getInstance().getImageLoader().get(jsonObject.getString("cover"),
											ImageLoader.getImageListener(iv, 0, 0));
									iv.setLayoutParams(mp);
									layout.addView(iv);

									TextView tv = new TextView(
											getApplicationContext());
									tv.setText(jsonObject
											.getString("magazine_name"));
									tv.setTextColor(Color.WHITE);
									tv.setTextSize(15.0f);
									layout.addView(tv);

									// Final so the click listener for this row keeps its own issue
									// id.
									final int issue_id = jsonObject
											.getInt("issue_id");
									layout.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The fetch runs on a worker thread. If it fails or returns null,
											// mag_id stays "" and the detail screen is not opened.
											new Thread() {
												public void run() {
													String mag_id = "";
													try {
														String url = Model.WEEKLY_INFO_URL
																+ "?issue_id="
																+ issue_id;
														JSONObject json = DataUtil
																.JSON2Obj(
																		getApplicationContext(),
																		url);
														if (json != null) {
															JSONObject jsonObject = json
																	.getJSONObject("data");
															// These reads require catalog and mag_name to be
															// present; if either is missing, the JSONException
															// leaves mag_id empty and nothing opens.
															jsonObject
																	.getString("catalog");
															jsonObject
																	.getString("mag_name");
															mag_id = jsonObject
																	.getInt("mag_id")
																	+ "";
														}
													} catch (JSONException e) {
														e.printStackTrace();
													} catch (Exception e) {
														e.printStackTrace();
													}
													if ("".equals(mag_id)) {
														return;
													}
													final Intent intent = new Intent(
															Shake.this,
															DetailWeeklyActivity.class);
													intent.putExtra("mag_id", mag_id);
													intent.putExtra("issue_id", issue_id);
													// The worker thread posts startActivity to the main
													// thread instead of calling it itself.
													runOnUiThread(new Runnable() {
														public void run() {
															startActivity(intent);
														}
													});
												}
											}.start();
										}
									});
								}

							} else {
								Toast.makeText(
										getApplicationContext(),
										"抱歉，暂时没有找到\n在同一时刻摇一摇的人。",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Always runs, so vibration stops and the next shake is handled,
						// unless the screen is closing: onDestroy has stopped the listener.
						mVibrator.cancel();
						if (!isFinishing()) {
							mShakeListener.start();
						}
					}
				};
				// The 2000 ms delay is longer than the 1400 ms vibration pattern, so the fetch
				// starts after the buzzing ends.
				handler.postDelayed(new Runnable() {
					public void run() {
						new Thread() {
							public void run() {
								fetched[0] = DataUtil.JSON2Obj(
										getApplicationContext(), Model.SHAKE_URL);
								handler.post(runnable);
							}
						}.start();
					}
				}, 2000);
			}
		});

	}

	public void startVibrato() {
		// The pattern alternates wait and buzz: wait 500 ms, buzz 200, wait 500, buzz 200, for
		// 1400 ms in total; -1 plays it once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stopping the listener ends shake detection with the screen; the finishing check in the
		// runnable keeps a late fetch from starting it again.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

}
