/*
 * Shows the text books stored through TxtFileDataHelper as a list whose last row is an extra entry
 * for adding books, opens a reader on a tap and offers deletion on a long press. The list is read
 * from the helper when the view is built and again on every resume, so changes made while another
 * activity was in front show on return. LocalAdapter holds the loaded list and counts one extra
 * row, so every position check compares against getCount() - 1. Deletion removes the entry from
 * the helper by file name, then from the adapter's list.
 */
package com.zenvinor.myfragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinor.activity.ListFileFromSDCardActivity;
import com.zenvinor.activity.ListFileFromSDCardActivity.TxtFile;
import com.zenvinor.activity.R;
import com.zenvinor.activity.ReadBookActivity;
import com.zenvinor.db.TxtFileDataHelper;
import com.zenvinor.model.MagazineItemInfo;

import java.util.List;

public class LocalLibraryFragment extends BookBaseFragment {

	private LocalAdapter mLocalAdapter;
	/**
	 * Created in onCreate, so it exists before onCreateView and onResume query it.
	 */
	private TxtFileDataHelper mTxtFileDataHelper;

	public static LocalLibraryFragment newInstance() {
		return new LocalLibraryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTxtFileDataHelper = new TxtFileDataHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mLocalAdapter must already exist after this call, because the next lines use it and it
		// is only assigned in initAdapter.
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		List<TxtFile> txtFiles = mTxtFileDataHelper
				.queryTxtFileList();
		mLocalAdapter.setTxtFiles(txtFiles);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading here keeps the list current after returning from the file picker or the
		// reader.
		List<TxtFile> txtFiles = mTxtFileDataHelper
				.queryTxtFileList();
		mLocalAdapter.setTxtFiles(txtFiles);
	}

	@Override
	public BaseAdapter initAdapter() {
		mLocalAdapter = new LocalAdapter(getActivity());
		return mLocalAdapter;
	}

	@Override
	public void setList(List<MagazineItemInfo> list) {
	}

	@Override
	public void onClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with 3 files getCount() is 4, so position 3 is the add row and starts the file
		// picker with request code 2, while positions 0 to 2 open the reader.
		if (position == mLocalAdapter.getCount() - 1) {
			Intent intent = new Intent(getActivity(),
					ListFileFromSDCardActivity.class);
			startActivityForResult(intent, 2);
		} else {
			Intent intent = new Intent(getActivity(), ReadBookActivity.class);
			// Path and file name come from the adapter's list at the same position the adapter
			// drew, so the reader gets the tapped book.
			intent.putExtra("path", mLocalAdapter.getTxtFiles().get(position)
					.getPath());
			intent.putExtra("fielname", mLocalAdapter.getTxtFiles()
					.get(position).getFileName());
			startActivity(intent);
		}
	}

	@Override
	public void onLongCLick(AdapterView<?> parent, View view, final int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否删除选中图书？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The add row is skipped, so only real books can be deleted.
								if (position != mLocalAdapter.getCount() - 1) {// "添加本地图书"不能删除
									// The file name is read for the database delete before
									// removeItem shifts later entries down, so the helper and the
									// list drop the same book.
									mTxtFileDataHelper
											.deleteItem(mLocalAdapter
													.getTxtFiles()
													.get(position)
													.getFileName());
									mLocalAdapter.removeItem(position);
									dialog.dismiss();
								}
							}
						});
		builder.create().show();
	}

	private final class LocalAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<TxtFile> mTxtFiles;

		public LocalAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The +1 is the add row; before any list is set the count is 1, and only that row
			// shows.
			return mTxtFiles != null ? mTxtFiles.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {
			return mTxtFiles != null ? mTxtFiles.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: with 2 files, position 2 is type 1 (the add row) and positions 0 and 1 are
			// type 0 (books).
			return (position == getCount() - 1) ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			// With two types the ListView hands a recycled view only to a row of the same type, so
			// a reused type-0 view always carries the holder fields filled in case 0.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder viewHolder;

			int type = getItemViewType(position);

			if (view == null) {
				viewHolder = new ViewHolder();
				switch (type) {
				case 0:
					view = inflater.inflate(R.layout.item_user_borrowed, null);
					viewHolder.mTitleTextView = (TextView) view
							.findViewById(R.id.magazine_title);
					viewHolder.mNameTextView = (TextView) view
							.findViewById(R.id.magazine_name);
					viewHolder.mExpiredTextView = (TextView) view
							.findViewById(R.id.magazine_expired);
					viewHolder.mImageView = (ImageView) view
							.findViewById(R.id.magazine_img);
					break;
				case 1:
					view = inflater.inflate(R.layout.item_local_book, null);
					break;
				default:
					break;
				}
				// The add row also gets a holder, with null fields; case 1 below binds nothing, so
				// those fields are never read.
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			switch (type) {
			case 0:
				TxtFile txtFile = mTxtFiles.get(position);
				viewHolder.mTitleTextView.setText(txtFile.getFileName());
				break;
			default:
				break;
			}

			return view;
		}

		public List<TxtFile> getTxtFiles() {
			return mTxtFiles;
		}

		public void setTxtFiles(List<TxtFile> txtFiles) {
			// Keeps the given list itself rather than a copy, so removeItem later changes the list
			// the helper returned.
			mTxtFiles = txtFiles;
			notifyDataSetChanged();
		}
		
		public void removeItem(int position) {
			mTxtFiles.remove(position);
			notifyDataSetChanged();
		}
	}
}
