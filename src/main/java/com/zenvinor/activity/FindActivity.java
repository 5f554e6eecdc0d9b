/*
 * Builds a discovery screen with entry icons that open other activities, a news list, a video list
 * and a grid of weekly magazines. initView binds the views, attaches one shared click listener and
 * starts three loads. addNews and addVideo run on plain threads and hand their results to the UI
 * thread through runOnUiThread. addWeekly runs through MyAsyncTask, which shows a blocking
 * progress dialog until its grid is built. News and video both go through getJsonContent, which
 * picks the first category that has items, and the cityId field links the city picker,
 * onActivityResult and getData.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvinor.model.Model;
import com.zenvinor.utils.AsyncImageLoader;
import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.MonthUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件：FindActivity.java
 * 描述：发现页面
 */
public class FindActivity extends Activity{
	//搜索、艺气周刊、新闻栏目
	private LinearLayout mSearch_search,news_charge_city,find_news_list,find_weekly,weekly_charge;
	//功能入口图标
	private ImageView culture,stage,subject,exhibition,video,saoread,yaoyao,subscribe_center;
	//新闻listView
	private ListView list_news,list_video;
	//选择城市
	private TextView news_city;
	//日志
	private String TAG = "find";
	/**
	 * Current horizontal row of the weekly grid; onPostExecute assigns a new row before adding
	 * tiles, and each tile goes into whichever row was created last.
	 */
	private LinearLayout l = null;
	//new线程加载数据的progressBar
	private ProgressDialog progressDialog; 
	
