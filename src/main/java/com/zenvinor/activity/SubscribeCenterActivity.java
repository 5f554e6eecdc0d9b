/*
 * Builds the subscription center screen: a two-image banner gallery that a Timer advances every
 * two seconds, and a list that flattens the news and newspaper categories from AppController into
 * one sequence with a header row before each non-empty group. initView reads the category lists,
 * fills mCategoryDatas through initData, and only then attaches SubscrubeCenterAdapter, which
 * reads that shared list for counts, view types and row content. The timer thread only bumps
 * current and posts message 291, and the Handler applies it to the gallery on the thread that
 * created it. Tapping a category row opens SubscribeDetailActivity with the row's cate_id and
 * cate_name extras, and onDestroy cancels the timer.
 */
package com.zenvinor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvinor.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 订阅频道列表
 */
public class SubscribeCenterActivity extends BaseActivity {

    private String TAG = "subscribeCenter";
    private ImageView center_back;

    private Gallery gallery;
    Handler handler;
    /**
     * Banner drawables; their count bounds both ImageAdapter.getCount and the wrap of current, so
     * adding an entry lengthens the rotation with no other change.
     */
    private Integer[] imageId = {
            R.drawable.banner01, R.drawable.banner02
    };
    Timer timer;
    /**
     * Index of the banner to show; written only by the timer task and read by the handler when
     * message 291 arrives.
     */
    int current = 0;

    private List<Category> mNewsCategoryList;
    private List<Category> mNewsPaperCategoryList;

    private ListView sub_list;

    private SubscrubeCenterAdapter adapter;

