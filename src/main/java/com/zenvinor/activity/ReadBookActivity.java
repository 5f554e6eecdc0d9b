/*
 * Shows a book as swipeable pages in a full-screen ViewPager. The book comes either from a local
 * text file passed as "path" or, when no path is given, from a zip that a background thread
 * downloads, with the directory path coming back through mHandler. BookViewFactory builds the page
 * views and BookPagerAdapter holds them. SharedPreferencedUtil keeps the reading state that these
 * methods share: the 1-based chapter index, the current chapter's page range (pre inclusive, nex
 * exclusive) and the read note. Swiping outside that range steps the chapter index and rebuilds
 * the pages, and a tap toggles a menu popup. A RESULT_OK from a screen opened by that menu lays
 * the pages out again.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvinor.adapter.BookPagerAdapter;
import com.zenvinor.model.Chaptert;
import com.zenvinor.model.MagazineItemInfo;
import com.zenvinor.utils.BookViewFactory;
import com.zenvinor.utils.FileUtil;
import com.zenvinor.utils.SharedPreferencedUtil;

import java.util.List;

public class ReadBookActivity extends  BaseActivity implements OnPageChangeListener,
		OnTouchListener {
	private static final String TAG = "ReadBookActivity";
	
	private ViewPager mViewPager;
	
	private BookViewFactory mBookViewFactory;
	
	private TextView mTitleTextView;
	
	/**
	 * Touch-down coordinates, kept from ACTION_DOWN until ACTION_UP so onTouch can tell a tap from
	 * a swipe.
	 */
	private float x, y;
	
	private String mFileName;

	private BookPagerAdapter adapter;
	/**
	 * file path
	 */
	private String mDirectoryFileName;
	
	private ProgressDialog progressDialog;
	  //章节列表
	private List<Chaptert> mChapterts;
	
	AddPopWindow addPopWindow;
	
	/**
	 * Page shown before the latest selection; changePage compares it with the new position to tell
	 * a forward swipe from a backward one.
	 */
	int prePosition;
	// 判断是否是本地图书
	private boolean isLocal = false;

	private MagazineItemInfo mMagazineItemInfo;
	
	/**
	 * Created while the activity is built, so handleMessage runs on that thread and may touch
	 * views; only what == 2 is acted on, and its obj carries the directory path of the downloaded
	 * book.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		 if(msg.what==2){
			 progressDialog.dismiss();
			 mDirectoryFileName = (String) msg.obj;
			 Log.i(TAG, mDirectoryFileName);
			 // The adapter must exist before initBook, which installs it in the pager.
			 initOnlineAdapter();
			 int cur = SharedPreferencedUtil.getChapterIndex(getApplicationContext());
			 // The stored chapter index is 1-based: index 3 titles the book with mChapterts.get(2)
			 // as its lm value, a dash, then its title.
			 String chaptername = mChapterts.get(cur-1).getLm()+"-"+mChapterts.get(cur-1).getTitle();
			 initBook(chaptername);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_read_layout);
		// 获取传递过来的参数
		mChapterts = (List<Chaptert>) getIntent().getSerializableExtra("categorys");	
		mMagazineItemInfo = (MagazineItemInfo) getIntent().getSerializableExtra("item");
		// 提供本地txt
		mDirectoryFileName = getIntent().getStringExtra("path");
		mFileName = getIntent().getStringExtra("fielname");
		// A non-empty "path" fixes the mode for the activity's lifetime; both null and "" mean
		// online.
		if(!TextUtils.isEmpty(mDirectoryFileName)){
			isLocal = true;
		}
		// Must run before either branch, because it creates progressDialog, the title view, the
		// pager and the popup; the popup reads mFileName and isLocal, so those are set first.
		initView();
		if(isLocal){
			initLocalTxtAdapter();
			initBook(mFileName);
		}else{
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The download runs off the main thread, and mHandler is handed over so the
					// result is processed back on the activity's thread.
					FileUtil.downloadZip(mMagazineItemInfo.getMag_id()+"",mMagazineItemInfo.getData_zip(), getApplicationContext(), mHandler);
				}
			}).start();
		}
		
	}
/**
 *   获取在线的资源的适配器
 */
	public void initOnlineAdapter() {
		// The factory takes the stored font size and colour, and reInitListView turns the book
		// directory into the list of page views.
		mBookViewFactory = new BookViewFactory(SharedPreferencedUtil
				.getFontSize(getApplicationContext()), SharedPreferencedUtil
				.getFontColor(getApplicationContext()), this);
		List<View> viewlist = mBookViewFactory.reInitListView(mDirectoryFileName);
		adapter = new BookPagerAdapter(viewlist);

	}
	/**
	 * 获取本地读取数据的适配器
	 */
	public void initLocalTxtAdapter(){
		mBookViewFactory = new BookViewFactory(SharedPreferencedUtil
				.getFontSize(getApplicationContext()), SharedPreferencedUtil
				.getFontColor(getApplicationContext()), this);
		List<View> viewlist = mBookViewFactory.readLocalTxtListView(mDirectoryFileName);
		adapter = new BookPagerAdapter(viewlist);
		
	}
	/**
	 *   初始化阅读页面元素
	 */
	private void initBook(String name) {
		// The pager opens at the stored chapter-start page, and prePosition is seeded from it.
		// Both listeners are attached only after this jump, so the jump itself does not reach
		// onPageSelected.
		mViewPager.setAdapter(adapter);
		mViewPager
				.setCurrentItem(SharedPreferencedUtil.getChapterPre(ReadBookActivity.this));
		prePosition = mViewPager.getCurrentItem();
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnTouchListener(this);

		mTitleTextView.setText(name);
		mTitleTextView.setTextColor(SharedPreferencedUtil
				.getFontColor(getApplicationContext()));
		mTitleTextView.setBackgroundColor(SharedPreferencedUtil
				.getBgColor(getApplicationContext()));
	}

	private void initView() {
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
		
		mTitleTextView = (TextView) findViewById(R.id.textView);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		addPopWindow = new AddPopWindow(this); 
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: pre = 10 and nex = 25 mark pages 10 to 24 as the current chapter; selecting 9
		// or 25 changes the chapter, while selecting 12 only saves 12 as the read note.
		int pre = SharedPreferencedUtil.getChapterPre(ReadBookActivity.this);
		int nex = SharedPreferencedUtil.getChapterNex(ReadBookActivity.this);
		if ((position < pre) || (position >= nex)) {
			// 超出当前章节范围时切换章节
			changePage(pre, position, nex);
		} else {
			SharedPreferencedUtil.setReadNote(getApplicationContext(),position);
		}
		// Updated only after changePage, so changePage still sees the old position when it judges
		// the direction.
		prePosition = position;
	}

	/**
	 * Steps the chapter index by one in the swipe direction and rebuilds every page. It then
	 * jumps, without animation, to the first page of the new chapter when moving forward, or to
	 * its last page when moving back.
	 */
	private void changePage(int pre, int position, int nex) {
		// 最后一章之后没有下一章
		if (position >= nex && mChapterts != null
				&& SharedPreferencedUtil.getChapterIndex(ReadBookActivity.this) >= mChapterts.size()) {
			return;
		}
		if (position < pre) {
			SharedPreferencedUtil.setChapterIndex(ReadBookActivity.this,
					SharedPreferencedUtil.getChapterIndex(ReadBookActivity.this) - 1);
		} else if (position >= nex) {
			SharedPreferencedUtil.setChapterIndex(ReadBookActivity.this, SharedPreferencedUtil
					.getChapterIndex(ReadBookActivity.this) + 1);
		}
		// 加载改变内容
		List<View> viewlist = mBookViewFactory.reInitListView(mDirectoryFileName);
		adapter.setList(viewlist);
		adapter.notifyDataSetChanged();

		// The chapter bounds are read again below, after the rebuild, rather than taken from the
		// pre and nex arguments.
		int curPosition;
		// 判断是不是向前
		if (prePosition < position) {
			curPosition = SharedPreferencedUtil.getChapterPre(ReadBookActivity.this);
		} else {
			// 向后
			curPosition = SharedPreferencedUtil.getChapterNex(ReadBookActivity.this) - 1;
		}
		
		// 设置标题
		setTitleName();

		// 判断数量是否一致
		if (viewlist.size() <= curPosition) {
			curPosition = viewlist.size() - 1;
		}
		// The landing page is saved as the read note before the jump; passing false to
		// setCurrentItem skips the scroll animation.
		SharedPreferencedUtil.setReadNote(getApplicationContext(),curPosition);
		mViewPager.setCurrentItem(curPosition, false);
	}
