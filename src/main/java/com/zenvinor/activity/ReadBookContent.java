/*
 * Shows one article parsed from the XML file passed as "path". An AsyncTask runs
 * ParserByPull.getXMLContentBySAX off the main thread and, back on the main thread, fills the
 * article container with the title and one TextView per paragraph while a progress dialog is
 * shown. Clicking the container pops a menu below the title. Its catalogue entry opens
 * CatalogueActivity for a result, and the "path" from a RESULT_OK reply is parsed and shown in
 * place of the current article.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvinor.utils.ParserByPull;

import java.util.List;
import java.util.Map;

/**
 * 正文
 */
public class ReadBookContent extends BaseActivity {
	
	private String TAG = "article";
	private LinearLayout book_article;//正文
	private String weeklyTitle;//本期杂志名
	/**
	 * Passed to the catalogue screen when the menu opens it.
	 */
	private String issue_id;//本期杂志id
	private ProgressDialog progressDialog;
	private TextView read_book_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_read_book);
		initView();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中,请稍后....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		
		//获取页面传递过来的参数
		Intent intent = getIntent();
		String xmlpath = intent.getStringExtra("path");
		issue_id = intent.getStringExtra("issue_id");
		weeklyTitle = intent.getStringExtra("mag_name");
		
		book_article = (LinearLayout) findViewById(R.id.book_article);
		read_book_title = (TextView) findViewById(R.id.read_book_title);
		
		book_article.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 容器里点击触发的菜单弹窗
				AddPopWindow addPopWindow = new AddPopWindow(ReadBookContent.this);
				addPopWindow.showPopupWindow(read_book_title);
			}
		});
		
		
		//声明异步方法解析内容
		MyAsyncTask task = new MyAsyncTask();
		// The first parse; the same task class is reused for paths that come back from the
		// catalogue.
		task.execute(xmlpath);
	
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){    
	    super.onActivityResult(requestCode, resultCode, data);    
	    // The catalog returns the path of the chosen article in "path", which is parsed the same way.
	    if(resultCode==RESULT_OK){      
	        String path = data.getStringExtra("path");
	        new MyAsyncTask().execute(path);
	    }
	}
	
	/**
	 * 解析xml内容构建页面
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Map<String, Object>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Only the first path passed to execute is parsed.
			return ParserByPull.getXMLContentBySAX(params[0]);
		}
		
		@SuppressWarnings({ "unchecked", "deprecation" })
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			// 换一篇时先清掉上一篇的内容
			book_article.removeAllViews();
			// If the map is null, isEmpty throws inside this try; the exception is caught, the
			// container stays empty and the dialog is still dismissed below.
			try {
				// An empty result shows a centered placeholder message instead of a blank page.
				if(map.isEmpty()){
					TextView tv = new TextView(getApplicationContext());
					tv.setText("暂无数据");
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(18);
					tv.setTextColor(Color.BLACK);
					book_article.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}else{
					// A non-empty map must hold "title", shown via toString, and "content", a list
					// of strings with one paragraph each.
					String title = map.get("title").toString();//标题
					read_book_title.setText(title);
					List<String> list = (List<String>) map.get("content");//内容
					
					// Each paragraph gets its own 18sp black TextView using the fonts/kaiti.ttf
					// asset typeface.
					for(int i=0;i<list.size();i++){
						//构建布局
						TextView tv = new TextView(getApplicationContext());
						tv.setText(list.get(i));
						tv.setTextSize(18);
						tv.setTextColor(Color.BLACK);
						Typeface tf = Typeface.createFromAsset(getAssets() ,"fonts/kaiti.ttf");
						tv.setTypeface(tf);
						tv.setTextScaleX(1.0f);
						tv.setLineSpacing(1.0f, 1.0f);
						book_article.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed outside the try, so the dialog closes after success, after an empty result
			// and after an exception.
			progressDialog.dismiss();
		}
		
	}
	
	private class AddPopWindow extends PopupWindow  {
		private View contentView;
		
		public AddPopWindow(Activity context) {
			super();

			// 父布局的inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 填充布局
			contentView = inflater.inflate(R.layout.menubook, null);

			setContentView(contentView);
			// 设置宽高
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// 可触
			setFocusable(true);
			setOutsideTouchable(true);
			update();

			ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
			setBackgroundDrawable(dw);

			LinearLayout menu_items = (LinearLayout) contentView.findViewById(R.id.menu_items);
			LinearLayout menu_share = (LinearLayout) contentView.findViewById(R.id.menu_share);
			LinearLayout menu_comment = (LinearLayout) contentView.findViewById(R.id.menu_comment);
			LinearLayout menu_read = (LinearLayout) contentView.findViewById(R.id.menu_read);

			// All four entries get listeners here; this popup has no back entry.
			menu_items.setOnClickListener(new MyOnclick());
			menu_share.setOnClickListener(new MyOnclick());
			menu_comment.setOnClickListener(new MyOnclick());
			menu_read.setOnClickListener(new MyOnclick());
		}

		public void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				// Drops below parent, shifted right by a quarter of its layout width and up by 50
				// px. A width of 400 gives an x offset of 100, while MATCH_PARENT (-1) or
				// WRAP_CONTENT (-2) give 0 by integer division.
				showAsDropDown(parent, parent.getLayoutParams().width / 4, -50);
			} else {
				this.dismiss();
			}
		}

		// 弹窗中按钮监听器
		private class MyOnclick implements OnClickListener {
			@Override
			public void onClick(View v) {
				int mId = v.getId();
				switch (mId) {
				// Uses request code 1; the result comes back to onActivityResult, which parses the
				// returned path.
				case R.id.menu_items:// 跳转到目录界面
					Intent intent = new Intent(ReadBookContent.this,
							CatalogueActivity.class);
					intent.putExtra("issue_id", issue_id);
					startActivityForResult(intent,1);
					dismiss();
					break;
				case R.id.menu_share:
					Intent shareIntent = new Intent(ReadBookContent.this,
							ShareActivity.class);
					startActivity(shareIntent);
					dismiss();
					break;
				case R.id.menu_comment:
					Intent commentIntent = new Intent(ReadBookContent.this,
							CommentActivity.class);
					startActivity(commentIntent);
					dismiss();
					break;
				case R.id.menu_read:
					Intent readIntent = new Intent(ReadBookContent.this,
							ReadActivity.class);
					startActivityForResult(readIntent,1);
					dismiss();
					break;
				}

			}
		}
	}
}