    /**
     * Flattened rows for the list: each group's header Category followed by that group's entries,
     * news first and newspapers second. List positions index it directly, which keeps the click
     * handler and the adapter in step.
     */
    private List<Category> mCategoryDatas;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscribe_center);
        initView();
    }

    private void initView() {
        // Both lists are read once here from the AppController singleton; initData puts their
        // elements into a new list, so entries added to these lists later do not appear until the
        // screen is rebuilt.
        mNewsCategoryList = AppController.getInstance().getNewsCategoryList();
        mNewsPaperCategoryList = AppController.getInstance().getNewsPaperCategoryList();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中，请稍后...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        center_back = (ImageView) findViewById(R.id.center_back);
        gallery = (Gallery) findViewById(R.id.gallery);
        sub_list = (ListView) findViewById(R.id.sub_list);

        MyOnclikListner myOnclikListner = new MyOnclikListner();
        center_back.setOnClickListener(myOnclikListner);

        gallery.setAdapter(new ImageAdapter(SubscribeCenterActivity.this));

        // Runs before the adapter is attached so getItemViewType and isEnabled, which do not check
        // for null, always find a filled list.
        initData();

        adapter = new SubscrubeCenterAdapter(SubscribeCenterActivity.this);
        sub_list.setAdapter(adapter);
        // Header rows report isEnabled false, so the list does not deliver clicks for them and
        // position here always lands on a real category in mCategoryDatas.
        sub_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SubscribeCenterActivity.this,
                        SubscribeDetailActivity.class);
                intent.putExtra("cate_id",
                        mCategoryDatas.get(position).getCate_id());
                intent.putExtra("cate_name",
                        mCategoryDatas.get(position).getCate_name());
                startActivity(intent);
            }
        });

        // Created before the timer is scheduled, because the first timer run starts at once and
        // calls handler.sendMessage; the Handler binds to the looper of the thread running
        // initView, so setSelection happens there rather than on the timer thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // 291 is the only code handled and is the value the timer task sends, so the
                    // two must change together.
                    case 291:
                        gallery.setSelection(current);
                        break;
                }
            }

        };

        // rotate the banner gallery every two seconds
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // With two banners, the first immediate tick moves current from 0 to 1, the next
                // from 1 to 2, which wraps to 0, so the gallery alternates every two seconds.
                current++;

                if (current >= imageId.length) {
                    current = 0;
                }

                Message msg = new Message();
                msg.what = 291;
                handler.sendMessage(msg);
            }

        }, 0, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stops the banner rotation with the screen
        timer.cancel();
    }

    /**
     * Header rows use ids -1 and -2 so they fall at or below zero for getItemViewType and
     * isEnabled. Example: three news and two newspaper categories give seven rows: the -1 header,
     * the three news entries, the -2 header, the two newspaper entries. A null or empty group adds
     * neither its header nor any rows, so two empty groups leave the list empty.
     */
    private void initData() {
        mCategoryDatas = new ArrayList<Category>();

        if (mNewsCategoryList != null && mNewsCategoryList.size() > 0) {
            mCategoryDatas.add(new Category(-1, "资讯"));
            for (int i = 0; i < mNewsCategoryList.size(); i++) {
                mCategoryDatas.add(mNewsCategoryList.get(i));
            }
        }

        if (mNewsPaperCategoryList != null && mNewsPaperCategoryList.size() > 0) {
            mCategoryDatas.add(new Category(-2, "报纸"));
            for (int i = 0; i < mNewsPaperCategoryList.size(); i++) {
                mCategoryDatas.add(mNewsPaperCategoryList.get(i));
            }
        }
    }

    /**
     * Routes clicks by view id; only center_back is wired to it, and that click closes the screen.
     */
    private class MyOnclikListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int mId = v.getId();
            switch (mId) {
                case R.id.center_back:
                    SubscribeCenterActivity.this.finish();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * List adapter with two row types over mCategoryDatas: content rows inflate
     * item_subscribe_content and header rows inflate item_tag.
     */
    private class SubscrubeCenterAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Counts content rows bound so far across all getView calls, not the position, so icons
         * cycle through imageIds in bind order: the first eight bound rows get 01 to 08 and the
         * ninth gets 01 again. A row bound again after scrolling takes the next icon, so its
         * picture can change.
         */
        private int i = 0;

        private int[] imageIds = new int[]{R.drawable.add_periodical01,
                R.drawable.add_periodical02, R.drawable.add_periodical03,
                R.drawable.add_periodical04, R.drawable.add_periodical05,
                R.drawable.add_periodical06, R.drawable.add_periodical07,
                R.drawable.add_periodical08};

        public SubscrubeCenterAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mCategoryDatas != null ? mCategoryDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mCategoryDatas != null ? mCategoryDatas.get(position) : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // categories with a negative id are section headers
        @Override
        public int getItemViewType(int position) {
            // Any id of zero or below gives type 1, so the -1 and -2 markers, and any category
            // whose id is 0, render as headers.
            return mCategoryDatas.get(position).getCate_id() > 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two values getItemViewType returns, so the ListView keeps separate
            // recycle pools and a convertView always comes from the matching layout.
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            return mCategoryDatas.get(position).getCate_id() > 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // Inflation happens only for a fresh row; because recycling is per type, a reused
            // convertView already has the ids the switch below looks up.
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = inflater.inflate(R.layout.item_subscribe_content, null);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.item_tag, null);
                        break;
                }
            }

            Category category = (Category) getItem(position);
            ImageView imageView = null;
            TextView textView = null;
            switch (type) {
                case 0:
                    imageView = (ImageView) convertView.findViewById(R.id.img);
                    imageView.setImageResource(imageIds[i++ % imageIds.length]);
                    textView = (TextView) convertView.findViewById(R.id.name);
                    textView.setText(category.getCate_name());
                    break;
                case 1:
                    textView = (TextView) convertView.findViewById(R.id.tag);
                    textView.setText(category.getCate_name());
                    break;
            }
            return convertView;
        }
    }

    /**
     * Gallery adapter over imageId; getCount equals the array length, so positions stay inside it
     * and the modulo in each lookup leaves the position unchanged.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return imageId.length;
        }

        public Object getItem(int position) {
            return imageId[position % imageId.length];
        }

        public long getItemId(int position) {
            return position % imageId.length;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iview;

            // New views get gallery layout params and FIT_XY scaling once; the image is set again
            // below for both new and recycled views.
            if (convertView == null) {
                iview = new ImageView(context);
                iview.setLayoutParams(new Gallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                iview.setScaleType(ImageView.ScaleType.FIT_XY);
                iview.setImageResource(imageId[position]);
            } else {
                iview = (ImageView) convertView;
            }

            iview.setImageResource(imageId[position % imageId.length]);
            return iview;
        }

    }

    /**
     * Item listener that indexes mNewsCategoryList directly, so its positions line up only with a
     * list showing the news categories alone, without header rows.
     */
    private class OnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            Intent intent = new Intent(SubscribeCenterActivity.this,
                    SubscribeDetailActivity.class);
            intent.putExtra("cate_id",
                    mNewsCategoryList.get(position).getCate_id());
            intent.putExtra("cate_name",
                    mNewsCategoryList.get(position).getCate_name());
            startActivity(intent);
        }

    }

    /**
     * Binds Bitmap data into ImageViews; returning true tells SimpleAdapter the view is handled,
     * and false leaves every other view and data pair to its default binding.
     */
    private class myViewBinder implements SimpleAdapter.ViewBinder {

        public boolean setViewValue(View view, Object data,
                                    String textRepresentation) {
            if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                ImageView iv = (ImageView) view;
                Bitmap bmp = (Bitmap) data;
                iv.setImageBitmap(bmp);
                return true;
            }
            return false;
        }

    }
}
