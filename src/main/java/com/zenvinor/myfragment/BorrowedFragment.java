/*
 * Borrowed page of the bookshelf. The base class builds the grid with the BorrowedAdapter from
 * initAdapter, and BookShelfFragment feeds it the unexpired items through updateGridView and
 * setList. A tap opens CatalogActivity for the item's issue_id. A long press asks for
 * confirmation, then calls cancelBorrowed with the user token, and when the response's result is 1
 * it removes that item from the adapter's list and refreshes the grid.
 */
package com.zenvinor.myfragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.activity.AppController;
import com.zenvinor.activity.CatalogActivity;
import com.zenvinor.activity.R;
import com.zenvinor.model.MagazineItemInfo;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>已借阅</h3>
 * <p>
 * 包括还未到期的图书封面、题目和期号信息的列表显示
 * </p>
 */
public class BorrowedFragment extends BookBaseFragment {
    /**
     * Set by initAdapter during onCreateView. setList and onLongCLick use it, so both need the
     * view to have been created first.
     */
    private BorrowedAdapter adapter;

    public static BorrowedFragment newInstance() {
        return new BorrowedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(AdapterView<?> parent, View view, int position,
                        long id) {
        Intent intent = new Intent(getActivity(), CatalogActivity.class);
        // The item is read from the grid's adapter at the tapped position, and its issue_id goes
        // into the extra of the same name.
        intent.putExtra("issue_id", ((MagazineItemInfo) (parent.getAdapter().getItem(position))).getIssue_id());
        startActivity(intent);
    }

    @Override
    public BaseAdapter initAdapter() {
        adapter = new BorrowedAdapter(getActivity());
        return adapter;
    }

    @Override
    public void setList(List<MagazineItemInfo> list) {
        // Stores the caller's list itself, not a copy, so a later removal in onLongCLick changes
        // that same list object.
        adapter.setUserMagazineItemInfoList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLongCLick(AdapterView<?> parent, View view, final int position, long id) {
        // Kept by object: an earlier delete's answer may shift the positions before this one's comes.
        final MagazineItemInfo item = adapter.getUserMagazineItemInfoList().get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否删除选中图书？")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {// 动态添加点击取消事件
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {// 确认删除
                                dialog.dismiss();
                                // The request names the book by issue_id, not by grid position,
                                // and reads the user token when the confirm button is pressed.
                                RequestManager.getInstance().cancelBorrowed(
                                        item.getIssue_id(),
                                        DataUtil.getUserToken(getActivity().getApplicationContext()),
                                        new RequestManager.CallBack() {
                                            @Override
                                            public void success(JSONObject response) {
                                                super.success(response);
                                                try {
                                                    // Only result 1 removes the item; any other result,
                                                    // a network error or a parse failure leaves the grid
                                                    // unchanged. remove(Object) drops the first element
                                                    // equal to item, and does nothing if a newer setList
                                                    // already replaced the list with one lacking it.
                                                    if (response.getInt("result") == 1) {
                                                        adapter.getUserMagazineItemInfoList().remove(item);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void error(VolleyError error) {
                                            }
                                        }
                                );
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private final class BorrowedAdapter extends BaseAdapter {
        public BorrowedAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        private LayoutInflater inflater;

        public int getCount() {
            // A null list, before the first setList, counts as zero items, so the grid can be
            // shown before any data arrives.
            return mUserMagazineItemInfoList != null ? mUserMagazineItemInfoList.size() : 0;
        }

        public Object getItem(int position) {
            return mUserMagazineItemInfoList != null ? mUserMagazineItemInfoList.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MagazineItemInfo magazineItemInfo = mUserMagazineItemInfoList.get(position);
            ViewHolder holder = null;
            // A recycled view keeps its ViewHolder in the tag, so the findViewById lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                holder = BorrowedFragment.this.new ViewHolder();
                convertView = inflater.inflate(R.layout.item_user_borrowed, null);
                holder.mTitleTextView = (TextView) convertView.findViewById(R.id.magazine_title);
                holder.mNameTextView = (TextView) convertView.findViewById(R.id.magazine_name);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.magazine_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            holder.mTitleTextView.setText(magazineItemInfo.getMag_name());
            holder.mNameTextView.setText(magazineItemInfo.getIssue_name());
            // An empty cover or the literal text "null" falls back to icon_portrait; otherwise
            // ImageLoader fetches it, with icon_portrait shown as the default and error image. The
            // else branch matters for recycled rows, which would otherwise keep the previous
            // item's picture.
            if (!TextUtils.isEmpty(magazineItemInfo.getCover()) && !magazineItemInfo.getCover().equals("null")) {
                imageLoader.get(magazineItemInfo.getCover(),
                        ImageLoader.getImageListener(holder.mImageView, R.drawable.icon_portrait, R.drawable.icon_portrait));
            } else {
                holder.mImageView.setImageResource(R.drawable.icon_portrait);
            }

            return convertView;
        }

        public void removeItem(int position) {
            mUserMagazineItemInfoList.remove(position);
            notifyDataSetChanged();
        }

        public List<MagazineItemInfo> getUserMagazineItemInfoList() {
            // Returns the live list, so a caller that changes it must call notifyDataSetChanged
            // itself, as onLongCLick does.
            return mUserMagazineItemInfoList;
        }

        public void setUserMagazineItemInfoList(
                List<MagazineItemInfo> userMagazineItemInfoList) {
            mUserMagazineItemInfoList = userMagazineItemInfoList;
        }

        private List<MagazineItemInfo> mUserMagazineItemInfoList;
    }

}
