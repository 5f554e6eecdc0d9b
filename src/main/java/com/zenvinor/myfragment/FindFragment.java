/*
 * Builds a discovery screen that fetches a city list and five kinds of categories from the server,
 * stores the categories in shared lists on AppController, and fills a news list, a magazine grid
 * and a video list below a row of shortcut icons. onCreate starts the chain getCitys →
 * getCategories(4) → getGDCulture → getNewsList, while each onCreateView binds the views and
 * requests category types 3, 1, 2 and 0, of which 1 and 2 go on to load a magazine list and a
 * video list. One progress dialog, made in onCreate, is shared by these requests and by the
 * magazine switch button. Taps open other activities; picking a city returns through
 * onActivityResult and reloads the news list. The news and video adapters read the fragment's list
 * fields directly, while the magazine adapter holds the list handed to it.
 */
package com.zenvinor.myfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.activity.AddWeeklyActivity;
import com.zenvinor.activity.AppController;
import com.zenvinor.activity.CultureGDActivity2;
import com.zenvinor.activity.DetailWeeklyActivity;
import com.zenvinor.activity.ExhibitionActivity;
import com.zenvinor.activity.FrameActivity2;
import com.zenvinor.activity.MipcaActivityCapture;
import com.zenvinor.activity.NewsContentActivity;
import com.zenvinor.activity.R;
import com.zenvinor.activity.SearchActivity;
import com.zenvinor.activity.SelectCityActivity;
import com.zenvinor.activity.Shake;
import com.zenvinor.activity.SubjectActivity;
import com.zenvinor.activity.SubscribeCenterActivity;
import com.zenvinor.activity.VideoActivity;
import com.zenvinor.activity.VideoContentActivity;
import com.zenvinor.model.Category;
import com.zenvinor.model.City;
import com.zenvinor.model.Magazine;
import com.zenvinor.model.Model;
import com.zenvinor.model.News;
import com.zenvinor.model.Video;
import com.zenvinor.myview.CompatGridView;
import com.zenvinor.net.RequestManager;
import com.zenvinor.net.RequestManager.CallBack;
import com.zenvinor.utils.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ○1、选择城市：点击选择城市图标，跳转到《选择城市》页面
*/
public class FindFragment extends Fragment {
	/**
	 * Log tag for the magazine list response.
	 */
	private static final String TAG = "FrameActivity2";//页面activity的TAG
	private FrameActivity2 mActivity;//聚合view（主页面）的activity
	/*以下是搜索的布局*/
	private ImageView mSearch_search;//点击此图标————>到搜索页面
	/*以下是资讯布局上的布局*/
	private LinearLayout news_charge_city;//点击>到选择城市页面
	private TextView news_city;//城市名称
	private LinearLayout find_news_list;
	/*以下分别为查找资讯的前5项图标*/
	private ImageView culture;//文博资讯
	private ImageView stage;//报刊
	private ImageView subject;//主题
	private ImageView exhibition;//展览
	private ImageView video;//视频
	/*以下是各个布局各自的前2个图标*/
	private ImageView saoread;//扫码
	private ImageView yaoyao;//摇摇
	private ImageView subscribe_center;
	/*以下各个布局的列表形式的显示*/
	private ListView list_news;
	private ListView list_video;
	private LinearLayout weekly_charge;//切换期刊栏目的按钮
	private CompatGridView mMagazineGridView;
	private LinearLayout l = null;
	/**
	 * Each request kind is tagged with one of these so onDestroy can cancel whatever is pending;
	 * all five category types share CATEGORY_TAG.
	 */
	private static final String NEWS_TAG = "NEWS_TAG";
	private static final String MAGAZINE_TAG = "MAGAZINE_TAG";
	private static final String VIDEO_TAG = "VIDEO_TAG";
	private static final String CATEGORY_TAG = "CATEGORY_TAG";
	private static final String CITY_TAG = "CITY_TAG";
	/**
	 * Filled in place by getNewsList and read by position in NewsAdapter and the news row click;
	 * emptied only by an answer whose total is above zero.
	 */
	private List<News> mNewsList;
	private NewsAdapter mNewsAdapter = null;
	/**
	 * Made once, on the first magazine answer with results; until then the switch button does
	 * nothing.
	 */
	private MagazineAdapter mMagazineAdapter = null;
	/**
	 * Cities in server order, handed to AppController.setCitys once the whole answer has parsed.
	 */
	private List<City> mCitys;
	/**
	 * Filled only by the first successful video answer after getVideos clears it; read by
	 * VideoAdapter and the video row click.
	 */
	private List<Video> mVideoList;
	private VideoAdapter mVideoAdapter = null;
	/**
	 * City filter for the news request: the city_id of the entry named 广州 in the city list, null
	 * if there is none or the city request fails, later the text form of the id returned by
	 * SelectCityActivity.
	 */
	private String mCityId;
	/**
	 * Shared by all loading steps; made in onCreate, so it outlives view recreation.
	 */
	private ProgressDialog mProgressDialog;

