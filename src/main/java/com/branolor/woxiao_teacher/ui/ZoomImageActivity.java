/*
 * Shows one image full-screen with pinch zoom, either a contact avatar or a chat image, chosen by
 * the intent action HEAD or CHATIMG. A tap or the back key closes the viewer. A long press offers
 * to save what the view currently shows to the system gallery. For a chat image, a cached
 * "_big.jpg" is shown if present; otherwise the normal image is shown and, on network types 1 or
 * 3, the big version is downloaded into the same folder. When the download message arrives, the
 * big image replaces the shown one, the normal file is rewritten as a crop of it, and isBigPic
 * makes closeActivity return result 514 with the image ID.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.NetworkUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomImageActivity extends Activity{
	
	/**
	 * These two constants are compared with the launching intent's action; any other action leaves
	 * the view without an image.
	 */
	public static final String ZOOMINAGE_TYPE_HEAD = "HEAD";
	public static final String ZOOMINAGE_TYPE_CHATIMG = "CHATIMG";
	private MyApp myApp;
	private MyHttpHandler httpHandler;
	private PhotoView imageView;
	private int targetType;
	private int targetID;
	private String path = "";
	private String filename = "";
	/**
	 * Set only when a big image was downloaded during this visit. It decides whether a result is
	 * returned on close.
	 */
	private boolean isBigPic = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoomimage);
		myApp = (MyApp)getApplication();
		httpHandler = new MyHttpHandler(myApp.getApplicationContext());
		
		imageView = (PhotoView)findViewById(R.id.id_zoomimage);
		// A tap on the photo exits through closeActivity, the same path as the back key, so the
		// result is set in both cases.
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					
		    @Override
		    public void onPhotoTap(View view, float x, float y) {
		    	//图片点击事件
		    	closeActivity();
		    }
		});
		
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ZoomImageActivity.this);
				final String[] items = {"保存"};
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(items[which].trim().equals("保存")){
							ContentResolver cr = myApp.getContentResolver();

							// The drawing cache holds the view as it is rendered. The saved
							// picture therefore matches the current zoom and visible area, not the
							// source file.
							imageView.setDrawingCacheEnabled(true);
						    // insertImage returns the new image's URI string, or null on failure;
						    // the toast shows whichever comes back.
						    String url = MediaStore.Images.Media.insertImage(
						            cr,
						            imageView.getDrawingCache(),
						            DateUtils.getCurrentDateTime("yyyyMMddHHmmss")+ ".jpg","");
							DialogUitls.showToast(myApp.getApplicationContext(), "已保存到图库:" + url);
							// From KitKat on, a media scan is requested for the external storage
							// root. Earlier releases use an ACTION_MEDIA_MOUNTED broadcast
							// instead.
							if (Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.KITKAT) {
								String[] paths = new String[] {Environment.getExternalStorageDirectory().toString()};
								MediaScannerConnection.scanFile(ZoomImageActivity.this, paths, null, null);
							}else{
								ZoomImageActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						                .parse("file://" + Environment.getExternalStorageDirectory())));
						    }
						}
							
					}
				});
				builder.show();
				// Returning false leaves the long click unconsumed after the dialog has been
				// shown.
				return false;
			}
		});
		
		Intent intent = getIntent();
		if(intent.getAction().toString().equals(ZOOMINAGE_TYPE_HEAD)){
			targetType = intent.getIntExtra("targetType", 0);
			targetID = intent.getIntExtra("targetID", 0);
			imageView.setImageURI(ToolUtils.getIconToUri(getApplicationContext(), 
					myApp.getMySharedPreference().getAppIconPath(), 
					targetType, 
					targetID));
		}else if(intent.getAction().toString().equals(ZOOMINAGE_TYPE_CHATIMG)){
			targetType = intent.getIntExtra("targetType", 0);
			targetID = intent.getIntExtra("targetID", 0);
			// For example, SD path "/sd", user 7, targetType 1 and targetID 23 give
			// "/sd/7/ChatImg/123", because type and ID are joined without a separator.
			path = myApp.getMySharedPreference().getAppSDCardPath().trim() + "/" 
					+ myApp.getMySharedPreference().getUserID() + "/ChatImg/" 
					+ targetType + targetID ;
			filename = intent.getStringExtra("ImageID");
			// A big version saved earlier is preferred, and no download is started.
			if(ToolUtils.existFile(path, filename + "_big.jpg")){
				imageView.setImageURI(
						ToolUtils.getImageToUri(getApplicationContext(), 
						path, filename + "_big.jpg"));
			}else{
				imageView.setImageURI(
						ToolUtils.getImageToUri(getApplicationContext(), 
						path, filename+".jpg"));
				// On any network type other than 1 or 3, only the normal image is shown and
				// nothing is fetched.
				if(
					 NetworkUtil.getNetWorkType(myApp.getApplicationContext()) == 1 ||
					 NetworkUtil.getNetWorkType(myApp.getApplicationContext()) == 3
						
				){
					String bigPicUrl = httpHandler.getImageUrl(2, 
							myApp.getMySharedPreference().getSessionKey());
					// With ImageID "abc", the base URL from getImageUrl(2, session key) gains
					// "&Size=0&ImageID=abc".
					bigPicUrl += "&Size=0&ImageID="+ filename;
					LogUtil.e("ZoomImageActivity", bigPicUrl);
					// The big file is saved as "<ImageID>_big.jpg" in the chat folder, and
					// completion is reported to mHandler as message 2.
					httpHandler.downloadFile(bigPicUrl, path, filename + "_big.jpg", mHandler, 2);
				}
				
			}
		}
		
	}
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.e("ZoomImageAcitivity", "mHandler what is " + msg.what);
			switch (msg.what) {
			case 2:
				// Set before the display changes, so closing now always reports the new big image
				// to the caller.
				isBigPic = true;
			    imageView.setImageURI(
			    		ToolUtils.getImageToUri(myApp.getApplicationContext(), 
						path, filename+"_big.jpg"));
			    // The big file is decoded, cropped and written over "<ImageID>.jpg", so the normal
			    // image is rebuilt from the downloaded one.
			    Bitmap bigBitmap = BitmapFactory.decodeFile(path+"/"+filename+"_big.jpg");
			    //裁切成普通图并保存
			    ToolUtils.SaveImage(
			    		ToolUtils.cropChatImageToBitmap(
			    			myApp.getApplicationContext(), bigBitmap), 
					path, filename+".jpg");
			    // The decoded bitmap is only used for cropping, because the view loads from the
			    // file URI, so it can be freed here.
			    bigBitmap.recycle();
			    break;
			// A 9999 message only shows a load-failure toast; the normal image stays on screen.
			case 9999:
				DialogUitls.showToast(ZoomImageActivity.this, "加载失败...");
				break;
			default:
				break;
			}
			
		}
		
	};
	
	@Override
	public void onBackPressed(){
		closeActivity();
	}
	
	private void closeActivity(){
		// Result code 514 with the ImageID tells the caller which image gained a big version.
		// Without a download, the activity finishes with no result set.
		if(isBigPic){
			Intent intent = new Intent();
			intent.putExtra("ImageID", filename);
			setResult(514, intent);
		}
		finish();
	}
}
