/*
 * Displays one video item. On create it reads node_id from the intent and the stored day or night
 * mode, then requests the item. The content layout is set, its views are bound and the title,
 * thumbnail, HTML body and video path are filled only when a response arrives with the expected
 * status. Any other status, or a network error, swaps in an empty layout instead. A "more" button
 * opens a popup for sharing, reporting, commenting, collecting or switching the reading mode.
 * Switching the mode saves it and fetches the item again, so the whole screen is rebuilt under the
 * other theme.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.model.CollectionItem;
import com.zenvinor.model.MediaContent;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoContentActivity extends BaseActivity {
	/**
	 * Reading mode: "day_mode" selects the day theme and any other value the night theme; the
	 * popup's mode item changes it.
	 */
	private String mode;
	private ImageView mVideoBackImgView;
	private ImageView mVideoMoreImgView;
	private TextView mVideoTitleTextView;
	private ImageView mVideoPicView;
	private WebView mVideoContentView;
	private ImageView mVideoPlayView;
	private VideoView mVideoView;
	private String videoUrl;
	private ProgressBar mloadingProgressBar;
	/**
	 * Defaults to 0 when the intent carries no int extra under "node_id".
	 */
	private int node_id;
	/**
	 * Set by the popup's scan of the collection list and flipped after each successful mark or
	 * unmark call.
	 */
	private boolean isCollect = false;
	private String fontSize = "middle";
	private ImageLoader mImageLoader;
	/**
	 * Filled by getContent; the mark callback copies its type, title and thumbnail into a new
	 * collection entry.
	 */
	private MediaContent mMediaContent;
	/**
	 * Collection entry for this node, found by the popup scan or created on mark; unmark removes
	 * this entry from the shared list.
	 */
	private CollectionItem mCollectionItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout is set here; the screen gets its content view only once the content request
		// answers.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		node_id = getIntent().getIntExtra("node_id", 0);
		mode = DataUtil.getMode(getApplicationContext());
		getContent();
	}

	/**
	 * Must run after a setContentView that inflates the content layout, or findViewById returns
	 * null; updateUI calls it on every rebuild.
	 */
	private void initView() {
		mImageLoader = AppController.getInstance().getImageLoader();
		mVideoBackImgView = (ImageView) findViewById(R.id.video_content_back);
		mVideoMoreImgView = (ImageView) findViewById(R.id.video_more);
		mVideoMoreImgView = (ImageView) findViewById(R.id.video_more);
		mVideoMoreImgView = (ImageView) findViewById(R.id.video_more);
		mVideoTitleTextView = (TextView) findViewById(R.id.video_content_title);
		mVideoContentView = (WebView) findViewById(R.id.video_content);
		mVideoPicView = (ImageView) findViewById(R.id.video_content_pic);
		mVideoPlayView = (ImageView) findViewById(R.id.video_play);
		mVideoView = (VideoView) findViewById(R.id.videoview);
		mloadingProgressBar = (ProgressBar) findViewById(R.id.loading);
		MyOnclick myOnclick = new MyOnclick();
		mVideoBackImgView.setOnClickListener(myOnclick);
		mVideoMoreImgView.setOnClickListener(myOnclick);
		mVideoPlayView.setOnClickListener(myOnclick);
	}

	/**
	 * Popup menu anchored to the "more" button; a fresh instance is built on every tap, so it
	 * reads the current mode and collection state each time.
	 */
	private class AddPopWindow extends PopupWindow {
		private View contentView;
		private ImageView collect_btn;
		TextView modeTextView;
		private int flag = 0;

		public AddPopWindow(Activity context) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.add_popup_dialog, null);

			// Width is a quarter of the screen width plus 30 px, e.g. 1080 px wide gives 270 + 30
			// = 300 px.
			int h = context.getWindowManager().getDefaultDisplay().getHeight();
			int w = context.getWindowManager().getDefaultDisplay().getWidth();
			// 设置弹出窗体的View
			this.setContentView(contentView);
			// 设置弹出窗体的宽
			this.setWidth(w / 4 + 30);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可获得焦点
			this.setFocusable(true);
			// Focusable plus outside-touchable lets a touch outside the popup dismiss it.
			this.setOutsideTouchable(true);
			this.update();
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimationPreview);

			LinearLayout shared = (LinearLayout) contentView
					.findViewById(R.id.shared);
			LinearLayout report = (LinearLayout) contentView
					.findViewById(R.id.report);
			LinearLayout collect = (LinearLayout) contentView
					.findViewById(R.id.collect);
			LinearLayout comment = (LinearLayout) contentView
					.findViewById(R.id.comment);
			LinearLayout read = (LinearLayout) contentView
					.findViewById(R.id.read);
			modeTextView = (TextView) contentView.findViewById(R.id.mode);
			collect.setVisibility(View.GONE);
			// The label names the mode a tap switches to, so it offers night reading while in day
			// mode.
			if (mode.equals("day_mode"))
				modeTextView.setText("夜间阅读模式");
			else {
				modeTextView.setText("白天阅读模式");
			}
			collect_btn = (ImageView) contentView.findViewById(R.id.collect_btn);
			MyItemOnClik myItemOnClik = new MyItemOnClik();

			shared.setOnClickListener(myItemOnClik);
			report.setOnClickListener(myItemOnClik);
			collect.setOnClickListener(myItemOnClik);
			comment.setOnClickListener(myItemOnClik);
			read.setOnClickListener(myItemOnClik);

			// Any entry with this node_id marks the item as collected; if several match,
			// mCollectionItem keeps the last one.
			for (CollectionItem collectionItem : AppController.getInstance()
					.getCollectionItemList()) {
				if (collectionItem.getNode_id() == node_id) {
					mCollectionItem = collectionItem;
					isCollect = true;
					collect_btn.setImageResource(R.drawable.head_pop_icon05_on);
				}
			}
		}

		/**
		 * Toggles between showing and dismissing; it drops below the anchor, shifted right by a
		 * quarter of the anchor's layout width (e.g. 120 gives 30) and 18 px down.
		 */
		public void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				// 以下拉方式显示popupwindow
				int x = parent.getLayoutParams().width / 4;
				this.showAsDropDown(parent, x, 18);
			} else {
				this.dismiss();
			}
		}

		/**
		 * Every branch except the default one dismisses the popup after starting its action.
		 */
		private class MyItemOnClik implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				int mId = v.getId();
				switch (mId) {
				case R.id.shared:
					Intent intent = new Intent(VideoContentActivity.this,
							ShareActivity.class);
					startActivity(intent);
					dismiss();
					break;
				case R.id.report:
					Intent reportIntent = new Intent(VideoContentActivity.this,
							ReportActivity.class);
					// The id is passed to the report screen as a string extra.
					reportIntent.putExtra("node_id", node_id + "");
					startActivityForResult(reportIntent, 1);
					dismiss();
					break;
				case R.id.collect:
					// Only a logged-in user can collect; the stored token goes with the mark URL
					// when the item is not collected and with the unmark URL when it is.
					if (DataUtil.islogin(getApplicationContext())) {
						String user_token = DataUtil
								.getUserToken(getApplicationContext());
						if (!isCollect) {
							RequestManager.getInstance().mediaCollection(node_id,
									user_token, Model.VIDEO_MARK_URL,
									new RequestManager.CallBack() {
										@Override
										public void success(JSONObject response) {
											super.success(response);
											try {
												if (response.getInt("result") == 1) {
													// The state is flipped only when the server returns
													// result 1, and the new entry is added to the shared
													// list so the next popup scan finds it.
													isCollect = isCollect ? false
															: true;
													mCollectionItem = new CollectionItem(
															node_id,
															mMediaContent.getType(),
															mMediaContent
																	.getTitle(),
															mMediaContent
																	.getField_video_thumbnail());
													AppController
															.getInstance()
															.getCollectionItemList()
															.add(mCollectionItem);
													Toast.makeText(
															getApplicationContext(),
															"收藏成功", Toast.LENGTH_LONG)
															.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										// A failed request changes nothing: neither the flag nor
										// the list is touched.
										@Override
										public void error(VolleyError error) {
										}
									});
						} else {
							RequestManager.getInstance().mediaCollection(node_id,
									user_token, Model.VIDEO_UNMARK_URL,
									new RequestManager.CallBack() {
										@Override
										public void success(JSONObject response) {
											super.success(response);
											try {
												if (response.getInt("result") == 1) {
													isCollect = isCollect ? false
															: true;
													// List.remove matches by equals, so this removes the
													// entry found by the scan or created by the mark
													// call.
													AppController
															.getInstance()
															.getCollectionItemList()
															.remove(mCollectionItem);
													Toast.makeText(
															getApplicationContext(),
															"取消收藏成功",
															Toast.LENGTH_LONG)
															.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void error(VolleyError error) {

										}
									});
						}
					} else {
						Toast.makeText(v.getContext(), "你还未登录",
								Toast.LENGTH_LONG).show();
					}
					dismiss();
					break;
				case R.id.comment:
					Intent commentIntent = new Intent(VideoContentActivity.this,
							CommentActivity.class);
					startActivity(commentIntent);
					dismiss();
					break;
				case R.id.read:
					// Flips the mode, updates the label, saves the mode and refetches, so updateUI
					// rebuilds the screen with the other theme.
					if (mode.equals("day_mode")) {
						mode = "night_mode";
						modeTextView.setText("白天阅读模式");
					} else {
						mode = "day_mode";
						modeTextView.setText("夜间阅读模式");
					}
					DataUtil.saveMode(getApplicationContext(), mode);
					dismiss();
					getContent();
					break;
				default:
					break;
				}
			}
		}
	}

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.video_content_back:
				finish();
				break;
			case R.id.video_more:
				// A new popup is never showing yet, so showPopupWindow always opens it here.
				AddPopWindow addPopWindow = new AddPopWindow(
						VideoContentActivity.this);
				addPopWindow.showPopupWindow(mVideoMoreImgView);
				break;
			case R.id.video_play:
				// Starts the embedded VideoView and also opens the separate player screen with
				// videoUrl, which updateUI set when it bound the content.
				mVideoView.start();
				Intent intent = new Intent();
				intent.setClass(VideoContentActivity.this,
						VideoPlayActivity.class);
				intent.putExtra("url", videoUrl);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	}

	private void getContent() {
		// Maps the stored mode to the request's light type: "day_mode" gives DAY_MODE and any
		// other value gives NIGHT_MODE.
		int lightType = mode.equals("day_mode") ? ReadActivity.DAY_MODE : ReadActivity.NIGHT_MODE;
		RequestManager.getInstance().getMediaContentRequest(node_id, lightType,
				Model.VIDEO_CONTENT_URL, new RequestManager.CallBack() {
					@Override
					public void success(JSONObject response) {
						super.success(response);
						System.out.println(response.toString());
						try {
							// A missing key makes getString or getInt throw JSONException, which
							// is only printed, so on the first load the screen stays without a
							// layout.
							if (response.getInt("status") == Model.STATUS) {
								JSONObject jsonObject = response
										.getJSONObject("data");
								// The three trailing empty strings fill MediaContent fields this
								// response does not provide.
								mMediaContent = new MediaContent(
										jsonObject.getString("title"),
										jsonObject.getString("type"),
										jsonObject.getString("field_content"),
										jsonObject.getString("field_topic"),
										jsonObject
												.getString("field_video_thumbnail"),
										jsonObject.getString("field_video_src"),
										"", "", "");
								updateUI(mMediaContent);
							} else {
								setContentView(R.layout.activity_video_empty);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(VolleyError error) {
						setContentView(R.layout.activity_video_empty);
					}
				});
	}

	/**
	 * setTheme runs before setContentView so the new layout is inflated with the chosen theme;
	 * replacing the layout drops the old views, hence initView again.
	 */
	protected void updateUI(MediaContent videoContent) {
		if (mode.equals("day_mode"))
			setTheme(R.style.DefaultTheme);
		else {
			setTheme(R.style.NightTheme);
		}
		setContentView(R.layout.activity_video_content);
		initView();
		// Volley's ImageLoader fetches the thumbnail asynchronously, showing the launcher icon
		// both while loading and on error.
		mImageLoader.get(videoContent.getField_video_thumbnail(),
				ImageLoader.getImageListener(mVideoPicView,
						R.drawable.ic_launcher, R.drawable.ic_launcher));
		mVideoTitleTextView.setText(videoContent.getTitle());
		// The HTML body is loaded with a null base URL and the utf-8 encoding.
		mVideoContentView.loadDataWithBaseURL(null,
				videoContent.getField_content(), "text/html", "utf-8", null);

		mVideoView.setMediaController(new MediaController(this));
		videoUrl = videoContent.getField_video_src();
		mVideoView.setVideoPath(videoContent.getField_video_src());
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mloadingProgressBar.isShown()) {
					mloadingProgressBar.setVisibility(View.GONE);
				}
			}
		});
		// The spinner is hidden and the "cannot play this video for now" toast appears whenever
		// playback completes.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mloadingProgressBar.isShown()) {
					mloadingProgressBar.setVisibility(View.GONE);
				}

				Toast.makeText(getApplicationContext(), "暂时无法播放该视频",
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
