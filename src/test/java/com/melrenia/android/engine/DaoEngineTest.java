/*
 * Checks the local tables DaoEngine keeps: search history kept apart per trip mode, saved routes
 * whose points come back in order, and a feedback item whose reply is replaced on a second save.
 * setUp empties the tables through the instance made for the test application and removes two more
 * point groups, so each test starts with no rows. The tests then switch DaoEngine's static trip
 * mode, and that mode decides which rows the later reads return.
 */
package com.melrenia.android.engine;

import static com.melrenia.android.AppRun.poi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.serve.vo.Response;
import com.melrenia.android.serve.vo.Suggest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The local tables through DaoEngine and the DAOs DBFactory gives it. */
@RunWith(RobolectricTestRunner.class)
public class DaoEngineTest {

	@Before
	public void setUp() {
		DaoEngine.getInstance(RuntimeEnvironment.getApplication()).clear();
		// Point groups 3 and 4 are removed apart from clear, so each test begins with none of
		// them.
		DaoEngine.deletePois(3);
		DaoEngine.deletePois(4);
	}

	@Test
	public void searchHistoryIsKeptPerTripMode() {
		DaoEngine.setTripMode(1);
		int id = DaoEngine.saveSearchPoi(poi("西湖", 30.25, 120.15));
		// Saving the same title and coordinates a second time returns the first id, so a repeated
		// search adds no second history row.
		assertEquals(id, DaoEngine.saveSearchPoi(poi("西湖", 30.25, 120.15)));
		DaoEngine.setTripMode(2);
		DaoEngine.saveSearchPoi(poi("舟山港", 30.0, 122.1));
		// In mode 2 only mode 2's row is read, so the mode 1 entry saved above is not counted and
		// the size is 1.
		List<PoiItem> ship = DaoEngine.getSearch();
		assertEquals(1, ship.size());
		assertEquals("舟山港", ship.get(0).getTitle());

		// deleteSearchPois clears the current mode's history only; the mode 1 entry survives and
		// is read back with its exact coordinates.
		DaoEngine.deleteSearchPois();
		assertTrue(DaoEngine.getSearch().isEmpty());
		DaoEngine.setTripMode(1);
		List<PoiItem> car = DaoEngine.getSearch();
		assertEquals(1, car.size());
		assertEquals(30.25, car.get(0).getLat(), 0);
		assertEquals(120.15, car.get(0).getLng(), 0);
	}

	@Test
	public void savedRouteGivesItsPointsBackInOrder() {
		DaoEngine.setTripMode(1);
		DaoEngine.savePath(Arrays.asList(poi("起点", 30.1, 120.1), poi("途经", 30.2, 120.2), poi("终点", 30.3, 120.3)));
		DaoEngine.savePath(Arrays.asList(poi("终点", 30.3, 120.3), poi("起点", 30.1, 120.1)));
		List<PathPlanning> paths = DaoEngine.getTripModePaths();
		assertEquals(2, paths.size());
		DaoEngine.setTripMode(2);
		assertTrue(DaoEngine.getTripModePaths().isEmpty());

		// The order of getTripModePaths is not relied on: the pois string holds a route's points
		// joined by colons, so three parts pick out the three-point route.
		PathPlanning three = paths.get(0).getPois().split(":").length == 3 ? paths.get(0) : paths.get(1);
		List<PoiItem> pois = DaoEngine.getRoutePois(three.getPois());
		assertEquals(Arrays.asList("起点", "途经", "终点"),
				Arrays.asList(pois.get(0).getTitle(), pois.get(1).getTitle(), pois.get(2).getTitle()));

		DaoEngine.setTripMode(1);
		// Deleting by id removes only that route; the one left is the two-point route, saved end
		// point first.
		DaoEngine.deleteLineByIds(Collections.singletonList(three.getId()));
		List<PathPlanning> left = DaoEngine.getTripModePaths();
		assertEquals(1, left.size());
		assertEquals("终点", DaoEngine.getRoutePois(left.get(0).getPois()).get(0).getTitle());
	}

	@Test
	public void feedbackReplyIsLinkedAndThenUpdated() {
		DaoEngine dao = DaoEngine.getInstance(RuntimeEnvironment.getApplication());
		Suggest s = new Suggest();
		s.setSuggestId(1); // the server's id equals the row's own first id
		s.setContent("导航声音太小");
		dao.saveSuggest(Collections.singletonList(s));
		// Two replies go to suggestion 1; the second overwrites the first, so the single
		// suggestion read back carries the later text.
		dao.saveResponse(1, reply("已调大"));
		dao.saveResponse(1, reply("已调大音量"));
		assertEquals("已调大音量", dao.getSuggest(-1).get(0).getResponse().getContent());
	}

	/**
	 * Builds a reply with a fixed name and time, so only its content differs between the two
	 * saves.
	 */
	private static Response reply(String content) {
		Response r = new Response();
		r.setName("客服");
		r.setContent(content);
		r.setTime("1");
		return r;
	}
}
