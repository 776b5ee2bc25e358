package com.melrenia.android.bean.po;

import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Favourite points and routes are listed newest modified first, so sticking one brings it to the top. */
public class OrderingTest {

	@Test
	public void newestModifiedPointAndRouteComeFirst() {
		PoiItem old = new PoiItem(), mid = new PoiItem(), newest = new PoiItem();
		old.setModifyTime(100);
		mid.setModifyTime(200);
		newest.setModifyTime(300);
		List<PoiItem> pois = new ArrayList<PoiItem>(Arrays.asList(old, newest, mid));
		Collections.sort(pois);
		assertSame(newest, pois.get(0));
		assertSame(old, pois.get(2));
		// Stick to top sets the modify time to now.
		old.setModifyTime(System.currentTimeMillis());
		Collections.sort(pois);
		assertSame(old, pois.get(0));
		assertSame(newest, pois.get(1));

		PathPlanning first = new PathPlanning(), second = new PathPlanning();
		first.setModifyTime(100);
		second.setModifyTime(Long.MAX_VALUE);
		List<PathPlanning> plans = new ArrayList<PathPlanning>(Arrays.asList(first, second));
		Collections.sort(plans);
		assertSame(second, plans.get(0));
	}
}
