/*
 * Shows the magazine subscription screen: an auto-advancing banner of two local images above a
 * list of magazine categories taken from AppController. An AsyncTask turns each category into a
 * row map holding its id, a local cover drawable and its name. It then binds the rows with a
 * SimpleAdapter and hides the progress dialog. A Timer fires every 2 seconds off the main thread,
 * advances the shared index current, and posts a message whose handler moves the Gallery
 * selection. Tapping a row passes the category id and name to TypesWeeklylActivity, and the timer
 * is cancelled in onDestroy.
 */
package com.zenvinor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenvinor.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 订阅期刊界面
 * 
 */
public class AddWeeklyActivity extends BaseActivity {
	
	private String TAG = "weekly";
	private ImageView weekly_back;
	
	//图片轮换播放
	private Gallery weeklyGallery;
	/**
	 * Banner images. Their count sets both the Gallery item count and the point where current
	 * wraps back to 0.
	 */
	private Integer[] imageId = {R.drawable.banner01,R.drawable.banner02};
	
	Timer timer;
	Handler handler;//因为要不停地转图片，所以要创建这个
	/**
	 * Index of the banner to show. It is written by the timer thread and read when the handler
	 * runs on the main thread.
	 */
	int current = 0;
	
	private ListView weekly_list;
	private ProgressDialog progressDialog;
	private List<Category> mMagazineList;
	
	/**
	 * Covers are picked by list position, starting again from the first after the eighth category.
	 */
	private int[] imageIds = {R.drawable.add_periodical01, R.drawable.add_periodical02,
			R.drawable.add_periodical03, R.drawable.add_periodical04, 
			R.drawable.add_periodical05, R.drawable.add_periodical06, 
			R.drawable.add_periodical07, R.drawable.add_periodical08};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_weekly);
		initView();
		
	}
	
	private void initView() {
		//从应用全局变量中取出订阅期刊的数据
		mMagazineList = AppController.getInstance().getMagazineCategoryList();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中，请稍后...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置圆形进度条
		progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
		
		weekly_back = (ImageView) findViewById(R.id.weekly_back);
		weeklyGallery=(Gallery) findViewById(R.id.weeklyGallery);		
		weekly_list = (ListView) findViewById(R.id.weekly_list);
		//异步加载期刊列表数据
		MyAsyncTask mMyAsyncTask = new MyAsyncTask();
		// onPreExecute runs on the calling thread as soon as execute is called and shows the
		// dialog, so the dialog must already be configured above.
		mMyAsyncTask.execute();
		
		//返回事件监听器
		MyOnclikListner myOnclikListner = new MyOnclikListner();
		weekly_back.setOnClickListener(myOnclikListner);
		findViewById(R.id.Search_search).setOnClickListener(myOnclikListner);
		
		//设置图片轮播的适配器
		weeklyGallery.setAdapter(new ImageAdapter(this));
		
		// Created on the main thread without a looper argument, so handleMessage runs there and
		// may touch the Gallery. The code 291 only has to match the one the timer sends.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291:
					weeklyGallery.setSelection(current);
					break;
				default:
					break;
				}
			}
		};
		// Scheduled with no initial delay and a 2000 ms period. With two images, the first tick
		// moves current from 0 to 1, and the second takes it to 2, which wraps to 0. The selection
		// therefore alternates 1, 0, 1 every 2 seconds.
		timer = new Timer();
		//每隔2秒，转一个图片
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				current++;
				//当前位置从0开始，每次自加1，超出图片数量后回到0
				if (current >= imageId.length) {
					current = 0;
				}
				Message message = new Message();
				//这里是图片滚动自动转动
				message.what = 291;
				handler.sendMessage(message);// Handler send this message.
			}
		}, 0, 2000);
	}
	
	@Override
	protected void onDestroy() {
		// The timer thread would otherwise keep running and holding this finished screen.
		timer.cancel();
		super.onDestroy();
	}
	
	private class MyOnclikListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.weekly_back:
				finish();
				break;
			case R.id.Search_search:
				Intent intent = new Intent(AddWeeklyActivity.this, SearchActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
		
	}
	
	private class MyAsyncTask extends AsyncTask<Void, Integer, List<HashMap<String, Object>>> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		
		@Override
		protected List<HashMap<String, Object>> doInBackground(Void... params) {
			// The null check is part of the loop condition, so a null category list gives an empty
			// row list and an empty ListView.
			List<HashMap<String, Object>> data2 = new ArrayList<HashMap<String,Object>>();
			//拿到文章列表数据来设置学习周刊列表所需数据
			for(int i=0; mMagazineList != null && i<mMagazineList.size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Covers cycle by position. With ten categories, rows 8 and 9 get i % 8 = 0 and 1,
				// which are the first two covers again.
				map.put("cate_id", mMagazineList.get(i).getCate_id());
				//不是网络请求，只是使用本地的图片资源
				map.put("weekly_pic", imageIds[i % imageIds.length]);
				map.put("weekly_title", mMagazineList.get(i).getCate_name());
				data2.add(map);
			}
			return data2;
		}
		
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			SimpleAdapter simpleAdapter = new SimpleAdapter(AddWeeklyActivity.this, result, R.layout.activity_weekly_listview,
					new String[]{"weekly_pic", "weekly_title"}, new int[]{R.id.weekly_pic, R.id.weekly_title});
			// The binder handles only Bitmap values. The cover values here are Integer resource
			// ids, so it returns false, and SimpleAdapter's own binding sets the image resource
			// and the title text.
			simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Object data,
                        String textRepresentation) {
					//判断是否为我们要处理的对象  
                    if(view instanceof ImageView&&data instanceof Bitmap){  
                    	ImageView iv=(ImageView) view;
                    	Bitmap bm=(Bitmap) data;
                        iv.setImageBitmap(bm);
                        return true;  
                    }else{
                    	return false; 
                    }  
				}
			});
			weekly_list.setAdapter(simpleAdapter);
			weekly_list.setOnItemClickListener(new MyOnItemClick());
			// The dialog cannot be cancelled with Back and is dismissed only here, so it stays up
			// until the row list is bound.
			progressDialog.dismiss();
		}
		
	}
	
	private class MyOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//强转为ListView
			ListView list = (ListView) parent;  
            //获取选中的项  
            HashMap<String, Object> map = (HashMap<String, Object>) list.getItemAtPosition(position);
            // This cast requires the value put under cate_id in doInBackground to be an Integer.
            int cate_id = (Integer) map.get("cate_id");
            String cate_name = map.get("weekly_title").toString();  
            //根据点击的分类切换Activity  
            Intent intent = new Intent(AddWeeklyActivity.this, TypesWeeklylActivity.class); 
            intent.putExtra("cate_id", cate_id);
            intent.putExtra("cate_name", cate_name);
            startActivity(intent); 
		}
		
	}
	
	//轮播加载图的方法
	public class ImageAdapter extends BaseAdapter {
		private Context context;
		public ImageAdapter(Context context) {
			this.context = context;
		}
		public int getCount() {
			return imageId.length;
		}
		public Object getItem(int position) {
			return imageId[position % imageId.length];
		}
		public long getItemId(int position) {
			return position % imageId.length;
		}
		/**
		 * A recycled ImageView is reused as it is. In both branches the image is then set from the
		 * position, wrapped by the array length.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iview;
			if(convertView == null){
				iview = new ImageView(context);
				iview.setAdjustViewBounds(true);
				iview.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				iview.setImageResource(imageId[position]);
			}else{
				iview = (ImageView) convertView;
			}
			iview.setImageResource(imageId[position%imageId.length]);
			return iview;
		}
	}
	
	
}
