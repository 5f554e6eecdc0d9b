/*
 * Shows the signed-in user's profile and lets them edit parts of it. On creation, MyAsyncTask
 * fetches the profile under the stored user token and fills the labels while a blocking spinner is
 * shown. A single MyOnclick routes every tappable row to going back, a date picker, a gender
 * dialog, the password screen or logout. Picking a gender updates the label at once, then sends
 * the change to the server on a plain thread, which posts a toast back to the UI thread. The
 * picked birthday only changes cal and its label.
 */
package com.zenvinor.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.model.Model;
import com.zenvinor.utils.DataUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class PersonalActivity extends BaseActivity {
	private ImageView personal_back;
	private ImageView person_img;
	private TextView person_name, person_account, person_descration,birthday,sex,old_pwd;
	private RelativeLayout select_sex,selBirthday, upd_pwd;
	private TextView person_login_out;
	/**
	 * Seeds the date picker: it starts at the current date, and after each pick it holds that
	 * pick, so the picker reopens on the last chosen day.
	 */
	private Calendar cal;
	private ProgressDialog progressDialog;
	private String TAG="personal";
	private int singleSelectedId;
	/**
	 * Raw gender code from the server; only "m" counts as male, and any other value, including an
	 * empty one, is shown as female.
	 */
	private String sexId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Shown in onPreExecute and dismissed in onPostExecute, so the screen stays blocked for
		// the whole profile load.
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍候...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//进度条不可被返回键取消
		progressDialog.setCancelable(false);
		//返回按钮
		personal_back = (ImageView) findViewById(R.id.personal_back);
		person_img= (ImageView) findViewById(R.id.person_img);
		person_name=(TextView) findViewById(R.id.person_name);
		person_account=(TextView) findViewById(R.id.person_account);
		person_descration=(TextView) findViewById(R.id.person_descration);
		birthday=(TextView) findViewById(R.id.birthday);
		sex=(TextView) findViewById(R.id.sex);
		old_pwd=(TextView) findViewById(R.id.old_pwd);
		person_login_out=(TextView) findViewById(R.id.person_login_out);
		
		select_sex=(RelativeLayout) findViewById(R.id.select_sex);
		upd_pwd=(RelativeLayout) findViewById(R.id.upd_pwd);
		selBirthday=(RelativeLayout) findViewById(R.id.selBirthday);
		
		// One listener serves all five rows and tells them apart by view id in its switch.
		MyOnclick myOnclick = new MyOnclick();
		personal_back.setOnClickListener(myOnclick);
		person_login_out.setOnClickListener(myOnclick);
		selBirthday.setOnClickListener(myOnclick);
		select_sex.setOnClickListener(myOnclick);
		upd_pwd.setOnClickListener(myOnclick);
		
		/**设置日历*/
		cal = Calendar.getInstance();
		
		//初始化加载数据
		new MyAsyncTask().execute("");
	}	

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground on a worker, so the
	 * network call never touches views and the views are only written after it returns.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			/**获取用户的详细信息*/
			String user_token = DataUtil.getUserToken(getApplicationContext());
			// The token is appended straight to the end of the base URL.
			String url=Model.USERMSG_URL+user_token;
			return DataUtil.JSON2Obj(getApplicationContext(), url);
		}
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			// On a null result, from a failed request, the labels keep their layout defaults, but
			// the spinner is still dismissed below.
			if(jsonObject!=null){
				try {   //名称  id 等
					Log.i(TAG, jsonObject.toString());
					JSONObject json = jsonObject.getJSONObject("data");
					//头像等其它信息
					person_img.setImageBitmap(DataUtil.getBitmap(json.getString("avatar")));
					person_name.setText(json.getString("name"));
					person_account.setText(json.getString("email"));
					person_descration.setText("无");
					// substring(0, 10) keeps the first ten characters of the converted value, so
					// TimeStamp2Date must return at least ten characters.
					birthday.setText(DataUtil.TimeStamp2Date(json.getString("birthday")).substring(0, 10));
					sexId=json.getString("gender");
					if("m".equals(sexId)){
						sex.setText("男");
					}else{
						sex.setText("女");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			progressDialog.dismiss();
		}
	}
	/**
	 * Each case is keyed on a view id set up in initView; ids with no case fall to default and do
	 * nothing.
	 */
	private class MyOnclick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.personal_back://返回
				finish();
				break;
			case R.id.selBirthday://选择生日
				// Java months are 0-based, and cal supplies them in that same form, so it can be
				// passed to the picker unchanged.
				new DatePickerDialog(PersonalActivity.this, dateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
				
				break;
			case R.id.select_sex://选择性別
				selectSexDialog();
				break;
			case R.id.upd_pwd://修改密码
				Intent intent=new Intent(PersonalActivity.this,UpdPwdActivity.class);
				startActivity(intent);
				break;
			case R.id.person_login_out://登出
				// Stored login state is cleared first, so whichever screen handles RESULT_OK sees
				// the user already logged out.
				DataUtil.loginOut(getApplicationContext());
				// Reports the result to the caller and closes this screen, which showed the logged-out user.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Updates only cal and the label; nothing here is sent to the server. For example, month index
	 * 2 with day 5 shows as "-3-5", with no leading zeros.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// monthOfYear 从 0 开始，显示时加 1
			birthday.setText(new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth));
		}
	};	
	//性別选择
	private void selectSexDialog() {

        final String[] items = {"男", "女"}; 
        singleSelectedId=-1;
        // Preselects the dialog row from the current label text, not from sexId: "男" marks row 0,
        // and any other text marks row 1.
        int flag=0;
        String sexs = sex.getText().toString();
        if("男".equals(sexs)){
        	flag=0;
        }else{
        	flag=1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择性别");
        builder.setSingleChoiceItems(items, flag,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        singleSelectedId = which;
                        // Row 0 maps to "m" and row 1 to "f", the codes the server expects.
                        String gender="";
                        if(singleSelectedId==0){
                        	 sex.setText("男");
                        	 gender="m";
                        }else{
                        	 sex.setText("女");
                           	 gender="f";
                        }
                      	  //往服务器提交性别  男m 女f
                      	  	String user_token = DataUtil.getUserToken(getApplicationContext());
                      	  	// Token and gender go into the query string of a single GET-style URL.
                      	  	final String url=Model.USER_EDIT+"?user_token="+user_token+"&gender="+gender;
                      	  	// The request runs off the UI thread; the toast is posted back to it.
                      	  	new Thread(new Runnable() {
                      	  		public void run() {
                        try {
                      	  	JSONObject object = DataUtil.JSON2Obj(getApplicationContext(), url);
                      	  	// A failed request ends the thread quietly, so the label already shows
                      	  	// the new gender even though nothing was saved.
                      	  	if (object == null) { // 网络失败
                      	  		return;
                      	  	}
                      	  	JSONObject data = object.getJSONObject("data");
                      	  	// getJSONObject throws JSONException when "data" is missing or is not
                      	  	// an object, so that case is only printed in the catch below; the
                      	  	// toast appears only when a data object was parsed.
                      	  	if(data!=null){
                      	  		runOnUiThread(new Runnable() {
                      	  			public void run() {
                      	  				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
                      	  			}
                      	  		});
                      	  	}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                      	  		}
                      	  	}).start();
                      
                    }
                }
                );

        // Each tap creates a new dialog with a fresh preselection.
        AlertDialog alert = builder.create();
        alert.show();
        
	}
}
