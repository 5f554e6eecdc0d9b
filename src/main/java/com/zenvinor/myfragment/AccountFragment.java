/*
 * Builds the account screen and routes taps on its rows to other activities. onCreateView wires
 * the avatar, scan and logout rows once. onResume calls updateUI, which attaches the shared
 * listener to the setting, message and favorate rows only while isLogin() is true, and removes it
 * otherwise. One MyOnclickListener handles every row by switching on the clicked view's id. The
 * avatar opens login or PersonalActivity depending on the current login state, and the logout row
 * calls DataUtil.loginOut before starting LoginActivity.
 */
package com.zenvinor.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.activity.FavorateActivity;
import com.zenvinor.activity.LoginActivity;
import com.zenvinor.activity.MessageActivity;
import com.zenvinor.activity.MipcaActivityCapture;
import com.zenvinor.activity.MySettingActivity;
import com.zenvinor.activity.PersonalActivity;
import com.zenvinor.activity.R;
import com.zenvinor.utils.DataUtil;

/**
 * <h3>个人中心界面</h3>
 */
public class AccountFragment extends BaseFragment {
    private LinearLayout login_out; // 更改用戶的按鈕
    private LinearLayout accout_setting, accout_message, accout_favorate,accout_saoyisao; // 设置，消息，收藏，扫一扫
    /**
     * One instance is shared by all rows. updateUI attaches it to some rows or removes it from
     * them, so it must exist before onResume, which initView ensures during onCreateView.
     */
    private MyOnclickListener mOnclickListener; // 按鈕監聽器
    private TextView mMy_login;
    private TextView mMy_register;
    private ImageView top_touxiang; //上頭像

    private TextView userNameText;
    private TextView message_size;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false, so the root's layout params from the
        // XML are not resolved against the container.
        View view =  inflater.inflate(R.layout.fragment_account, null, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        login_out = (LinearLayout) view.findViewById(R.id.login_out); // 更改用戶
        userNameText = (TextView) view.findViewById(R.id.user_name); // 用戶名

        // 初始化控件
        accout_setting = (LinearLayout) view.findViewById(R.id.accout_setting); // 设置
        accout_message = (LinearLayout) view.findViewById(R.id.accout_message); // 消息
        accout_favorate = (LinearLayout) view.findViewById(R.id.accout_favorate); // 收藏
        accout_saoyisao = (LinearLayout) view.findViewById(R.id.accout_saoyisao); // 扫一扫
        top_touxiang = (ImageView) view.findViewById(R.id.accout_top_touxiang);   // 上头像
        message_size = (TextView) view.findViewById(R.id.message_size);
        // 添加监听器
        mOnclickListener = new MyOnclickListener();
        // Only these three rows get the listener here. The setting, message and favorate rows are
        // left to updateUI, so they stay inert while logged out.
        accout_saoyisao.setOnClickListener(mOnclickListener);
        top_touxiang.setOnClickListener(mOnclickListener);
        login_out.setOnClickListener(mOnclickListener);
}


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the user name and row listeners follow a login
        // or logout done in another activity.
        updateUI();
    }

    public void updateUI(){
        if(isLogin()){
            userNameText.setText(DataUtil.getUserName(getActivity().getApplicationContext()));
            accout_setting.setOnClickListener(mOnclickListener);
            accout_message.setOnClickListener(mOnclickListener);
            accout_favorate.setOnClickListener(mOnclickListener);
        }
        else{
            userNameText.setText("请先登录");
            // Passing null removes the listener, so taps on these rows do nothing until a later
            // updateUI finds the user logged in.
            accout_setting.setOnClickListener(null);
            accout_message.setOnClickListener(null);
            accout_favorate.setOnClickListener(null);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * <h3>监听器 Id映射</h3>
     */
    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatch is by view id. Any view whose id matches no case falls to the default and
            // is ignored.
            int mID = v.getId();
            switch (mID) {
                case R.id.accout_top_touxiang:
                    // Login state is read at tap time rather than at setup, so the avatar follows
                    // the state current when it is pressed.
                    if(!isLogin()){
                        UIManager.login(getActivity());
                    }else{
                        startActivity(new Intent(getActivity(), PersonalActivity.class));
                    }
                    break;
                case R.id.accout_message:
                    Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(messageIntent);
                    break;
                case R.id.accout_favorate:
                    Intent favorateIntent = new Intent(getActivity(), FavorateActivity.class);
                    startActivity(favorateIntent);
                    break;
                case R.id.accout_setting:
                    Intent intent = new Intent(getActivity(),
                            MySettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.accout_saoyisao:
                    Intent scanIntent = new Intent(getActivity(), MipcaActivityCapture.class);
                    startActivity(scanIntent);
                    break;
                case R.id.login_out:
                    // Clears login state through DataUtil before opening LoginActivity. This
                    // fragment's own name label and row listeners only change on its next
                    // onResume.
                    DataUtil.loginOut(getActivity().getApplicationContext());
                    Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(logoutIntent);
                    break;
                default:
                    break;
            }
        }

    }
}
