/*
 * Shows one news item. onCreate reads node_id and the saved day/night mode, then getContent
 * requests the item. On success, updateUI applies the theme, inflates the layout and fills in the
 * title, source, date and HTML body. The layout is set only once data arrives, and every
 * successful fetch rebuilds it; this is how a mode switch from the popup redraws the page. The
 * "more" button opens AddPopWindow, whose items share, report, comment, toggle collection through
 * the server and the shared AppController list, or flip the mode, save it and reload. isCollect
 * and mCollectionItem hold the collection state that the popup and its callbacks share.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvinor.model.CollectionItem;
import com.zenvinor.model.MediaContent;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.net.RequestManager.CallBack;
import com.zenvinor.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:内容详细页
 */

public class NewsContentActivity extends BaseActivity {

	private ImageView news_back, news_more;
	private WebView news_web;
	private TextView news_title,news_from,news_date;
	/**
	 * True while this node is in the user's collection. AddPopWindow's scan of the shared list
	 * sets it, and each successful mark or unmark flips it.
	 */
	private boolean isCollect = false;
	private MediaContent mMediaContent;
	/**
	 * The entry found in, or added to, the shared collection list. Unmark removes exactly this
	 * object from that list.
	 */
	private CollectionItem mCollectionItem; // 收藏Item对象
	/**
	 * Item id from the launching intent, 0 if absent. It is used for fetching, reporting and
	 * collecting.
	 */
	int node_id;
	/**
	 * Compared against "day_mode"; any other value is treated as night. It is read from DataUtil
	 * at start and rewritten by the popup's read item.
	 */
	private String mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView, which here happens only later in updateUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		node_id = getIntent().getIntExtra("node_id", 0);
		mode = DataUtil.getMode(getApplicationContext());
		// No layout is set yet, so the screen stays blank until the request answers.
		getContent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		news_back = (ImageView) findViewById(R.id.news_back);
		news_more = (ImageView) findViewById(R.id.news_more);
		news_web = (WebView) findViewById(R.id.news_web);
		news_title = (TextView) findViewById(R.id.news_title);
		news_from = (TextView) findViewById(R.id.news_from);
		news_date = (TextView) findViewById(R.id.news_date);
		
