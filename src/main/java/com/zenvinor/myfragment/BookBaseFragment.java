/*
 * Base for the bookshelf tab pages. It inflates a shared layout holding a GridView and an
 * empty-state view, and takes the grid's adapter from the subclass's initAdapter. Taps and long
 * presses are forwarded to the abstract onClick and onLongCLick. Callers pass new data to
 * updateGridView, which shows either the empty layout or the grid and hands non-empty lists to
 * setList. ViewHolder is the row cache the subclasses' adapters share.
 */
package com.zenvinor.myfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.activity.R;
import com.zenvinor.model.MagazineItemInfo;

import java.util.List;

/**
 * <h3>我的图书界面基类</h3>
 * <p>
 * 我的已借阅，已到期，本地图书界面的基类
 * <p>
 */
public abstract class BookBaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookshelf_borrow, null, false);
        initView(view);
        return view;
    }

    private RelativeLayout emptyLayout;

    private void initView(View view) {
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        mBookItemGridView = (GridView) view.findViewById(R.id.borrowed_grid_view);
        // initAdapter is called once per view creation, so a subclass creates and keeps its
        // adapter here; setList relies on this having run.
        mBookItemGridView.setAdapter(initAdapter());
        mBookItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onClick(parent, view, position, id);
            }
        });
        mBookItemGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongCLick(parent, view, position, id);
                // Returning true consumes the long press, so the same gesture is not also
                // delivered as an item click.
                return true;
            }
        });
    }

    /**
     * <h3>图书详情界面显示</h3>
     * <p>
     * 点击查看图书详情界面，跳转图书详情界面
     * </p>
     */
    public abstract void onClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * <h3>Adapter实例化</h3>
     */
    public abstract BaseAdapter initAdapter();

    /**
     * <h3>图书列表数据显示</h3>
     * <p>
     * 给Adapter中的列表赋值并更新UI
     * </p>
     */
    public abstract void setList(List<MagazineItemInfo> list);

    /**
     * <h3>长按点击响应事件</h3>
     */
    public abstract void onLongCLick(AdapterView<?> parent, View view, int position, long id);

    private GridView mBookItemGridView;

    /**
     * Must be called after onCreateView, since both views are null before, and list must not be
     * null. An empty list hides the grid without calling setList, so the adapter keeps its old
     * items behind the empty layout.
     */
    public void updateGridView(List<MagazineItemInfo> list) {
        if (list.isEmpty()) {
            // INVISIBLE keeps the grid's space in the layout, while the empty layout uses GONE and
            // takes none when hidden.
            mBookItemGridView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            mBookItemGridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            setList(list);
        }
    }

    /**
     * Not static, so instances are made through an enclosing fragment, as
     * BorrowedFragment.this.new ViewHolder(). Fields that a row layout lacks stay null.
     */
    protected final class ViewHolder {
        protected TextView mTitleTextView;
        protected TextView mNameTextView;
        protected TextView mExpiredTextView;
        protected TextView borrowedTextView;
        protected TextView deleteTextView;
        protected LinearLayout modifyLayout;
        protected ImageView mImageView;
    }
}
