/*
 * Submits a new mobile number for the logged-in account and applies the result locally. A tap on
 * submit trims the input, stores it in the mobile field, posts it with the session key as request
 * 1 and shows a loading dialog. mHandler then dismisses the dialog and reads the Result string. On
 * "0" the number becomes the saved login name, the user's row in the local database is updated and
 * the screen closes. "2" means the number is taken, and any other value reports failure without
 * changing anything.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Opened by ValidateAccountActivity after a good password. Sends the new mobile to the server; on
 * "0" it becomes the login name here too and the screen closes.
 */
public class ChangeMobileActivity extends Activity implements View.OnClickListener {

    ImageButton btn_back;
    TextView tv_Actionbar_Title;
    EditText et_mobile;
    Button btn_submit;

    private MyApp myApp;
    private MyHttpHandler httpHandler;
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        myApp = (MyApp) getApplicationContext();
        httpHandler = new MyHttpHandler(getApplicationContext());

        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        tv_Actionbar_Title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_Actionbar_Title.setText("更换手机号");

        et_mobile = (EditText) findViewById(R.id.id_changemobile_et_mobile);
        btn_submit = (Button) findViewById(R.id.id_changemobile_btn_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_changemobile_btn_submit:
                // Kept in a field rather than re-read later, so the handler saves exactly the
                // number that was sent even if the text box changes while waiting.
                mobile = et_mobile.getText().toString().trim();
                // Only emptiness is checked here; any format rule is left to the server.
                if ("".equals(mobile)) {
                    DialogUitls.showToast(this, "请输入新手机号");
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("SessionKey", myApp.getMySharedPreference().getSessionKey());
                    params.put("Mobile", mobile);
                    // The 1 passed here is the what value mHandler tests for. A message with any
                    // other value only closes the dialog.
                    httpHandler.postHttp(Constants.HTTPURL + "ChangeMobile.ashx", params, mHandler, 1);
                    LoadingDialog.showLoadingDialog(this);
                }
                break;
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            default:
                break;
        }
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the what check, so the dialog also closes on failures and
            // unexpected messages.
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == 1) {
                // Trimmed so a trailing newline or spaces in the response still match "0" or "2".
                String result = msg.getData().getString("Result").trim();
                if ("0".equals(result)) {
                    // The login name and the database row change only on "0", so a rejected number
                    // leaves the old one in both places.
                    myApp.getMySharedPreference().setLoginName(mobile);
                    WoXiaoDbHelper.getInstance(ChangeMobileActivity.this)
                            .updateUserMobile(myApp.getMySharedPreference().getUserID(), mobile);
                    DialogUitls.showToast(ChangeMobileActivity.this, "手机号已更换");
                    finish();
                } else if ("2".equals(result)) {
                    DialogUitls.showToast(ChangeMobileActivity.this, "该手机号已被使用");
                } else {
                    DialogUitls.showToast(ChangeMobileActivity.this, "更换失败...");
                }
            }
        }
    };
}
