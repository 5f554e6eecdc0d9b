/*
 * Loads the list of culture organisations once its view is created and shows them in a grid, where
 * tapping a cell opens that organisation's news list. The data lives in mInstitutionList, created
 * in onCreate and shared with the adapter. Each request refills it in place and triggers a redraw.
 * Each cell gets one of four background colors at random, never the same as the cell bound just
 * before it.
 */
package com.zenvinor.myfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvinor.activity.NewsListActivity;
import com.zenvinor.activity.R;
import com.zenvinor.model.Institution;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GDInstitutionFragment extends Fragment {

	private GridView mInstitutionGridView;
	private InstitutionAdapter adapter;
	/**
	 * Created in onCreate, so it outlives view recreation. The adapter reads it directly.
	 */
	private List<Institution> mInstitutionList;

	public static GDInstitutionFragment newInstance() {
		return new GDInstitutionFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstitutionList = new ArrayList<Institution>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gd_institution, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mInstitutionGridView = (GridView) view
				.findViewById(R.id.institution_grid_view);
		adapter = new InstitutionAdapter(getActivity());
		mInstitutionGridView.setAdapter(adapter);
		mInstitutionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						NewsListActivity.class);
				// The grid position indexes the list directly.
				intent.putExtra("org_id", mInstitutionList.get(position)
						.getOrg_id());
				intent.putExtra("org_name", mInstitutionList.get(position)
						.getOrg_name());
				startActivity(intent);
			}
		});
		// Fires each time the view is created; parsed rows replace those in mInstitutionList.
		RequestManager.getInstance().getInstitutionRequest(
				Model.GD_CULTURE_ORG, new RequestManager.CallBack() {

					@Override
					public void success(JSONObject response) {
						super.success(response);
						try {
							if (response.getInt("status") == Model.STATUS) {
								JSONArray array = response.getJSONArray("data");
								// Cleared only when the status matches. Any other status leaves
								// the previous rows in place.
								mInstitutionList.clear();
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										Institution institution = new Institution(
												obj.getInt("org_id"), obj
														.getString("org_name"));
										mInstitutionList.add(institution);
									}
								}
							}
							// Runs for any parsed status, including a mismatched one that changed
							// nothing.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(VolleyError error) {
					}
				});
	}

	private final class InstitutionAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * lastColorIndex holds the last color index used, shared across all binds.
		 */
		private int[] colors;
		/**
		 * Starts at 0, so the first bound cell can only get index 1, 2 or 3.
		 */
		private int lastColorIndex;

		public InstitutionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// The order is color index 0 to 3, matching the 0 to 3 range that getView draws from.
			colors = new int[] { getResources().getColor(R.color.red1),
					getResources().getColor(R.color.red2),
					getResources().getColor(R.color.blue),
					getResources().getColor(R.color.green) };
		}

		@Override
		public int getCount() {
			return mInstitutionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInstitutionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Institution institution = mInstitutionList.get(position);
			// Views are found again on each bind because no holder is kept.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_institution, null);
			}
			LinearLayout bgLayout = (LinearLayout) convertView
					.findViewById(R.id.bg_layout);
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			textView.setText(institution.getOrg_name());
			// pick a random color different from the previous item's
			int temp;
			// Retries until the index differs from the last one; with four choices each try
			// succeeds three times in four. Colors follow bind order, not position, so a cell can
			// change color when it is bound again.
			do {
				temp = (int) (Math.random() * 4);
			}
			while (this.lastColorIndex == temp);
			this.lastColorIndex = temp;
			bgLayout.setBackgroundColor(colors[lastColorIndex]);
			return convertView;
		}
	}
}