	public static FindFragment newInstance() {
		return new FindFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FrameActivity2, otherwise this cast throws ClassCastException.
		mActivity = (FrameActivity2) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The lists live on the fragment rather than the view, so their contents survive
		// onCreateView being called again.
		mCitys = new ArrayList<City>();
		mNewsList = new ArrayList<News>();
		mVideoList = new ArrayList<Video>();
		// getActivity() is already set here because onAttach runs before onCreate.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage("请稍后...");
		// The dialog stays up until a magazine or video list request succeeds or fails, or a category
		// request fails, whichever comes first. News and city failures never dismiss it.
		mProgressDialog.show();
		// Run before any view exists, so the news request at the end of this chain gets the city
		// id that getCitys finds.
		getCitys();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Answers that would come after the user has left find the fragment detached: its
		// requests are cancelled with it.
		for (String tag : new String[] { CITY_TAG, CATEGORY_TAG, NEWS_TAG, MAGAZINE_TAG, VIDEO_TAG }) {
			AppController.getInstance().cancelPendingRequest(tag);
		}
	}

	/**
	 * 按类型获取栏目
	 */
	private void getCategories(final int type) {
		// All five types use the same callback; type picks which parser runs on success, and a
		// type outside 0–4 parses nothing and leaves the dialog as it is.
		RequestManager.getInstance().getCategoriesRequest(type, CATEGORY_TAG, new CallBack() {

			@Override
			public void success(JSONObject response) {
				try {
					switch (type) {
					case 0:
						getNews(response);
						break;
					case 1:
						getMagazines(response);
						break;
					case 2:
						getVideos(response);
						break;
					case 3:  //报纸
						getNewspaper(response);			
						break;
					case 4://广东文化
						getGDCulture(response);
						break;
					default:
						break;
					
					}
				} catch (Exception e) {
					e.printStackTrace();
					// e.g. an empty category list: no list request follows to dismiss the dialog
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void error(VolleyError error) {
				// A failed category request of any type dismisses the dialog, even while other
				// requests are still running.
				mProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Reads data.报纸 into AppController's newspaper category list; a missing key throws before the
	 * clear, so the old entries stay, while a bad element midway leaves the list partly filled. No
	 * list request follows for this type.
	 */
	protected void getNewspaper(JSONObject response) throws Exception {
		JSONObject jsonObject = response.getJSONObject("data");
		JSONArray array =jsonObject.getJSONArray("报纸");
		AppController.getInstance().getNewsPaperCategoryList().clear();
		for (int i = 0; i < array.length(); i++) {
			Category category = new Category(array.getJSONObject(i).getInt("cate_id"),array.getJSONObject(i).getString("cate_name"));
			AppController.getInstance().getNewsPaperCategoryList().add(category);
		}
	}

	/**
	 * Same parsing for data.资讯 into the news category list; as with type 3, no list request
	 * follows.
	 */
	protected void getNews(JSONObject response) throws Exception {
		JSONObject jsonObject = response.getJSONObject("data");
		JSONArray array =jsonObject.getJSONArray("资讯");
		AppController.getInstance().getNewsCategoryList().clear();
		for (int i = 0; i < array.length(); i++) {
			Category category = new Category(array.getJSONObject(i).getInt("cate_id"),array.getJSONObject(i).getString("cate_name"));
			AppController.getInstance().getNewsCategoryList().add(category);		
		}
	}

	/**
	 * Refills the shared video category list from data.视频 before the video list request that reads
	 * it.
	 */
	protected void getVideos(JSONObject response) throws Exception {
		JSONObject jsonObject = response.getJSONObject("data");
		JSONArray array =jsonObject.getJSONArray("视频");
		AppController.getInstance().getVideoCategoryList().clear();
		for (int i = 0; i < array.length(); i++) {
			Category category = new Category(array.getJSONObject(i).getInt("cate_id"),array.getJSONObject(i).getString("cate_name"));
			AppController.getInstance().getVideoCategoryList().add(category);
		}
		// Always loads the first video category, so the array above must not have been empty.
		// A recreated view starts with an empty list, so the answer fills its new list view.
		mVideoList.clear();
		getVideoList();
	}

	/**
	 * Refills the magazine category list from data.期刊, then loads the category at index position,
	 * which keeps its value across view recreation.
	 */
	protected void getMagazines(JSONObject response) throws Exception {
		JSONObject jsonObject = response.getJSONObject("data");
		JSONArray array =jsonObject.getJSONArray("期刊");
		AppController.getInstance().getMagazineCategoryList().clear();
		for (int i = 0; i < array.length(); i++) {
			Category category = new Category(array.getJSONObject(i).getInt("cate_id"),array.getJSONObject(i).getString("cate_name"));
			AppController.getInstance().getMagazineCategoryList().add(category);
		}
		
		getMagazineList();
	}
	/**
	 * Index of the magazine category shown in the grid; starts at 0 and is advanced by the switch
	 * button, wrapping at the list size.
	 */
	int position = 0;
	private void getMagazineList() {
		// No city filter is passed in the third argument, unlike getNewsList, which passes mCityId
		// there; position must lie within the magazine category list, or get throws
		// IndexOutOfBoundsException.
		RequestManager.getInstance().getListRequest(Model.WEEKLY_URL, AppController.getInstance().getMagazineCategoryList().get(position).getCate_id(), null, MAGAZINE_TAG, new CallBack() {

			@Override
			public void success(JSONObject response) {
				super.success(response);
				Log.d(TAG, response.toString());
				try {
					// Any other status leaves the grid unchanged but still dismisses the dialog
					// below.
					if (response.getInt("status") == Model.STATUS) {
						JSONObject jsonObject = response.getJSONObject("data");
						JSONArray array = null;
						// With total 0 setMagazines is not called, so after a switch the grid
						// keeps showing the previous category's magazines.
						if (jsonObject.getInt("total") > 0) {
							array = jsonObject.getJSONArray("list");
							// A new list on every answer, handed whole to the adapter, so the grid
							// click reads exactly what is displayed.
							List<Magazine> magazines = new ArrayList<Magazine>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Magazine m = new Magazine(obj
										.getInt("mag_id"), obj
										.getString("mag_name"), obj
										.getString("copyright"), obj
										.getString("issn"), obj
										.getString("frequency"), obj
										.getString("first_publication"), obj
										.getInt("cate_id"), obj
										.getString("cover"));
								magazines.add(m);
							}
							if (mMagazineAdapter == null) {
								mMagazineAdapter = new MagazineAdapter(getActivity());
							}
							// also a grid view recreated since the adapter was made
							mMagazineGridView.setAdapter(mMagazineAdapter);
							mMagazineAdapter.setMagazines(magazines);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a parse failure too, so the dialog shown by the switch button
				// comes down whether or not the answer parsed.
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void error(VolleyError error) {
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}, 6, 0);
	}

	private void getVideoList() {
		RequestManager.getInstance().getListRequest(Model.VIDEO_LIST_URL, AppController.getInstance().getVideoCategoryList().get(0).getCate_id(), null, VIDEO_TAG, new CallBack() {

			@Override
			public void success(JSONObject response) {
				super.success(response);
				// Only the first successful response after getVideos fills the video list. Later
				// responses are ignored entirely, including the dialog dismissal below.
				if (mVideoList.isEmpty()) {
					try {
						if (response.getInt("status") == Model.STATUS) {
							JSONObject jsonObject = response.getJSONObject("data");
							JSONArray array = null;
							if (jsonObject.getInt("total") > 0) {
								array = jsonObject.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Video v = new Video(obj.getInt("node_id"), obj.getString("title"), obj.getString("cover_image"), obj.getInt("created"));
									mVideoList.add(v);
								}
								// The adapter is made only after the list is filled, so its first
								// count already includes every parsed video.
								mVideoAdapter = new VideoAdapter(getActivity());
								list_video.setAdapter(mVideoAdapter);
								ListViewUtil
								.setListViewHeightBasedOnChildren(list_video);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}

			@Override
			public void error(VolleyError error) {
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}, 4, 0);

	}

	/**
	 * 获得广东栏目下的栏目
	 */
	private void getGDCulture(final JSONObject response) throws Exception{
			JSONObject jsonObject = response.getJSONObject("data");
			JSONArray jsonArray =jsonObject.getJSONArray("广东文化");
			// 保留开头的“全部”
			AppController.getInstance().getGDCategoryList().subList(1, AppController.getInstance().getGDCategoryList().size()).clear();
			for(int i=0;i<jsonArray.length();i++){
				Category category = new Category(jsonArray.getJSONObject(i).getInt("cate_id"), jsonArray.getJSONObject(i).getString("cate_name"));
				AppController.getInstance().getGDCategoryList().add(category);
			}
			// getNewsList uses the last entry of the list just refilled.
			getNewsList();
	}

	private void getNewsList() {
		//**********第(size-1)个是本地频道   下标是size-1   然后传入第(size-1)个catid
		RequestManager.getInstance().getListRequest(Model.GD_CULTURE_NEWS, AppController.getInstance().getGDCategoryList().get(AppController.getInstance().getGDCategoryList().size()-1).getCate_id(), mCityId, NEWS_TAG, new CallBack() {

			@Override
			public void success(JSONObject response) {
				super.success(response);
				System.out.println(response.toString());
				try {
					if (response.getInt("status") == Model.STATUS)/*////News中把返回的response的数据取出,然后在设置各个列表处*/ {
						// Previous results are cleared only when the new city has news. Otherwise
						// they are kept and a toast is shown.
						JSONObject jsonObject = response.getJSONObject("data");
						JSONArray array = null;
						if (jsonObject.getInt("total") > 0) {
							if (!mNewsList.isEmpty()) {
								mNewsList.clear();
							}
							array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								News news = new News(obj
										.getInt("node_id"), obj
										.getInt("org_id"), obj
										.getString("title"), obj
										.getInt("created"), obj
										.getString("org_name"), obj
										.getInt("cate_id"), obj.getString("cover_image"));
								mNewsList.add(news);
							}
							// A new adapter each time, set on the current list_news, so a
							// recreated view also shows the rows.
							mNewsAdapter = new NewsAdapter(getActivity());
							list_news.setAdapter(mNewsAdapter);
							ListViewUtil
							.setListViewHeightBasedOnChildren(list_news);
							// The header takes the name from the city field only once news for it
							// has arrived, so it keeps the previous name when the new city has
							// none.
							news_city.setText(city);
						} else {
							Toast.makeText(getActivity(), "本地区暂时没有资讯", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getActivity(), "本地区暂时没有资讯", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(VolleyError error) {
				Toast.makeText(getActivity(), "本地区暂时没有资讯", Toast.LENGTH_LONG).show();
			}
		}, 4, 0);
	}

	//得到城市列表
	private void getCitys() {
		// Each success appends to mCitys; only onCreate calls this, so the list is filled once per
		// fragment.
		RequestManager.getInstance().getCitysRequest(CITY_TAG, new CallBack() {

			@Override
			public void success(JSONObject response) {
				super.success(response);
				try {
					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						// If several entries are named 广州, the last one's id wins; if none is,
						// mCityId stays null.
						if ("广州".equals(array.getJSONObject(i).getString("city_name"))) {
							mCityId = array.getJSONObject(i).getString("city_id");
						}
						City city = new City(array.getJSONObject(i).getString("city_id"), array.getJSONObject(i).getString("city_name"));
						mCitys.add(city);
					}
					// Skipped if parsing fails midway, although mCitys then keeps the entries read
					// so far.
					AppController.getInstance().setCitys(mCitys);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 广东文化 (its news list is filtered by mCityId) is asked for once the cities have answered.
				getCategories(4);
			}

			@Override
			public void error(VolleyError error) {
				// The type 4 chain still runs on failure, with mCityId left null.
				getCategories(4);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With a null parent the root's layout_ attributes are not applied; the fragment manager
		// attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_find, null, false);
		// The category requests are issued in this order but may complete in any order. Each type
		// fills only its own list; 广东文化 (4) follows the cities answer, see getCitys.
		initView(view);
		// Issued on every view creation, so a recreated view refetches all four category types,
		// and each list answer then targets the newly bound views.
		getCategories(3);
		getCategories(1);
		getCategories(2);
		getCategories(0);
		return view;
	}

	private class MyOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID)/************设置每个按钮的操作**************/ {
			// Each case opens an activity or reloads; culture and news, stage and magazines, video
			// and videos reach the same helpers.
			case R.id.Search_search:
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.culture:
				startGDActivity();
				break;
			case R.id.stage:
				startMagazineActivity();
				break;
			case R.id.subject:
				Intent subjectIntent = new Intent(getActivity(), SubjectActivity.class);
				startActivity(subjectIntent);
				break;
			case R.id.video:
				startVideoActivity();	
				break;
			case R.id.exhibition:
				Intent exhibitionIntent = new Intent(getActivity(), ExhibitionActivity.class);
				startActivity(exhibitionIntent);
				break;
			case R.id.saoread:
				Intent scanIntent = new Intent(getActivity(), MipcaActivityCapture.class);
				startActivity(scanIntent);
				break;
			case R.id.yaoyao:
				Intent shakeIntent = new Intent(getActivity(), Shake.class);
				startActivity(shakeIntent);
				break;
			case R.id.subscribe_center:
				Intent subscribeIntent = new Intent(getActivity(), SubscribeCenterActivity.class);
				startActivity(subscribeIntent);
				break;
			case R.id.news_charge_city:
				Intent cityIntent = new Intent(getActivity(), SelectCityActivity.class);
				// Sends the current filter, which may be null; the answer comes back to
				// onActivityResult under request code 1.
				cityIntent.putExtra("cityId", mCityId);
				startActivityForResult(cityIntent, 1);
				break;
			case R.id.weekly_charge:
				// Until the first magazine answer with results has created the adapter, the button
				// does nothing.
				if (mMagazineAdapter != null) {

					// Example: with 3 magazine categories and position 2, (2 + 1) % 3 = 0 wraps
					// back to the first.
					position = (position + 1) % (AppController.getInstance().getMagazineCategoryList().size());
					// Shown again here and dismissed by getMagazineList's success or error
					// handler.
					mProgressDialog.show();
					getMagazineList();
				}
				break;
			case R.id.news:
				startGDActivity();
				break;
			case R.id.magazines:
				startMagazineActivity();
				break;
			case R.id.videos:
				startVideoActivity();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Name shown in the header after news loads; starts as 广州 to match the default filter picked
	 * in getCitys, and onActivityResult replaces it.
	 */
	String city = "广州";
	private void startVideoActivity() {
		Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
		startActivity(videoIntent);
	}

	private void startGDActivity() {
		Intent cultureIntent = new Intent(getActivity(), CultureGDActivity2.class);
		startActivity(cultureIntent);
	}

	private void startMagazineActivity() {
		Intent magazineIntent = new Intent(getActivity(), AddWeeklyActivity.class);
		startActivity(magazineIntent);		
	}

	//查找资讯的初始化
	private void initView(View view) {
		mSearch_search = (ImageView) view.findViewById(R.id.Search_search);
		news_charge_city = (LinearLayout) view.findViewById(R.id.news_charge_city);
		find_news_list =  (LinearLayout) view.findViewById(R.id.find_news_list);
		culture = (ImageView) view.findViewById(R.id.culture);
		stage = (ImageView) view.findViewById(R.id.stage);
		subject = (ImageView) view.findViewById(R.id.subject);
		exhibition = (ImageView) view.findViewById(R.id.exhibition);
		video = (ImageView) view.findViewById(R.id.video);
		saoread = (ImageView) view.findViewById(R.id.saoread);
		yaoyao = (ImageView) view.findViewById(R.id.yaoyao);
		subscribe_center =  (ImageView) view.findViewById(R.id.subscribe_center);
		list_news = (ListView) view.findViewById(R.id.list_news);
		list_video = (ListView) view.findViewById(R.id.list_video);
		mMagazineGridView = (CompatGridView) view.findViewById(R.id.find_weekly);
		news_city = (TextView) view.findViewById(R.id.news_city);
		weekly_charge = (LinearLayout) view.findViewById(R.id.weekly_charge);

		// Rows match mNewsList by position because NewsAdapter counts that list directly.
		list_news.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent(getActivity(), NewsContentActivity.class);
				intent.putExtra("node_id", mNewsList.get(position).getNode_id());
				startActivity(intent);
			}
		});
		mMagazineGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent(getActivity(), DetailWeeklyActivity.class);
				// mag_id goes as a string, whereas node_id in the news and video extras goes as an
				// int.
				intent.putExtra("mag_id", mMagazineAdapter.getMagazines().get(position).getMag_id() + "");
				startActivity(intent);
			}
		});
		list_video.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), VideoContentActivity.class);
				intent.putExtra("node_id", mVideoList.get(position).getNode_id());
				startActivity(intent);
			}
		});
		// One listener serves every clickable view here and routes by view id.
		MyOnclickListener mOnclickListener = new MyOnclickListener();//资讯的切换  广东文化 期刊 视频
		view.findViewById(R.id.news).setOnClickListener(mOnclickListener);
		view.findViewById(R.id.magazines).setOnClickListener(mOnclickListener);
		view.findViewById(R.id.videos).setOnClickListener(mOnclickListener);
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
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the city picker's request code 1 with RESULT_OK is handled; cancelling leaves the
		// filter and the header unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			// The id comes back as an int extra and is stored as text; a missing extra gives "-1".
			mCityId = data.getIntExtra("cityId", -1) + "";
			city = data.getStringExtra("city");
			// Reloads only the news list; the magazine and video requests do not take the city.
			getNewsList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * * 资讯的适配器
	 */
	private class NewsAdapter extends BaseAdapter {
		private  Context mContext;
		private LayoutInflater inflater;

		public NewsAdapter(Context context) {
			mContext = context;

			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Counts the fragment's mNewsList directly, so refilling that list changes what the
			// adapter reports.
			return mNewsList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId go unused by the click handlers, which index the fragment's
			// lists themselves.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused through the holder kept in the view's tag.
			if (convertView == null)/***********针对item_news【item】的设置********/ {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_news, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.news_img);
				holder.mTextView1 = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.mTextView2 = (TextView) convertView
						.findViewById(R.id.source);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mTextView1.setText(mNewsList.get(position).getTitle());
			holder.mTextView2.setText(mNewsList.get(position).getOrg_name());

			ImageLoader imageLoader = AppController.getInstance()
					.getImageLoader();
			// Volley's ImageLoader shows default01 while loading and on failure, which also clears
			// a recycled row's previous image.
			imageLoader
					.get(mNewsList.get(position).getCover_image(),
							ImageLoader.getImageListener(holder.mImageView,
									R.drawable.default01, R.drawable.default01));
			return convertView;
		}

	}

	//视频适配器
	private class VideoAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public VideoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Like NewsAdapter, reads mVideoList directly.
			return mVideoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_video, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.video_pic);
				holder.mTextView1 = (TextView) convertView
						.findViewById(R.id.video_title);
				holder.mTextView2 = (TextView) convertView
						.findViewById(R.id.text_play);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Captured per bind, and the listener below is replaced on every bind, so the play
			// label opens this row's video even in a recycled view.
			final int node_id = mVideoList.get(position).getNode_id();
			holder.mTextView1.setText(mVideoList.get(position).getTitle());

			ImageLoader imageLoader = AppController.getInstance()
					.getImageLoader();
			imageLoader.get(mVideoList.get(position).getCover_image(),
					ImageLoader.getImageListener(holder.mImageView,
							R.drawable.default01, R.drawable.default01));
			holder.mTextView2.setVisibility(View.VISIBLE);
			holder.mTextView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							VideoContentActivity.class);
					intent.putExtra("node_id", node_id);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	private class MagazineAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Magazine> mMagazines;

		public MagazineAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports zero until setMagazines has been called, so a grid given the adapter early
			// shows nothing.
			return mMagazines == null ? 0 : mMagazines.size();
		}

		@Override
		public Object getItem(int position) {
			return mMagazines == null ? null : mMagazines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_magazine, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.magazine_img);
				holder.mTextView1 = (TextView) convertView
						.findViewById(R.id.magazine_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Assumes mMagazines is set, which holds whenever getCount is above zero.
			holder.mTextView1.setText(mMagazines.get(position).getMag_name());

			ImageLoader imageLoader = AppController.getInstance()
					.getImageLoader();
			imageLoader
			.get(mMagazines.get(position).getCover(),
					ImageLoader.getImageListener(holder.mImageView,
							R.drawable.default01, R.drawable.default01));
			return convertView;
		}

		/**
		 * Returns the displayed list itself, which the grid click indexes by position.
		 */
		public List<Magazine> getMagazines() {
			return mMagazines;
		}

		/**
		 * Replaces the whole list reference and redraws the grid.
		 */
		public void setMagazines(List<Magazine> magazines) {
			mMagazines = magazines;
			notifyDataSetChanged();
		}
	}

	/**
	 * Shared by all three adapters; magazine rows leave mTextView2 unset.
	 */
	private static final class ViewHolder {
		private ImageView mImageView;
		private TextView mTextView1;
		private TextView mTextView2;
	}

}
