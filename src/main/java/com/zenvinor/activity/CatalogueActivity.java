/*
 * Lists a weekly issue's articles and returns the full path of the picked article to the caller as
 * a result. A worker thread reads the issue_id extra as a string, fetches the issue JSON, takes
 * its catalog path and reads that XML with ParserByPull. Each article becomes a clickable row
 * followed by a divider. A click hands back the path in the path extra with RESULT_OK and closes
 * the screen.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.model.Article;
import com.zenvinor.model.Model;
import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.ParserByPull;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueActivity extends BaseActivity {
	
	private LinearLayout catalogue_content ;
	private RelativeLayout catalogue_bg ;
	private String TAG = "items" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.activity_catalogue) ;
		
		// Stretches the window to match the parent in both directions.
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		initView() ;
	}
	
	private void initView() {
		catalogue_content = (LinearLayout) findViewById(R.id.catalogue_content) ;
		catalogue_bg = (RelativeLayout) findViewById(R.id.catalogue_bg) ;
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					//得到目录路径
					Intent intent = getIntent() ;
					// Read as a string extra and appended as it is; if the extra is absent, the
					// query ends with issue_id=null.
					String issue_id = intent.getStringExtra("issue_id") ;
					String url = Model.WEEKLY_INFO_URL +"?issue_id="+issue_id;
					// The JSON fetch and the XML read run on this worker thread; the rows are added on the
					// UI thread once the catalog is read.
					JSONObject json = DataUtil.JSON2Obj(getApplicationContext(), url) ;
					// A null answer adds no rows, and any exception is only printed, so the screen
					// stays empty in those cases.
					if(json != null ){
						JSONObject  issue_info = json.getJSONObject("data");
						final String path = issue_info.getString("catalog") ;
						Log.i(TAG, path);
						try {
							//目录路径的xml文件中的article
							Map<String, Object> articleMap = ParserByPull.URLReadXmlByPull(path) ;
							// The value under the article key is cast to a list of Article without
							// a check.
							final List<Article> articleList = (List<Article>) articleMap.get("article") ;
							// 目录行在主线程加入
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < articleList.size(); i++) {
										 Article article = articleList.get(i) ;
										 // Captured for each row, so each click listener uses its
										 // own article's order.
										 final String order = article.getOrder() ;
										 TextView tv = new TextView(getApplicationContext());
										 tv.setText(article.getTitle());
										 Log.i(TAG, article.getTitle());
										 tv.setTextSize(16);
										 tv.setTextColor(Color.GRAY);
										 tv.setPadding(10, 10, 10, 10);
										 catalogue_content.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										 tv.setOnClickListener(new View.OnClickListener() {
							
												@Override
												public void onClick(View v) {
													//点击时，返回添加完整路径
													Intent intent = new Intent() ;
													// The returned path is the catalog path passed
													// through formURL, with every {$} replaced by this
													// article's order; for example, order 5 turns {$}
													// into 5.
													String xmlpath = ParserByPull.formURL(path).replace("{$}", order);
													intent.putExtra("path",xmlpath) ;
													setResult(RESULT_OK, intent) ;
													finish() ;
												}
											});
										 //添加一条分隔线
										 TextView line = new TextView(getApplicationContext());
										 line.setBackgroundColor(getResources().getColor(R.color.article_line));
										 // The divider is an empty view, three pixels high,
										 // painted with the article_line color.
										 catalogue_content.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3));
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
}
