/*
 * Shows the signed-in user's subscribed papers as a grid of three tiles per row, or a single add
 * button when there is no token or no subscription. The stored user token picks the path at start.
 * A background task fetches the id list, then each id's detail and logo, and its UI-thread half
 * builds the rows inside mysub. A long press on a tile opens an edit popup that runs the same
 * fetch into its own grid and lets tiles be ticked for cancelling. The popup's back and finish
 * buttons empty mysub and rerun the first task.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.model.Model;
import com.zenvinor.utils.DataUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActivity extends BaseActivity {

	/**
	 * Container for the main grid: MyAsyncTask and addImage append to it, and the popup's back and
	 * finish buttons empty it before reloading.
	 */
	private LinearLayout mysub;
	/**
	 * Built once in initView and shown only around the popup's load; setCancelable(false) keeps it
	 * up until that task's onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;
	private ImageView subscribe_download;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		initView();
	}

	
	private void initView() {
		
		mysub = (LinearLayout)findViewById(R.id.mysub);
		subscribe_download = (ImageView)findViewById(R.id.subscribe_download);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("处理中，请稍后....");
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// An empty token means no signed-in user; the same captured value is checked again by the
		// download click below.
		final String user_token = DataUtil.getUserToken(getApplicationContext());
		if(!"".equals(user_token))
			new MyAsyncTask().execute(user_token);			//异步查询
		else
			addImage();
		
		// Acts only when there is no token; with a token, a click here does nothing.
		subscribe_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if("".equals(user_token)){
					//弹出未登录对话框
					AddNotLoginWindow mWindow = new AddNotLoginWindow(SubscribeActivity.this);
					mWindow.showAsDropDown(v,0,-40);
				}
			}
		});
	}
	
	/**
	 * 报纸订阅加号按钮
	 */
	private void addImage(){
		
		int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		ImageView iv = new ImageView(getApplicationContext());
		// Top padding is a tenth of the display height, so a 1920-pixel display pushes the icon
		// 192 pixels down.
		iv.setPadding(0,height/10,0,0);
		iv.setImageResource(R.drawable.add_subscribe);
		
		mysub.addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));		
		mysub.setGravity(Gravity.CENTER);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubscribeActivity.this,SubscribeCenterActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Fetches each id's detail and logo, off the UI thread. The first failure throws, and the ids
	 * after it stay null.
	 */
	private void loadDetails(String[] seed_ids, JSONObject[] details, Bitmap[] logos) throws JSONException {
		// Called from doInBackground, so each request blocks the worker thread; details[i] must be
		// filled before its logo URL can be read from it.
		for(int i = 0; i < seed_ids.length; i++){
			details[i] = DataUtil.JSON2Obj(getApplicationContext(), Model.SUBSCRIBE_DETAIL_URL+seed_ids[i]);
			logos[i] = DataUtil.getBitmap(details[i].getJSONObject("data").getString("logo"));
		}
	}
	
	/**
	 * 异步请求用户订阅的报纸图片
	 */
	 private class MyAsyncTask extends AsyncTask<String, Integer, String[]>{
		
		// Each id's detail and logo, fetched in doInBackground for onPostExecute to lay out.
		private JSONObject[] details;
		private Bitmap[] logos;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			
			JSONObject json = null;
			String[] seed_ids = null;
			
			try {
				String url = Model.MY_SUBSCRIBE_URL+params[0];			//异步请求
				json = DataUtil.jsonUserSub(getApplicationContext(),url);
				// Drops the first and last characters, then splits on commas, so "[3,7]" gives
				// {"3","7"}. An empty list "[]" gives an empty array. Any exception returns null.
				String sid = json.getString("seed_id");
				seed_ids = sid.length() > 2 ? sid.substring(1,sid.length()-1).split(",") : new String[0];
				// Both arrays are sized before loading, so onPostExecute can index them for every
				// id even when loading stopped early.
				details = new JSONObject[seed_ids.length];
				logos = new Bitmap[seed_ids.length];
				loadDetails(seed_ids, details, logos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Null when the list request or its parsing failed, which onPostExecute handles the
			// same way as an empty list.
			return seed_ids;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String[] seed_ids) {
			JSONObject jsonObject;
			LinearLayout ll;
			int count = 0;
			LinearLayout l = null;
			
			try {
				
				// Each row is the full screen width and a third of it tall, holding three square
				// cells; at a 1080-pixel width, rows are 1080 by 360, cells 360 by 360, the logo
				// 360 by 320 and the caption 40 tall.
				int width = DataUtil.getScreenWidth(getApplicationContext());
				
				if(seed_ids != null && seed_ids.length > 0){
					for(int i = 0;i < seed_ids.length; i++){
						
						// A JSONException from any item, or a failed detail request, ends the loop.
						// Rows already added stay on screen.
						if(details[i] == null){
							break;
						}
						jsonObject = details[i].getJSONObject("data");
						final String seed_id = seed_ids[i];
						final String label = jsonObject.getString("label");
						
						// Starts a new row for the first item and after every third; count tracks
						// how many cells the current row holds.
						if(count == 3 || i == 0){
							l = new LinearLayout(getApplicationContext());
							l.setOrientation(LinearLayout.HORIZONTAL);
							mysub.addView(l, width, width/3);
							count = 0;
						}
						
						ll = new LinearLayout(getApplicationContext());
						ll.setOrientation(LinearLayout.VERTICAL);
						ll.setGravity(Gravity.CENTER);
						ll.setBackgroundResource(R.drawable.mysubscribe_bg);
						ImageView iv = new ImageView(getApplicationContext());
						iv.setPadding(40,10,40,1);
						iv.setImageBitmap(logos[i]);
						ll.addView(iv,width/3,width/3-40);
						
						TextView tv = new TextView(getApplicationContext());
						tv.setTextSize(8);
						tv.setGravity(Gravity.CENTER);
						tv.setText("临时使用");
						ll.addView(tv,width/3,40);
						
						l.addView(ll,width/3,width/3);
						
						ll.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View view) {
								
								//弹出删除的编辑框
								AddPopWindow mWindow = new AddPopWindow(SubscribeActivity.this);
								// Each long press builds a new popup, and the popup starts its own
								// load from its constructor.
								mWindow.showPopupWindow(view);
								return true;
							}
						});
						
						ll.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								
								Intent intent = new Intent(SubscribeActivity.this,SubscribeDetailItemActivity.class);
								intent.putExtra("seed_id", seed_id);
								intent.putExtra("label", label);
								startActivityForResult(intent, 1);
							}
						});
						
						count ++;
						
						// After the last tile an add tile follows, and a full last row forces a
						// new row: 3 ids give a second row holding only the add tile, while 4 ids
						// put it beside the fourth. This is reached only when no item broke out of
						// the loop.
						if(i == seed_ids.length-1){
							
							if(seed_ids.length%3 == 0){
								l = new LinearLayout(getApplicationContext());
								l.setOrientation(LinearLayout.HORIZONTAL);
								mysub.addView(l, width, width/3);
							}
							
							ll = new LinearLayout(getApplicationContext());
							ll.setOrientation(LinearLayout.VERTICAL);
							ll.setGravity(Gravity.CENTER);
							ll.setBackgroundResource(R.drawable.mysubscribe_bg);
							ImageView image = new ImageView(getApplicationContext());
							image.setPadding(50,50,50,50);
							image.setImageResource(R.drawable.subscribe_add);
							
							ll.addView(image,width/3,width/3);
						
							l.addView(ll,width/3,width/3);
							
							ll.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(SubscribeActivity.this,SubscribeCenterActivity.class);
									startActivity(intent);
								}
							});
						}
					}
				} else {
					// A null or empty id list falls back to the single add button.
					addImage();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *不登录的弹出框
	 */
	private class AddNotLoginWindow extends PopupWindow{

		private View contentView;
		
		@SuppressWarnings("deprecation")
		public AddNotLoginWindow(final Activity context) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.not_login,null);
			setContentView(contentView);
			
			//设置窗口的宽和高
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			
			//设置窗口中的控件是否获得焦点，默认是false则点击后出现菜单后，再点击菜单按钮则焦点落在窗口的控件上，而不是菜单上如果为true第二次点再点按钮则会消失后再出现
			setFocusable(true);
			//设置点击窗口外边窗口消失
			setOutsideTouchable(true);
			//刷新
			update();
			
			LinearLayout no_login_btn = (LinearLayout) contentView.findViewById(R.id.not_login_btn);	//登录按钮
			ImageView notlogin_back = (ImageView)contentView.findViewById(R.id.notlogin_back);
			
			notlogin_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			
			no_login_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//跳转到login页面
					Intent intent = new Intent(SubscribeActivity.this,LoginActivity.class);
					// Tells LoginActivity which screen opened it; the popup closes right after the
					// login screen is started.
					intent.putExtra("activity", "SubscribeActivity");
					startActivityForResult(intent, 1);
					dismiss();
				}
			});
		}
	}
	
	
	/**
	 *编辑订阅的弹出框
	 */
	private class AddPopWindow extends PopupWindow{

		/**
		 * Field initializers run before the constructor body, so the inflated view, its children
		 * and the screen size already exist when the constructor wires the buttons and starts
		 * loading.
		 */
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		/**
		 * Seed ids currently ticked for cancelling; the tile click handler adds and removes them,
		 * and the delete button reads them from a worker thread.
		 */
		List<String> list = new ArrayList<String>();
		String user_token = "";
		
		private View contentView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_mysubscribe_select,null);
		private LinearLayout sub_view = (LinearLayout)contentView.findViewById(R.id.sub_view);
		private ImageView sub_back = (ImageView)contentView.findViewById(R.id.sub_back);		//返回按钮
		private TextView sub_del = (TextView)contentView.findViewById(R.id.sub_del);
		private TextView sub_finish = (TextView)contentView.findViewById(R.id.sub_finish);
		
		@SuppressWarnings("deprecation")
		public AddPopWindow(final Activity context) {
			
			setContentView(contentView);
			
			//设置窗口的宽和高
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			
			//设置窗口中的控件是否获得焦点，默认是false则点击后出现菜单后，再点击菜单按钮则焦点落在窗口的控件上，而不是菜单上如果为true第二次点再点按钮则会消失后再出现
			setFocusable(true);
			//设置点击窗口外边窗口消失
			setOutsideTouchable(true);
			//刷新
			update();
			
			ColorDrawable dw = new ColorDrawable(Color.WHITE);
			setBackgroundDrawable(dw);
			
			user_token = DataUtil.getUserToken(getApplicationContext());
			
			sub_back.setOnClickListener(new MyClick());
			sub_del.setOnClickListener(new MyClick());
			sub_finish.setOnClickListener(new MyClick());
			
			// Loading starts at construction, before showPopupWindow, so the grid may still be
			// filling after the window appears.
			new MyAsyncTask1().execute(user_token);
		}
		
		/**
		 * 展现pop窗口
		 * @param parent
		 */
		public void showPopupWindow(View parent) {
			
			// Toggles the window: a second call while it is showing closes it instead of reopening
			// it. The offsets are the screen width and height read in the fields.
			if(!isShowing()){
				showAtLocation(parent, Gravity.CENTER,width, height);
			} else {
				dismiss();
			}
		}
		
		private class MyClick implements View.OnClickListener{
			public void onClick(View v) {
				
				int mId = v.getId();
				
				switch (mId) {
				
				// Back and finish both rebuild the main grid, and emptying mysub first keeps the
				// rerun from appending a second copy of the tiles.
				case R.id.sub_back:
					
					mysub.removeAllViewsInLayout();
					new MyAsyncTask().execute(user_token);			//异步查询
					dismiss();
					
					break;
					
				case R.id.sub_del:
					
					// The cancel requests block, so they run on a thread of their own.
					new Thread(new Runnable() {
						public void run() {
							try {
							
								// Sends one cancel request per ticked id, in the order they were
								// ticked; an exception from any request skips the remaining ids
								// and the reload.
								for(int i=0;i<list.size(); i++){
							
									String seed_id = list.get(i);
									String url = Model.CANCAL_SUBSCRIBE_URL+"?seed_id="+seed_id+"&user_token="+user_token;
									int result = DataUtil.JSON2Post(getApplicationContext(), url).getInt("result");
								}
						
								// Clears the selection grid and reloads it from the server, back on the UI
								// thread.
								runOnUiThread(new Runnable() {
									public void run() {
										sub_view.removeAllViewsInLayout();
										new MyAsyncTask1().execute(user_token);
									}
								});
						
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
					
				case R.id.sub_finish:
					
					mysub.removeAllViewsInLayout();
					new MyAsyncTask().execute(user_token);			//异步查询
					
					dismiss();
					break;
					
				}
			}
		}
		
		/**
		 * 异步加载可编辑的订阅列表
		 */
		private class MyAsyncTask1 extends AsyncTask<String, Integer, String[]>{
			
			// Each id's detail and logo, fetched in doInBackground for onPostExecute to lay out.
			private JSONObject[] details;
			private Bitmap[] logos;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shown on the UI thread before the fetch; the dismiss after the try in
				// onPostExecute runs even when a JSONException is caught.
				progressDialog.show();
			}

			@Override
			protected String[] doInBackground(String... params) {
				
				JSONObject json = null;
				String[] seed_ids = null;
				
				try {
					String url = Model.MY_SUBSCRIBE_URL+params[0];			//异步请求
					json = DataUtil.jsonUserSub(getApplicationContext(),url);
					String sid = json.getString("seed_id");
					seed_ids = sid.length() > 2 ? sid.substring(1,sid.length()-1).split(",") : new String[0];
					details = new JSONObject[seed_ids.length];
					logos = new Bitmap[seed_ids.length];
					loadDetails(seed_ids, details, logos);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return seed_ids;
			}
			
			@Override
			protected void onPostExecute(String[] seed_ids) {
				JSONObject jsonObject;
				LinearLayout ll;
				int count = 0;
				LinearLayout l = null;
				
				try {
					
					int width = DataUtil.getScreenWidth(getApplicationContext());
					
					if(seed_ids != null && seed_ids.length > 0){
						for(int i = 0;i < seed_ids.length; i++){
							
							// A failed detail request ends the loop as a bad item does.
							if(details[i] == null){
								break;
							}
							jsonObject = details[i].getJSONObject("data");
							
							final String seed_id = seed_ids[i];
							String label = jsonObject.getString("label");
							
							if(count == 3 || i == 0){
								l = new LinearLayout(getApplicationContext());
								l.setOrientation(LinearLayout.HORIZONTAL);
								sub_view.addView(l, width, width/3);
								count = 0;
								
							}
							
							ll = new LinearLayout(getApplicationContext());
							// Id 0 marks an unticked tile; the click handler flips it between 0
							// and 1, so here the id holds selection state rather than identifying
							// the view.
							ll.setId(0);
							ll.setOrientation(LinearLayout.VERTICAL);
							ll.setGravity(Gravity.CENTER);
							ll.setBackgroundResource(R.drawable.mysubscribe_bg);
							
							RelativeLayout radioRow = new RelativeLayout(getApplicationContext());
							ll.addView(radioRow,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
							
							final ImageView radio = new ImageView(getApplicationContext());
							radio.setImageResource(R.drawable.login_radio);
							android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							
							radioRow.addView(radio, params);
							
							
							ImageView iv = new ImageView(getApplicationContext());
							iv.setPadding(40,10,40,1);
							iv.setImageBitmap(logos[i]);
							
							// The logo is 90 pixels shorter than the cell, leaving room for the
							// radio row above it; at a 1080-pixel width it is 360 by 270.
							ll.addView(iv,width/3,width/3-90);
							
							TextView tv = new TextView(getApplicationContext());
							tv.setTextSize(8);
							tv.setGravity(Gravity.CENTER);
							tv.setText("临时使用");
							ll.addView(tv,width/3,40);
							
							l.addView(ll,width/3,width/3);
							
							ll.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {

									LinearLayout linearLayout = (LinearLayout)view;
									
									// the view id marks whether this item is selected for deletion
									int flag = linearLayout.getId();
									
									// Ticking adds the id to list and swaps the radio image;
									// unticking reverses both, so the list always matches the
									// ticked tiles.
									if(flag == 0){
										radio.setImageResource(R.drawable.login_radio_on);
										linearLayout.setId(1);
										list.add(seed_id);
									} else if(flag == 1){
										radio.setImageResource(R.drawable.login_radio);
										linearLayout.setId(0);
										list.remove(seed_id);
									}
								}
							});
							
							count ++;
							
							// The add tile closes the grid as in the main view, but here it has no
							// click handler.
							if(i == seed_ids.length-1){
								
								if(seed_ids.length%3 == 0){
									l = new LinearLayout(getApplicationContext());
									l.setOrientation(LinearLayout.HORIZONTAL);
									sub_view.addView(l, width, width/3);
								}

								ll = new LinearLayout(getApplicationContext());
								ll.setOrientation(LinearLayout.VERTICAL);
								ll.setGravity(Gravity.CENTER);
								ll.setBackgroundResource(R.drawable.mysubscribe_bg);
								ImageView image = new ImageView(getApplicationContext());
								image.setPadding(50,50,50,50);;
								image.setImageResource(R.drawable.subscribe_add);

								ll.addView(image,width/3,width/3);
								
								l.addView(ll,width/3,width/3);
							}
						}
					} else {
						// addImage writes to mysub, not sub_view, so an empty result in the popup
						// places the add button on the main screen.
						addImage();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}
	}
}
