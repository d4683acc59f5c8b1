/*
 * Walks the change-mobile flow from the validate-account screen: empty password, then wrong
 * password, then the right one. It then submits a new number and checks that preferences, the
 * local Users table and the stub all hold it.
 */
package com.branolor.woxiao_teacher.ui;

import static com.branolor.woxiao_teacher.ui.SendUi.*;
import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.widget.*;
import com.branolor.woxiao_teacher.*;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.util.MD5Util;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The password is checked, then a new mobile is stored here and taken by the server at login. */
@RunWith(RobolectricTestRunner.class)
public class ValidateAccountTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	@Test
	public void changeMobile() throws Exception {
		MyApp app = login();
		ValidateAccountActivity a = Robolectric.buildActivity(ValidateAccountActivity.class).setup().get();
		assertEquals("13800000001", text(a, R.id.id_vaccount_txt_mobile));
		click(a, R.id.id_vaccount_btn_validate);
		// An empty password is rejected locally with an immediate toast.
		assertEquals("请输入密码", toast());
		EditText pwd = (EditText) a.findViewById(R.id.id_vaccount_txt_pwd);
		pwd.setText("654321");
		click(a, R.id.id_vaccount_btn_validate);
		// The wrong password is judged by the server reply, so the toast arrives asynchronously.
		waitFor(() -> "账号或密码不正确".equals(toast()));
		pwd.setText("123456");
		click(a, R.id.id_vaccount_btn_validate);
		// Only the correct password, the one login stored, opens ChangeMobileActivity.
		ChangeMobileActivity c = next(a, ChangeMobileActivity.class);

		((EditText) c.findViewById(R.id.id_changemobile_et_mobile)).setText("13800000009");
		click(c, R.id.id_changemobile_btn_submit);
		// The screen finishes only after the change is saved, so the checks below see the final
		// state.
		waitFor(c::isFinishing);
		assertEquals("13800000009", app.getMySharedPreference().getLoginName());
		assertEquals("13800000009", DatabaseUtils.stringForQuery(DBHelper.getInstance(app).getReadableDatabase(),
				"select Mobile from Users where User_ID=1", null));
		// Logging in with the new number and the old password hash proves the stub took the
		// change.
		assertEquals(0, new JSONObject(get("Login.ashx?Mobile=13800000009&Pwd=" + MD5Util.stringToMD5("123456")))
				.getInt("Result"));
	}
}
