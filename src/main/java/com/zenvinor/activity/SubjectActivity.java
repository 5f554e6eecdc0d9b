/*
 * Lists topic titles fetched once from Model.TOPIC_URL and opens NewsContentActivity with the
 * node_id of the tapped topic. Titles go into the ArrayAdapter and ids into mNodeIds in the same
 * loop. A row position is used directly as an index into mNodeIds.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//主题列表
public class SubjectActivity extends BaseActivity {

	private ImageView subjcet_back;
	private ListView subject_list;
	/**
	 * Kept parallel to the adapter's rows; it must only grow together with mAdapter.add, or a tap
	 * opens the wrong node.
	 */
	private List<Integer> mNodeIds = new ArrayList<Integer>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subject);
		initView();
	}

	private void initView() {
		subjcet_back = (ImageView) findViewById(R.id.subjcet_back);
		subject_list = (ListView) findViewById(R.id.subject_list);
		subjcet_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new ArrayList<String>());
		subject_list.setAdapter(mAdapter);
		subject_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SubjectActivity.this,
						NewsContentActivity.class);
				intent.putExtra("node_id", mNodeIds.get(position));
				startActivity(intent);
			}
		});

		// 获取主题列表 {"status":200,"data":{"total":n,"list":[{"node_id":..,"title":..}]}}
		String url = Model.TOPIC_URL + "?"
				+ RequestManager.getInstance().baseParams();
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Rows are added only when status equals Model.STATUS. A JSONException
							// partway through keeps the rows parsed before it.
							if (response.getInt("status") == Model.STATUS) {
								JSONArray array = response.getJSONObject("data")
										.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									mNodeIds.add(obj.getInt("node_id"));
									mAdapter.add(obj.getString("title"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// The request goes on AppController's shared queue. Volley delivers the listener on the
		// main thread, so mAdapter.add can update the list directly.
		AppController.getInstance().addToRequestQueue(request);
	}
}
