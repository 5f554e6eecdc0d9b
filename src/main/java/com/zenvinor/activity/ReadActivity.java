/*
 * Reading-settings screen that switches between day and night mode and picks one of four font
 * sizes, saving each choice through SharedPreferencedUtil. initView reads the saved mode and size
 * and draws the switch and the highlighted size button to match. initBtn resets all four size
 * buttons to their unselected colours before one is highlighted. Every click, including the mode
 * switch, sets RESULT_OK and closes the screen, so the caller can reapply the saved settings.
 */
package com.zenvinor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.utils.SharedPreferencedUtil;

/**
 * 阅读设置
 * 
 */
public class ReadActivity extends BaseActivity {
	private Button read_cancel;
	private ImageView read_mode, btn_mode;
	private TextView txt_mode,small,middle,big,bigger;
	/**
	 * Holds "day_mode" or "night_mode" as read from and written back to preferences.
	 */
	private String mode;
	/**
	 * Font size in pixels, as returned by getDimension, and compared against the dimen values to
	 * decide which button to highlight.
	 */
	private float readFont;
	public static final int DAY_MODE = 0;
	public static final int NIGHT_MODE = 1;
	public static final int READ_TYPE_ONE = 2;
	public static final int READ_TYPE_TWO = 3;
	private RelativeLayout read_bg,fontLayout;
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_read);
	    // Stretches the window to fill the screen in both directions.
	    getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		read_cancel = (Button) findViewById(R.id.read_cancel);
		read_mode = (ImageView) findViewById(R.id.read_mode);

		btn_mode = (ImageView)findViewById(R.id.btn_mode);
		txt_mode = (TextView)findViewById(R.id.txt_mode);
		small = (TextView)findViewById(R.id.small);
		middle = (TextView)findViewById(R.id.middle);
		big = (TextView)findViewById(R.id.big);
		bigger = (TextView)findViewById(R.id.bigger);
		read_bg=(RelativeLayout) findViewById(R.id.read_bg);
		fontLayout=(RelativeLayout) findViewById(R.id.font_layout);
		
		MyOnclick myOnclick = new MyOnclick();
		read_cancel.setOnClickListener(myOnclick);
		// 点击开关 切换日夜间模式
		btn_mode.setOnClickListener(myOnclick);
		small.setOnClickListener(myOnclick);
		middle.setOnClickListener(myOnclick);
		big.setOnClickListener(myOnclick);
		bigger.setOnClickListener(myOnclick);
		getApplicationContext().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		/*阅读设置 （日夜间 模式、字体的设置 ）*/
		mode= SharedPreferencedUtil.getMode(getApplicationContext());
	
		// A value that is neither string leaves the switch and its label at their layout defaults;
		// the first tap then takes the else branch and sets day mode.
		if(mode.equals("day_mode")){//日间模式
			txt_mode.setText("日间模式");
			btn_mode.setImageResource(R.drawable.swich_left);
			read_mode.setImageResource(R.drawable.mode_icon03);
		}else if(mode.equals("night_mode")){//夜间模式
			txt_mode.setText("夜间模式");
			btn_mode.setImageResource(R.drawable.swich_right);
			read_mode.setImageResource(R.drawable.mode_icon01);
		}
		// Clears every highlight first, so exactly one size button is marked below.
		initBtn();
		readFont = SharedPreferencedUtil.getFontSize(getApplicationContext());
		
		// An exact float match against each dimen decides the highlight; any stored size that
		// matches none of the first three, font_size_6 included, marks "bigger".
		if (readFont ==getResources().getDimension(R.dimen.font_size_3)) {
			small.setTextColor(getResources().getColor(R.color.btn_bg));
			small.setBackgroundColor(getResources().getColor(R.color.btn_bg_on));
		} else if (readFont == getResources().getDimension(R.dimen.font_size_4)) {
			middle.setTextColor(getResources().getColor(R.color.btn_bg));
			middle.setBackgroundColor(getResources().getColor(R.color.btn_bg_on));
		} else if (readFont == getResources().getDimension(R.dimen.font_size_5)) {
			big.setTextColor(getResources().getColor(R.color.btn_bg));
			big.setBackgroundColor(getResources().getColor(R.color.btn_bg_on));
		} else {
			bigger.setTextColor(getResources().getColor(R.color.btn_bg));
			bigger.setBackgroundColor(getResources().getColor(R.color.btn_bg_on));
		}
	}
	/**字体按键恢复初始状态*/
	public void initBtn(){
		small.setTextColor(getResources().getColor(R.color.btn_bg_on));
		small.setBackgroundColor(getResources().getColor(R.color.btn_bg));
		middle.setTextColor(getResources().getColor(R.color.btn_bg_on));
		middle.setBackgroundColor(getResources().getColor(R.color.btn_bg));
		big.setTextColor(getResources().getColor(R.color.btn_bg_on));
		big.setBackgroundColor(getResources().getColor(R.color.btn_bg));
		bigger.setTextColor(getResources().getColor(R.color.btn_bg_on));
		bigger.setBackgroundColor(getResources().getColor(R.color.btn_bg));
	}
	private class MyOnclick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.read_cancel:
				finish();
				break;
			case R.id.btn_mode:
			
				// Toggles the mode and also stores the matching text and background colours, white
				// on black for night and black on white for day, so readers of those preferences
				// need not work them out from the mode.
				if(mode.equals("day_mode")){
					mode="night_mode";
					txt_mode.setText("夜间模式");
					
					btn_mode.setImageResource(R.drawable.swich_right);
					read_mode.setImageResource(R.drawable.mode_icon01);
					SharedPreferencedUtil.setFontColor(getApplicationContext(), getResources().getColor(android.R.color.white));
					SharedPreferencedUtil.setBgColor(getApplicationContext(), getResources().getColor(android.R.color.black));
				}else{
					mode="day_mode";
					txt_mode.setText("日间模式");
					
					btn_mode.setImageResource(R.drawable.swich_left);
					read_mode.setImageResource(R.drawable.mode_icon03);
					SharedPreferencedUtil.setFontColor(getApplicationContext(), getResources().getColor(android.R.color.black));
					SharedPreferencedUtil.setBgColor(getApplicationContext(), getResources().getColor(android.R.color.white));
				}
				// The new mode is saved only after the colours, so all three values change within
				// the same click.
				SharedPreferencedUtil.setMode(getApplicationContext(), mode);
				
				break;
				
			case R.id.small://小号字体
				// Each size case resets all buttons, highlights its own, then saves the pixel size
				// of its dimen: small uses font_size_3, up to bigger with font_size_6.
				initBtn();
				small.setTextColor(getResources().getColor(R.color.btn_bg));
				small.setBackgroundColor(getResources().getColor(R.color.btn_bg_on));
				readFont = getResources().getDimension(R.dimen.font_size_3);
				SharedPreferencedUtil.setFontSize(getApplicationContext(), readFont);				
				break;
			case R.id.middle://中等字号
				initBtn();
				middle.setTextColor(getResources().getColor(R.color.btn_bg));
				middle.setBackgroundColor(getResources().getColor(R.color.btn_bg_on));
				readFont = getResources().getDimension(R.dimen.font_size_4);
				SharedPreferencedUtil.setFontSize(getApplicationContext(), readFont);				
				break;
			case R.id.big://大号字体
				initBtn();
				big.setTextColor(getResources().getColor(R.color.btn_bg));
				big.setBackgroundColor(getResources().getColor(R.color.btn_bg_on));
				readFont = getResources().getDimension(R.dimen.font_size_5);
				SharedPreferencedUtil.setFontSize(getApplicationContext(), readFont);				
				break;
			case R.id.bigger: //超大字号
				initBtn();
				bigger.setTextColor(getResources().getColor(R.color.btn_bg));
				bigger.setBackgroundColor(getResources().getColor(R.color.btn_bg_on));
				readFont = getResources().getDimension(R.dimen.font_size_6);
				SharedPreferencedUtil.setFontSize(getApplicationContext(), readFont);				
				break;
			default:
				break;
			}
			// Runs after every case, so choosing a size or flipping the mode closes the screen at
			// once and reports RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}
}
