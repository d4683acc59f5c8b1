/*
 * Hosts the four main tabs: a message list, the contacts fragment, an app list and a personal
 * page. Tabs are switched by showing and hiding views, not by replacing fragments. The message
 * list is rebuilt from the local database in onResume and whenever server events 2 to 4 arrive on
 * the UI event bus. A row opens a chat, the homework list or the status report, or shows a notice
 * in a dialog. The app list always starts with three built-in send screens, and web apps delivered
 * as HTTP event 6 are appended after them.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.event.ContactsFragmentListener;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.event.MyFragmentTouchListener;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.UpdateManager;
import com.branolor.woxiao_teacher.view.Notifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：消息、通讯录、应用、我 四个页面
 */
public class MainActivity extends FragmentActivity implements MyFragmentTouchListener {

	private MyApp myApp;
	private WoXiaoDbHelper db;
	private View view_ActionBar, view_ContactsBar, fl_Contacts, ll_Me;
	private TextView tv_Actionbar_Title;
	private RadioGroup rg_Tabs;
	private ListView lv_Messages, lv_Apps;

	/**
	 * Replaced as a whole by loadChatList. The adapter reads this field on every call, so it sees
	 * the new list after notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> chatList = new ArrayList<ChatMsgEntity>();
	/**
	 * Used by getChatName to turn a homework row's course ID into a course name; reloaded together
	 * with chatList.
	 */
	private List<CourseEntity> courses = new ArrayList<CourseEntity>();
	private MessageAdapter messageAdapter;

	// 应用 {标题, 地址}: 前三项为发送页面, 其后为网页应用
	private List<String[]> apps = new ArrayList<String[]>();
	/**
	 * Holds only the titles, one per entry of apps and in the same order, so one list position
	 * indexes both.
	 */
	private ArrayAdapter<String> appAdapter;

	/**
	 * Null until setContactsFragmentListener is called; showTab skips the refresh in that case.
	 */
	private ContactsFragmentListener contactsFragmentListener;

