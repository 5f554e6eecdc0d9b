/*
 * Loads the table of contents for one issue, whose id arrives as the issue_id extra. A background
 * thread fetches the issue JSON and takes its catalog path, then parses that path with
 * ParserByPull. It posts the title, the page count and one clickable TextView per article to the
 * main thread. Tapping an entry builds that chapter's XML path from the catalog path and the
 * article order, then opens ReadBookContent. Afterwards the same background thread fetches the
 * img_path address and parses the response as a JSON array.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.model.Article;
import com.zenvinor.model.Model;
import com.zenvinor.net.MyGet;
import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.ParserByPull;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContent extends BaseActivity {
	private String TAG = "bookcontent";
	private LinearLayout bookContent;
	private TextView article_title, article_total, book_ctx_fengmian, book_ctx_banquan;
	private ImageView book_ctx_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_book_content);
		
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		final String issue_id = intent.getStringExtra("issue_id");
		bookContent = (LinearLayout) findViewById(R.id.bookContent);
		article_title = (TextView) findViewById(R.id.article_title);
		article_total = (TextView) findViewById(R.id.article_total);
		book_ctx_fengmian = (TextView) findViewById(R.id.book_ctx_fengmian);
		book_ctx_banquan = (TextView) findViewById(R.id.book_ctx_banquan);
		book_ctx_back = (ImageView) findViewById(R.id.book_ctx_back);
		book_ctx_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 网络请求在子线程进行
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					//根据期刊id设置博库数据URL
					String url = Model.WEEKLY_INFO_URL + "?issue_id="+issue_id;
					// A null response ends the thread without changing the screen. Any JSON,
					// network or other failure below is only logged.
					JSONObject json = DataUtil.JSON2Obj(getApplicationContext(), url);
					if(json != null){
						JSONObject jsonObject = json.getJSONObject("data");
						final String path = jsonObject.getString("catalog");
						Log.i(TAG, path);
						//解析博库结构
						try {
							// Wrapped in its own try so that a parse failure still lets the
							// img_path request below run.
							final Map<String, Object> map = ParserByPull.URLReadXmlByPull(path);
							// 目录在主线程显示
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The map is final so this runnable can capture it. If bkmc or
									// totalPage is missing, toString throws, the exception is
									// caught below, and no entries are added.
									try {
										article_title.setText(map.get("bkmc").toString());
										// For a totalPage of 120 the label reads 共120页.
										article_total.setText("共"+map.get("totalPage").toString()+"页");
										List<Article> data = (List<Article>) map.get("article");
										for (int i = 0; i < data.size(); i++) {
											//拿到化成JavaBean的实体类
											Article article = data.get(i);
											TextView tv = new TextView(getApplicationContext());
											// Copied to a final local so each click listener keeps
											// its own article's order.
											final String order = article.getOrder();
											tv.setText("第"+order+"讲  "+article.getTitle());
											tv.setTextSize(18);
											tv.setTextColor(Color.BLACK);          
											 tv.setPadding(5, 3, 5, 3);       

											//加载到布局中
											bookContent.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
											//点击后打开对应章节的阅读页面
											tv.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													// The {$} placeholder in the path from formURL is
													// replaced by the order, so each entry opens its own
													// chapter file. For an order of 3, "3" takes the
													// place of {$}.
													String xmlpath = ParserByPull.formURL(path).replace("{$}", order);
													Intent intent = new Intent(BookContent.this, ReadBookContent.class);
													intent.putExtra("path", xmlpath);
													startActivityForResult(intent,1);
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						MyGet myGet = new MyGet();
						String result = myGet.doGet(jsonObject.getString("img_path"));
						JSONArray arry = new JSONArray(result);
						for(int i=0; i<arry.length(); i++){
							arry.getJSONObject(i);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}

}