	/**
	 * City filter for the news request. It starts at 0, which getData turns into the string "0",
	 * so even the first load sends city_id=0; the picker's result replaces it, and it is also
	 * passed to the picker as the current choice.
	 */
	private int cityId = 0;
	private SimpleAdapter adapter_news = null;
	/**
	 * Built on the video worker thread but bound to list_video only inside runOnUiThread, because
	 * views may be touched only on the UI thread.
	 */
	private SimpleAdapter adapter_video = null;
	/**
	 * News adapter, replaced with a new MyAdapter on every addNews call, such as after a city
	 * change.
	 */
	private MyAdapter adapter = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        initView();
    }
    
    private void initView(){
    	mSearch_search = (LinearLayout) findViewById(R.id.Search_search);
    	news_charge_city = (LinearLayout) findViewById(R.id.news_charge_city);
    	find_news_list = (LinearLayout) findViewById(R.id.find_news_list);
    	culture = (ImageView) findViewById(R.id.culture);
    	stage = (ImageView) findViewById(R.id.stage);
    	subject = (ImageView) findViewById(R.id.subject);
    	exhibition = (ImageView) findViewById(R.id.exhibition);
    	video = (ImageView) findViewById(R.id.video);
    	saoread = (ImageView) findViewById(R.id.saoread);
    	yaoyao = (ImageView) findViewById(R.id.yaoyao);
    	subscribe_center = (ImageView) findViewById(R.id.subscribe_center);
    	list_news = (ListView) findViewById(R.id.list_news);
    	list_video = (ListView) findViewById(R.id.list_video);
    	news_city = (TextView) findViewById(R.id.news_city);
    	find_weekly = (LinearLayout) findViewById(R.id.find_weekly);
    	weekly_charge = (LinearLayout) findViewById(R.id.weekly_charge);
    	
    	// The dialog cannot be cancelled by the user, so it stays up until
    	// MyAsyncTask.onPostExecute dismisses it.
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setMessage("加载中，请稍后....");
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //这里面设置进度条上是圆圈形状的
    	progressDialog.setCancelable(false);  //设置 用户不可以撤销progressDialog对话框
    	
    	// One listener serves every entry view and dispatches on the view id.
    	MyOnclickListener mOnclickListener = new MyOnclickListener();
    	mSearch_search.setOnClickListener(mOnclickListener);
    	news_charge_city.setOnClickListener(mOnclickListener);
    	culture.setOnClickListener(mOnclickListener);
    	stage.setOnClickListener(mOnclickListener);
    	subject.setOnClickListener(mOnclickListener);
    	exhibition.setOnClickListener(mOnclickListener);
    	video.setOnClickListener(mOnclickListener);
    	saoread.setOnClickListener(mOnclickListener);
    	yaoyao.setOnClickListener(mOnclickListener);
    	subscribe_center.setOnClickListener(mOnclickListener);
    	weekly_charge.setOnClickListener(mOnclickListener);
    	
    	// addNews and addVideo each start a thread and addWeekly an AsyncTask, so no request runs
    	// on the UI thread.
    	addNews();
    	addWeekly();
    	addVideo();
    }
    
    //显示视频列表
    private void addVideo() {
		// The whole video load runs off the UI thread, including the cover bitmaps from
		// DataUtil.getBitmap; only the adapter binding is posted back.
		new Thread(new Runnable() {
			public void run() {
		try {
			List<HashMap<String,Object>>  data = new ArrayList<HashMap<String,Object>>() ;
			 // The empty cityId has no effect here, because getJsonContent adds city_id only for
			 // type 4.
			 JSONObject jsonObject2 = getJsonContent("",2,"视频") ;
			 if(jsonObject2!=null){
		     JSONArray array2 = jsonObject2.getJSONArray("list");
		     for (int j = 0; j < array2.length(); j++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					JSONObject obj = array2.getJSONObject(j);
					// The check comes after reading element j, so indices 0 to 3 are kept: at most
					// four videos, matching the page_size=4 request.
					if(j> 3) break ;
					item.put("node_id", obj.getString("node_id"));
					// The row stores a Bitmap rather than a resource id or URI string, which is
					// why the ViewBinder below is needed.
					item.put("video_pic", DataUtil.getBitmap(obj.getString("cover_image")));
					item.put("video_title", obj.getString("title"));
					// Author and place are fixed text; only node_id, cover, title and created come
					// from the response.
					item.put("video_author", "主讲：无");
					item.put("video_date", "时间："+DataUtil.TimeStamp2Date(obj.getString("created")));
					item.put("video_place","地点：无");
					data.add(item);
			    } 
		   adapter_video = new SimpleAdapter(getApplicationContext(), data, R.layout.activity_find_video,
					new String[] { "video_pic", "video_title" ,"video_author","video_date","video_place"},
					new int[] { R.id.video_pic, R.id.video_title, R.id.video_author,R.id.video_date,R.id.video_place });
		   runOnUiThread(new Runnable() {
		   public void run() {
		   // SimpleAdapter's default binding sets an ImageView from an Integer resource or from
		   // the value's string, so a Bitmap is handled here; returning false leaves the text
		   // fields to the default binding.
		   adapter_video.setViewBinder(new SimpleAdapter.ViewBinder() { 
				 public boolean setViewValue(View view, Object data,String textRepresentation) 
	                {  
				       //判断是否为我们要处理的对象  
	                   if(view instanceof ImageView  && data instanceof Bitmap){  
	                         ImageView iv = (ImageView) view;  
	                         Bitmap bm = (Bitmap) data;  
	                         iv.setImageBitmap(bm);  
	                         return true;  
	                   }  
	                   else  
	                       return false;  
	                }  
		});
		   list_video.setAdapter(adapter_video);
		   list_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			    @Override
			    public void onItemClick(AdapterView<?> parent, View view,
			            int position, long id) {
			    	ListView list = (ListView) parent;
			    	// With a SimpleAdapter, getItemAtPosition returns the row's HashMap, so
			    	// node_id is read back from the same map built above.
			    	HashMap<String,Object> map = (HashMap<String,Object>) list.getItemAtPosition(position) ;
			    	String node_id = map.get("node_id").toString(); // 获取编号
			   	    Intent intent = new Intent(FindActivity.this,VideoContentActivity.class) ;
			   	    intent.putExtra("node_id", node_id);
			   	    FindActivity.this.startActivityForResult(intent, 1);
			    }
         });
		   }
	   });
		   } else {
			   // When no category has videos, the no-data image goes into find_news_list, the news
			   // container, since findNoData has no other target.
			   runOnUiThread(new Runnable() {
				   public void run() {
			   findNoData() ;
				   }
			   });
		   }
		} catch (JSONException e) {
			// A JSON failure only prints the trace; list_video keeps whatever adapter it had and
			// no placeholder is shown.
			e.printStackTrace();
		}
			}
		}).start();
		
	}
    
    //艺气周刊
    private void addWeekly() {
    	// The string argument reaches doInBackground, which does not read it.
    	new MyAsyncTask().execute("");
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//网络线程加载数据
    	if(requestCode == 1 && resultCode == RESULT_OK){
    		// Request code 1 is shared with the detail screens opened from the lists and the
    		// weekly grid, so a RESULT_OK from any of them takes this path; a missing cityId extra
    		// becomes 1.
    		cityId = data.getIntExtra("cityId", 1);
    		String city = data.getStringExtra("city") ;
    		news_city.setText(city);
    		// Only the news list depends on the city, so video and weekly are not reloaded.
    		addNews();
    	}
    }
    
    //新闻列表
	private void addNews() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<HashMap<String, String>> data = getData();
				Log.i(TAG, data+""+data.isEmpty());
				// getData() always returns a list and never null, so an empty list is what leads
				// to findNoData(). The views are set on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
				if (data != null
						&& !"".equals(data) && !data.isEmpty()) {
					// A new adapter is created for each load, so setAdapter replaces the previous
					// rows entirely.
					adapter = new MyAdapter(getApplicationContext(), data);
					list_news.setAdapter(adapter);
					adapter.notifyDataSetChanged(); // 数据改变
				} else {
					//没有找到数据
					findNoData();
				}
					}
				});
			}

		}).start();

	}

	/**
	 * Fetches up to four news items for the current cityId and flattens each into strings for
	 * MyAdapter. If parsing fails partway, the items already added are kept and returned.
	 */
	private List<HashMap<String, String>> getData() {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		try {

			// cityId becomes text, so 0 is sent as "0" rather than skipped like the empty string.
			JSONObject jsonObject2 = getJsonContent(cityId + "",
					4, "广东文化");
			if (jsonObject2 != null) {
				JSONArray array2 = jsonObject2.getJSONArray("list");
				for (int j = 0; j < array2.length(); j++) {
					HashMap<String, String> item = new HashMap<String, String>();
					JSONObject obj = array2.getJSONObject(j);
					if (j > 3)
						break;
					Date dates = DataUtil.timeStamp2Date(obj
							.getString("created"));// 时间转换
					String year = dates.toString().substring(0, 4);
					// Date.getMonth() is zero-based, so January reaches Month2Eng as 0; getDate()
					// gives the day of the month, 1 to 31.
					String month = MonthUtil.Month2Eng(dates.getMonth());// 月份
					String day = dates.getDate() + "";
					// node_id is what the title click passes to the detail screen.
					item.put("node_id", obj.getString("node_id"));// 唯一标识
					item.put("day", day);
					item.put("month", month);
					item.put("year", year);
					item.put("title", obj.getString("title"));
					item.put("from", obj.getString("org_name"));
					data.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
    
    /**
     * Adapter for the news list, which builds each row from the getData() result addNews fetched.
     */
    private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<HashMap<String, String>> data;

		public MyAdapter(Context context, List<HashMap<String, String>> data) {
			this.inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Rows are not looked up through getItem, which returns null; the title and source views
		 * carry their own listeners instead.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is filled and wired when a new view is inflated; node_id is copied into a
			// final local so the title listener keeps the id of this position.
			if (convertView == null) { // 判断是否需要新建新的视图对象或重用现有视图
				ViewHolder holder = new ViewHolder();
				// 获取定义好的布局视图对象
				convertView = inflater.inflate(R.layout.activity_find_news, null);
				holder.day = (TextView) convertView.findViewById(R.id.news_list_day) ;
				holder.month = (TextView) convertView.findViewById(R.id.news_list_month) ;
				holder.year = (TextView) convertView.findViewById(R.id.news_list_year) ;
				holder.title = (TextView) convertView.findViewById(R.id.news_list_title) ;
				holder.from = (TextView) convertView.findViewById(R.id.list_detail) ;
				final String  node_id = data.get(position).get("node_id");
				holder.day.setText(data.get(position).get("day"));
				holder.month.setText(data.get(position).get("month"));
				holder.year.setText(data.get(position).get("year"));
				holder.title.setText(data.get(position).get("title"));
				holder.from.setText(data.get(position).get("from"));
				holder.title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code 1 here also leads to onActivityResult, which treats a
						// RESULT_OK as a city choice.
						Intent intent = new Intent(FindActivity.this,NewsContentActivity.class) ;
						intent.putExtra("node_id", node_id);
						FindActivity.this.startActivityForResult(intent, 1);
					}
				});
				holder.from.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The source text opens the same culture screen for every row, with no
						// extra.
						FindActivity.this.startActivity(new Intent(FindActivity.this,CultureGDActivity.class));
					}
				});
			} else {
				@SuppressWarnings("unused")
				ViewHolder tag = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}
    
    /**
	 * 获取JSON数据
	 * @param cityId
	 * @param maxTypes
	 * @param title
	 * @return
	 */
	private JSONObject getJsonContent(String cityId,int maxTypes,String title) {
		try {
			// Reads the category list stored under the given title, then queries each category
			// with page_size=4 and page=0. It returns the "data" object of the first category
			// whose total is above 0. It returns null when none has items, when the type request fails
			// or when parsing fails.
			StringBuilder type_url = new StringBuilder(Model.TYPES_URL).append(maxTypes) ;
			JSONObject jsonObject = DataUtil.JSON2Obj(getApplicationContext(), type_url.toString()); 
			if (jsonObject == null) {
				return null;
			}
			JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray(title);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj = jsonArray.getJSONObject(i);
				StringBuffer url = null ;
				// Only types 2 and 4 get a list URL built.
				if(maxTypes==2){
					url = new StringBuffer(Model.VIDEO_LIST_URL).append("?cate_id=").append(obj.getString("cate_id"))
							.append("&page_size=4&page=0");
				}else if(maxTypes==4){
					url = new StringBuffer(Model.GD_CULTURE_NEWS).append("?cate_id=").append(obj.getString("cate_id"))
							.append("&page_size=4&page=0");
					// Only the news list takes a city; an empty cityId leaves the filter off.
					if(!"".equals(cityId)){
						url.append("&city_id=" + cityId);
					}
				}
				// Categories are probed in order and the loop stops at the first hit: if the first
				// has total 0 and the second total 3, the second's data is returned and later
				// categories are never requested.
				JSONObject jsonObject2 = DataUtil.JSON2Obj(getApplicationContext(), url.toString());
				if(jsonObject2!=null){
					JSONObject data = jsonObject2.getJSONObject("data");
					// total arrives as a string and is parsed here.
					int total = Integer.parseInt(data.getString("total"));
					if(total>0){
						return data;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null ;
	}
    
    /**
	 * 没有找到数据
	 */
	private void findNoData() {
		// Must run on the UI thread; both callers post it through runOnUiThread. It clears the
		// whole news container and leaves a single full-width no-data image.
		find_news_list.removeAllViewsInLayout();
		ImageView iv = new ImageView(getApplicationContext());
		iv.setImageResource(R.drawable.no_data);
		find_news_list.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
    
    
    /**
     * 按钮onClick监听
     */
    private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			Intent intent = null ;
			switch(mID){
			case R.id.Search_search:
				intent = new Intent(FindActivity.this,SearchActivity.class) ;
				FindActivity.this.startActivity(intent);
				break;
			case R.id.culture:
				intent = new Intent(FindActivity.this,CultureGDActivity.class);
				FindActivity.this.startActivity(intent);
				break;
			case R.id.stage:
				intent = new Intent(FindActivity.this,AddWeeklyActivity.class);
				FindActivity.this.startActivity(intent);
				break;
			case R.id.subject: //专题
				intent =new  Intent(FindActivity.this,SubjectActivity.class);
				FindActivity.this.startActivity(intent);
				break;
			case R.id.exhibition: // 展览
				intent =new  Intent(FindActivity.this,ExhibitionActivity.class);
				FindActivity.this.startActivity(intent);
				break;
			case R.id.video: //视频
			    intent =new  Intent(FindActivity.this,VideoActivity.class);
				FindActivity.this.startActivity(intent);
				break;
			case R.id.saoread:
				intent =new  Intent(FindActivity.this,MipcaActivityCapture.class);
				FindActivity.this.startActivity(intent);
				break;
			case R.id.yaoyao:
				intent =new  Intent(FindActivity.this,Shake.class);
				FindActivity.this.startActivity(intent);
				break;
			case R.id.subscribe_center:
				intent =new  Intent(FindActivity.this,SubscribeCenterActivity.class);
				FindActivity.this.startActivity(intent);
				break;
			case R.id.news_charge_city:
				intent =new Intent(FindActivity.this,SelectCityActivity.class);
				// The current cityId goes to the picker, and request code 1 lets onActivityResult
				// read back the chosen city and name.
				intent.putExtra("cityId", cityId);
				FindActivity.this.startActivityForResult(intent, 1);
				break;
			case R.id.weekly_charge:
				// Reloads the weekly grid and shows the progress dialog again; with no break,
				// control falls into default, which only breaks.
				new MyAsyncTask().execute("");
			default:
				break;
			}
		}
    	
    }
    
    /**
     * Groups the five TextViews of a news row while getView fills them.
     */
    public final class ViewHolder{
    	public TextView month ;
    	public TextView day ;
    	public TextView year ;
    	public TextView title ;
    	public TextView from ;
    }
    
	/**
	 * 艺气周刊返回列表
	 */
    private class MyAsyncTask extends AsyncTask<String, Integer, JSONArray>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts, so the screen is blocked for
			// the whole weekly load.
			progressDialog.show();
		}
		@Override
		protected JSONArray doInBackground(String... arg0) {
			try {
				// The category list is requested with 1 appended, and the weekly categories are
				// read from its "期刊" array.
				StringBuilder type_url = new StringBuilder(Model.TYPES_URL).append(1) ;
				JSONObject jsonObject = DataUtil.JSON2Obj(getApplicationContext(),type_url.toString());
				if (jsonObject == null) {
					return null;
				}
				// Returns the category array for the weekly section, or null when the JSON lacks
				// it or the request fails.
				JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("期刊");
				// Each category's list is fetched here, off the UI thread, and kept in the category
				// under "weekly" for onPostExecute, up to the six answers it shows.
				int answered = 0;
				for(int i=0;i<jsonArray.length() && answered<6;i++){
					JSONObject obj = jsonArray.getJSONObject(i);
					StringBuilder url = new StringBuilder(Model.WEEKLY_URL).append("?cate_id=").append(obj.getString("cate_id"))
							.append("&page_size=6&page=").append(Math.random()*2);
					JSONObject weekly = DataUtil.JSON2Obj(getApplicationContext(), url.toString());
					if(weekly!=null){
						// Categories whose request failed, or that come after the sixth answer,
						// get no "weekly" key, and optJSONObject later returns null for them.
						obj.put("weekly", weekly);
						answered++;
					}
				}
				return jsonArray ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
    	@Override
    	protected void onPostExecute(JSONArray result) {
    		super.onPostExecute(result);
    		// Clears the previous grid so a reload from weekly_charge does not append to it.
    		find_weekly.removeAllViewsInLayout();
    		if(result!=null){
    			int count = 0 ;
	    		try {
	    			for(int i=0;i<result.length();i++){
	    				JSONObject obj = result.getJSONObject(i);
	    				JSONObject jsonObject2 = obj.optJSONObject("weekly");
	    				Log.i(TAG, String.valueOf(jsonObject2));
		    			// With six categories that all answered, i=0 opens the first row, tiles
		    			// for i=0 to 2 raise count to 3, i=3 opens the second row, and after i=5
		    			// count reaches 6 and the loop stops, giving two rows of three.
		    			if(i==0 || count==3 ){
		    				l = new LinearLayout(getApplicationContext());
		    				l.setGravity(Gravity.CENTER_HORIZONTAL);
		    				find_weekly.addView(l,new ViewGroup.LayoutParams(
		    						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    			}
		    			
		    			if(jsonObject2!=null){
		    				JSONObject data = jsonObject2.getJSONObject("data");
		    				int total = Integer.parseInt(data.getString("total"));
			    			if(total>0){
			    				 // Only the first magazine in each category's list becomes a tile.
			    				 JSONObject json = data.getJSONArray("list").getJSONObject(0);
			    				 final String mag_id = json.getString("mag_id");
			    				 LinearLayout ll = new LinearLayout(getApplicationContext());
			    				 ll.setOrientation(LinearLayout.VERTICAL);
			    				 ll.setPadding(1, 1, 1, 1);
			    				 ll.setGravity(Gravity.CENTER);
			    				 l.addView(ll, new ViewGroup.LayoutParams(
					    					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			    				 
			    				 final ImageView iv = new ImageView(getApplicationContext());
			    				 String imgUrl = json.getString("cover");
			    				 // Each tile gets its own loader with a file cache under the app
			    				 // cache directory; the callback sets the cover or a fallback
			    				 // image when the bitmap is null.
			    				 AsyncImageLoader loader = new AsyncImageLoader(getApplicationContext());
			    				 loader.setCache2File(true);
			    				 loader.setCachedDir(getCacheDir().getAbsolutePath());
			    				 loader.downloadImage(imgUrl, 1, true, new AsyncImageLoader.ImageCallback() {
			    					@Override
			    					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
			    						if(bitmap!=null){
			    						  iv.setImageBitmap(bitmap);
			    						} else {
			    						  iv.setImageResource(R.drawable.loader_false);
			    						}
			    					}
			    				 });
			    				// Each cover is a third of the screen width by 200 pixels; with
			    				// integer division a 1080-pixel screen gives 360.
			    				int width = DataUtil.getScreenWidth(getApplicationContext())/3;
			    				ll.addView(iv, new ViewGroup.LayoutParams(width, 200));
			    				TextView tv = new TextView(getApplicationContext());
			    				tv.setText(json.getString("mag_name"));
			    				tv.setTextSize(10);
			    				tv.setTextColor(getResources().getColor(R.color.btn_bg_black));
			    				ll.addView(tv,new ViewGroup.LayoutParams(
					    					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			    				
			    				TextView frequencyView = new TextView(getApplicationContext());
			    				frequencyView.setText(json.getString("frequency")+"期数");
			    				frequencyView.setTextSize(10);
			    				frequencyView.setTextColor(getResources().getColor(R.color.btn_bg_black));
			    				ll.addView(frequencyView,new ViewGroup.LayoutParams(
					    					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			    				ll.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										 Intent intent = new Intent(FindActivity.this,DetailWeeklyActivity.class);
										 intent.putExtra("mag_id", mag_id);
										 // Request code 1 again, so a RESULT_OK from the detail
										 // screen reaches the city branch of onActivityResult.
										 FindActivity.this.startActivityForResult(intent, 1);
									}
			    				});
			    			}
			    			// count grows for every category whose response arrived, even with
			    			// total 0, so the stop after the sixth counts answers, not tiles
			    			// shown.
			    			if(++count>5)break;
		    			}
	    			}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		// Dismissed whether or not result was null, so the non-cancellable dialog does not
    		// stay up after a failed load.
    		progressDialog.dismiss();
    	}
		
	}
    
    
}
