/*
 * Shows a list of image URLs, passed in as a serializable extra, in a ViewPager. One
 * NetworkImageView is built per URL up front and all of them are handed to BookPagerAdapter.
 * show_id picks the starting page, and the page label is refreshed at start and on each page
 * change.
 */
package com.zenvinor.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zenvinor.adapter.BookPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 展览图片浏览：左右滑动查看，顶部显示“第几张/共几张”
 */
public class ShowPicActivity extends BaseActivity {
	private ImageView show_back;
	private TextView page_show;
	private ViewPager pic_pager;
	private List<String> imgurls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picshow);
		// A missing extra is replaced by an empty list, so the loop and the label's size still
		// work.
		imgurls = (List<String>) getIntent().getSerializableExtra("imgurls");
		if (imgurls == null) {
			imgurls = new ArrayList<String>();
		}
		int show_id = getIntent().getIntExtra("show_id", 0);

		show_back = (ImageView) findViewById(R.id.show_back);
		page_show = (TextView) findViewById(R.id.page_show);
		pic_pager = (ViewPager) findViewById(R.id.pic_pager);
		show_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		List<View> views = new ArrayList<View>();
		for (String url : imgurls) {
			NetworkImageView imageView = new NetworkImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setErrorImageResId(R.drawable.loader_false);
			// Each view loads through AppController's shared ImageLoader and shows loader_false if
			// the load fails.
			imageView.setImageUrl(url, imageLoader);
			views.add(imageView);
		}
		pic_pager.setAdapter(new BookPagerAdapter(views));
		pic_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// ViewPager clamps the requested index to the pages it has, so the label uses
		// getCurrentItem and not show_id. For example, show_id 5 with 3 images lands on index 2
		// and reads 3/3.
		pic_pager.setCurrentItem(show_id);
		showPage(pic_pager.getCurrentItem());
	}

	private void showPage(int position) {
		// Positions start at zero, so the first page reads 1/n.
		page_show.setText((position + 1) + "/" + imgurls.size());
	}
}
