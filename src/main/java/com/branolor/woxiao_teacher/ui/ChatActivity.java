/*
 * Shows and sends chat messages with one teacher or parent, chosen by the TargetType and TargetID
 * extras. onCreate takes the title from the local database, loads recent history into datas, which
 * the adapter displays, and clears the unread mark. send builds an outgoing text entry, hands it
 * to MyServerHandler and appends it locally. Incoming messages arrive on the UI event bus and are
 * appended only when they match this conversation. While the screen is in front, its target is
 * stored in MyApp so new messages for it can skip a notification; onPause resets that.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.ChatMsgViewAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;

import java.util.List;

/**
 * 聊天界面。extras "TargetType"(1 教师, 0 家长) 与 "TargetID"。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private MyApp myApp;
	private WoXiaoDbHelper db;
	private int targetType;
	/**
	 * Together with targetType it identifies the conversation. Both default to 0 when the extras
	 * are missing, which selects the parent branch.
	 */
	private int targetID;

	private ListView mListView;
	private EditText et_content;
	private Button btn_send;

	/**
	 * The same list object the adapter holds. It is changed in place with add, clear and addAll
	 * rather than replaced, otherwise the adapter would keep showing the old data.
	 */
	private List<ChatMsgEntity> datas;
	private ChatMsgViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		myApp = (MyApp) getApplicationContext();
		db = WoXiaoDbHelper.getInstance(this);

		targetType = getIntent().getIntExtra("TargetType", 0);
		targetID = getIntent().getIntExtra("TargetID", 0);

		// Stays registered until onDestroy, so matching messages are still appended while the
		// screen is paused.
		myApp.getUiEventBus().register(this);

		ImageButton btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.id_action_bar_title);
		int userID = myApp.getMySharedPreference().getUserID();
		// Type 1 looks up a teacher name. Every other type is treated as a parent contact, and a
		// missing contact gives an empty title.
		if (targetType == 1) {
			tv_title.setText(db.getTeacherName(userID, targetID));
		} else {
			Contacts_FamilyEntity family = db.getContacts_Family(userID, targetID);
			tv_title.setText(family == null ? "" : family.getUserName());
		}

		mListView = (ListView) findViewById(R.id.id_chat_listview);
		et_content = (EditText) findViewById(R.id.id_chat_et_content);
		btn_send = (Button) findViewById(R.id.id_chat_btn_send);
		btn_send.setOnClickListener(this);

		datas = db.getChatHistory(userID, targetType, targetID, Constants.CHAT_HISTORY_LIMIT);
		adapter = new ChatMsgViewAdapter(this, datas);
		mListView.setAdapter(adapter);
		// Scrolls to the newest entry, which the history list keeps last.
		mListView.setSelection(datas.size() - 1);
		// Opening the chat counts as reading it, so the unread mark for this conversation is
		// cleared.
		db.clearHaveNew(userID, targetType, targetID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当前聊天对象: 此聊天的新消息不再弹出通知
		myApp.setCurrent_Chat_TargetType(targetType);
		myApp.setCurrent_Chat_TargetID(targetID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resetting to 0 ends the notification suppression once this chat is no longer in front.
		myApp.setCurrent_Chat_TargetType(0);
		myApp.setCurrent_Chat_TargetID(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myApp.getUiEventBus().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;
		case R.id.id_chat_btn_send:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		String content = et_content.getText().toString();
		// The blank check uses a trimmed copy, but the untrimmed text is what gets sent and shown.
		if ("".equals(content.trim())) {
			DialogUitls.showToast(this, "请输入内容...");
			return;
		}
		ChatMsgEntity msg = new ChatMsgEntity();
		msg.setChat_Msg_InOrOut(ChatMsgViewAdapter.MSG_ITEMS_OUT);
		msg.setChat_Msg_Type(ChatMsgViewAdapter.MSG_TYPE_TEXT);
		msg.setContent(content);
		msg.setTarget_Type(targetType);
		msg.setTarget_ID(targetID);
		msg.setsDate(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
		// send_Chat 保存发出的记录后发送
		MyServerHandler.getInstance(getApplicationContext()).send_Chat(
				myApp.getMySharedPreference().getSessionKey(), msg);
		et_content.setText("");
		// Appended locally right away, without waiting for a reply. A failed send is reported
		// later through event 8, and the row stays in the list.
		addRow(msg);
	}

	private void addRow(ChatMsgEntity msg) {
		datas.add(msg);
		adapter.notifyDataSetChanged();
		mListView.setSelection(datas.size() - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 514: ZoomImageActivity 下载了大图并保存了新的小图, 重新读取
		if (resultCode == 514) {
			// Cleared and refilled in place, for the same adapter reason as noted on datas.
			datas.clear();
			datas.addAll(db.getChatHistory(myApp.getMySharedPreference().getUserID(),
					targetType, targetID, Constants.CHAT_HISTORY_LIMIT));
			adapter.notifyDataSetChanged();
		}
	}

	//组件接收事件处理(EventBus)
	public void onEventMainThread(MyServerEvent event) {
		if (event instanceof ServerEvent) {
			switch (event.getWhat()) {
			// What 2 is an incoming chat message. Messages for other conversations are ignored
			// here.
			case 2:
				ChatMsgEntity msg = (ChatMsgEntity) event.getObj();
				if (msg.getTarget_Type() == targetType && msg.getTarget_ID() == targetID) {
					addRow(msg);
					// Cleared again so a message shown on this open screen is not left counted as
					// unread.
					db.clearHaveNew(myApp.getMySharedPreference().getUserID(), targetType, targetID);
				}
				break;
			case 8:
				// What 8 carries a send result whose text parses to an int: 0 is success, and
				// anything else shows a failure toast.
				if (Integer.valueOf(event.getObj().toString()) != 0) {
					DialogUitls.showToast(this, "发送失败...");
				}
				break;
			default:
				break;
			}
		}
	}
}
