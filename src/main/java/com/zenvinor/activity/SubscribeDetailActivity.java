/*
 * Lists the subscribable items of one category, whose cate_id and cate_name arrive as intent
 * extras, and lets the user subscribe to or unsubscribe from each. initView requests the items
 * and, for a logged-in user, then requests that user's subscriptions and flags the items whose
 * seed_id matches; both callbacks refresh SubscribeAdapter, which reads the shared
 * mSubscribeItemList. Each row loads its logo through the app's ImageLoader and shows either the
 * subscribe or the cancel control, depending on the item's flag. A successful request flips the
 * flag and the refresh swaps the controls. Subscribing without a login opens a dialog leading to
 * the login flow, and tapping a row opens SubscribeDetailItemActivity.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.model.Model;
import com.zenvinor.model.SubscribeItem;
import com.zenvinor.myfragment.BaseFragment;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeDetailActivity extends BaseActivity {

    private ImageView detail_back;
    private TextView detail_title;
    private ListView detail_list;
    /**
     * Items of the category in server order; list positions index it directly, and the network
     * callbacks append to it and change its subscribed flags.
     */
    private List<SubscribeItem> mSubscribeItemList;
    /**
     * Serves only the seed_id match against mSubscribeItemList; its entries carry empty type and
     * desc.
     */
    private List<SubscribeItem> mUserSubscribedItemList;
    private ProgressDialog progressDialog;
    private String cate_name = "";
    private int flag = 0;
    private int clickposition = 0;
    private SubscribeAdapter adapter = null;

    /**
     * Stays 0 when the extra is missing and is sent as the category for the item request.
     */
    private int cate_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscribe_detail);

        initView();
    }

    private void initView() {
        mSubscribeItemList = new ArrayList<SubscribeItem>();
        mUserSubscribedItemList = new ArrayList<SubscribeItem>();

        detail_back = (ImageView) findViewById(R.id.detail_back);
        detail_title = (TextView) findViewById(R.id.detail_title);
        detail_list = (ListView) findViewById(R.id.detail_list);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中,请稍后....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        MyOnclickListener myOnclickListener = new MyOnclickListener();
        detail_back.setOnClickListener(myOnclickListener);
        Intent intent = getIntent();
        // The keys cate_id and cate_name match what SubscribeCenterActivity puts on the intent.
        cate_id = intent.getIntExtra("cate_id", 0);
        cate_name = intent.getStringExtra("cate_name");
        detail_title.setText(cate_name);

        // The success callbacks call adapter.notifyDataSetChanged, and adapter is assigned only
        // further down in this method, so the response must be delivered after initView returns.
        RequestManager.getInstance().getSubscribeItemsRequest(cate_id, Model.SUBSCRIBE_CENTER_URL, new RequestManager.CallBack() {
            @Override
            public void success(JSONObject response) {
                super.success(response);
                try {
                    // Items are parsed only on status 200. A missing key throws JSONException,
                    // which keeps the items added before it and skips the rest; the catch still
                    // refreshes the list.
                    int status = response.getInt("status");
                    if (status == Model.STATUS) {
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // Constructor order is seed_id, label, logo, type, desc.
                            SubscribeItem subscribeItem = new SubscribeItem(jsonObject.getInt("seed_id"),
                                    jsonObject.getString("label"),
                                    jsonObject.getString("logo"),
                                    jsonObject.getString("type"),
                                    jsonObject.getString("desc"));
                            mSubscribeItemList.add(subscribeItem);
                        }

                        // when logged in, mark the items the user already subscribed to
                        boolean islogin = DataUtil.islogin(getApplicationContext());
                        if (islogin) {
                            // The token from DataUtil identifies the user to the subscription list
                            // request.
                            String user_token = DataUtil.getUserToken(getApplicationContext());
                            RequestManager.getInstance().getUserSubscribeItemsRequest(user_token, Model.MY_SUBSCRIBE_URL, new RequestManager.CallBack() {
                                @Override
                                public void success(JSONObject response) {
                                    System.out.println(response.toString());
                                    try {
                                        int status = response.getInt("status");
                                        if (status == Model.STATUS) {
                                            JSONArray array = response.getJSONArray("data");
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                // Only seed_id, label and logo are read here; type
                                                // and desc go in as empty strings since these
                                                // entries serve only the id match.
                                                SubscribeItem subscribeItem = new SubscribeItem(jsonObject.getInt("seed_id"),
                                                        jsonObject.getString("label"),
                                                        jsonObject.getString("logo"), "", "");
                                                mUserSubscribedItemList.add(subscribeItem);
                                            }

                                            // Flags every item whose seed_id equals one of the
                                            // user's, comparing each pair, so n items against m
                                            // subscriptions cost n times m checks. Example: items
                                            // 3, 5 and 7 with the user holding 5 flag only the
                                            // middle row.
                                            for (SubscribeItem subscribeItem : mUserSubscribedItemList) {
                                                for (SubscribeItem unSubscribeItem : mSubscribeItemList) {
                                                    if (subscribeItem.getSeed_id() == unSubscribeItem.getSeed_id()) {
                                                        unSubscribeItem.setSubscribed(true);
                                                    }
                                                }
                                            }
                                        }
                                        // Runs even when the status differs, rebinding the rows
                                        // with whatever flags are set.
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
                        // Rows first appear here with every item unflagged; the user-subscription
                        // response, when requested, arrives later and refreshes them again.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(VolleyError error) {

            }
        });

        adapter = new SubscribeAdapter(this);
        detail_list.setAdapter(adapter);
        // position indexes mSubscribeItemList directly since this list has no header rows; the
        // subscribed flag is copied as it stands at tap time, so the next screen does not see
        // later changes.
        detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SubscribeDetailActivity.this,
                        SubscribeDetailItemActivity.class);
                intent.putExtra("label", mSubscribeItemList.get(position).getLabel());
                intent.putExtra("seed_id", mSubscribeItemList.get(position).getSeed_id());
                intent.putExtra("logo", mSubscribeItemList.get(position).getLogo());
                intent.putExtra("subscribe", mSubscribeItemList.get(position).isSubscribed());
                startActivity(intent);
            }

        });
    }

    private class SubscribeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ImageLoader mImageLoader;

        public SubscribeAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.mImageLoader = AppController.getInstance().getImageLoader();
        }

        @Override
        public int getCount() {
            return mSubscribeItemList != null ? mSubscribeItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mSubscribeItemList != null ? mSubscribeItemList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item is captured as final so the click listeners set below act on this row's
            // current item; they are replaced on every bind, so a recycled view never acts on the
            // item it showed before.
            final SubscribeItem subscribeItem = mSubscribeItemList.get(position);
            ViewHolder holder;
            // ViewHolder keeps the child views in the row's tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_subscribe_detail_listview, null);
                holder.sub_detail_pic = (ImageView) convertView.findViewById(R.id.sub_detail_pic);
                holder.mUnSubscribedView = (ImageView) convertView.findViewById(R.id.un_subscibe);
                holder.mSubscribedView = (TextView) convertView.findViewById(R.id.subscibe);
                holder.sub_detail_title = (TextView) convertView.findViewById(R.id.sub_detail_title);
                holder.sub_detail_content = (TextView) convertView.findViewById(R.id.sub_detail_content);
                holder.mSubscribeLayout = (FrameLayout) convertView.findViewById(R.id.subscibe_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Empty or null desc and label are written as empty text so a recycled row never keeps
            // the previous item's strings.
            if (!TextUtils.isEmpty(subscribeItem.getDesc())) {
                holder.sub_detail_content.setText(subscribeItem.getDesc());
            } else {
                holder.sub_detail_content.setText("");
            }
            if (!TextUtils.isEmpty(subscribeItem.getLabel())) {
                holder.sub_detail_title.setText(subscribeItem.getLabel());
            } else {
                holder.sub_detail_title.setText("");
            }
            // baozhi is shown while the logo loads and also when the load fails. A recycled row's
            // earlier load is cancelled, so it cannot land on this item.
            if (holder.logoRequest != null) {
                holder.logoRequest.cancelRequest();
            }
            holder.logoRequest = mImageLoader.get(subscribeItem.getLogo(), ImageLoader.getImageListener(holder.sub_detail_pic, R.drawable.baozhi, R.drawable.baozhi));

            // A subscribed item hides the subscribe control, mSubscribedView, and shows the cancel
            // control, mUnSubscribedView; an unsubscribed item shows the reverse, so just one of
            // the two is visible.
            if (subscribeItem.isSubscribed()) {
                holder.mSubscribedView.setVisibility(View.GONE);
                holder.mUnSubscribedView.setVisibility(View.VISIBLE);
            } else {
                holder.mSubscribedView.setVisibility(View.VISIBLE);
                holder.mUnSubscribedView.setVisibility(View.GONE);
            }

            holder.mSubscribedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subscribing needs a login; without one the user gets the login prompt and no
                    // request is sent.
                    if (!DataUtil.islogin(getApplicationContext())) {

                        showDialog();
                    } else {

                        RequestManager.getInstance().subScribedRequest(
                                DataUtil.getUserToken(getApplicationContext()), subscribeItem.getSeed_id(),
                                Model.SUBSCRIBE_URL, new RequestManager.CallBack() {
                                    @Override
                                    public void success(JSONObject response) {
                                        super.success(response);
                                        try {
                                            // Success here is result == 1, unlike the list
                                            // requests, which check status == Model.STATUS; any other value
                                            // leaves the flag unchanged.
                                            int result = response.getInt("result");
                                            if (result == 1) {
                                                subscribeItem.setSubscribed(true);
                                                // notifyDataSetChanged rebinds the rows, so getView
                                                // hides this row's subscribe control and shows the
                                                // cancel one.
                                                notifyDataSetChanged();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void error(VolleyError error) {
                                    }
                                });
                    }

                }
            });

            // No login check here: this control is visible only for flagged items, and this class
            // sets the flag only in the logged-in fetch or after a subscribe that passed the login
            // check.
            holder.mUnSubscribedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestManager.getInstance().unSubScribedRequest(
                            DataUtil.getUserToken(getApplicationContext()), subscribeItem.getSeed_id(),
                            Model.CANCAL_SUBSCRIBE_URL,
                            new RequestManager.CallBack() {
                                @Override
                                public void success(JSONObject response) {
                                    super.success(response);
                                    try {

                                        // Same result == 1 rule as subscribing; on success the
                                        // flag clears and the refresh shows the subscribe control
                                        // again.
                                        int result = response.getInt("result");
                                        if (result == 1) {
                                            subscribeItem.setSubscribed(false);
                                            notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void error(VolleyError error) {
                                }
                            });
                }
            });
            return convertView;
        }

    }

    /**
     * Per-row cache of child views kept in the row's tag; logoRequest holds the pending logo load
     * so the next bind of the same row can cancel it.
     */
    public final class ViewHolder {
        public ImageView sub_detail_pic;
        private ImageView mUnSubscribedView;
        public TextView sub_detail_title;
        public TextView sub_detail_content;
        private TextView mSubscribedView;
        private FrameLayout mSubscribeLayout;
        private ImageLoader.ImageContainer logoRequest;
    }

    /**
     * Only detail_back uses it, and that click closes the screen.
     */
    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int mId = v.getId();
            switch (mId) {
                case R.id.detail_back:
                    SubscribeDetailActivity.this.finish();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Login prompt: the cancel button only dismisses, while the other button dismisses and then
     * hands this activity to BaseFragment.UIManager.login.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请先登录").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("去登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BaseFragment.UIManager.login(SubscribeDetailActivity.this);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Full-screen popup built from not_login; the back image dismisses it, and the login button
     * starts LoginActivity for a result with request code 1 and then dismisses.
     */
    private class AddPopWindow extends PopupWindow {
        private View contentView;

        public AddPopWindow(Activity context) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.not_login, null);
            setContentView(contentView);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();

            LinearLayout no_login_btn = (LinearLayout) contentView
                    .findViewById(R.id.not_login_btn);
            ImageView notlogin_back = (ImageView) contentView
                    .findViewById(R.id.notlogin_back);
            notlogin_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            no_login_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SubscribeDetailActivity.this, LoginActivity.class);
                    // 作为登录页的标见，判断是从那里被传过去的
                    intent.putExtra("activity", "SubscribeDetailActivity");
                    // The category id and name go out under the keys id and name, not the cate_id
                    // and cate_name keys this screen itself reads.
                    intent.putExtra("id", cate_id);
                    intent.putExtra("name", cate_name);

                    startActivityForResult(intent, 1);
                    dismiss();
                }
            });
        }
    }
}
