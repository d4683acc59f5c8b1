/*
 * Drives the contacts tab of the main screen from an empty teacher list through a refresh from the
 * stub. The refresh fills four teachers and four families and writes an icon file. The test then
 * filters by pinyin and by characters, uses the side index bar, checks that the tab radio buttons
 * stay in step with the pager, and opens a teacher's detail. It does not assume the pager's page
 * order and finds the teacher list by its adapter type. waitFor, from LoginActivityTest, idles the
 * main looper while background work finishes.
 */
package com.branolor.woxiao_teacher.ui;

import static com.branolor.woxiao_teacher.ui.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.StubServer;
import com.branolor.woxiao_teacher.adapter.Contacts_TeacherAdapter;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.view.SideBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The contacts tab of MainActivity (ContactsFragment) against the stub. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Set in contacts() once the two pager pages are told apart; name() reads rows through it.
	 */
	private ListView teachers;

	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	private String name(int position) {
		return ((Contacts_TeacherEntity) teachers.getAdapter().getItem(position)).getTeacherName();
	}

	@Test
	public void contacts() throws Exception {
		StubServer.reset();
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.getMySharedPreference().setUserID(1);
		app.getMySharedPreference().setSessionKey("key-zhangsan");
		// Pointing the icon path at the app's files dir lets the test look for the icon file that
		// the refresh writes.
		app.getMySharedPreference().setAppIconPath(app.getFilesDir().getPath());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) a.findViewById(R.id.id_main_rg_tabs)).check(R.id.id_main_rb_contacts);
		// Idling lets the tab change and fragment setup run before the pager's children are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) a.findViewById(R.id.id_contacts_viewpager);
		ListView l0 = (ListView) pager.getChildAt(0).findViewById(R.id.id_contacts_listview);
		ListView l1 = (ListView) pager.getChildAt(1).findViewById(R.id.id_contacts_listview);
		// The page whose adapter is a Contacts_TeacherAdapter is the teacher list, and the other
		// page is taken as families.
		boolean first = l0.getAdapter() instanceof Contacts_TeacherAdapter;
		teachers = first ? l0 : l1;
		ListView families = first ? l1 : l0;
		// The teacher list holds no rows until the refresh button is pressed.
		assertEquals(0, teachers.getAdapter().getCount());

		a.findViewById(R.id.id_contacts_btn_right).performClick();
		waitFor(() -> teachers.getAdapter().getCount() == 4 && families.getAdapter().getCount() == 4);
		waitFor(() -> new File(app.getFilesDir(), "icon_1_1.jpg").exists());

		EditText filter = (EditText) a.findViewById(R.id.id_contacts_tv_filter);
		filter.setText("zhang");
		// A pinyin prefix and a single character each narrow the list to one row, and an empty
		// filter brings back all four.
		assertEquals(1, teachers.getAdapter().getCount());
		assertEquals("张三", name(0));
		filter.setText("张");
		assertEquals(1, teachers.getAdapter().getCount());
		filter.setText("");
		assertEquals(4, teachers.getAdapter().getCount());

		// 李四 王五 张三 赵六: "W" jumps to row 1
		assertEquals("王五", name(1));
		SideBar bar = (SideBar) a.findViewById(R.id.id_contacts_sidrbar);
		// y = height × 22.5 / 27 falls in the middle of slot 22 (counting from 0) when the bar is
		// cut into 27 equal parts; the test expects that slot to select row 1.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
		assertEquals(1, teachers.getSelectedItemPosition());

		((RadioButton) a.findViewById(R.id.id_contacts_rb_family)).setChecked(true);
		// Checking the family button moves the pager to page 1, and moving the pager back
		// re-checks the teacher button, so the link works both ways.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0); // swipe back
		assertTrue(((RadioButton) a.findViewById(R.id.id_contacts_rb_teacher)).isChecked());

		// Position 1 is the second row in sorted order, and the detail intent must carry that same
		// entity under Entity.
		teachers.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TeacherDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("王五", ((Contacts_TeacherEntity) detail.getSerializableExtra("Entity")).getTeacherName());
	}
}