	public void setContactsFragmentListener(ContactsFragmentListener contactsFragmentListener) {
		this.contactsFragmentListener = contactsFragmentListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		myApp = (MyApp) getApplicationContext();
		db = WoXiaoDbHelper.getInstance(getApplicationContext());

		view_ActionBar = findViewById(R.id.id_main_include);
		view_ActionBar.findViewById(R.id.id_action_bar_left_imgbutton).setVisibility(View.GONE);
		tv_Actionbar_Title = (TextView) view_ActionBar.findViewById(R.id.id_action_bar_title);
		view_ContactsBar = findViewById(R.id.id_top_bar_include_rb);
		fl_Contacts = findViewById(R.id.id_main_fl_contacts);
		ll_Me = findViewById(R.id.id_main_ll_me);

		lv_Messages = (ListView) findViewById(R.id.id_main_lv_messages);
		messageAdapter = new MessageAdapter();
		lv_Messages.setAdapter(messageAdapter);
		lv_Messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChat(chatList.get(position));
			}
		});

		// Looked up by tag first, so a recreated activity reuses the fragment the manager restored
		// instead of adding a second one.
		ContactsFragment contactsFragment = (ContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
		if (contactsFragment == null) {
			contactsFragment = new ContactsFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.id_main_fl_contacts, contactsFragment, "contacts").commit();
		}
		// Set on both paths, new or restored, so list touches reach this activity instance.
		contactsFragment.setMyFragmentTouchListener(this);

		lv_Apps = (ListView) findViewById(R.id.id_main_lv_apps);
		appAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// Fills in the three built-in entries before any web apps are known.
		setApps(null);
		lv_Apps.setAdapter(appAdapter);
		lv_Apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openApp(position);
			}
		});

		findViewById(R.id.id_main_btn_change_mobile).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ValidateAccountActivity.class));
			}
		});

		rg_Tabs = (RadioGroup) findViewById(R.id.id_main_rg_tabs);
		rg_Tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		// The first tab is shown explicitly, because the listener only fires on later changes.
		showTab(R.id.id_main_rb_messages);

		myApp.getUiEventBus().register(this);
		// The web app list is not returned here. It arrives as HTTP event 6 in onEventMainThread.
		new MyHttpHandler(getApplicationContext()).getWebApps(myApp.getMySharedPreference().getSessionKey());

		UpdateManager updateManager = new UpdateManager(this);
		updateManager.setUpEventHandler(new UpdateManager.UpdateEventHandler() {

			@Override
			public void onUpdateHandler(int type) {
				LogUtil.d("MainActivity", "update: " + type);
			}
		});
		updateManager.checkUpdateInfo();

		// Handles the launch intent; later intents arrive through onNewIntent.
		openIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so later getIntent calls return the newest intent.
		setIntent(intent);
		openIntent(intent);
	}

	// 点击状态栏通知进入时显示消息页
	private void openIntent(Intent intent) {
		if ("NOTIFICCATION".equals(intent.getAction())) {
			rg_Tabs.check(R.id.id_main_rb_messages);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Notifier.clear();
		// Reloaded on every return, because other screens clear unread marks while this one is
		// paused.
		loadChatList();
	}

	@Override
	protected void onDestroy() {
		myApp.getUiEventBus().unregister(this);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(MyServerEvent event) {
		// 2 聊天 3 同事通知 4 作业
		if (event instanceof ServerEvent && event.getWhat() >= 2 && event.getWhat() <= 4) {
			loadChatList();
		} else if (event instanceof HttpEvent && event.getWhat() == 6 && event.getObj() != null) {
			setApps((List<String[]>) event.getObj());
		}
	}

	private void showTab(int checkedId) {
		// The contacts tab has its own top bar, so the shared action bar is hidden for it and
		// shown for every other tab.
		boolean contacts = checkedId == R.id.id_main_rb_contacts;
		view_ActionBar.setVisibility(contacts ? View.GONE : View.VISIBLE);
		view_ContactsBar.setVisibility(contacts ? View.VISIBLE : View.GONE);
		fl_Contacts.setVisibility(contacts ? View.VISIBLE : View.GONE);
		lv_Messages.setVisibility(checkedId == R.id.id_main_rb_messages ? View.VISIBLE : View.GONE);
		lv_Apps.setVisibility(checkedId == R.id.id_main_rb_apps ? View.VISIBLE : View.GONE);
		ll_Me.setVisibility(checkedId == R.id.id_main_rb_me ? View.VISIBLE : View.GONE);
		// The title is the checked radio button's text, so each tab label doubles as its heading.
		tv_Actionbar_Title.setText(((TextView) findViewById(checkedId)).getText());
		if (contacts && contactsFragmentListener != null) {
			contactsFragmentListener.onRefresh();
		}
	}

	private void setApps(List<String[]> webApps) {
		apps.clear();
		// These URLs stay null, because openApp's fixed cases handle the first three positions and
		// never read a URL.
		apps.add(new String[] { "作业发送", null });
		apps.add(new String[] { "通知家长", null });
		apps.add(new String[] { "通知同事", null });
		if (webApps != null) {
			apps.addAll(webApps);
		}
		// Rebuilt from apps in order. For example, two web apps give five rows, and row 3 maps to
		// apps.get(3).
		appAdapter.clear();
		for (String[] app : apps) {
			appAdapter.add(app[0]);
		}
	}

	private void openApp(int position) {
		Intent intent;
		switch (position) {
		case 0:
			intent = new Intent(this, SendHomeWork.class);
			break;
		case 1:
			intent = new Intent(this, SendNotice.class);
			break;
		case 2:
			intent = new Intent(this, SendTeacherNotice.class);
			break;
		// Any position from 3 upward is a web app, whose URL and title come from the same index in
		// apps.
		default:
			intent = new Intent(this, WebAppActivity.class);
			intent.putExtra("OPEN_URL", apps.get(position)[1]);
			intent.putExtra("TITLE", apps.get(position)[0]);
			break;
		}
		startActivity(intent);
	}

	private void loadChatList() {
		courses = db.getCourseList();
		chatList = db.getChatList(myApp.getMySharedPreference().getUserID());
		messageAdapter.notifyDataSetChanged();
	}

	// 聊天(1 教师, 0 家长)为对方姓名, 其他为标题
	private String getChatName(ChatMsgEntity chat) {
		int userID = myApp.getMySharedPreference().getUserID();
		switch (chat.getTarget_Type()) {
		case 1:
			return db.getTeacherName(userID, chat.getTarget_ID());
		case 2:
			return "通知";
		case 3:
			// A course missing from the local list falls back to the generic homework title.
			for (CourseEntity course : courses) {
				if (course.getCourseID() == chat.getTarget_ID()) {
					return course.getCourseName();
				}
			}
			return "作业";
		case 4:
			return "状态报告";
		// Type 0 and any unlisted type are looked up as parent contacts; an unknown contact gives
		// an empty name.
		default:
			Contacts_FamilyEntity family = db.getContacts_Family(userID, chat.getTarget_ID());
			return family == null ? "" : family.getUserName();
		}
	}

	private void openChat(ChatMsgEntity chat) {
		Intent intent;
		switch (chat.getTarget_Type()) {
		// Notices have no screen of their own. The unread mark is cleared, the list reloaded so
		// the new badge disappears, and the text shown in a dialog.
		case 2:
			db.clearHaveNew(myApp.getMySharedPreference().getUserID(), 2, chat.getTarget_ID());
			loadChatList();
			DialogUitls.popDialog2(this, chat.getContent());
			return;
		case 3:
			intent = new Intent(this, HomeworkListActivity.class);
			intent.putExtra("CourseID", chat.getTarget_ID());
			break;
		case 4:
			intent = new Intent(this, StatusReportActivity.class);
			break;
		// Types 0 and 1, and any other unlisted value, open a chat with the row's type and ID.
		default:
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("TargetType", chat.getTarget_Type());
			intent.putExtra("TargetID", chat.getTarget_ID());
			break;
		}
		startActivity(intent);
	}

	// 通讯录列表触摸时隐藏软键盘, 返回 false 让列表继续滚动
	@Override
	public boolean onFragmentTouchEvent(MotionEvent motionEvent) {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		return false;
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the ID, because rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Every field is set again below, so no stale text from
			// another row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_main_message, null);
			}
			ChatMsgEntity chat = chatList.get(position);
			((TextView) convertView.findViewById(R.id.id_item_main_tv_name)).setText(getChatName(chat));
			((TextView) convertView.findViewById(R.id.id_item_main_tv_time)).setText(
					TimeUtils.getMessageTime(TimeUtils.getString2Date(chat.getsDate())));
			((TextView) convertView.findViewById(R.id.id_item_main_tv_preview)).setText(
					FaceConversionUtil.getInstace().getExpressionString(MainActivity.this, chat.getContent()));
			// 未读时显示"新" (getChatList 把 HaveNew 放在 Chat_Msg_Type)
			convertView.findViewById(R.id.id_item_main_tv_new).setVisibility(chat.getChat_Msg_Type() == 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
