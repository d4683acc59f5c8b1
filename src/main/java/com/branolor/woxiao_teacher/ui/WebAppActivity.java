/*
 * Shows a web page inside a ProgressBarWebView and lets that page call back into the app. The URL
 * comes from the "OPEN_URL" extra and the initial title from "TITLE"; the title is replaced
 * whenever the web view reports a page title. JavaScript is enabled, and an object named
 * "jYunsiku" lets the page close the activity, fetch a contact avatar as a PNG data URI, and open
 * a family or teacher detail screen built from the local database. The action-bar back button and
 * the hardware back key both step back through web history before leaving. Once a step back has
 * happened, a close button appears that exits at once.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.MyImageTextButton;
import com.branolor.woxiao_teacher.view.WebView.ProgressBarWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class WebAppActivity extends Activity{

	private MyImageTextButton btn_back;
	private Button btn_close;
	private TextView tv_title;
	private ProgressBarWebView webView;
	private MyApp myApp;
	
	private String url = "";
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_app);
		myApp = (MyApp) getApplicationContext();
		
		Intent intent = getIntent();
		url = intent.getStringExtra("OPEN_URL");
		title = intent.getStringExtra("TITLE");
		
		btn_back = (MyImageTextButton)findViewById(R.id.id_action_bar_imagetextbutton_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no web view, or nothing left in its history, back simply finishes the
				// activity.
				if(webView != null){
					if(webView.canGoBack()){
						webView.goBack();
						// After the first step back the close button is shown, so the user can
						// leave without unwinding the whole history.
						btn_close.setVisibility(View.VISIBLE);
					}else{
						finish();
					}
				}else{
					finish();
				}
			}
		});
		
		btn_close = (Button)findViewById(R.id.id_action_bar_btn_close);
		// The close button stays hidden until web history has been stepped back at least once.
		btn_close.setVisibility(View.GONE);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_title = (TextView)findViewById(R.id.id_action_bar_title);
		tv_title.setText(title);
		
		webView = (ProgressBarWebView)findViewById(R.id.id_webapp_webview);

		webView.getSettings().setJavaScriptEnabled(true);
		// Only the methods marked @JavascriptInterface are callable from page script, as
		// window.jYunsiku.
		webView.addJavascriptInterface(new Yunsiku_Webapp(this), "jYunsiku");
		webView.setProgressBarWebViewListener(new ProgressBarWebView.ProgressBarWebViewListener() {
			@Override
			public void onRequestWebTitle(String reqTitle) {
				tv_title.setText(reqTitle);
			}
		});
		// The page is loaded last, after the bridge and title listener are attached, so the first
		// page can already use both.
		webView.loadUrl(url);
	}
	
	//得到头像的位图并转换成base64String
	public String bitmap2Base64String(Bitmap bitmap){
		// PNG is lossless, so the quality value 100 does not change the output.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String result = "";
		try{
			// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
			// returns the compressed bytes.
			baos.flush();
			baos.close();
			result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}catch(IOException e){
			e.printStackTrace();
		}
		// The input bitmap is recycled here, so callers must not draw or reuse it after this call.
		bitmap.recycle();
		// The prefix turns the Base64 text into a data URI the page can use directly as an image
		// source. If an IOException occurred, only the prefix is returned.
		result = "data:image/PNG;base64," + result;
		return result;
	}
	
	/**
	 * 得到指定id与type的头像位图
	 * @param id 用户id
	 * @param type 用户类型, 0 为家长
	 */
	public Bitmap getUserIcon(int id,int type){
		Bitmap result = null;
		// For example, type 0 and id 42 give "<icon path>/icon_0_42.jpg".
		File file = new File(myApp.getMySharedPreference().getAppIconPath() + "/icon_" + type + "_" + id + ".jpg");
		if(file.exists()){
			LogUtil.e("FILEPATH",file.getAbsolutePath());
			result = BitmapFactory.decodeFile(file.getAbsolutePath());
		}else{
			// A missing icon file falls back to the bundled no_body_icon, so the page gets a
			// placeholder instead of an empty image.
			result = BitmapFactory.decodeResource(getResources(), R.mipmap.no_body_icon);
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only when there is history to go back to; otherwise default handling
		// runs and ends the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			btn_close.setVisibility(View.VISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Page script calls into this bridge; it holds the activity as its Context, for finishing and
	 * starting activities.
	 */
	private final class Yunsiku_Webapp {
		private Context mContext;

		public Yunsiku_Webapp(Context context){
			mContext = context;
		}

		@JavascriptInterface
		public void closeWindow(){
			((Activity)mContext).finish();
		}
		
		/**
		 * The size argument is passed through ToolUtils.dip2px for both width and height, so the
		 * scaled avatar is square before it is encoded.
		 */
		@JavascriptInterface
	    public String getContactIconDataAndUserTypeSize(int userID,int userType,
	    		float size) {
			String data = bitmap2Base64String(ToolUtils.zoomBitmap(getUserIcon(userID,userType), 
					ToolUtils.dip2px(mContext, size),
					ToolUtils.dip2px(mContext, size)));
	        return data;
	    }
		
		/**
		 * userType 0 opens the family detail screen and any other value opens the teacher detail
		 * screen. Each screen gets an "Entity" looked up by the signed-in user's ID and the
		 * contact's ID.
		 */
		@JavascriptInterface
		public void showContactDetailAndUserType(int userID, int userType){
			Intent iDetail = null;
			if(userType == 0){
				iDetail = new Intent(WebAppActivity.this,FamilyDetail_Activity.class);
				iDetail.putExtra("Entity",  WoXiaoDbHelper.getInstance(mContext).
						getContacts_Family(myApp.getMySharedPreference().getUserID(), userID));
				
			}else{
				iDetail = new Intent(WebAppActivity.this,TeacherDetail_Activity.class);
				iDetail.putExtra("Entity", WoXiaoDbHelper.getInstance(mContext).
						getContacts_Teacher(myApp.getMySharedPreference().getUserID(), userID));
			}
			mContext.startActivity(iDetail);
		}
	}
}
