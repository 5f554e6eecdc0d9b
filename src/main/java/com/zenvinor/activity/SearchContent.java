/*
 * Inflates the search-content layout and fills its search_result container with a single TextView.
 * Which of two fixed texts it uses depends only on whether content holds any characters. The new
 * view is returned unattached, for the caller to place.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class SearchContent {

	/**
	 * Returns a new view on every call. Because it is inflated with a null parent, the root's XML
	 * layout params take effect only once the caller adds it to a parent.
	 */
	public View findContent(final Activity context, String types,
			String content) {
		LayoutInflater infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = infalter.inflate(R.layout.activity_search_content, null);
		LinearLayout search_result = (LinearLayout) v
				.findViewById(R.id.search_result);
		ListView view = (ListView)v.findViewById(R.id.search_list);
		Log.i("aaa", "----" + content);


		// A null and an empty content both take the else branch.
		if (content != null && !"".equals(content)) {
			Log.i("aaa", "1");
			// Clears any children without requesting a layout pass, which is enough because the
			// view is not yet attached.
			search_result.removeAllViewsInLayout();
			TextView tv = new TextView(context);
			tv.setText("aaaa");
			search_result
					.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
		} else {
			Log.i("aaa", "2");

			search_result.removeAllViewsInLayout();
			TextView tv = new TextView(context);
			tv.setText("bbbbbb");
			search_result
					.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return v;
	}

	/**
	 * Replaces every child of the container with one image that fills it in both directions.
	 */
	private void addImage(LinearLayout container, Context context) {
		container.removeAllViewsInLayout();
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.tips_none02);
		container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
