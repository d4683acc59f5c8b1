/*
 * Shows two swipeable contact lists, teachers on page 0 and families on page 1, read from a local
 * database for the logged-in user id. A radio group, a letter side bar and a filter box all act on
 * whichever list is currently shown. The refresh button fetches teacher JSON with request code 2,
 * and the handler chains that to a family fetch with code 3, then reloads both lists from the
 * database and closes the loading dialog. Page changes and radio checks keep each other in step,
 * and touches on either list are forwarded to the listener set from outside.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.Contacts_FamilyAdapter;
import com.branolor.woxiao_teacher.adapter.Contacts_TeacherAdapter;
import com.branolor.woxiao_teacher.adapter.MyPagerAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.event.ContactsFragmentListener;
import com.branolor.woxiao_teacher.event.MyFragmentTouchListener;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.view.ClearEditText;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment implements
		ContactsFragmentListener, View.OnTouchListener {
	
	/**
	 * onTouch calls this listener directly, so it must be set before either list receives a touch.
	 */
	public MyFragmentTouchListener myFragmentTouchListener;
	
	public void setMyFragmentTouchListener(MyFragmentTouchListener myFragmentTouchListener) {
		this.myFragmentTouchListener = myFragmentTouchListener;
	}
	
	private ViewPager viewPager;
	private List<View> listViews;
	// 联系人ListView
	private ListView mListView_Teacher, mListView_Family;

	// 联系人适配器
	private Contacts_TeacherAdapter teacherAdapter;
	private Contacts_FamilyAdapter familyAdapter;

	private ClearEditText mClearEditText;

	// 教师数据
	private List<Contacts_TeacherEntity> teachers;
	// 用户数据
	private List<Contacts_FamilyEntity> familys;

	// SQLite对象
	WoXiaoDbHelper db;
	private MyApp myApp;
	/**
	 * nColor is the text colour of the unchecked tab (white) and pColor that of the checked tab;
	 * both are loaded in onActivityCreated.
	 */
	int nColor, pColor;
	private RadioGroup mRadionGroup;
	private RadioButton rb_Family, rb_Teacher;
	private Button btn_right;

	/**
	 * 显示当前字母的TextView
	 */
	private TextView mDialog;

	/**
	 * 分段
	 */
	private SideBar mSideBar;
	/**
	 * 
	 * 数据联网获取类
	 * 
	 */
	private MyHttpHandler myHttpHandler;
	
	/**
	 * Receives the results of getHttpJson: msg.what is the request code that was passed in, and
	 * the response body is under the "JSON" key of the message data.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 2 stores the teacher JSON and only then issues the family request with code 3
			// on this same handler, so the two requests run one after the other, not together.
			case 2:
				// 教师联系人获取完成后，继续获取家长联系人
				myHttpHandler.initContacts_Teacher(msg.getData().getString(
						"JSON"));
				myHttpHandler.getHttpJson(
						MyHttpHandler.getJSONUrl(3, myApp.getMySharedPreference().getSessionKey()), handler,
						3);
				break;
			// Code 3 ends the chain: after the family JSON is stored and icons are requested, both
			// lists are re-read from the database, which replaces both adapters, and the dialog
			// opened by the refresh button is closed.
			case 3:
				myHttpHandler
						.initContacts_Family(msg.getData().getString("JSON"));
				myHttpHandler.downloadIcon(myApp.getMySharedPreference().getSessionKey());
				// 初始化数据
				initContacts_TeacherData();
				initContacts_FamilyData();
				LoadingDialog.dismissLoadingDialog();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// myApp is needed later for the database helper and the session data; the cast requires
		// the host activity to be MainActivity.
		myApp = (MyApp) activity.getApplication();
		((MainActivity) activity).setContactsFragmentListener(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 数据库操作初始化
		db = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
		myHttpHandler = new MyHttpHandler(myApp.getApplicationContext());

		nColor = this.getResources().getColor(R.color.white);
		pColor = this.getResources()
				.getColor(R.color.color_bottom_text_press);

		// The radio group, refresh button, pager, side bar and filter box are found in the
		// activity's view tree, not in this fragment's own layout.
		View rb_View = this.getActivity().findViewById(R.id.id_top_bar_include_rb);
		this.mRadionGroup = (RadioGroup) rb_View.findViewById(R.id.id_contacts_rbg);
		this.rb_Family = (RadioButton) rb_View.findViewById(R.id.id_contacts_rb_family);
		this.rb_Teacher = (RadioButton) rb_View.findViewById(R.id.id_contacts_rb_teacher);
		this.btn_right = (Button) rb_View.findViewById(R.id.id_contacts_btn_right);
		this.btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加载对话框显示
				LoadingDialog.showLoadingDialog(getActivity(), "数据加载中...");
				// Starts the chain with request code 2; see case 2 in handler.
				myHttpHandler.getHttpJson(
						MyHttpHandler.getJSONUrl(2, myApp.getMySharedPreference().getSessionKey()),
						handler, 2);
			}
		});

		this.viewPager = (ViewPager) this.getActivity().findViewById(R.id.id_contacts_viewpager);
		// Checking "family" shows page 1 and checking "teacher" shows page 0, and the checked
		// button's text switches to pColor.
		this.mRadionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
				case R.id.id_contacts_rb_family:
					viewPager.setCurrentItem(1);
					rb_Family.setTextColor(pColor);
					rb_Teacher.setTextColor(nColor);
					break;
				case R.id.id_contacts_rb_teacher:
					viewPager.setCurrentItem(0);
					rb_Family.setTextColor(nColor);
					rb_Teacher.setTextColor(pColor);
					break;

				default:
					break;
				}
			}
		});

		this.mDialog = (TextView) this.getActivity().findViewById(R.id.id_contacts_index_dialog);
		this.mSideBar = (SideBar) this.getActivity().findViewById(R.id.id_contacts_sidrbar);
		this.mSideBar.setTextView(this.mDialog);
		
		// The list that scrolls is chosen by whether the teacher button is checked; position -1
		// means no entry starts with that letter, and the list stays where it is.
		this.mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = -1;
						if(rb_Teacher.isChecked()){
							 position = teacherAdapter.getPositionForSection(s
									.charAt(0));
						
							if (position != -1) {
								mListView_Teacher.setSelection(position);
							}
						}else{
							position = familyAdapter.getPositionForSection(s
									.charAt(0));
							
							if (position != -1) {
								mListView_Family.setSelection(position);
							}
						}
					}
				});

		this.mClearEditText = (ClearEditText) this.getActivity().findViewById(R.id.id_contacts_tv_filter);
		// Filtering runs on every text change, so each keystroke rebuilds the shown list from the
		// full data.
		this.mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// InitViewPager must run first, because the two init methods set adapters on the ListViews
		// it creates.
		this.InitViewPager();
		// 初始化数据
		this.initContacts_TeacherData();
		this.initContacts_FamilyData();

	}

	/**
	 * 
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 *            过滤值
	 * */
	private void filterData(String filterStr) {
		// Matching is a case-insensitive substring test on the pinyin followed by the name. For
		// example, pinyin "ZHANGSAN" plus name "张三" gives "ZHANGSAN张三", and the filter "san"
		// becomes "SAN", found at index 5, so the entry is kept.
		if(rb_Teacher.isChecked()){
			List<Contacts_TeacherEntity> filterDateList = new ArrayList<Contacts_TeacherEntity>();

			if (TextUtils.isEmpty(filterStr)) {
				// With an empty filter the full list object itself goes to the adapter, so later
				// in-place edits from onActivityResult show up in it.
				filterDateList = teachers;
			} else {

				filterDateList.clear();

				for (Contacts_TeacherEntity teacher : teachers) {
					String name = teacher.getTeacherName_PinYin().toUpperCase()
							.concat(teacher.getTeacherName().toUpperCase());
					if (name.indexOf(filterStr.toUpperCase().toString()) != -1) {
						filterDateList.add(teacher);
					}
				}
			}

			// 根据filterDateList来更新ListView
			teacherAdapter.updateListView(filterDateList);
		}else{
			List<Contacts_FamilyEntity> filterDateList = new ArrayList<Contacts_FamilyEntity>();

			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = familys;
			} else {

				filterDateList.clear();

				for (Contacts_FamilyEntity family : familys) {
					// Family entries are matched on the user's pinyin plus the student's name, so
					// typing a student's name also finds the entry.
					String name = family.getUserName_PinYin().toUpperCase()
							.concat(family.getStudName().toUpperCase());
					if (name.indexOf(filterStr.toUpperCase().toString()) != -1) {
						filterDateList.add(family);
					}
				}
			}

			// 根据filterDateList来更新ListView
			familyAdapter.updateListView(filterDateList);
		}
	}

	/**
	 * Keeps the radio group in step with swipes and resets any active filter when the page
	 * changes.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (!TextUtils.isEmpty(mClearEditText.getText().toString().trim())) {
				// Clearing the text fires filterData while the old tab is still checked, which
				// restores only that tab's list; the next two lines restore both.
				mClearEditText.setText("");
				teacherAdapter.updateListView(teachers);
				familyAdapter.updateListView(familys);
			}

			switch (position) {
			case 0:
				rb_Teacher.setChecked(true);
				rb_Family.setChecked(false);
				break;

			case 1:
				rb_Teacher.setChecked(false);
				rb_Family.setChecked(true);
				break;
			}

		}

	}

	/**
	 * Both pages inflate the same layout, and each ListView is looked up inside its own page view,
	 * so the shared id does not clash. The page order, teacher at 0 and family at 1, matches the
	 * radio handler and onPageSelected.
	 */
	private void InitViewPager() {

		this.listViews = new ArrayList<View>();
		LayoutInflater mInflater = this.getActivity().getLayoutInflater();

		View view_ContactsTeacher = mInflater.inflate(
				R.layout.listview_contacts, null);
		listViews.add(view_ContactsTeacher);

		View view_ContactsFamily = mInflater.inflate(
				R.layout.listview_contacts, null);
		listViews.add(view_ContactsFamily);

		this.viewPager.setAdapter(new MyPagerAdapter(this.listViews));
		this.viewPager.setCurrentItem(0);
		this.viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mListView_Teacher = (ListView) view_ContactsTeacher
				.findViewById(R.id.id_contacts_listview);
		mListView_Teacher.setOnTouchListener(this);

		mListView_Family = (ListView) view_ContactsFamily
				.findViewById(R.id.id_contacts_listview);
		mListView_Family.setOnTouchListener(this);

		mListView_Family.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter, so while a filter is active the position refers
				// to the filtered list.
				Contacts_FamilyEntity family = (Contacts_FamilyEntity) parent
						.getAdapter().getItem(position);
				Intent intent_Family = new Intent(getActivity(),
						FamilyDetail_Activity.class);
				intent_Family.putExtra("Entity", family);
				// Request codes 97 and 98 are sent here, but onActivityResult branches on
				// resultCode, so the detail screens must return 98 for a teacher and 97 for a
				// family as their result code.
				startActivityForResult(intent_Family, 97);
			}
		});

		mListView_Teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contacts_TeacherEntity teacher = (Contacts_TeacherEntity) parent
						.getAdapter().getItem(position);
				Intent intent_Teacher = new Intent(getActivity(),
						TeacherDetail_Activity.class);
				intent_Teacher.putExtra("Entity", teacher);
				startActivityForResult(intent_Teacher, 98);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Edits are copied field by field into every row with the same teacher ID, and the list is
		// then handed back to the adapter so that it redraws.
		if (resultCode == 98) {
			if (data != null) {
				Contacts_TeacherEntity teacher = (Contacts_TeacherEntity) data
						.getSerializableExtra("TeacherEntity");
				for (int i = 0; i < teachers.size(); i++) {
					if (teachers.get(i).getTeacherID() == teacher
							.getTeacherID()) {
						teachers.get(i).setTeacherName(
								teacher.getTeacherName());
						teachers.get(i).setTeacherMobile(
								teacher.getTeacherMobile());
						teachers.get(i).setSex(teacher.getSex());
						teachers.get(i).setPersonal_MSG(
								teacher.getPersonal_MSG());
						teachers.get(i).setTeacherName_PinYin(
								teacher.getTeacherName_PinYin());
						teachers.get(i).setTeacherName_PinYin_Index(
								teacher.getTeacherName_PinYin_Index());
						teachers.get(i).setSchoolID(teacher.getSchoolID());
						teachers.get(i).setSchoolName(teacher.getSchoolName());
						teachers.get(i).setTeacherMobileShort(
								teacher.getTeacherMobileShort());
					}
				}
				teacherAdapter.updateListView(teachers);
			}
		} else if (resultCode == 97) {
			if (data != null) {
				Contacts_FamilyEntity family = (Contacts_FamilyEntity) data
						.getSerializableExtra("FamilyEntity");
				for (int i = 0; i < familys.size(); i++) {
					// For families, only the mobile, user name, sex and personal message are
					// copied from the returned entity.
					if (familys.get(i).getUserID() == family.getUserID()) {
						familys.get(i).setMobile(family.getMobile());
						familys.get(i).setUserName(family.getUserName());
						familys.get(i).setSex(family.getSex());
						familys.get(i).setPersonal_MSG(
								family.getPersonal_MSG());
					}
				}
				familyAdapter.updateListView(familys);
			}
		}
	}

	/**
	 * 
	 * 初始化教师联系人数据
	 * 
	 * */
	private void initContacts_TeacherData() {

		// Each call reads a fresh list for the current user id and builds a new adapter, which
		// discards any filter the previous adapter was showing.
		this.teachers = db.getContacts_TeacherList(myApp.getMySharedPreference().getUserID());
		teacherAdapter = new Contacts_TeacherAdapter(
				myApp.getApplicationContext(), teachers);
		this.mListView_Teacher.setAdapter(teacherAdapter);

	}

	/**
	 * 
	 * 初始化用户联系人数据
	 * 
	 * */
	private void initContacts_FamilyData() {

		this.familys = db.getContacts_FamilyList(myApp.getMySharedPreference().getUserID());
		familyAdapter = new Contacts_FamilyAdapter(
				myApp.getApplicationContext(), familys);
		this.mListView_Family.setAdapter(familyAdapter);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Child views are not looked up here; onActivityCreated finds them through the activity
		// once this view is attached.
		return inflater.inflate(R.layout.fragment_contacts, container, false);
	}

	@Override
	public void onRefresh() {
		this.initContacts_TeacherData();
		this.initContacts_FamilyData();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// The listener's return value decides the outcome: true consumes the touch, so the list
		// would not scroll for that event.
		return this.myFragmentTouchListener.onFragmentTouchEvent(motionEvent);
	}
}
