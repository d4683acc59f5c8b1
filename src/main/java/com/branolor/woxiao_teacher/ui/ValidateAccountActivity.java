/*
 * Lets the user re-confirm their account before changing the mobile number. The mobile field is
 * pre-filled from the stored login name, and the user types a password. The validate button hashes
 * the trimmed password with MD5Util and posts it, with the mobile, to a URL built by
 * MyHttpHandler, while a loading dialog is shown. mHandler receives the reply as message 1 and
 * reads its "Result" code. Code "0" opens ChangeMobileActivity and closes this screen; codes "1",
 * "2" and "3" show an error toast.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.MD5Util;
import com.branolor.woxiao_teacher.view.LoadingDialog;

public class ValidateAccountActivity extends Activity implements View.OnClickListener {

	ImageButton btn_back;
	TextView tv_Actionbar_Title;
	Button btn_vaccount;
	EditText et_mobile;
	EditText et_pwd;
	
	private MyApp myApp;
	private MyHttpHandler httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_account);
		myApp = (MyApp) getApplicationContext();
		httpHandler = new MyHttpHandler(getApplicationContext());
		
		View view = findViewById(R.id.id_vaccount_include);
		btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		tv_Actionbar_Title = (TextView) view.findViewById(R.id.id_action_bar_title);
		tv_Actionbar_Title.setText("验证账号");

		btn_vaccount = (Button) findViewById(R.id.id_vaccount_btn_validate);
		btn_vaccount.setOnClickListener(this);
		
		et_mobile = (EditText) findViewById(R.id.id_vaccount_txt_mobile);
		// The stored login name is trimmed and shown as an editable default, so the number
		// actually sent is whatever the field holds when the button is pressed.
		et_mobile.setText(myApp.getMySharedPreference().getLoginName().trim());
		et_pwd = (EditText) findViewById(R.id.id_vaccount_txt_pwd);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_vaccount_btn_validate:
			// A password that is empty or only whitespace stops the request with a toast. The
			// mobile field is not checked here.
			if ("".equals(et_pwd.getText().toString().trim())) {
				DialogUitls.showToast(ValidateAccountActivity.this, "请输入密码");
			}else{
				String url = httpHandler.getValidateActivityUrl(1, et_mobile.getText().toString().trim(), 
						MD5Util.stringToMD5(et_pwd.getText().toString().trim()));
				// The request tag 1 is the value mHandler's case 1 matches; any other tag would be
				// ignored after the dialog closes.
				httpHandler.postHttp(url, null, mHandler, 1);
				// The dialog is shown after posting and closed at the top of handleMessage, for
				// every message whatever its what value.
				LoadingDialog.showLoadingDialog(ValidateAccountActivity.this);
			}
			break;
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the HTTP reply on the looper of the thread that built the activity. A result string
	 * other than "0" to "3" only closes the dialog and leaves the screen unchanged.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissLoadingDialog();
			Intent cmIntent = null;
			switch (msg.what) {
			case 1:
				String result = msg.getData().getString("Result");
				// Every comparison trims the result first, so a reply like " 0 " still counts as
				// success.
				if ("0".equals(result.toString().trim())) {
					cmIntent = new Intent(ValidateAccountActivity.this, ChangeMobileActivity.class);
					startActivity(cmIntent);
					finish();
				}else if("1".equals(result.toString().trim())||"2".equals(result.toString().trim())){
					DialogUitls.showToast(ValidateAccountActivity.this, "账号或密码不正确");
				}else if("3".equals(result.toString().trim())){
					DialogUitls.showToast(ValidateAccountActivity.this, "请求失败...");
				}
				break;
			default:
				break;
			}

		}
	};
}
