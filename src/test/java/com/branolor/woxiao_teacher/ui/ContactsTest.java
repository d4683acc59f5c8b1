package com.branolor.woxiao_teacher.ui;

import static com.branolor.woxiao_teacher.ui.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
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
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J7: the contacts tab of MainActivity (ContactsFragment) against the stub. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ListView teachers, families;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.getMySharedPreference().setUserID(1);
		app.getMySharedPreference().setSessionKey("key-zhangsan");
		app.getMySharedPreference().setAppIconPath(tmp.getRoot().getPath());
	}

	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	private String name(int position) {
		return ((Contacts_TeacherEntity) teachers.getAdapter().getItem(position)).getTeacherName();
	}

	private void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	@Test
	public void contacts() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) a.findViewById(R.id.id_main_rg_tabs)).check(R.id.id_main_rb_contacts);
		layout(a.getWindow().getDecorView());
		ViewPager pager = (ViewPager) a.findViewById(R.id.id_contacts_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView lv = (ListView) pager.getChildAt(i).findViewById(R.id.id_contacts_listview);
			if (lv.getAdapter() instanceof Contacts_TeacherAdapter) {
				teachers = lv;
			} else {
				families = lv;
			}
		}
		assertEquals(0, teachers.getAdapter().getCount());

		// refresh: teachers, then families, from the server; icons downloaded
		a.findViewById(R.id.id_contacts_btn_right).performClick();
		waitFor(() -> teachers.getAdapter().getCount() == 4 && families.getAdapter().getCount() == 4);
		waitFor(() -> new File(tmp.getRoot(), "icon_1_1.jpg").exists());

		// filter on pinyin + name; empty shows all
		EditText filter = (EditText) a.findViewById(R.id.id_contacts_tv_filter);
		filter.setText("zhang");
		assertEquals(1, teachers.getAdapter().getCount());
		assertEquals("张三", name(0));
		filter.setText("张");
		assertEquals(1, teachers.getAdapter().getCount());
		filter.setText("");
		assertEquals(4, teachers.getAdapter().getCount());

		// side-bar letter jumps to the first row of that letter
		int wang = 0;
		while (!"王五".equals(name(wang))) {
			wang++;
		}
		SideBar bar = (SideBar) a.findViewById(R.id.id_contacts_sidrbar);
		float y = bar.getHeight() * (22.5f / 27); // "W"
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals(wang, teachers.getSelectedItemPosition());

		// the tabs and a swipe switch pages
		((RadioButton) a.findViewById(R.id.id_contacts_rb_family)).setChecked(true);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) a.findViewById(R.id.id_contacts_rb_teacher)).isChecked());

		// a row opens its detail
		teachers.performItemClick(null, wang, wang);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TeacherDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("王五", ((Contacts_TeacherEntity) detail.getSerializableExtra("Entity")).getTeacherName());
	}
}