		news_back.setOnClickListener(new MyOnclick());
		news_more.setOnClickListener(new MyOnclick());
	}
	
	private void getContent(){
		// Any mode string other than "day_mode" asks for the night rendering; for example,
		// "night_mode" gives ReadActivity.NIGHT_MODE.
		int lightType = mode.equals("day_mode") ? ReadActivity.DAY_MODE : ReadActivity.NIGHT_MODE;
		RequestManager.getInstance().getMediaContentRequest(node_id, lightType,Model.VIDEO_CONTENT_URL, 
				new CallBack() {
			@Override
			public void success(JSONObject response) {
				super.success(response);
				System.out.println(response.toString());
				
				try {
					// Only a status equal to Model.STATUS is handled. Any other status is dropped,
					// which on the first load leaves the screen blank.
					if(response.getInt("status") == Model.STATUS){
						JSONObject jsonObject = response.getJSONObject("data");
						// Four constructor arguments are empty strings. Only title, type, content,
						// publication date, source and, when present, author come from the
						// response.
						mMediaContent = new MediaContent(jsonObject.getString("title"), 
								jsonObject.getString("type"), jsonObject.getString("field_content"), 
								"", "", "", "", 
								jsonObject.getString("field_publication_date"), jsonObject.getString("field_source"));
						// The isNull check keeps a missing or JSON-null author from throwing and
						// abandoning the whole update.
						if(!jsonObject.isNull("field_author")){
							mMediaContent.setField_author(jsonObject.getString("field_author"));
						}
						updateUI(mMediaContent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(VolleyError error) {
				// e.g. no network. On the first load no layout was set yet, so go back.
				Toast.makeText(NewsContentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				if (mMediaContent == null) {
					finish();
				}
			}
			
		});
	}
	
	/**
	 * Runs on every successful fetch. setTheme must precede setContentView so the new layout
	 * inflates with the day or night style. initView must follow it because the old view
	 * references belong to the discarded layout.
	 */
	protected void updateUI(MediaContent mediaContent) {
		if(mode.equals("day_mode")) {
        	setTheme(R.style.DefaultTheme);
        } else {
        	setTheme(R.style.NightTheme);
        }
		setContentView(R.layout.activity_news_content);
		initView();
		// Each field is set only when non-empty, so an empty value leaves the layout's default
		// text.
		if(!TextUtils.isEmpty(mediaContent.getTitle())){
			news_title.setText(mediaContent.getTitle());
		}
		if(!TextUtils.isEmpty(mediaContent.getField_source())){
			news_from.setText("来源：" + mediaContent.getField_source());
		}
		if(!TextUtils.isEmpty(mediaContent.getField_publication_date())){
			news_date.setText("发布时间：" + mediaContent.getField_publication_date());
		}
		if(!TextUtils.isEmpty(mediaContent.getField_content())){
			// The HTML string is loaded directly as UTF-8 text rather than fetched from a URL.
			news_web.loadDataWithBaseURL("", mediaContent.getField_content(), "text/html", "utf-8", "");
		}
	}

	private class MyOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.news_back:
				finish();
				break;
			case R.id.news_more:
				// A new popup is built on each press, so its collect icon is rescanned from the
				// shared list every time.
				AddPopWindow addPopWindow = new AddPopWindow(
						NewsContentActivity.this);
				addPopWindow.showPopupWindow(news_more);
			default:
				break;
			}
		}

	}

	private class AddPopWindow extends PopupWindow {
		private int flag = 0;
		private View contentView;
		private ImageView collect_btn;
		TextView modeTextView;
		/**
		 * Inflates the menu layout, sizes it, wires every item to MyItemOnClik and lights the
		 * collect icon if node_id is already collected.
		 */
		public AddPopWindow(Activity context) {
			contentView = ((LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.add_popup_dialog, null);
			context.getWindowManager().getDefaultDisplay().getHeight();
			int w = context.getWindowManager().getDefaultDisplay().getWidth();
			setContentView(contentView);

			// Width is a quarter of the screen plus 30 px; for example, 1080 px wide gives 1080 /
			// 4 + 30 = 300.
			setWidth((w / 4) + 30);
			setHeight(LayoutParams.WRAP_CONTENT);
			// Focusable plus outside-touchable lets a tap outside or the back key close the popup.
			setFocusable(true);
			setOutsideTouchable(true);
			update();
			// A background drawable is what lets outside touches dismiss the popup on older platform
			// versions.
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			setBackgroundDrawable(dw);
			setAnimationStyle(R.style.AnimationPreview);
			LinearLayout shared = (LinearLayout) contentView
					.findViewById(R.id.shared);
			LinearLayout report = (LinearLayout) contentView
					.findViewById(R.id.report);
			LinearLayout collect = (LinearLayout) contentView
					.findViewById(R.id.collect);
			LinearLayout comment = (LinearLayout) contentView.findViewById(R.id.comment);
			LinearLayout read = (LinearLayout) contentView.findViewById(R.id.read);
			collect_btn = (ImageView) contentView.findViewById(R.id.collect_btn);
			modeTextView = (TextView) contentView.findViewById(R.id.mode);
			// The label offers the opposite of the current mode.
			if(mode.equals("day_mode")) {
				modeTextView.setText("夜间阅读模式");
			} else {
				modeTextView.setText("白天阅读模式");
			}
			shared.setOnClickListener(new MyItemOnClik());
			report.setOnClickListener(new MyItemOnClik());
			collect.setOnClickListener(new MyItemOnClik());
			comment.setOnClickListener(new MyItemOnClik());
			read.setOnClickListener(new MyItemOnClik());
			
			// The scan never resets isCollect, so it can only turn it on. If several entries share
			// node_id, the last one becomes mCollectionItem.
			for(CollectionItem collectionItem : AppController.getInstance().getCollectionItemList()){
				if(collectionItem.getNode_id() == node_id){
					mCollectionItem = collectionItem;
					isCollect = true;
					collect_btn.setImageResource(R.drawable.head_pop_icon05_on);
				}
			}
		}

		/***
		 * 显示PopupWindow
		 * 
		 * @param parentView
		 */
		public void showPopupWindow(View parentView) {
			// Acts as a toggle: it shows below the anchor when hidden and dismisses when already
			// showing. The x offset is a quarter of the anchor's layout width (80 gives 20), and
			// it sits 18 px down.
			if (!this.isShowing()) {
				showAsDropDown(parentView, parentView.getLayoutParams().width / 4,
						18);
			} else {
				this.dismiss();
			}

		}

		private class MyItemOnClik implements OnClickListener {

			@Override
			public void onClick(View v) {
				int mId = v.getId();
				switch (mId) {

				case R.id.shared:// 分享
					Intent intent = new Intent(NewsContentActivity.this,
							ShareActivity.class);
					startActivity(intent);
					AddPopWindow.this.dismiss();
					break;
				case R.id.report:// 举报
					Intent reportIntent = new Intent(NewsContentActivity.this, ReportActivity.class);
					reportIntent.putExtra("node_id", String.valueOf(node_id));
					startActivityForResult(reportIntent, 1);
					AddPopWindow.this.dismiss();
					break;
				case R.id.collect:// 收藏
					// When not logged in, it only shows a toast; the popup is closed either way.
					if(DataUtil.islogin(getApplicationContext())){
						String user_token = DataUtil.getUserToken(getApplicationContext());
						// isCollect picks the endpoint: VIDEO_MARK_URL to add, VIDEO_UNMARK_URL to
						// remove. Local state changes only when the server answers result 1.
						if(!isCollect){
							RequestManager.getInstance().mediaCollection(node_id, user_token, Model.VIDEO_MARK_URL, new CallBack() {
								@Override
								public void success(JSONObject response) {
									super.success(response);
									try {
										if(response.getInt("result") == 1){
											// On this path isCollect was false, so the flip makes
											// it true. A new CollectionItem built from the loaded
											// content is then appended to the shared list.
											isCollect = isCollect ? false : true;
											mCollectionItem = new CollectionItem(node_id, mMediaContent.getType(), 
													mMediaContent.getTitle(), mMediaContent.getField_video_thumbnail());
											AppController.getInstance().getCollectionItemList().add(mCollectionItem);
											Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Network failures are ignored, leaving isCollect and the list
								// unchanged.
								@Override
								public void error(VolleyError error) {
								}
							});
						} else {
							RequestManager.getInstance().mediaCollection(node_id, user_token, Model.VIDEO_UNMARK_URL, new CallBack() {
								@Override
								public void success(JSONObject response) {
									super.success(response);
									try {
										if(response.getInt("result") == 1){
											isCollect = isCollect ? false : true;
											// Removes by the list's equality on the
											// mCollectionItem found in the scan or created on
											// mark.
											AppController.getInstance().getCollectionItemList().remove(mCollectionItem);
											Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Failures leave the item collected and the flag unchanged.
								@Override
								public void error(VolleyError error) {
								}
							});
						}
					} else {
						Toast.makeText(v.getContext(), "你还未登录", Toast.LENGTH_LONG).show();
					}
					AddPopWindow.this.dismiss();
					break;
				case R.id.comment:// 评论
					Intent commentIntent = new Intent(
							NewsContentActivity.this, CommentActivity.class);
					startActivity(commentIntent);
					AddPopWindow.this.dismiss();
					break;
				case R.id.read:// 夜间阅读模式
					// Flips mode and saves it so later screens read it. getContent then refetches
					// with the new light type, and updateUI rebuilds the page in the new theme.
					if(mode.equals("day_mode")) {
						mode = "night_mode";
						modeTextView.setText("白天阅读模式");
					} else {
						mode = "day_mode";
						modeTextView.setText("夜间阅读模式");
					}
					DataUtil.saveMode(getApplicationContext(), mode);
					AddPopWindow.this.dismiss();
					getContent();
					break;
				default:
					break;

				}
			}

		}

	}
}
