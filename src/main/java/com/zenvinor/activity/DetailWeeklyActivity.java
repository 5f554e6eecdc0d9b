/*
 * Shows one magazine issue: its cover, names and publisher details, the first four chapters of its
 * catalog, and up to four issues of the same magazine as thumbnails. initView reads the mag_id and
 * issue_id extras and requests the issue list. That answer fills mMagazineItemInfoList, starts the
 * borrowed-list lookup and calls updateUI(0). updateUI chooses mCurrentMagazineItem, requests the
 * magazine's details, starts addBookItem to parse the catalog into mChapterts off the main thread,
 * and rebuilds the thumbnail row. The read, bookshelf and catalog buttons use mCurrentMagazineItem
 * and mChapterts as the latest updateUI and parse left them.
 */
package com.zenvinor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.model.Chaptert;
import com.zenvinor.model.MagazineItemInfo;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.ParseFactory;
import com.zenvinor.utils.SharedPreferencedUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//期刊详情
public class DetailWeeklyActivity extends BaseActivity{

	private ImageView weekly_detail_back,pic;	
	private TextView title,date,copyright,des,issn,publication,fee_read,save_bookshelf,more_item;
	/**
	 * The first holds the magazine's issues in the order the list request returned them, and their
	 * borrowed flags are set in place; the second is rebuilt on each borrowed-list answer.
	 */
	private List<MagazineItemInfo> mMagazineItemInfoList,mUserMagazineItemInfoList;
	private MagazineItemInfo mCurrentMagazineItem;//当前展示的期刊
	/**
	 * Written by addBookItem's background step and handed to the reading screen; it stays null
	 * until a parse has finished.
	 */
	List<Chaptert> mChapterts;
	private ImageLoader mImageLoader;	
	private LinearLayout weekly_detail_old,book_item;
	private ProgressDialog progressDialog;
	/**
	 * Issue to show first; a thumbnail tap sets it to -1 so the tapped position decides.
	 */
	private int issued_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		this.setContentView(R.layout.activity_weekly_detail);
		initView();
	}


	private void initView(){
		mImageLoader = AppController.getInstance().getImageLoader();
		mMagazineItemInfoList = new ArrayList<MagazineItemInfo>();
		// Not cancelable; addBookItem shows it before each parse and dismisses it when drawing
		// ends.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中,请稍后....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		Intent intent = getIntent();
		String mag_id = intent.getStringExtra("mag_id");
		// -1 when the extra is absent or a thumbnail has been tapped; getCurMagazine then falls back
		// to a list position unless a loaded issue happens to have that id.
		issued_id = intent.getIntExtra("issue_id",-1);
		
		weekly_detail_back = (ImageView)findViewById(R.id.weekly_detail_back);
		pic = (ImageView)findViewById(R.id.weekly_detail_pic);
		title = (TextView)findViewById(R.id.weekly_detail_title);
		date = (TextView)findViewById(R.id.weekly_detail_date);
		copyright = (TextView)findViewById(R.id.weekly_detail_ins);
		des = (TextView)findViewById(R.id.weekly_detail_des);
		issn = (TextView)findViewById(R.id.weekly_detail_num);
		publication = (TextView)findViewById(R.id.weekly_detail_publication);
		fee_read = (TextView)findViewById(R.id.fee_read);
		save_bookshelf = (TextView)findViewById(R.id.save_bookshelf);
		more_item = (TextView)findViewById(R.id.more_item);
		weekly_detail_old = (LinearLayout)findViewById(R.id.weekly_detail_old);
		book_item = (LinearLayout)findViewById(R.id.book_item);

		MyOnclick myOnclick = new MyOnclick();
		weekly_detail_back.setOnClickListener(myOnclick);
		fee_read.setOnClickListener(myOnclick);	
		more_item.setOnClickListener(myOnclick);
		save_bookshelf.setOnClickListener(myOnclick);
		
		// Each entry of data.list becomes one MagazineItemInfo, appended in order.
		RequestManager.getInstance().getMagazineListRequest(Model.WEEKLY_DATA_URL, mag_id, 10, 0, new RequestManager.CallBack(){

			@Override
			public void success(JSONObject response) {
				super.success(response);
				System.out.println(response.toString());
				try {
					// When status differs from Model.STATUS or total is 0, nothing is added, and
					// updateUI(0) below finds the list empty and returns without drawing.
					if(response.getInt("status") == Model.STATUS){
						JSONObject jsonObject  = response.getJSONObject("data");
						if(jsonObject.getInt("total") > 0){
							JSONArray array = jsonObject.getJSONArray("list");
							for(int i = 0 ; i < array.length() ;i ++){
								JSONObject obj = array.getJSONObject(i);
								// A missing key throws JSONException, which ends the loop. Issues
								// already added stay in the list, but updateUI(0) is skipped
								// because it sits inside the same try.
								MagazineItemInfo magazineItemInfo = new MagazineItemInfo(obj.getInt("issue_id"), obj.getString("issue_name"),
								obj.getInt("mag_id"), obj.getString("mag_name"), obj.getString("cover"), obj.getString("catalog"),
								obj.getString("file_pattern"), obj.getString("data_zip") ,obj.getString("img_catalog"), obj.getString("img_path"));
								mMagazineItemInfoList.add(magazineItemInfo);
							}
							// Runs asynchronously and marks entries of mMagazineItemInfoList as
							// borrowed in place; it redraws only the shown issue's bookshelf label.
							getUserBorrowedMagazineList();
						}
						
					}
					// Position 0 is only the fallback, because getCurMagazine first looks for
					// issued_id.
					updateUI(0);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			@Override
			public void error(VolleyError error) {
			}
			
		});
	}
	
	/**
	 * Does nothing for a logged-in-less session; otherwise it requests the user's borrowed issues
	 * with the user token and flags matching loaded issues.
	 */
	public void getUserBorrowedMagazineList(){
		//获取用户已借期刊列表
		if(DataUtil.islogin(this.getApplicationContext())) {
			RequestManager.getInstance().userBorrowedMagazinesListRequest(DataUtil.getUserToken(getApplicationContext()), Model.BOOK_WEEKLY_URL, new RequestManager.CallBack() {

				@Override
				public void success(JSONObject response) {
					super.success(response);
					try {
						if(response.getInt("status")==Model.STATUS) {
							JSONArray array = response.getJSONArray("data");
							mUserMagazineItemInfoList = new ArrayList<MagazineItemInfo>();
							for(int i = 0 ; i < array.length() ;i ++){
								JSONObject jsonObject = array.getJSONObject(i);
								// Only the issue id matters for matching; mag_id is set to 0 and
								// the catalog and path fields are left empty.
								MagazineItemInfo magazineItemInfo = new MagazineItemInfo(jsonObject.getInt("issue_id"), 
										jsonObject.getString("issue_name"), 0, jsonObject.getString("magazine_name"), jsonObject.getString("cover"), 
										"", "", "", "", "");
								mUserMagazineItemInfoList.add(magazineItemInfo);
							}
							
							// Matching is by issue id only, n×m comparisons. For example, a
							// borrowed issue with id 57 flags every loaded entry whose id is 57.
							for(MagazineItemInfo borrowedInfo : mUserMagazineItemInfoList) {
								for(MagazineItemInfo loadedInfo : mMagazineItemInfoList) {
									if(borrowedInfo.getIssue_id() == loadedInfo.getIssue_id()) {
										loadedInfo.setBorrowed(true);
									}
								}
							}
							// The issue shown was drawn before this answer came, so its label is set again.
							if(mCurrentMagazineItem.isBorrowed()) {
								save_bookshelf.setText("已加入书架");
							}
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
	}
	
	//更新当前选择的期刊
	private void getCurMagazine(int magezinePosition){
		// With nothing loaded, mCurrentMagazineItem keeps its previous value and updateUI decides
		// from that.
		if (mMagazineItemInfoList == null || mMagazineItemInfoList.isEmpty()) {
			return ;
		}
		
		mCurrentMagazineItem = null;
		// An entry whose issue id equals issued_id (the opening issue, until a thumbnail is tapped)
		// wins over the position; if several match, the last one is kept.
		for (MagazineItemInfo info : mMagazineItemInfoList) {
			if(info.getIssue_id() == issued_id){
				mCurrentMagazineItem = info;
			}
		}
		if(mCurrentMagazineItem == null ){
			// Example: with ten issues loaded, issued_id -1 and position 2, the third issue is
			// shown.
			mCurrentMagazineItem = mMagazineItemInfoList.get(magezinePosition);
		}
	}
	
	/**
	 * Called once with 0 after loading and again with a position on each thumbnail tap. It redraws
	 * details, chapters and thumbnails for the chosen issue.
	 */
	public void updateUI(int magezinePosition){

		getCurMagazine(magezinePosition);
		//没有可展示的期刊
		if(mCurrentMagazineItem == null){
			return ;
		}
		// Requested by magazine id, so every issue of the same magazine gets the same four labels.
		RequestManager.getInstance().getMagazineInfoReuqest(mCurrentMagazineItem.getMag_id(), new RequestManager.CallBack(){

			@Override
			public void success(JSONObject response) {
				super.success(response);
				try {
					if(response.getInt("status")==Model.STATUS){
						JSONObject jsonObject = response.getJSONObject("data");
						copyright.setText("主管机构：" + jsonObject.getString("copyright"));   
						issn.setText("统一刊号：" + jsonObject.getString("issn"));   
						des.setText("期刊类型：" + jsonObject.getString("frequency")); 
						publication.setText("创刊时间：" + jsonObject.getString("first_publication"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(VolleyError error) {
			}
		});
		
		// Each call starts a new parse task for the issue chosen just above.
		new addBookItem().execute();
		if(mMagazineItemInfoList == null || mMagazineItemInfoList.isEmpty()){
			return ;
		}
		
		// Cleared first so that repeated calls replace the row instead of appending to it.
		weekly_detail_old.removeAllViews();	
		for(int i = 0 ; i < mMagazineItemInfoList.size() ; i++){
			// Only list positions 0 to 3 get thumbnails; with ten issues loaded, six are never
			// shown here.
			if(i >= 4){
				break;
			}
			ImageView iv = new ImageView(this);
			// The position stored here is read back in onClick to choose that issue.
			iv.setTag(i);
			// The same drawable serves as both the loading and the error image.
			mImageLoader.get(mMagazineItemInfoList.get(i).getCover(), ImageLoader.getImageListener(iv, R.drawable.baozhi, R.drawable.baozhi));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			//网格里图标的宽、高、边
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.magazine_width),(int)getResources().getDimension(R.dimen.magazine_height));
			params.rightMargin = (int)getResources().getDimension(R.dimen.magazine_rightmargin);
			iv.setLayoutParams(params);
			iv.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					issued_id = -1;
					updateUI((Integer)v.getTag());
				}
			});
			weekly_detail_old.addView(iv);
		}
	}
	
	//监听事件
	private class MyOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.weekly_detail_back://返回
				DetailWeeklyActivity.this.finish();
				break;
			case R.id.fee_read://免费阅读
				if(mCurrentMagazineItem == null) {
					break;
				}
				// The reader receives the current issue and the latest parsed chapter list, and
				// the three chapter preferences are reset to 1 before it starts.
				Intent intent = new Intent(DetailWeeklyActivity.this,ReadBookActivity.class);
				intent.putExtra("item", mCurrentMagazineItem);
				intent.putExtra("categorys", (Serializable)mChapterts);
				SharedPreferencedUtil.setChapterIndex(getApplicationContext(), 1);
				SharedPreferencedUtil.setChapterNex(getApplicationContext(), 1);
				SharedPreferencedUtil.setChapterPre(getApplicationContext(), 1);
				startActivity(intent);
				break;
			case R.id.save_bookshelf://加入书架
				if(DataUtil.islogin(getApplicationContext())) {
					DataUtil.getUserToken(getApplicationContext());
					// The borrow request is sent only for a loaded issue not already flagged as
					// borrowed.
					if(mCurrentMagazineItem != null && !mCurrentMagazineItem.isBorrowed()) {
						final MagazineItemInfo borrowedItem = mCurrentMagazineItem;
						// borrowedItem is captured so the callback flags the issue that was
						// current when the request went out.
						RequestManager.getInstance().magazineBorrowed(mCurrentMagazineItem.getIssue_id(), DataUtil.getUserToken(getApplicationContext()), Model.WEEKLY_BORROW_URL,  new RequestManager.CallBack(){

								@Override
								public void success(JSONObject response) {
									super.success(response);
									try {
										// This response is checked by "result" == 1, not by
										// "status" == Model.STATUS as the other requests are.
										if(response.getInt("result")==1) {
											borrowedItem.setBorrowed(true);
											save_bookshelf.setText("已加入书架");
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
					// Users who are not logged in only see this message and no request is made.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_find_message), Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.more_item://所有详情
				if(mCurrentMagazineItem == null) {
					break;
				}
				Intent i = new Intent(DetailWeeklyActivity.this,CatalogActivity.class);
				i.putExtra("issue_id", mCurrentMagazineItem.getIssue_id());
				// Opens the catalog for the current issue id with request code 1.
				startActivityForResult(i, 1);
				break;
				default:
					break;
			}
		}
		
	}
	
	//目录：通过子线程解析dataitem里的catalog获取数据
	private class addBookItem extends AsyncTask<Void, Integer, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Because the dialog cannot be cancelled, it blocks input until onPostExecute
			// dismisses it.
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a worker thread and parses the catalog of whichever issue is current when it
			// starts.
			mChapterts = ParseFactory.parseCategory(mCurrentMagazineItem.getCatalog());
			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);    
			// Cleared before refilling so that switching issues doesn't stack chapter lines.
			book_item.removeAllViews();
			if(mChapterts != null){
				for(int i = 0 ; i <mChapterts.size() ; i++){
					Chaptert chaptert = mChapterts.get(i);
					TextView tv = new TextView(DetailWeeklyActivity.this);
					String order = chaptert.getOrder();
					// Each line reads "第<order>讲" followed by two spaces and the title, for
					// example "第3讲  <title>".
					tv.setText("第" + order + "讲" + "  "+chaptert.getTitle()); 
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					tv.setTextColor(Color.BLACK);
					tv.setPadding(5, 3, 5, 3);
					book_item.addView(tv);
					// Breaking after index 3 caps the list at four lines; twelve chapters show
					// only the first four.
					if(i == 3){
						break;
					}
				}
		    // Title, date, cover and bookshelf label are refreshed only when the parse returned a
		    // list.
		    title.setText(mCurrentMagazineItem.getMag_name());   
			date.setText(mCurrentMagazineItem.getIssue_name());

			mImageLoader.get(mCurrentMagazineItem.getCover(), ImageLoader.getImageListener(pic, R.drawable.baozhi, R.drawable.baozhi));
			if(mCurrentMagazineItem.isBorrowed()) {
				save_bookshelf.setText("已加入书架");
			} else {
				save_bookshelf.setText("加入书架");
			}
		}
	 // Reached whether or not a list came back, so the dialog always closes.
	 progressDialog.dismiss();
	}
		
	
	}
	
}
