/*
 * Shows the user's bookshelf as a three-page ViewPager of borrowed, expired and local books, with
 * a tab label per page plus avatar and add buttons. initView creates the three child fragments up
 * front in mFragmentList. The pager adapter both serves that list and updates it, so the list
 * tracks the instances actually shown. On each onResume, if logged in, it sets the user name and
 * requests the user's magazines; the success callback splits them by their expired flag and pushes
 * each half to the first two pages through updateGridView. Tab colors are kept in step from two
 * sides: the page-change listener and the tab click handler both reset all labels with
 * initBottemBtn, then highlight one.
 */
package com.zenvinor.myfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvinor.activity.AddWeeklyActivity;
import com.zenvinor.activity.R;
import com.zenvinor.model.MagazineItemInfo;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>我的图书界面</h3>
 * <p>
 * 当前登录用户所有已借阅，过期和本地图书的信息列表显示
 * </p>
 */
public class BookShelfFragment extends BaseFragment {
    private TextView userNameText;

    public static BookShelfFragment newInstance() {
        return new BookShelfFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf, null, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // 初始化已借、过期、本地三个页面
        mFragmentList = new ArrayList<Fragment>();
        // List order fixes page order: index 0 borrowed, 1 expired, 2 local. onResume casts
        // entries 0 and 1 to BookBaseFragment by these positions.
        mFragmentList.add(BorrowedFragment.newInstance());
        mFragmentList.add(ExpiredFragment.newInstance());
        mFragmentList.add(LocalLibraryFragment.newInstance());
        // 获取登录用户的用户名
        userNameText = (TextView) view.findViewById(R.id.user_name);
        mViewPager = (ViewPager) view.findViewById(R.id.BookshelfPager);
        borrow = (TextView) view.findViewById(R.id.borrow); // 已借
        passdue = (TextView) view.findViewById(R.id.passdue); // 过期
        locationLibary = (TextView) view.findViewById(R.id.locationLibary); // 存储

        top_add = (ImageView) view.findViewById(R.id.top_add); // 顶加
        top_touxiang = (ImageView) view.findViewById(R.id.top_touxiang); // 上头像

        // getItem returns the prebuilt instances. FragmentPagerAdapter calls it only when the
        // child manager has no fragment for that position yet; instantiateItem puts the one the
        // pager really shows (a restored one after recreation) back into mFragmentList.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Fixed at three pages to match the size of mFragmentList, since getItem indexes
                // that list directly.
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // Every handled position returns the list entry at the same index; a position
                // outside 0 to 2 yields null.
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = mFragmentList.get(position);
                        break;
                    case 1:
                        fragment = mFragmentList.get(position);
                        break;
                    case 2:
                        fragment = mFragmentList.get(position);
                        break;
                }
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // With the entry replaced, the updateGridView calls in onResume reach the fragment
                // the pager holds rather than a prebuilt one it never attached.
                mFragmentList.set(position, fragment);
                return fragment;
            }
        };
        mViewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page's fragment alive once created, instead
        // of destroying a page two steps away from the current one.
        mViewPager.setOffscreenPageLimit(3);

        MyBtnOnclick clickListener = new MyBtnOnclick();
        borrow.setOnClickListener(clickListener);
        passdue.setOnClickListener(clickListener);
        locationLibary.setOnClickListener(clickListener);
        top_add.setOnClickListener(clickListener);
        top_touxiang.setOnClickListener(clickListener);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Resets all three labels first so only the selected page's label ends up
                // highlighted. This path also covers swipes, which the tab click handler never
                // sees.
                initBottemBtn();//底部字体恢复
                // Positions map to labels in the same order as mFragmentList: 0 borrow, 1 passdue,
                // 2 locationLibary.
                if (arg0 == 0) {
                    borrow.setTextColor(Color.parseColor("#ffffff"));
                    borrow.setBackgroundColor(Color.parseColor("#003366"));
                } else if (arg0 == 1) {
                    passdue.setTextColor(Color.parseColor("#ffffff"));
                    passdue.setBackgroundColor(Color.parseColor("#003366"));
                } else if (arg0 == 2) {
                    locationLibary.setTextColor(Color.parseColor("#ffffff"));
                    locationLibary.setBackgroundColor(Color.parseColor("#003366"));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out nothing is requested, and the pages keep whatever they last showed.
        if (isLogin()) {
            userNameText.setText(DataUtil.getUserName(getActivity().getApplicationContext()));
            // Sends the stored user token with Model.BOOK_WEEKLY_URL; the callback runs later,
            // after this method has returned.
            RequestManager.getInstance()
                    .userBorrowedMagazinesListRequest(
                            DataUtil.getUserToken(getActivity().getApplicationContext()),
                            Model.BOOK_WEEKLY_URL, new RequestManager.CallBack() {
                        @Override
                        public void success(
                                JSONObject response) {
                            super.success(response);
                            try {
                                // Only a status equal to Model.STATUS updates the pages; any other
                                // status leaves them unchanged.
                                if (response.getInt("status") == Model.STATUS) {
                                    JSONArray array = response.getJSONArray("data");
                                    List<MagazineItemInfo> mUserMagazineItemInfoUnExperiedList = new ArrayList<MagazineItemInfo>();
                                    List<MagazineItemInfo> mUserMagazineItemInfoExperiedList = new ArrayList<MagazineItemInfo>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        // Only issue_id, issue_name, magazine_name and cover come
                                        // from the response. The third argument is 0 and the
                                        // remaining text fields are empty strings.
                                        MagazineItemInfo magazineItemInfo = new MagazineItemInfo(
                                                jsonObject.getInt("issue_id"),
                                                jsonObject.getString("issue_name"),
                                                0,
                                                jsonObject.getString("magazine_name"),
                                                jsonObject.getString("cover"),
                                                "", "", "", "", ""
                                        );
                                        // The list an item joins depends only on isExpired() after
                                        // this call. Order within each list follows the order of
                                        // the response array.
                                        magazineItemInfo.setExpired(jsonObject.getInt("expired"));
                                        if (magazineItemInfo.isExpired()) {
                                            mUserMagazineItemInfoExperiedList.add(magazineItemInfo);
                                        } else {
                                            mUserMagazineItemInfoUnExperiedList.add(magazineItemInfo);
                                        }
                                    }
                                    // Relies on entries 0 and 1 being BookBaseFragment subclasses
                                    // whose views exist, since updateGridView touches them. The
                                    // local page at index 2 gets nothing here.
                                    BookBaseFragment borrowedFragment = (BookBaseFragment) mFragmentList.get(0);
                                    borrowedFragment.updateGridView(mUserMagazineItemInfoUnExperiedList);
                                    BookBaseFragment expiredFragment = (BookBaseFragment) mFragmentList.get(1);
                                    expiredFragment.updateGridView(mUserMagazineItemInfoExperiedList);
                                }
                            } catch (JSONException e) {
                                // The pages are only updated after the loop, so a missing or
                                // mistyped field anywhere aborts the whole update and neither page
                                // changes.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(VolleyError error) {
                        }
                    });
        }
    }

    /**
     * Goes through isShowDialog, so this instance shows the login prompt at most once, and only if
     * that first call finds the user logged out.
     */
    public void updateUI() {
        isShowDialog();
    }


    /**
     * 恢复底部文字颜色
     */
    private void initBottemBtn() {
        //已借
        borrow.setTextColor(Color.parseColor("#003366"));
        // Puts every label back to the unselected pair, the reverse of the text and background
        // colors used for highlighting.
        borrow.setBackgroundColor(Color.parseColor("#ffffff"));
        //过期
        passdue.setTextColor(Color.parseColor("#003366"));
        passdue.setBackgroundColor(Color.parseColor("#ffffff"));
        //本地
        locationLibary.setTextColor(Color.parseColor("#003366"));
        locationLibary.setBackgroundColor(Color.parseColor("#ffffff"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("book");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * <h3>监听器 ID映射</h3>
     */
    private class MyBtnOnclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int mBtnid = view.getId();
            switch (mBtnid) {
                // Acts only when logged out; a tap on the avatar while logged in does nothing
                // here.
                case R.id.top_touxiang:
                    if (!isLogin()) {
                        UIManager.login(getActivity());
                    }
                    break;
                case R.id.top_add: //顶加
                    Intent intent = new Intent(getActivity(), AddWeeklyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.borrow: // 已借
                    // When the page actually changes, setCurrentItem also fires onPageSelected,
                    // which recolors the labels. The lines below handle the same colors directly,
                    // which also covers a tap on the tab already shown, where no page change is
                    // reported.
                    mViewPager.setCurrentItem(0);
                    initBottemBtn();
                    borrow.setTextColor(Color.parseColor("#ffffff"));
                    borrow.setBackgroundColor(Color.parseColor("#003366"));
                    break;
                case R.id.passdue: // 过期
                    mViewPager.setCurrentItem(1);
                    initBottemBtn();
                    passdue.setTextColor(Color.parseColor("#ffffff"));
                    passdue.setBackgroundColor(Color.parseColor("#003366"));
                    break;
                case R.id.locationLibary: // 本地
                    mViewPager.setCurrentItem(2);
                    initBottemBtn();
                    locationLibary.setTextColor(Color.parseColor("#ffffff"));
                    locationLibary.setBackgroundColor(Color.parseColor("#003366"));
                    break;
            }
        }
    }

    private FragmentPagerAdapter pagerAdapter = null;

    /**
     * Holds the three page fragments in page order. instantiateItem may swap in the instances the
     * pager restored.
     */
    private List<Fragment> mFragmentList; // Fragment 集合

    private TextView locationLibary; // 本地
    private TextView passdue; // 过期
    private TextView borrow;  // 已借
    private ImageView top_add; // 顶加
    private ImageView top_touxiang; // 上头像
    private ViewPager mViewPager;
}