/**
 * 设置标题
 */
	private void setTitleName() {
		// With no chapter list, as for a local file, the title keeps mFileName.
		if(mChapterts!=null){
			mFileName =  mChapterts.get(SharedPreferencedUtil.getChapterIndex(ReadBookActivity.this) - 1).getLm()+ "-"+
					mChapterts.get(SharedPreferencedUtil.getChapterIndex(ReadBookActivity.this) - 1).getTitle();
		}
		mTitleTextView.setText(mFileName);
		mTitleTextView.setTextColor(SharedPreferencedUtil
				.getFontColor(getApplicationContext()));
		mTitleTextView.setBackgroundColor(SharedPreferencedUtil
				.getBgColor(getApplicationContext()));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();
			break;
		case MotionEvent.ACTION_UP:

			// A tap means less than 20 px of horizontal travel: down at x 100 and up at x 112
			// toggles the menu, while up at x 160 does not.
			if (Math.abs(x - event.getX()) < 20) {
				// x轴距离没有移动
				if (addPopWindow.isShowing()) {
					addPopWindow.dismiss();
				} else {
					addPopWindow.showPopupWindow(mTitleTextView);
				}
			}
			break;
		}

		// Returning false leaves the event to the ViewPager, so swipes still turn pages.
		return false;
	}
