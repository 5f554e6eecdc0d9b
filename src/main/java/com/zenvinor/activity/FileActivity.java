/*
 * Browses the device's file system from "/" in a single list, one name per row. getFileDir fills
 * the list with a directory's entries and records the current path in the mPath text view, which
 * both the up button and row clicks read to build the next path. Readable subdirectories open in
 * place, while files and unreadable entries only raise a dialog. A second button swaps the list
 * for the ".txt" files at the top of external storage.
 */
package com.zenvinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvinor.utils.DataUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件浏览界面：浏览本地文件
 */
public class FileActivity extends BaseActivity {
	
	private ListView list_file;
	private TextView pre_page;
	private TextView file_power;
	private ImageView file_touxiang;
	private String rootPath = "/";
	private TextView mPath;
	private SimpleAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file);
		initView();
	}
	
	private void initView() {
		list_file = (ListView) this.findViewById(R.id.list_file);
		pre_page = (TextView) this.findViewById(R.id.pre_page);
		file_power = (TextView) this.findViewById(R.id.file_power);
		file_touxiang = (ImageView) this.findViewById(R.id.file_touxiang);
		mPath = (TextView) this.findViewById(R.id.mPath);

		if (DataUtil.islogin(getApplicationContext())) {
			file_touxiang.setImageResource(R.drawable.touxiang);
		}

		pre_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取上一级目录的路径
				int endStr = mPath.getText().toString().lastIndexOf("/");
				// The parent is everything before the last slash: "/sdcard/Download" gives index 7
				// and "/sdcard", while "/sdcard" gives index 0 and an empty string, which is
				// replaced by "/".
				String pre_path = mPath.getText().toString().substring(0, endStr);
				// 如果返回到根目录，则显示“/”
				if (endStr == 0) {
					getFileDir("/");
				} else {
					getFileDir(pre_path);
				}
			}
		});

		file_power.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showTxtFiles();
			}
		});

		getFileDir(rootPath);
	}

	// 提取指定目录下所有的文件
	private void getFileDir(String filePath) {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		//文件路径
		mPath.setText(filePath);
		File file = new File(filePath);
		// listFiles gives null for unreadable or non-directory paths. When it is null, mPath
		// already shows the new path but the list keeps the previous entries and click handler; an
		// empty directory shows an empty list.
		File[] files = file.listFiles();
		//本目录下所有文件
		if (files != null) {

			for (File fileTemp : files) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("filename", fileTemp.getName());
				data.add(item);
			}
			
			// A new SimpleAdapter is built for each directory instead of updating the old one;
			// each map's "filename" key is bound to the row's file_name view.
			adapter = new SimpleAdapter(this, data, R.layout.file_now, new String[] { "filename" }, new int[] { R.id.file_name });
			
			list_file.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// 列表的点击事件
			list_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView list = (ListView) parent;
					// 得到文件名
					String fileName = ((HashMap<String, String>) list
									.getItemAtPosition(position)).get("filename")
									.toString();
					// 文件路径（根目录拼接跟文件夹名相等于路径）
					String path;
					// At the root the name is joined without an extra slash: root plus "etc" gives
					// "/etc", while "/sdcard" plus "etc" gives "/sdcard/etc".
					if ("/".equals(mPath.getText())) {
						path = "/" + fileName;
					} else {
						path = mPath.getText() + "/" + fileName;
					}
					// 路径对应的文件
					File file = new File(path);

					// canRead is checked first, so an unreadable directory shows the permission
					// dialog rather than being opened.
					if (file.canRead()) {
						if (file.isDirectory()) {
							getFileDir(path);
						} else {
							new AlertDialog.Builder(FileActivity.this)
									.setTitle("Message")
									.setMessage("[" + file.getName() + "] is a file")
									.setPositiveButton("ok",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
												}
											}).show();

						}
					} else {
						new AlertDialog.Builder(FileActivity.this)
								.setTitle("Message").setMessage("权限不足~")
								.setPositiveButton("ok",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {}
										}).show();
					}
				}
			});

		}
	}
	
	public void showTxtFiles() {
		File file = Environment.getExternalStorageDirectory();
		if (file != null) {
			// Only the top level of external storage is searched, not its subfolders.
			File[] files = file.listFiles(new FileNameSelector("txt"));
			// When nothing matches, the list keeps whatever it showed before.
			if (files != null && files.length > 0) {	
				List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
				for (File fileTemp : files) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("filename", fileTemp.getName());
					data.add(item);
				}
				// mPath and the row click listener stay as the last getFileDir call left them.
				adapter = new SimpleAdapter(this, data, R.layout.file_now, new String[] { "filename" }, new int[] { R.id.file_name });
				
				list_file.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	// filter
	private class FileNameSelector implements FilenameFilter {
		String extension = ".";

		public FileNameSelector(String fileExtensionNoDot) {
			// "txt" becomes ".txt", so the dot is part of the match and a name like "mytxt" is
			// rejected; endsWith is case-sensitive, so "NOTE.TXT" is rejected too.
			extension += fileExtensionNoDot;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(extension);
		}
	}
}
