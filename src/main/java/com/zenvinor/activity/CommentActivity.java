/*
 * Shows comments written on this screen and lets the user add more through a dialog. The comments
 * live in a static list shared by every instance, so they survive closing and reopening the screen
 * but not a restart of the process. showAddDialog prepends to that list and notifies
 * CommentAdapter, which reads the same list for its count and its rows.
 */
package com.zenvinor.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论。服务器没有评论接口，所以只列出本次运行中在这里写下的评论（保存在内存中）
 */
public class CommentActivity extends BaseActivity {

	private static List<String[]> mComments = new ArrayList<String[]>();// {用户名, 时间, 内容}
	private ImageView comment_back;
	private ListView comment_list;
	private TextView add_comment;
	private CommentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		initView();
	}

	private void initView() {
		comment_back = (ImageView) findViewById(R.id.comment_back);
		comment_list = (ListView) findViewById(R.id.comment_list);
		add_comment = (TextView) findViewById(R.id.add_comment);
		mAdapter = new CommentAdapter(this);
		comment_list.setAdapter(mAdapter);
		comment_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
	}

	// 写评论的对话框
	private void showAddDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_comment_dialog);
		final EditText edit = (EditText) dialog.findViewById(R.id.edit);
		Button tijiao = (Button) dialog.findViewById(R.id.tijiao);
		tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = edit.getText().toString().trim();
				// trim runs before the emptiness check, so input made only of spaces is dropped
				// silently and the dialog stays open.
				if (TextUtils.isEmpty(content)) {
					return;
				}
				// A logged-in user is credited with the saved user name; everyone else gets the
				// fixed guest label.
				String name = DataUtil.islogin(getApplicationContext()) ? DataUtil
						.getUserName(getApplicationContext()) : "游客";
				// Inserting at index 0 puts the newest comment at the top of the list view.
				mComments.add(0, new String[] { name,
						TimeUtil.getNow(TimeUtil.TIME_STYLE_DATE_TIME_2), content });
				// The adapter keeps no copy of its own, so this notify is what makes the new row
				// appear.
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private class CommentAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CommentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView may hand back an old row for reuse. All three text views are set on
			// every call, so a reused row never shows the text of the row it held before.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_comment_listview, null);
			}
			String[] comment = mComments.get(position);
			((TextView) convertView.findViewById(R.id.comment_name)).setText(comment[0]);
			((TextView) convertView.findViewById(R.id.comment_date)).setText(comment[1]);
			((TextView) convertView.findViewById(R.id.comment_content)).setText(comment[2]);
			return convertView;
		}
	}
}
