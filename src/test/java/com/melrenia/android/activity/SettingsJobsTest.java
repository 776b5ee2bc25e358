/*
 * Drives the app under Robolectric from its launcher screen and checks the jobs around the map:
 * the version check run by the services the launcher starts, the settings screen, favourite points
 * and lines, offline image paging and download, location reports to the stub server, and push
 * dialogs. Each test starts a fresh launcher through AppRun, and the helpers open each next screen
 * from the intent the previous one started. The stub version is chosen through system properties,
 * and reset() clears them along with the version and user singletons both before and after every
 * test, so no answer carries over. Waits go through AppRun.waitFor because the services and
 * downloads answer off the main thread.
 */
package com.melrenia.android.activity;

import static com.melrenia.android.AppRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.android.AppRun;
import com.melrenia.android.ServerTests;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.manager.VersionManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.service.MessageService;
import com.melrenia.android.service.PushIntentService;
import com.melrenia.android.service.UpdateService;
import com.melrenia.android.slicemap.BasePathManager;
import com.melrenia.android.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The start and update check, settings, favourites, offline images, location report, push. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Before
	public void device() {
		// The phone's shared storage is there (the app writes its files under it).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Also run before each test, so the first test starts with no properties, version or user
		// left in the process by earlier test classes.
		reset();
	}

	@After
	public void reset() {
		System.clearProperty("safenavi.stubs.version");
		System.clearProperty("safenavi.stubs.version.minimum");
		// These singletons live as long as the JVM, so a version answer or logged-in user from one
		// test would otherwise steer the next.
		VersionManager.getInstance().clear();
		UserManager.getInstance().clear();
	}

	@Test
	public void startReportsNewVersionWithRedDotAndDialog() {
		// The about screen below is handed V1.0 as the app's version, so V1.1 is newer; with no
		// minimum set, the update is optional.
		System.setProperty("safenavi.stubs.version", "V1.1");
		TripModeActivity a = AppRun.start(TripModeActivity.class, null);
		List<String> started = new ArrayList<>();
		// Robolectric records the services the launcher asked for; both the message and the update
		// service must be among them.
		for (Intent i : shadowOf(AppRun.app()).getAllStartedServices()) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.containsAll(Arrays.asList(MessageService.class.getName(), UpdateService.class.getName())));
		AppRun.runStartedServices();
		// The red dot on the launcher is the first sign that the service's answer arrived, so the
		// dialog is looked up only after it shows.
		AppRun.waitFor(() -> a.findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("版本升级(V1.1)", text(d, R.id.tv_update_title));
		assertTrue(d.isShowing());

		// The package the server offers is no signed build of this app: the check refuses it.
		d.findViewById(R.id.tv_update_confirm).performClick();
		AppRun.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused package must also leave no APK behind on shared storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "melrenia/SafeNavi_V1.1.apk").exists());
	}

	@Test
	public void startBelowMinimumForcesUpdate() {
		System.setProperty("safenavi.stubs.version", "V2.0");
		// With the minimum equal to the offered version, the installed V1.0 is below it and the
		// update becomes forced.
		System.setProperty("safenavi.stubs.version.minimum", "V2.0");
		AppRun.start(TripModeActivity.class, null);
		AppRun.runStartedServices();
		AppRun.waitFor(() -> VersionManager.getInstance().isForce());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("版本升级(V2.0)", text(d, R.id.tv_update_title));
		assertTrue(text(d, R.id.tv_update_content).contains("修复已知问题"));
		assertTrue(d.isShowing());
		// Back is sent straight to the dialog; a forced update must stay shown.
		d.onBackPressed();
		assertTrue("a forced update can't be dismissed", d.isShowing());
	}

	@Test
	public void settingsClearCacheCheckUpdateInstallAboutAndProtocol() throws Exception {
		PersonCenterActivity p = personCenter();
		// A file placed in the app's cache directory lets the clear-cache action be checked by its
		// removal.
		File cached = new File(AppRun.app().getCacheDir(), "tile.png");
		assertTrue(cached.createNewFile());
		click(p, R.id.tv_person_setting);
		SettingsActivity s = AppRun.next(p, SettingsActivity.class);

		click(s, R.id.ll_settings_clear);
		AppRun.waitFor(() -> "缓存清理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());

		// No stub version is set yet at this point, so the check reports the installed build as
		// newest.
		click(s, R.id.ll_settings_update);
		AppRun.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// These are set after the first check, so the second click on the same screen sees a
		// forced V3.0.
		System.setProperty("safenavi.stubs.version", "V3.0");
		System.setProperty("safenavi.stubs.version.minimum", "V3.0");
		click(s, R.id.ll_settings_update);
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("版本升级(V3.0)", text(d, R.id.tv_update_title));
		d.findViewById(R.id.tv_update_confirm).performClick();
		Intent[] install = new Intent[1];
		// Polls until an activity is started, storing it in a one-element array because the lambda
		// cannot assign a local.
		AppRun.waitFor(() -> (install[0] = shadowOf(s).getNextStartedActivity()) != null);
		// The installer is reached through a content URI from the app's file provider with read
		// permission granted, not through a file path.
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("content", install[0].getData().getScheme());
		assertEquals("com.melrenia.android.fileprovider", install[0].getData().getAuthority());
		assertTrue(install[0].getData().getPath().endsWith("SafeNavi_V3.0.apk"));
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("forced: the progress stays", View.VISIBLE, s.findViewById(R.id.ll_update).getVisibility());

		click(s, R.id.ll_settings_about_us);
		AboutUsActivity about = AppRun.next(s, AboutUsActivity.class);
		WebView web = about.findViewById(R.id.wv_web);
		assertEquals("http://Smart1.zjmb.gov.cn/weather-web/about.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so page completion is faked by calling the chrome
		// client with progress 100; the activity then passes the app version into the page through
		// a javascript: URL.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		AppRun.idle();
		assertEquals("javascript:setVersion('V1.0')", shadowOf(web).getLastLoadedUrl());

		// The person center is still alive under the settings screens and opens the register
		// screen from its own button.
		click(p, R.id.tv_person_register);
		UIRegisterActivity r = AppRun.next(p, UIRegisterActivity.class);
		click(r, R.id.tv_register_link);
		ProtocolActivity protocol = AppRun.next(r, ProtocolActivity.class);
		click(protocol, R.id.tv_protocol_submit);
		// The protocol screen reports acceptance through this result code and closes itself.
		assertEquals(10086, shadowOf(protocol).getResultCode());
		assertTrue(protocol.isFinishing());
	}

	@Test
	public void favouritesListStickRemarkAndDelete() throws Exception {
		PersonCenterActivity p = personCenter();
		// The first start empties the favourite tables once (TripModeActivity); let that finish.
		AppRun.waitFor(() -> !SPUtils.getBoolean(p, "is_110_clear", true) && !SPUtils.getBoolean(p, "is_115_clear", true));
		// DaoEngine's static methods below are used only after getInstance has been given a
		// context.
		DaoEngine.getInstance(p);
		// The trip mode decides a saved point's section: mode 1 points appear under 驾车 and mode 2
		// points under 乘船 in the list checked below.
		DaoEngine.setTripMode(1);
		PoiItem west = poi("西湖", 30.25, 120.15), station = poi("杭州东站", 30.29, 120.21);
		DaoEngine.saveRestorePoi(west);
		// A few milliseconds between saves gives the two points distinct save times, which fixes
		// the order asserted below (杭州东站 listed before 西湖).
		Thread.sleep(5);
		DaoEngine.saveRestorePoi(station);
		DaoEngine.savePath(Arrays.asList(west, station));
		DaoEngine.setTripMode(2);
		DaoEngine.saveRestorePoi(poi("舟山港", 29.95, 122.1));

		click(p, R.id.tv_person_restore);
		RestoreManagerActivity m = AppRun.next(p, RestoreManagerActivity.class);
		ListView pois = m.findViewById(R.id.lv_restore_poi);
		assertEquals(Arrays.asList("驾车", "杭州东站", "西湖", "乘船", "舟山港"), titles(pois));

		// Position 2 is 西湖 (position 0 is the section header); sticking it moves it to the top of
		// its section.
		row(pois, 2).findViewById(R.id.iv_restore_more).performClick();
		click(m, R.id.tv_restore_more_top);
		assertEquals(Arrays.asList("驾车", "西湖", "杭州东站", "乘船", "舟山港"), titles(pois));

		// Position 1 is now 西湖; its remark replaces the title shown in the list.
		row(pois, 1).findViewById(R.id.iv_restore_more).performClick();
		click(m, R.id.tv_restore_more_remark);
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.et_remark)).setText("家");
		remark.findViewById(R.id.tv_confirm).performClick();
		AppRun.idle();
		assertEquals("家", titles(pois).get(1));

		click(m, R.id.tv_restore_line);
		ListView lines = m.findViewById(R.id.lv_restore_line);
		// Two rows: the section header and the one saved line, whose title joins its points with
		// an arrow.
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("西湖→杭州东站", ((TextView) row(lines, 1).findViewById(R.id.tv_line_title)).getText().toString());

		click(m, R.id.tv_restore_poi);
		click(m, R.id.tv_restore_manager);
		RestoreDeleteActivity del = AppRun.next(m, RestoreDeleteActivity.class);
		// Deleting with nothing chosen only shows a toast.
		click(del, R.id.ll_restore_delete);
		assertEquals("请选择", ShadowToast.getTextOfLatestToast());
		ListView list = del.findViewById(R.id.lv_restore_delete);
		shadowOf(list).populateItems();
		// Selects position 1, then the delete is confirmed in its dialog.
		list.performItemClick(row(list, 1), 1, 0);
		click(del, R.id.ll_restore_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		AppRun.idle();
		// Five rows become four, and only 杭州东站 is left among the driving favourites, so the
		// selected row was 西湖.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(1, DaoEngine.getCarRestore().size());
		assertEquals("杭州东站", DaoEngine.getCarRestore().get(0).getDetail());
	}

	@Test
	public void offlineImagesListPageAndDownload() {
		PersonCenterActivity p = personCenter();
		click(p, R.id.tv_person_download);
		OfflineDownloadActivity o = AppRun.next(p, OfflineDownloadActivity.class);
		TextView time = o.findViewById(R.id.tv_offline_time);
		// The first image name arrives from the server after the screen opens; paging left from it
		// only toasts, and paging right must change the name.
		AppRun.waitFor(() -> time.getText().toString().startsWith("shww_"));
		String first = time.getText().toString();
		click(o, R.id.ll_offline_left);
		assertEquals("已是第一张", ShadowToast.getTextOfLatestToast());
		click(o, R.id.ll_offline_right);
		AppRun.waitFor(() -> !time.getText().toString().equals(first));

		TextView download = o.findViewById(R.id.tv_offline_download);
		click(o, R.id.tv_offline_download);
		// Downloading all images of the current kind counts them up in the button text; the stub
		// offers eight.
		AppRun.waitFor(() -> "浪高数据下载:8/8".equals(download.getText().toString()));
		// The first image is saved under its shown name in the offline image path and must not be
		// empty.
		assertTrue(new File(BasePathManager.getOfflineImagePath(), first).length() > 0);

		// Switching to rain resets the button text and reloads the list with rain_ names.
		click(o, R.id.tv_offline_rain);
		assertEquals("下载所有降水数据", download.getText().toString());
		AppRun.waitFor(() -> time.getText().toString().startsWith("rain_"));
	}

	@Test
	public void messageServiceReportsLocationOfLoggedInUser() throws Exception {
		// Name and phone number are taken from nanoTime so repeated runs don't collide with
		// accounts already on the stub server; the phone is 13 followed by nine zero-padded
		// digits.
		String name = "loc" + System.nanoTime() % 100000000;
		ServerTests.register("13" + String.format("%09d", System.nanoTime() % 1000000000L), name, "测试", "secret1");
		ServerTests.logIn(name, "secret1");
		// This fix is what the map screen later hands to the message service.
		AppRun.setLocation(30.2741, 120.1551);
		TripModeActivity a = AppRun.start(TripModeActivity.class, null);
		click(a, R.id.ll_car);
		AppRun.next(a, CarMainActivity.class);
		// The service's first round comes 1 s after it starts, the next 5 min later: the map
		// screen has handed it the fix by the first.
		AppRun.runStartedServices();
		AppRun.waitFor(() -> VersionManager.getInstance().getVersion() != null);
		// start() returns the running stub server, whose account store keeps the last location
		// reported for each user.
		StubServer server = ServerTests.start();
		AppRun.waitFor(() -> server.accounts().lastLocation(name) != null);
		// Both coordinates must reach the server unchanged, within 1e-6 degrees.
		assertEquals(30.2741, server.accounts().lastLocation(name)[0], 1e-6);
		assertEquals(120.1551, server.accounts().lastLocation(name)[1], 1e-6);
	}

	@Test
	public void pushMessageShowsDialogOnResumedScreen() {
		TripModeActivity a = launch();
		// Empties PushIntentService's stored messages before pushing, so only this test's messages
		// can appear.
		PushIntentService.clear();
		push("{\"title\":\"大风预警\",\"content\":\"东海南部有8级大风\"}");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("大风预警", text(d, R.id.tv_title));
		assertEquals("东海南部有8级大风", text(d, R.id.tv_content));
		// Handling a push leaves a non-empty push_id in shared preferences.
		assertFalse(SPUtils.getString(a, "push_id", "").isEmpty());
		d.findViewById(R.id.tv_confirm).performClick();
		assertFalse(d.isShowing());
		// the next message on the same screen gets its own dialog
		push("{\"title\":\"雷雨\",\"content\":\"舟山有雷雨\"}");
		assertEquals("雷雨", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
		// one more while that dialog shows: it gives way to the new one
		Dialog shown = ShadowDialog.getLatestDialog();
		push("{\"title\":\"大雾\",\"content\":\"杭州湾有大雾\"}");
		// A push that arrives while a dialog is up dismisses it and shows a new dialog.
		assertFalse(shown.isShowing());
		assertEquals("大雾", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
	}

	@Test
	public void pushWithNoScreenResumedIsListedWithTheNextNewestFirst() {
		PushIntentService.clear();
		// A plain-text payload that arrives before any screen is resumed is kept rather than
		// shown; the next push on a resumed screen then shows a list dialog with both, newest
		// first.
		push("雷雨");
		launch();
		push("{\"title\":\"大风预警\",\"content\":\"东海南部有8级大风\"}");
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(AppRun.visibleText(list.getAdapter().getView(0, null, list)).contains("大风预警"));
		assertTrue(AppRun.visibleText(list.getAdapter().getView(1, null, list)).contains("雷雨"));
	}

	// ------------------------------------------------------------------ helpers

	/** The launcher with the services it starts, until the version check has its answer. */
	private static TripModeActivity launch() {
		TripModeActivity a = AppRun.start(TripModeActivity.class, null);
		AppRun.runStartedServices();
		// getVersion stays null until the update service's answer is stored, so the launcher is
		// returned only after the check has finished.
		AppRun.waitFor(() -> VersionManager.getInstance().getVersion() != null);
		return a;
	}

	private static PersonCenterActivity personCenter() {
		// Starts a new launcher and opens the person center from its cv_icon view.
		TripModeActivity a = AppRun.start(TripModeActivity.class, null);
		click(a, R.id.cv_icon);
		return AppRun.next(a, PersonCenterActivity.class);
	}

	private static String text(Dialog d, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static PoiItem poi(String detail, double lat, double lng) {
		// Title and detail are the same text, so list titles and getDetail can both be compared
		// with it.
		PoiItem p = new PoiItem();
		p.setProvinceName("浙江省");
		p.setCityName("");
		p.setTitle(detail);
		p.setDetail(detail);
		p.setLat(lat);
		p.setLng(lng);
		return p;
	}

	private static View row(ListView lv, int position) {
		// populateItems lays out the rows so getChildAt works; the adapter position becomes a
		// child index by subtracting the first visible position, e.g. position 3 with first
		// visible 1 is child 2.
		shadowOf(lv).populateItems();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** The row titles of a favourites list: a section's header text or a point's title. */
	private static List<String> titles(ListView lv) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = row(lv, i);
			TextView title = v.findViewById(R.id.tv_restore_title);
			// Header rows have no tv_restore_title and are TextViews themselves, so their own text
			// is taken instead.
			t.add((title != null ? title : (TextView) v).getText().toString());
		}
		return t;
	}

	/** Delivers a payload as the push SDK does: the app's intent service is started with it. */
	private static void push(String payload) {
		// The payload goes in as bytes under "payload"; runStartedServices then runs the intent
		// service at once, so its dialog already exists when push returns.
		AppRun.app().startService(new Intent(AppRun.app(), PushIntentService.class).putExtra("payload", payload.getBytes()));
		AppRun.runStartedServices();
	}

}
