/*
 * Pages through a fixed list of ready-made views. instantiateItem attaches the view at a position
 * to the pager and returns it as the page key, and destroyItem detaches it again.
 */
package com.zenvinor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 阅读页的 ViewPager 适配器，每一页是一个事先生成好的 View
 */
public class BookPagerAdapter extends PagerAdapter {
	private List<View> list;

	public BookPagerAdapter(List<View> list) {
		this.list = list;
	}

	/**
	 * This only swaps the reference; the caller still has to call notifyDataSetChanged.
	 */
	public void setList(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Comparing by identity works because instantiateItem returns the view itself as the page
		// object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 数据更新后让所有页面重新生成
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
