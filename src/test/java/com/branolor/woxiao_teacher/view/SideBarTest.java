/*
 * Lays out a SideBar 270 px tall and touches it at two heights. The test checks that the listener
 * hears each letter under the finger, that the bound TextView shows the current letter, and that
 * lifting the finger hides it.
 */
package com.branolor.woxiao_teacher.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	@Test
	public void touchingALetterCallsListenerAndShowsIt() {
		SideBar bar = new SideBar(RuntimeEnvironment.getApplication(), null);
		TextView dialog = new TextView(RuntimeEnvironment.getApplication());
		final List<String> heard = new ArrayList<String>();
		bar.setTextView(dialog);
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				heard.add(s);
			}
		});
		// 270 px over 27 entries gives 10 px per entry, which maps y to an index.
		bar.layout(0, 0, 30, 270); // 27 letters of 10 px

		// y 25 falls in slot 2, which is C. The move to y 265 falls in slot 26, the last one, #.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 25, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 265, 0));
		// The listener is called once on the down and once on the move, each with its own letter.
		assertEquals("[C, #]", heard.toString());
		assertEquals("#", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());

		// Lifting the finger hides the letter display, making it INVISIBLE rather than GONE.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 265, 0));
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}
}
