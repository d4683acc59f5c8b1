/*
 * Checks SelectorItemAdapter on a four-item list. A section lookup returns the first row whose
 * pinyin starts with that letter, a row starting with a digit is found under #, and a missing
 * letter gives -1. A row click toggles only that entity's check flag.
 */
package com.branolor.woxiao_teacher.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectorItemAdapterTest {

	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	private static SelectorItemsEntity item(String text, String pinyin) {
		SelectorItemsEntity e = new SelectorItemsEntity();
		e.setItemsText(text);
		e.setItemsPinyin(pinyin);
		return e;
	}

	@Test
	public void sectionFindsFirstRowOfLetterAndRowClickTicks() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<SelectorItemsEntity> items = new ArrayList<SelectorItemsEntity>();
		items.add(item("李四", "lisi"));
		items.add(item("王五", "wangwu"));
		items.add(item("王六", "wangliu"));
		items.add(item("1班", "1ban"));
		SelectorItemAdapter adapter = new SelectorItemAdapter(ctx, items);

		// Both wangwu and wangliu start with W, and the lookup must return the first of them, row
		// 1.
		assertEquals(1, adapter.getPositionForSection('W'));
		assertEquals(3, adapter.getPositionForSection('#'));
		assertEquals(-1, adapter.getPositionForSection('Z'));

		ListView parent = new ListView(ctx);
		// A fresh view is built for row 2 each time, and the entity in the test's own list must
		// change, so the adapter works on those same objects.
		adapter.getView(2, null, parent).performClick();
		assertTrue(items.get(2).getItemsCheck());
		assertFalse(items.get(1).getItemsCheck());
		adapter.getView(2, null, parent).performClick();
		assertFalse(items.get(2).getItemsCheck());
	}
}
