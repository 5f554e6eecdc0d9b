/*
 * Lets the user pick a local .txt file. On create, if external storage is mounted, a background
 * thread walks the whole storage tree and collects files whose names end in ".txt". It hands the
 * list to mHandler, which closes the progress dialog and fills the adapter on the main thread.
 * Tapping an entry stores it through TxtFileDataHelper, unless queryTxtFile reports it is already
 * there, and then finishes the activity. TxtFile is the serializable record passed to the helper,
 * holding a name, an absolute path and an isAdd flag.
 */
package com.zenvinor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.db.TxtFileDataHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListFileFromSDCardActivity extends BaseActivity {

	private static final String TAG = "ListFileFromSDCardActivity";
	private ListView mFileListView;
	private TxtFileDataHelper mTxtFileDataHelper;
	private ProgressDialog mProgressDialog;
	private File path;
	private TxTFilesAdapter adapter;
	
	//扫描完成后在主线程更新列表
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			
			if(msg.what==1){
				@SuppressWarnings("unchecked")
				List<TxtFile> txtFiles = (List<ListFileFromSDCardActivity.TxtFile>) msg.obj;
				adapter.setTxTFiles(txtFiles);
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_list_file);
		
		//数据库操作
		mTxtFileDataHelper = new TxtFileDataHelper(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("请稍后...");
		
		mFileListView = (ListView) findViewById(R.id.list);//本地的txt列表
		ViewStub emptyView = (ViewStub) findViewById(R.id.empty);
		// While the adapter count is 0, which includes the time before the scan finishes, the
		// ListView shows this stub, inflating it when it is made visible.
		mFileListView.setEmptyView(emptyView);
		
		adapter = new TxTFilesAdapter(this);
		mFileListView.setAdapter(adapter);
		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TxtFile txtFile = adapter.getTxTFiles().get(position);
				
				// Skips files the helper already holds, so picking the same file twice adds one
				// row.
				if(!mTxtFileDataHelper.queryTxtFile(txtFile)){
					mTxtFileDataHelper.addTxtFile(txtFile);
				}
				finish();
			}
		});
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//查询TXT文档
			path = Environment.getExternalStorageDirectory();
			
			// Shown before the thread starts; only mHandler dismisses it.
			mProgressDialog.show();
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<TxtFile> txtFiles = new ArrayList<TxtFile>();
					// Recursion over the entire storage tree, kept off the main thread.
					getFiles(path, txtFiles);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = txtFiles;
					mHandler.sendMessage(msg);
				}
			}).start();
		}else{
			// No scan runs and the dialog is never shown, so the list stays on its empty view.
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void getFiles(File root, List<TxtFile> list) {// 递归查询手机txt文档，存入List

		File[] files = root.listFiles();

		if(files!=null){
			for (File file : files) {
				if (file.isDirectory()) {
					getFiles(file, list);
				} else {
					// The suffix test is case-sensitive: "notes.txt" is listed, "notes.TXT" is
					// not.
					if (file.getName().endsWith(".txt")) {
						Log.i(TAG, file.getName());

						TxtFile txtFile = new TxtFile();
						txtFile.setFileName(file.getName());
						txtFile.setPath(file.getAbsolutePath());

						list.add(txtFile);
					}

				}
			}
		}
	}

	private class TxTFilesAdapter extends BaseAdapter {
		private List<TxtFile> mTxTFiles;
		private LayoutInflater inflater;
		private Context mContext;

		public TxTFilesAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The list is null until the scan result arrives, so the count is 0 and the empty view
			// shows.
			return mTxTFiles != null ? mTxTFiles.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mTxTFiles != null ? mTxTFiles.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and inflates only when none is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_file, null);
			}
			TextView nameTextView = (TextView) convertView
					.findViewById(R.id.file_name);

			TxtFile txtFile = mTxTFiles.get(position);
			nameTextView.setText(txtFile.getFileName());

			return convertView;
		}

		public List<TxtFile> getTxTFiles() {
			return mTxTFiles;
		}

		/**
		 * Replaces the whole list reference, then asks the ListView to redraw.
		 */
		public void setTxTFiles(List<TxtFile> txTFiles) {
			mTxTFiles = txTFiles;
			this.notifyDataSetChanged();
		}
	}

	public static class TxtFile implements Serializable {
		private String mFileName;
		private String mPath;
		/**
		 * Starts false for every new record; nothing here reads or sets it.
		 */
		private boolean isAdd = false;

		public TxtFile() {}

		public TxtFile(String fileName,String path) {
			this.mFileName = fileName;
			this.mPath = path;
		}

		public String getFileName() {
			return mFileName;
		}

		public void setFileName(String fileName) {
			this.mFileName = fileName;
		}

		public boolean isAdd() {
			return isAdd;
		}

		public void setAdd(boolean isAdd) {
			this.isAdd = isAdd;
		}

		public String getPath() {
			return mPath;
		}

		public void setPath(String path) {
			this.mPath = path;
		}
	}
}
