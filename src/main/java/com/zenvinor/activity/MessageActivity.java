/*
 * Shows the logged-in user's notifications as a list. initView builds the request URL from
 * Model.INFORM_URL plus the saved user token, gets a JSON object through DataUtil.JSON2Obj, and
 * maps each element of its "data" array to a title, content and date row for a SimpleAdapter. When
 * the user is not logged in or no JSON comes back, a no-data image is added to message_ctv
 * instead.
 */
package com.zenvinor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zenvinor.model.Model;
import com.zenvinor.utils.DataUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
	private ImageView message_back;
	private LinearLayout message_ctv;
	private ListView list_message;
	private String TAG = "message";
	private SimpleAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_accout_message);
		initView();
	}

	// 初始化组件的函数
	private void initView() {
		message_back = (ImageView) findViewById(R.id.message_back);
		message_ctv = (LinearLayout) findViewById(R.id.message_ctv);
		list_message = (ListView) findViewById(R.id.list_message);
		if(DataUtil.islogin(getApplicationContext())){
			String user_token = DataUtil.getUserToken(getApplicationContext());
			// The token is appended as-is to the end of the URL.
			String url = Model.INFORM_URL + user_token;
			JSONObject jsonObject = DataUtil.JSON2Obj(getApplicationContext(), url);
			if(jsonObject != null){
				try {
					Log.i(TAG, jsonObject.toString());
					JSONArray dataArray = jsonObject.getJSONArray("data");
					List<HashMap<String, String>> data = new ArrayList<>();
					for(int i = 0; i < dataArray.length(); i++){
						JSONObject itemJsonObject = dataArray.getJSONObject(i);
						HashMap<String, String> hashMap = new HashMap<>();
						hashMap.put("title", itemJsonObject.getString("title"));
						hashMap.put("content", itemJsonObject.getString("content"));
						// The date is the current time at load, not a value from the item, so
						// every row shows the same moment.
						hashMap.put("date", "" + new Date());
						data.add(hashMap);
					}
					
					// The key array and view id array are matched by position: title to msg_title,
					// content to msg_content, date to msg_date.
					adapter = new SimpleAdapter(this,data, R.layout.account_message_listview , new String[]{"title", "content", "date"} , new int[]{R.id.msg_title, R.id.msg_content, R.id.msg_date});
					list_message.setAdapter(adapter);
					
				} catch (JSONException e) {
					// Malformed JSON leaves the list empty without the no-data image.
					e.printStackTrace();
				}
				
			} else {
				addImage();
			}
		} else {
			// The not-logged-in case shows the image plus a toast, while a null response shows
			// only the image.
			addImage();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_find_message), Toast.LENGTH_LONG).show();
		}
		MyOnclick myOnclick = new MyOnclick();
		message_back.setOnClickListener(myOnclick);
	}
	
	private void addImage(){
		Log.i(TAG, "not data");
		ImageView imageView = new ImageView(getApplicationContext());
		imageView.setImageResource(R.drawable.no_data);
		// The image fills the container's width and takes its own height.
		message_ctv.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.message_back:
				finish();
				break;

			default:
				break;
			}
		}
	};
}