/**
 * 阅读章节目录返回的监听
 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only on RESULT_OK is the book laid out again with the current font and colour settings.
		if (resultCode == RESULT_OK) {
			if (isLocal) {
				reInitLocalTxtAdapter(true);
			} else {
				reInitAdapter(true);
			}
			mTitleTextView.setTextColor(SharedPreferencedUtil
					.getFontColor(getApplicationContext()));
			mTitleTextView.setBackgroundColor(SharedPreferencedUtil
					.getBgColor(getApplicationContext()));
		}
	}
	/**
	 * Rebuilds the pages with the stored font size and colour, swaps them into the same adapter
	 * and jumps to the factory's current page. With isNowNote false, the read note is first reset
	 * to the chapter's first page; every call shown passes true.
	 */
	private void reInitAdapter(boolean isNowNote) {
		mBookViewFactory.init(SharedPreferencedUtil
				.getFontSize(getApplicationContext()), SharedPreferencedUtil
				.getFontColor(getApplicationContext()));
		List<View> viewlist = mBookViewFactory
				.reInitListView(mDirectoryFileName);
		adapter.setList(viewlist);
		adapter.notifyDataSetChanged();

		if (!isNowNote) {
			SharedPreferencedUtil.setReadNote(getApplicationContext(),
					SharedPreferencedUtil.getChapterPre(
							getApplicationContext()));
		}
		mViewPager.setCurrentItem(
				mBookViewFactory.getCurrentPage(), false);
	}
	// 重置本地txt适配器
	private void reInitLocalTxtAdapter(boolean isNowNote) {
		mBookViewFactory.init(SharedPreferencedUtil
				.getFontSize(getApplicationContext()), SharedPreferencedUtil
				.getFontColor(getApplicationContext()));
		List<View> viewlist = mBookViewFactory
				.readLocalTxtListView(mDirectoryFileName);
		adapter.setList(viewlist);
		adapter.notifyDataSetChanged();

		if (!isNowNote) {
			SharedPreferencedUtil.setReadNote(getApplicationContext(),
					SharedPreferencedUtil.getChapterPre(
							getApplicationContext()));
		}
		mViewPager.setCurrentItem(
				mBookViewFactory.getCurrentPage(), false);
	}

	/**
	 * 弹出菜单
	 */
	private class AddPopWindow extends PopupWindow  implements android.view.View.OnTouchListener  {
		private View contentView;
		private float x1;
		private float y1;
		/**
		 * Builds a full-screen, focusable popup from the menubook layout with a transparent
		 * background; its title is the magazine name when an online item was passed, otherwise the
		 * file name.
		 */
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

			ImageView menu_back = (ImageView) contentView.findViewById(R.id.menu_back);
			TextView menu_title = (TextView) contentView.findViewById(R.id.menu_title);
			LinearLayout menu_items = (LinearLayout) contentView.findViewById(R.id.menu_items);
			LinearLayout menu_share = (LinearLayout) contentView.findViewById(R.id.menu_share);
			LinearLayout menu_comment = (LinearLayout) contentView.findViewById(R.id.menu_comment);
			LinearLayout menu_read = (LinearLayout) contentView.findViewById(R.id.menu_read);
			String name= "";
			if(mMagazineItemInfo!=null){
				name = mMagazineItemInfo.getMag_name();
			}else{
				name = mFileName;
			}
			menu_title.setText(name);
			menu_back.setOnClickListener(new MyOnclick());
			// The catalogue entry is wired only for online books, because it needs the issue id of
			// mMagazineItemInfo; for local books it gets no listener.
			if(!isLocal)
				menu_items.setOnClickListener(new MyOnclick());
			menu_share.setOnClickListener(new MyOnclick());
			menu_comment.setOnClickListener(new MyOnclick());
			menu_read.setOnClickListener(new MyOnclick());
			// Touches on the menu content go to this popup's onTouch.
			contentView.setOnTouchListener(this);
		}

		/**
		 * Toggles the popup: shows it at the top-left of the window that holds parent, or
		 * dismisses it if it is already showing.
		 */
		public void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			} else {
				this.dismiss();
			}
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				y1 = event.getY();
				break;
			case MotionEvent.ACTION_UP:

				// Uses the same 20 px tap rule as the activity, so a tap anywhere on the menu
				// closes it; returning true consumes every event here.
				if (Math.abs(x1 - event.getX()) < 20) {
					// x轴距离没有移动
					this.dismiss();
				}
				break;
			}
			return true;
		}
		// 弹窗中按钮监听器
		private class MyOnclick implements OnClickListener {
			@Override
			public void onClick(View v) {
				// Each entry dismisses the popup after starting its screen; menu_back also closes
				// the reader.
				int mId = v.getId();
				switch (mId) {
				case R.id.menu_back:
					dismiss();
					finish();
					break;
				// The catalogue is started with request code 1, and this reader is then finished
				// as well.
				case R.id.menu_items:// 跳转到目录界面
					Intent intent = new Intent(ReadBookActivity.this,
							CatalogActivity.class);
					intent.putExtra("issue_id", mMagazineItemInfo.getIssue_id());
					startActivityForResult(intent, 1);
					dismiss();
					finish();
					break;
				case R.id.menu_share:
					Intent shareIntent = new Intent(ReadBookActivity.this,
							ShareActivity.class);
					startActivity(shareIntent);
					dismiss();
					break;
				case R.id.menu_comment:
					Intent commentIntent = new Intent(ReadBookActivity.this,
							CommentActivity.class);
					startActivity(commentIntent);
					dismiss();
					break;
				case R.id.menu_read:
					Intent readIntent = new Intent(ReadBookActivity.this,
							ReadActivity.class);
					// Started for a result, so a RESULT_OK from it triggers the relayout in
					// onActivityResult.
					startActivityForResult(readIntent, 1);
					dismiss();
					break;
				}

			}
		}
	}

}
