/*
 * Binds a list of chat message entities to list rows, choosing one of six row layouts from each
 * message's direction (incoming or outgoing) and content type (text, image, audio).
 * getItemViewType turns that pair into a layout code. getView then inflates or reuses a row, fills
 * it from the entity and wires its click handlers. On text rows, a long press opens a copy dialog
 * through showAlertDialog, and two taps within 800 ms open a popup with the text; tapping an image
 * starts ZoomImageActivity from the hosting ChatActivity. setDateTimeVisibility compares each
 * message's send time with the previous entry, so the time label shows on the first row and after
 * gaps of more than five minutes.
 */
package com.branolor.woxiao_teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.ui.ChatActivity;
import com.branolor.woxiao_teacher.ui.ZoomImageActivity;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.ChatImageView;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.util.Date;
import java.util.List;

/**
 * 聊天界面 listview的 適配器。
 * 
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/** MsgIn or Out: In */
	public static final int MSG_ITEMS_IN = 1;
	/** MsgIn or Out: Out */
	public static final int MSG_ITEMS_OUT = 0;
	/** MsgType:Text */
	public static final int MSG_TYPE_TEXT = 0;
	/** MsgType:IMAGE */
	public static final int MSG_TYPE_IMAGE = 1;
	/** MsgType:AUDIO */
	public static final int MSG_TYPE_AUDIO = 2;
	/** 发送成功 */
	private static final int SEND_TYPE_COMPLETE = 0;
	/** 发送失败 */
	private static final int SEND_TYPE_FAILURE = 1;
	/** 发送中 */
	private static final int SEND_TYPE_WAIT = 2;

	/** ListItem的种类:内容in文字 */
	private static final int MSG_TYPE_IN_TEXT = 1;
	/** ListItem的种类:内容in图片 */
	private static final int MSG_TYPE_IN_IMAGE = 2;
	/** ListItem的种类:内容in语音 */
	private static final int MSG_TYPE_IN_AUDIO = 3;
	/** ListItem的种类:内容OUT文字 */
	private static final int MSG_TYPE_OUT_TEXT = 4;
	/** ListItem的种类:内容OUT图片 */
	private static final int MSG_TYPE_OUT_IMAGE = 5;
	/** ListItem的种类:内容OUT语音 */
	private static final int MSG_TYPE_OUT_AUDIO = 6;

	/**
	 * Root folder for stored chat images: app storage path, then user ID, then ChatImg/. getView
	 * appends target type, target ID and the message content as the file name.
	 */
	private String imagePath;
	private MyApp myApp;
	/**
	 * The caller's list is kept by reference, not copied.
	 */
	private List<ChatMsgEntity> data;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Time of a pending first tap on a text row, truncated to int, or 0 when no tap is pending.
	 * Every row's click listener shares this one field, so taps on two different rows within 800
	 * ms also count as a double tap.
	 */
	private int onDoubleClickTime=0;

	/**
	 * The context's application object must be a MyApp, since it is cast here, and image taps in
	 * getView further cast the context itself to ChatActivity.
	 */
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> lists) {
		mContext = context;
		data = lists;
		inflater = LayoutInflater.from(mContext);
		myApp = (MyApp) mContext.getApplicationContext();
		// The path is built once, so a change of user ID or storage path after construction is not
		// picked up by this adapter.
		imagePath = myApp.getMySharedPreference().getAppSDCardPath() + "/"
				+ myApp.getMySharedPreference().getUserID() + "/ChatImg/";
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Example: an outgoing (0) image (1) entity gives MSG_TYPE_OUT_IMAGE, 5; an incoming (1) text
	 * (0) entity gives MSG_TYPE_IN_TEXT, 1.
	 */
	@Override
	public int getItemViewType(int position) {
		// Any direction/type pair not matched below falls back to the incoming-text layout.
		int viewType = MSG_TYPE_IN_TEXT;
		ChatMsgEntity entity = data.get(position);
		if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_IN && entity.getChat_Msg_Type() == MSG_TYPE_TEXT) {
			viewType = MSG_TYPE_IN_TEXT;
		} else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_IN
				&& entity.getChat_Msg_Type() == MSG_TYPE_IMAGE) {
			viewType = MSG_TYPE_IN_IMAGE;
		} else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_IN
				&& entity.getChat_Msg_Type() == MSG_TYPE_AUDIO) {
			viewType = MSG_TYPE_IN_AUDIO;
		} else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_OUT
				&& entity.getChat_Msg_Type() == MSG_TYPE_TEXT) {
			viewType = MSG_TYPE_OUT_TEXT;
		} else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_OUT
				&& entity.getChat_Msg_Type() == MSG_TYPE_IMAGE) {
			viewType = MSG_TYPE_OUT_IMAGE;
		} else if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_OUT
				&& entity.getChat_Msg_Type() == MSG_TYPE_AUDIO) {
			viewType = MSG_TYPE_OUT_AUDIO;
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// One view type for each direction (in/out) crossed with each content type
		// (text/image/audio); the types run from 1 to 6, so the count takes in 0 as well.
		return 7;
	}


	/**
	 * Uses the view-holder pattern. A new row is inflated and its child views cached in a holder
	 * set as its tag. A recycled convertView has its tag cast back to the holder class for the
	 * same type, which depends on the list handing back only rows of the same view type, as
	 * reported by getItemViewType and getViewTypeCount.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity msgEntity = data.get(position);
		int type = getItemViewType(position);

		TextViewHolder tHolder = null;
		ImageViewHolder iHolder = null;

		if (convertView == null) {
			switch (type) {
			case MSG_TYPE_IN_TEXT:
				tHolder = new TextViewHolder();
				// Inflated with a null parent, so the row is not attached to the list here.
				convertView = inflater.inflate(R.layout.item_chat_msg_left, null);
				tHolder.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_left_icon);
				tHolder.msg = (TextView) convertView.findViewById(R.id.id_chat_item_msg_left_tv_content);
				tHolder.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_msg_left_tv_sdate);
				tHolder.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_msg_left_probar);

				convertView.setTag(tHolder);
				break;
			case MSG_TYPE_IN_IMAGE:
				iHolder = new ImageViewHolder();
				convertView = inflater.inflate(R.layout.item_chat_image_left, null);
				iHolder.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_image_left_icon);
				iHolder.imgMsg = (ChatImageView) convertView.findViewById(R.id.id_chat_item_image_left_tv_content);
				iHolder.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_image_left_tv_sdate);
				iHolder.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_image_left_probar);
				convertView.setTag(iHolder);
				break;
			case MSG_TYPE_IN_AUDIO:

				break;
			case MSG_TYPE_OUT_TEXT:
				tHolder = new TextViewHolder();
				convertView = inflater.inflate(R.layout.item_chat_msg_right, null);
				tHolder.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_right_icon);
				tHolder.msg = (TextView) convertView.findViewById(R.id.id_chat_item_msg_right_tv_content);
				tHolder.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_msg_right_tv_sdate);
				tHolder.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_msg_right_probar);
				convertView.setTag(tHolder);
				break;
			case MSG_TYPE_OUT_IMAGE:
				iHolder = new ImageViewHolder();
				convertView = inflater.inflate(R.layout.item_chat_image_right, null);
				iHolder.icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_image_right_icon);
				iHolder.imgMsg = (ChatImageView) convertView.findViewById(R.id.id_chat_item_image_right_tv_content);
				iHolder.sdate = (TextView) convertView.findViewById(R.id.id_chat_item_image_right_tv_sdate);
				iHolder.probar = (ProgressBar) convertView.findViewById(R.id.id_chat_item_image_right_probar);
				convertView.setTag(iHolder);
				break;
			case MSG_TYPE_OUT_AUDIO:

				break;

			}

		} else {
			switch (type) {
			case MSG_TYPE_IN_TEXT:
				tHolder = (TextViewHolder) convertView.getTag();
				break;
			case MSG_TYPE_IN_IMAGE:
				iHolder = (ImageViewHolder) convertView.getTag();
				break;
			case MSG_TYPE_IN_AUDIO:

				break;
			case MSG_TYPE_OUT_TEXT:
				tHolder = (TextViewHolder) convertView.getTag();
				break;
			case MSG_TYPE_OUT_IMAGE:
				iHolder = (ImageViewHolder) convertView.getTag();
				break;
			case MSG_TYPE_OUT_AUDIO:

				break;
			}
		}


		// Binding runs on every call, new or recycled, so listeners and content are reset for the
		// row's current entity. Text and image cases each serve both directions and differ only in
		// the avatar source and image view type.
		switch (type) {
			case MSG_TYPE_IN_TEXT:
			case MSG_TYPE_OUT_TEXT:
				tHolder.msg.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						String[] items = {"复制"};
						showAlertDialog(items, msgEntity);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				tHolder.msg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first tap stores the time; the next tap shows the popup if less than
						// 800 ms passed, then clears the state either way. Example: taps at 1000
						// and 1500 give 500, so the popup shows; taps at 1000 and 2000 give 1000,
						// so nothing shows, and a third tap starts a new pair.
						int now = (int) System.currentTimeMillis();
						if (onDoubleClickTime != 0) {
							if (now - onDoubleClickTime < 800) {
								// 双击
								 DialogUitls.popDialog2(mContext, msgEntity.getContent());
							}
							onDoubleClickTime = 0;
						} else {
							onDoubleClickTime = (int)System.currentTimeMillis();
						}
					}
				});


				// Incoming rows show the other party's avatar, keyed by target type and ID;
				// outgoing rows show the signed-in user's avatar under Constants.USER_TYPE.
				if (msgEntity.getChat_Msg_InOrOut() == MSG_ITEMS_IN) {
					tHolder.icon.setImageURI(ToolUtils.getIconToUri(mContext, myApp.getMySharedPreference().getAppIconPath(), msgEntity.getTarget_Type(), msgEntity.getTarget_ID()));
				} else {
					tHolder.icon.setImageURI(ToolUtils.getIconToUri(mContext, myApp.getMySharedPreference().getAppIconPath(), Constants.USER_TYPE, myApp.getMySharedPreference().getUserID()));
				}
				tHolder.sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(msgEntity.getsDate())));
				// The label text is set first; this call then decides whether it is visible, by
				// comparing with the previous entry.
				setDateTimeVisibility(position, msgEntity.getsDate(), tHolder.sdate);
				// The progress bar is hidden on every bind; the entity's send state is not read
				// here.
				tHolder.probar.setVisibility(View.GONE);
				// The content goes through FaceConversionUtil before display.
				tHolder.msg.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, msgEntity.getContent()));
				break;
			case MSG_TYPE_IN_AUDIO:
			case MSG_TYPE_OUT_AUDIO:

				break;
			case MSG_TYPE_IN_IMAGE:
			case MSG_TYPE_OUT_IMAGE:
				iHolder.imgMsg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result returns to that activity under request code 514.
						ChatActivity a = (ChatActivity)mContext;
						Intent mIntent = new Intent(a, ZoomImageActivity.class);
						mIntent.setAction("CHATIMG");
						// The message content serves as the image ID, the same value used for the
						// local file name below.
						mIntent.putExtra("ImageID", msgEntity.getContent());
						mIntent.putExtra("targetType", msgEntity.getTarget_Type());
						mIntent.putExtra("targetID", msgEntity.getTarget_ID());
						a.startActivityForResult(mIntent, 514);
					}
				});

				if (msgEntity.getChat_Msg_InOrOut() == MSG_ITEMS_IN) {
					iHolder.icon.setImageURI(ToolUtils.getIconToUri(mContext, myApp.getMySharedPreference().getAppIconPath(), msgEntity.getTarget_Type(), msgEntity.getTarget_ID()));
					// Incoming images pass 0 and outgoing images pass 1 to the chat image view.
					iHolder.imgMsg.setImageView_Type(0);
				} else {
					iHolder.icon.setImageURI(ToolUtils.getIconToUri(mContext, myApp.getMySharedPreference().getAppIconPath(), Constants.USER_TYPE, myApp.getMySharedPreference().getUserID()));
					iHolder.imgMsg.setImageView_Type(1);
				}
				iHolder.sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(msgEntity.getsDate())));
				setDateTimeVisibility(position, msgEntity.getsDate(), iHolder.sdate);
				iHolder.probar.setVisibility(View.GONE);


				// Type and ID are joined with no separator. Example: type 2, ID 15 and content abc
				// give imagePath + "215/abc.jpg". If the file cannot be decoded, decodeFile
				// returns null and the view receives a null bitmap.
				Bitmap bm = BitmapFactory.decodeFile(imagePath + msgEntity.getTarget_Type() + msgEntity.getTarget_ID() + "/"
						+ msgEntity.getContent() + ".jpg");
				iHolder.imgMsg.setImageBitmap(bm);

				break;
		}


		return convertView;
	}



	/**
	 * Shows a list dialog of the given labels. Choosing an item whose trimmed label equals the
	 * copy label copies the trimmed message content through ToolUtils and shows a toast; any other
	 * label does nothing.
	 */
	private void showAlertDialog(final  String[] items,final ChatMsgEntity msgEntity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (items[which].trim().equals("复制")){
					ToolUtils.copy(msgEntity.getContent().trim(), mContext);
					DialogUitls.showToast(mContext, "复制成功");
				}
			}
		});
		builder.show();
	}


	/**
	 * @Title: setDateTimeVisibility
	 * @Description: 设置时间显示
	 * @param position
	 * @param currentSenDate
	 * @return: void
	 */
	private void setDateTimeVisibility(int position, String currentSenDate,
			TextView obj) {
		// 得到当前的时间
		Date currentSendTime = DateUtils.getStringToDate(currentSenDate, "yyyy-MM-dd HH:mm:ss");
		// 得到前一个的时间
		if (position - 1 >= 0) {
			// Both times use the same pattern. The gap in milliseconds is divided by 60000 and
			// truncated, so the label shows only when more than five whole minutes passed.
			// Example: 12:00:00 then 12:05:59 gives 5, hidden; 12:06:00 gives 6, shown.
			Date previewDateTime = DateUtils.getStringToDate( data.get(position - 1).getsDate(), "yyyy-MM-dd HH:mm:ss");

			if ((int) ((currentSendTime.getTime() - previewDateTime.getTime()) / 60000) > 5) {
				obj.setVisibility(View.VISIBLE);
			} else {
				obj.setVisibility(View.GONE);
			}
		} else {
			// The first row always shows its time.
			obj.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cached child views of a text row, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class TextViewHolder {
		RoundImageView icon;
		TextView msg;
		TextView sdate;
		ProgressBar probar;
	}

	class ImageViewHolder {
		RoundImageView icon;
		ChatImageView imgMsg;
		TextView sdate;
		ProgressBar probar;
	}

	class AudioViewHolder {
		RoundImageView icon;
		TextView audioMsg;
		TextView sdate;
		TextView audioTime;
		ProgressBar probar;
	}

}
