/*
 * Opens WebAppActivity on a stub page with a title, then checks the loaded URL, the bar colours
 * and back navigation inside the page. It then calls the page's jYunsiku JavaScript bridge by
 * reflection, because the bridge class is not known here. Teacher contacts are loaded first so the
 * bridge can look up teacher 1. Unknown IDs must open a detail screen that closes straight away.
 */
package com.branolor.woxiao_teacher.ui;

import static com.branolor.woxiao_teacher.ui.SendUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.branolor.woxiao_teacher.*;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import java.lang.reflect.Method;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The page under its blue title bar, back inside the page, and the jYunsiku bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebAppActivityTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	private static Object call(Object bridge, String name, Object... args) throws Exception {
		// Takes the first public method with that name, ignoring parameter types, so overloads
		// would not be told apart. Arguments are passed through reflection's boxing as given.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void webApp() throws Exception {
		MyApp app = login();
		// Fetches the contact list from the stub (Type 2) and stores it locally, where the bridge
		// looks up contacts.
		new MyHttpHandler(app).initContacts_Teacher(get("GetJson.ashx?Type=2&SessionKey=key-zhangsan"));
		String url = Constants.HTTPURL + "WebApp/notice.html";
		WebAppActivity a = Robolectric.buildActivity(WebAppActivity.class, new Intent(app, WebAppActivity.class)
				.putExtra("OPEN_URL", url).putExtra("TITLE", "校园公告")).setup().get();
		WebView web = (WebView) a.findViewById(R.id.id_webapp_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("校园公告", text(a, R.id.id_action_bar_title));
		// The title's parent view is the bar, and its plain colour background is compared with
		// color_action_bar.
		View bar = (View) a.findViewById(R.id.id_action_bar_title).getParent();
		assertEquals(a.getResources().getColor(R.color.color_action_bar), ((ColorDrawable) bar.getBackground()).getColor());
		// Child 1 of the back button is taken as its label, which must be white.
		assertEquals(a.getResources().getColor(R.color.white), ((TextView) ((ViewGroup) a.findViewById(R.id.id_action_bar_imagetextbutton_back)).getChildAt(1)).getCurrentTextColor());
		// With history available, back must go back in the page (one goBack call) rather than
		// close, and the close button then shows.
		shadowOf(web).setCanGoBack(true);
		click(a, R.id.id_action_bar_imagetextbutton_back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_action_bar_btn_close).getVisibility());

		Object bridge = shadowOf(web).getJavascriptInterface("jYunsiku");
		// The icon comes back as a PNG data URL that the page can use directly.
		assertTrue(((String) call(bridge, "getContactIconDataAndUserTypeSize", 1, 1, 40f)).startsWith("data:image/PNG;base64,"));
		// User type 1 opens TeacherDetail_Activity with the stored Contacts_TeacherEntity in the
		// Entity extra.
		call(bridge, "showContactDetailAndUserType", 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TeacherDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("张三", ((Contacts_TeacherEntity) detail.getSerializableExtra("Entity")).getTeacherName());
		// contacts not stored: the detail screen closes at once
		call(bridge, "showContactDetailAndUserType", 99, 1);
		assertTrue(Robolectric.buildActivity(TeacherDetail_Activity.class, shadowOf(a).getNextStartedActivity()).setup().get().isFinishing());
		// User type 0 routes to FamilyDetail_Activity, and ID 99 is again not found.
		call(bridge, "showContactDetailAndUserType", 99, 0);
		assertTrue(Robolectric.buildActivity(FamilyDetail_Activity.class, shadowOf(a).getNextStartedActivity()).setup().get().isFinishing());
		call(bridge, "closeWindow");
		assertTrue(a.isFinishing());
	}
}
