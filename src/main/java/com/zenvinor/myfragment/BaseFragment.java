/*
 * Gives the app's fragments a shared login check and login prompt. isShowDialog shows the prompt
 * only while mIsCheckLogin is true and the user is logged out, then clears the flag. showDialog
 * builds an AlertDialog whose confirm button opens LoginActivity through UIManager. UIManager
 * holds static helpers that start LoginActivity or SubscribeCenterActivity from a given activity.
 */
package com.zenvinor.myfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zenvinor.activity.LoginActivity;
import com.zenvinor.activity.SubscribeCenterActivity;
import com.zenvinor.utils.DataUtil;

public class BaseFragment extends Fragment {
    /**
     * One-shot flag: isShowDialog clears it after its first call whatever the result. Later calls
     * therefore never prompt unless a caller sets it back to true.
     */
    public boolean mIsCheckLogin = true;

    protected boolean isLogin(){
        return DataUtil.islogin(getActivity());
    }

    protected void isShowDialog(){
        if (mIsCheckLogin && !isLogin()) {
            showDialog();
        }
        // Cleared even when the user was logged in, so a logout later in the life of the same
        // instance brings no prompt from here.
        mIsCheckLogin = false;
    }

    public void showDialog() {
        // NOTE：弹出登录提示
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("请先登录")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {// 动态添加点击取消事件
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("去登录",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {// 添加去登录事件
                                dialog.dismiss();
                                // Dismisses first, then starts LoginActivity from the host
                                // activity. The fragment must still be attached for getActivity()
                                // to return it.
                                UIManager.login(getActivity());
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * <h3>Intent跳转启动界面</h3>
     * <p>
     * 登录界面
     * </p>
     * <p>
     * 订户中心界面
     * </p>
     */
    public static class UIManager {


        /**
         * Starts LoginActivity as a plain new screen, with no request code and no result expected.
         */
        public static void login(Activity activity) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }


        public static void subscribe(Activity activity) {
            Intent intent = new Intent(activity, SubscribeCenterActivity.class);
            activity.startActivity(intent);

        }

    }
}
