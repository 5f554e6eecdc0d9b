/*
 * Main tabbed screen: a ViewPager holds four fragments (find, bookshelf, subscribe, account), and
 * a bottom bar holds four buttons, each an icon plus a label. Tapping a button sets the pager page
 * and highlights that button. Swiping fires onPageSelected, which highlights the matching button
 * and, for pages 1 to 3, calls that fragment's updateUI. Both paths first call initBottemBtn to
 * grey out every button, so only the chosen one is highlighted afterwards. mFragments is shared by
 * the adapter and the page listener, which casts entries by index, so its order must match the bar
 * and the switch cases.
 */
package com.zenvinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.myfragment.AccountFragment;
import com.zenvinor.myfragment.BookShelfFragment;
import com.zenvinor.myfragment.FindFragment;
import com.zenvinor.myfragment.SubscribeFragment;
import com.zenvinor.utils.DataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FrameActivity2 extends FragmentActivity{//继承FragmentActivity 而不是Activity

	private static final String TAG = "FrameActivity2";
	// 底部按钮
	private LinearLayout mMyBottemFindBtn, mMyBottemBookShelfBtn,mMyBottemSubscribeBtn, mMyBottemAccountBtn;
	private ImageView mMyBottemFindImg, mMyBottemBookShelfImg, mMyBottemSubscribeImg,mMyBottemAccountImg;
	private TextView mMyBottemFindTxt, mMyBottemBookShelfTxt, mMyBottemSubscribeTxt,mMyBottemAccountTxt;

	private ViewPager mViewPager;
	private List<Fragment> mFragments;
	/**
	 * Serves pages straight from mFragments by index.
	 */
	private FragmentPagerAdapter pagerAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将此activity添加到容器AppManager
		 AppManager.getAppManager().addActivity(this);
		 
		 //去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_frame);

		initView();
		// The collection list is loaded only for a logged-in user, through a static call on
		// BaseActivity, since this class extends FragmentActivity and not BaseActivity.
		if (DataUtil.islogin(this)) {
			BaseActivity.getCollectionList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics calls are paired: every onResume here has a matching onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.FramePager);
		
		mMyBottemFindBtn = (LinearLayout) findViewById(R.id.MyBottemFindBtn);
		mMyBottemBookShelfBtn = (LinearLayout) findViewById(R.id.MyBottemBookShelfBtn);
		mMyBottemSubscribeBtn = (LinearLayout) findViewById(R.id.MyBottemSubscribeBtn);
		mMyBottemAccountBtn = (LinearLayout) findViewById(R.id.MyBottemAccountBtn);

		mMyBottemFindImg = (ImageView) findViewById(R.id.MyBottemFindImg);
		mMyBottemBookShelfImg = (ImageView) findViewById(R.id.MyBottemBookShelfImg);
		mMyBottemSubscribeImg = (ImageView) findViewById(R.id.MyBottemSubscribeImg);
		mMyBottemAccountImg = (ImageView) findViewById(R.id.MyBottemAccountImg);

		mMyBottemFindTxt = (TextView) findViewById(R.id.MyBottemFindTxt);
		mMyBottemBookShelfTxt = (TextView) findViewById(R.id.MyBottemBookShelfTxt);
		mMyBottemSubscribeTxt = (TextView) findViewById(R.id.MyBottemSubscribeTxt);
		mMyBottemAccountTxt = (TextView) findViewById(R.id.MyBottemAccountTxt);

		// Insertion order fixes the page index of each fragment: 0 find, 1 bookshelf, 2 subscribe,
		// 3 account.
		mFragments = new ArrayList<Fragment>();
		mFragments.add(FindFragment.newInstance());
		mFragments.add(BookShelfFragment.newInstance());
		mFragments.add(SubscribeFragment.newInstance());
		mFragments.add(AccountFragment.newInstance());
		// 重建（旋转、进程恢复）时用FragmentManager已恢复的fragment，页面切换时才更新显示的那些
		for (int i = 0; i < mFragments.size(); i++) {
			// The tag matches the one FragmentPagerAdapter gives a page under default item ids,
			// e.g. "android:switcher:<FramePager id>:2" for page 2. On restore the adapter reuses
			// the fragment under that tag and skips getItem. Without this swap, mFragments would
			// hold new, unattached instances, and updateUI would be called on them.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FramePager + ":" + i);
			if (restored != null) {
				mFragments.set(i, restored);
			}
		}

		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) { //fragment切换适配器
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Called only when the FragmentManager holds no fragment under that page's tag.
				return mFragments.get(position);
			}
		};
		
		mViewPager.setAdapter(pagerAdapter);// 添加适配器
		// With four pages, a limit of 4 on each side keeps every page alive once it has been
		// created.
		mViewPager.setOffscreenPageLimit(4);//可缓存页面数
		// This runs before the page listener is attached, so the initial selection does not reach
		// onPageSelected.
		mViewPager.setCurrentItem(0);// 设置默认为第1页
		
		MyBtnOnclick myBtnOnclick = new MyBtnOnclick();
		// 设置监听
		mMyBottemFindBtn.setOnClickListener(myBtnOnclick);
		mMyBottemBookShelfBtn.setOnClickListener(myBtnOnclick);
		mMyBottemSubscribeBtn.setOnClickListener(myBtnOnclick);
		mMyBottemAccountBtn.setOnClickListener(myBtnOnclick);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {//页面滑动切换的时候，更改底部按钮图片
				// Greys out every button before the selected one is highlighted.
				initBottemBtn();
				switch (position) {
				case 0:
					mMyBottemFindImg.setImageResource(R.drawable.find_pressed);
					mMyBottemFindTxt.setTextColor(Color.parseColor("#003366"));
					break;
				case 1:
					mMyBottemBookShelfImg.setImageResource(R.drawable.bookshelf_pressed);
					mMyBottemBookShelfTxt.setTextColor(Color.parseColor("#003366"));
					
					// The cast depends on index 1 holding a BookShelfFragment; a different order
					// would throw ClassCastException. Page 0 has no updateUI call.
					BookShelfFragment bFragment = (BookShelfFragment) mFragments.get(position);
					bFragment.updateUI();
					
					break;
				case 2:
					mMyBottemSubscribeImg.setImageResource(R.drawable.subscribe_pressed);
					mMyBottemSubscribeTxt.setTextColor(Color.parseColor("#003366"));
					
					SubscribeFragment sFragment = (SubscribeFragment) mFragments.get(position);
					sFragment.updateUI();
					break;
				case 3:
					mMyBottemAccountImg.setImageResource(R.drawable.account_pressed);
					mMyBottemAccountTxt.setTextColor(Color.parseColor("#003366"));
					
					AccountFragment aFragment = (AccountFragment) mFragments.get(position);
					aFragment.updateUI();
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private class MyBtnOnclick implements View.OnClickListener{
		public void onClick(View view) {
			// Resets every button before the tapped one is highlighted.
			initBottemBtn(); 
			int mBtnid = view.getId();//得到当前按钮的id
			switch (mBtnid) {
			case R.id.MyBottemFindBtn:// 第1页
				// When the page actually changes, setCurrentItem also fires onPageSelected, so the
				// listener repeats the highlight and calls updateUI for pages 1 to 3.
				mViewPager.setCurrentItem(0);//当前第1页
				mMyBottemFindImg.setImageResource(R.drawable.find_pressed);//把第一个图片改为选中状态
				mMyBottemFindTxt.setTextColor(Color.parseColor("#003366"));//改变文字颜色
				break;
			case R.id.MyBottemBookShelfBtn:// 第2页
				mViewPager.setCurrentItem(1);
				mMyBottemBookShelfImg.setImageResource(R.drawable.bookshelf_pressed);
				mMyBottemBookShelfTxt.setTextColor(Color.parseColor("#003366"));
				break;
			case R.id.MyBottemSubscribeBtn:// 第3页
				mViewPager.setCurrentItem(2);
				mMyBottemSubscribeImg.setImageResource(R.drawable.subscribe_pressed);
				mMyBottemSubscribeTxt.setTextColor(Color.parseColor("#003366"));
				break;
			case R.id.MyBottemAccountBtn:// 第4页
				mViewPager.setCurrentItem(3);
				mMyBottemAccountImg.setImageResource(R.drawable.account_pressed);
				mMyBottemAccountTxt.setTextColor(Color.parseColor("#003366"));
				break;
				
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Restores the unselected icon and the shared grey label colour on all four buttons.
	 */
	private void initBottemBtn() {//图片置灰
		mMyBottemFindImg.setImageResource(R.drawable.search_bottem_find);
		mMyBottemBookShelfImg.setImageResource(R.drawable.search_bottem_bookshelf);
		mMyBottemSubscribeImg.setImageResource(R.drawable.search_bottem_subscribe);
		mMyBottemAccountImg.setImageResource(R.drawable.search_bottem_account);
		
		mMyBottemFindTxt.setTextColor(this.getResources().getColor(R.color.search_bottem_textcolor));
		mMyBottemBookShelfTxt.setTextColor(this.getResources().getColor(R.color.search_bottem_textcolor));
		mMyBottemSubscribeTxt.setTextColor(this.getResources().getColor(R.color.search_bottem_textcolor));
		mMyBottemAccountTxt.setTextColor(this.getResources().getColor(R.color.search_bottem_textcolor));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Every Back press opens the dialog. The method returns false in each branch, and
			// other keys return false without reaching the superclass handler.
			if (keyCode == KeyEvent.KEYCODE_BACK) {//如果点击的物理键盘的退出键
			if (keyCode == KeyEvent.KEYCODE_BACK ) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle("提示");
				builder.setMessage("你确定要退出吗？");
				builder.setIcon(R.drawable.ic_launcher);
				DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						if (which == DialogInterface.BUTTON_POSITIVE) {//判断点击的是哪个按钮
							dialog.cancel();//取消--关闭对话框
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							finish();//确定--关闭当前Activity
						}

					}
				};
				// The cancel label sits on the positive slot and the confirm label on the negative
				// slot, matching the listener's branches above.
				builder.setPositiveButton("取消", dialogListener);
				builder.setNegativeButton("确定", dialogListener);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return false;
			} else {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing the result to FragmentActivity lets it route results to fragments that started
		// an activity.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
