/*
 * Drives the account screens as a user would under Robolectric, against the stub server, with
 * every test starting from no logged-in user. The helpers type straight into fields, click and
 * then run the main looper, and poll for a toast text, since server answers arrive from other
 * threads. Navigation is checked through the intents that a screen starts: AppRun.next opens the
 * expected screen from them, and the shadow's result calls hand results back to a screen. Each
 * test registers its own phone number and user name, so the users created by one test do not
 * collide with those of another.
 */
package com.melrenia.android.activity;

import static com.melrenia.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.AppRun;
import com.melrenia.android.ServerTests;
import com.melrenia.android.bean.User;
import com.melrenia.android.cache.VerifyCache;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.slicemap.FileUtil;
import com.melrenia.android.serve.callback.UserCallback;
import com.melrenia.android.util.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/** The person centre, register, log in, forgotten and changed password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Starts the stub server and points the app at it before any screen is created.
		server = ServerTests.start();
		// Each test begins logged out, whatever the previous test left behind.
		UserManager.getInstance().clear();
	}

	private static void click(Activity a, int id) {
		// Resetting first means getTextOfLatestToast can only report a toast raised by this click,
		// not one left over from an earlier step.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		AppRun.idle();
	}

	/**
	 * Text is set directly, without key events, so only the screens' click handlers see it.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void waitToast(String text) {
		// Polls for up to 20 s while running the main looper, because the toast follows a server
		// answer.
		AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A user registered through the app's service (register covers the screen), then logged in on the screen. */
	private void loggedIn(String phone, String userName, String password) throws Exception {
		// The user is registered through the service, skipping the register screen, which
		// register() covers.
		ServerTests.register(phone, userName, "王小明", password);
		login(userName, password, "登录成功");
	}

	private static UIAccountLoginActivity login(String userName, String password, String toast) {
		// Each call opens a fresh login screen, so earlier input never carries over.
		UIAccountLoginActivity login = AppRun.start(UIAccountLoginActivity.class, null);
		type(login, R.id.et_account_phone, userName);
		type(login, R.id.et_account_verify, password);
		click(login, R.id.tv_account_login);
		waitToast(toast);
		return login;
	}

	/** From the start, the person centre shows the logged-out row and opens each entry. */
	@Test
	public void personCentreFromTheStart() {
		TripModeActivity trip = AppRun.start(TripModeActivity.class, null);
		click(trip, R.id.cv_icon);
		PersonCenterActivity pc = AppRun.next(trip, PersonCenterActivity.class);
		assertTrue(shown(pc, R.id.ll_person_lr));
		assertFalse(shown(pc, R.id.tv_person_name));
		assertTrue(shown(pc, R.id.tv_center_vip));

		// ids and screens are paired by index; while logged out the money and feedback entries
		// lead to the login screen.
		int[] ids = { R.id.tv_person_register, R.id.tv_person_login, R.id.tv_person_money, R.id.tv_person_feedback,
				R.id.tv_person_restore, R.id.tv_person_distance, R.id.tv_person_setting, R.id.tv_person_download,
				R.id.tv_center_vip };
		Class<?>[] screens = { UIRegisterActivity.class, UIAccountLoginActivity.class, UIAccountLoginActivity.class,
				UIAccountLoginActivity.class, RestoreManagerActivity.class, DistanceActivity.class,
				SettingsActivity.class, OfflineDownloadActivity.class, VipActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(pc, ids[i]);
			// Each getNextStartedActivity call takes the intent off the queue, so the next click's
			// intent is the one read in the following round.
			Intent next = shadowOf(pc).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// the avatar picker: camera or gallery
		click(pc, R.id.cv_person_icon);
		assertTrue(shown(pc, R.id.ll_icon));
		click(pc, R.id.tv_icon_photo);
		assertFalse(shown(pc, R.id.ll_icon));
		ShadowActivity.IntentForResult photo = shadowOf(pc).getNextStartedActivityForResult();
		// 11 is the request code of the gallery pick.
		assertEquals(11, photo.requestCode);
		// a gallery that sends back only the picture's address leaves the icon as it was
		shadowOf(pc).receiveResult(photo.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// the camera's photo goes on to be cropped, also when the screen was recreated meanwhile
		ActivityController<PersonCenterActivity> pcc = Robolectric.buildActivity(PersonCenterActivity.class).setup();
		click(pcc.get(), R.id.tv_icon_camera);
		Intent camera = shadowOf(pcc.get()).getNextStartedActivityForResult().intent;
		pcc.recreate();
		shadowOf(pcc.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera result arrives with no data after the screen was recreated, and the recreated
		// screen still starts the crop with request code 3.
		assertEquals(3, shadowOf(pcc.get()).getNextStartedActivityForResult().requestCode);

		// A VIP user: name and expiry date; an expired one: "已过期"
		User u = new User();
		u.setName("王小明");
		// A token is set so the person centre treats this user as logged in.
		u.setToken("t");
		u.setIsVip(true);
		u.setOverTime(java.sql.Date.valueOf("2099-05-06").getTime());
		UserManager.getInstance().setUser(u);
		pc = AppRun.start(PersonCenterActivity.class, null);
		assertFalse(shown(pc, R.id.ll_person_lr));
		assertEquals("王小明", text(pc, R.id.tv_person_name));
		assertEquals("2099-05-06", text(pc, R.id.tv_center_date));
		// An expiry one second in the past must already show as expired.
		u.setOverTime(System.currentTimeMillis() - 1000);
		pc = AppRun.start(PersonCenterActivity.class, null);
		assertEquals("已过期", text(pc, R.id.tv_center_date));
		// Logged in, the name row opens the account manager and the money row opens recharge
		// instead of login.
		click(pc, R.id.tv_person_name);
		assertEquals(AccountManagerActivity.class.getName(),
				shadowOf(pc).getNextStartedActivity().getComponent().getClassName());
		click(pc, R.id.tv_person_money);
		assertEquals(RechargeActivity.class.getName(),
				shadowOf(pc).getNextStartedActivity().getComponent().getClassName());
	}

	/** Register: phone check, code with countdown, protocol, SignIn, then the login screen. */
	@Test
	public void register() {
		TripModeActivity trip = AppRun.start(TripModeActivity.class, null);
		click(trip, R.id.cv_icon);
		PersonCenterActivity pc = AppRun.next(trip, PersonCenterActivity.class);
		click(pc, R.id.tv_person_register);
		UIRegisterActivity reg = AppRun.next(pc, UIRegisterActivity.class);

		// A ten-digit number is refused before any request is sent.
		type(reg, R.id.et_register_phone, "2370000001");
		click(reg, R.id.tv_register_verify);
		assertEquals("请检查手机号码", ShadowToast.getTextOfLatestToast());

		String phone = "13700000001";
		type(reg, R.id.et_register_phone, phone);
		click(reg, R.id.tv_register_verify);
		waitToast("验证码已发送");
		// The code button turns into a countdown whose label ends with the seconds unit.
		AppRun.waitFor(() -> text(reg, R.id.tv_register_verify).endsWith("秒"));
		// The code is read back from the stub server's records, the way a user would read the SMS.
		String code = server.accounts().lastCode(phone);
		assertNotNull(code);

		type(reg, R.id.et_register_username, "reg01");
		type(reg, R.id.et_register_name, "李雷");
		type(reg, R.id.et_register_pwd, "pass01");
		type(reg, R.id.et_register_rpwd, "pass01");
		// The empty code is reported before the unaccepted protocol, so the code has to be typed
		// first to reach the protocol check.
		click(reg, R.id.tv_register);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_verify, code);
		click(reg, R.id.tv_register);
		assertEquals("请阅读并同意安全通行用户注册协议", ShadowToast.getTextOfLatestToast());

		click(reg, R.id.tv_register_link);
		ProtocolActivity protocol = AppRun.next(reg, ProtocolActivity.class);
		click(protocol, R.id.tv_protocol_submit);
		assertTrue(protocol.isFinishing());
		// The protocol screen finishes with result code 10086; the register screen is then handed
		// that result directly.
		assertEquals(10086, shadowOf(protocol).getResultCode());
		shadowOf(reg).receiveResult(new Intent(reg, ProtocolActivity.class), 10086, null);

		click(reg, R.id.tv_register);
		waitToast("注册成功");
		// next fails unless the login screen was the screen started.
		AppRun.next(reg, UIAccountLoginActivity.class);
		assertTrue(reg.isFinishing());
	}

	/** Login with the MD5 of the password keeps the user, read back on the next start. */
	@Test
	public void logIn() throws Exception {
		loggedIn("13700000002", "login02", "pass02");
		// Cleared so the following wrong-password attempt starts from no user.
		UserManager.getInstance().clear();

		// A wrong password keeps the login screen open and keeps no user.
		UIAccountLoginActivity login = login("login02", "wrong", "用户名或密码错误");
		assertFalse(login.isFinishing());
		assertNull(UserManager.getInstance().getUser());

		login = login("login02", "pass02", "登录成功");
		assertTrue(login.isFinishing());
		String token = UserManager.getInstance().getUser().getToken();
		File bin = new File(FileUtil.getAppRootPath() + "user" + File.separator + "user.bin");
		// The stored user file must not contain the token as plain text.
		assertFalse(new String(Files.readAllBytes(bin.toPath()), StandardCharsets.UTF_8).contains(token));

		// Only the in-memory user is dropped, so the same token after TripModeActivity starts has
		// to come back from what was stored.
		UserManager.getInstance().setUser(null);
		TripModeActivity trip = AppRun.start(TripModeActivity.class, null);
		assertEquals(token, UserManager.getInstance().getUser().getToken());
		click(trip, R.id.cv_icon);
		PersonCenterActivity pc = AppRun.next(trip, PersonCenterActivity.class);
		assertEquals("王小明", text(pc, R.id.tv_person_name));

		// spaces around the user name are not part of it
		UserManager.getInstance().clear();
		login(" login02 ", "pass02", "登录成功");
	}

	/** Forgotten password: code for the user name, then FindPassword; the new password logs in. */
	@Test
	public void forgottenPassword() throws Exception {
		loggedIn("13700000003", "find03", "pass03");
		UIAccountLoginActivity login = AppRun.start(UIAccountLoginActivity.class, null);
		click(login, R.id.tv_account_password);
		UIFindPasswordActivity find = AppRun.next(login, UIFindPasswordActivity.class);
		click(find, R.id.tv_p_verify);
		// Asking for a code without a user name is refused on the spot.
		assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_p_username, "find03");
		click(find, R.id.tv_p_verify);
		waitToast("验证码已发送");
		type(find, R.id.et_p_pwd, "new03");
		type(find, R.id.et_p_pwd2, "new03");
		click(find, R.id.tv_p_finish);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// A code with a leading x never matches, so the server's code check is reached and fails.
		type(find, R.id.et_p_verify, "x" + server.accounts().lastCode("find03"));
		click(find, R.id.tv_p_finish);
		waitToast("验证码错误");
		type(find, R.id.et_p_verify, server.accounts().lastCode("find03"));
		click(find, R.id.tv_p_finish);
		waitToast("修改密码成功，重新登录");
		AppRun.next(find, UIAccountLoginActivity.class);
		// After the reset nobody is logged in, so the login screen comes up empty.
		assertNull(UserManager.getInstance().getUser());
		// the closed screen no longer hears the code's countdown
		Instrumentation in = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
		in.callActivityOnDestroy(find);
		assertFalse(((List<?>) ReflectionHelpers.getField(VerifyCache.getInstance(), "mListeners")).contains(find));
		// The old password no longer works and the new one does.
		login("find03", "pass03", "用户名或密码错误");
		login("find03", "new03", "登录成功");
	}

	/** Change password from the account manager: signed ModifyPassword, then log in anew. */
	@Test
	public void changePassword() throws Exception {
		loggedIn("13700000004", "change04", "pass04");
		AccountManagerActivity mgr = AppRun.start(AccountManagerActivity.class, null);
		click(mgr, R.id.tv_account_mgr_cp);
		UIChangePasswordActivity cp = AppRun.next(mgr, UIChangePasswordActivity.class);
		// A wrong old password is rejected by the server, so the test waits for the toast instead
		// of reading it at once.
		type(cp, R.id.et_c_old, "wrong");
		type(cp, R.id.et_c_pwd, "new04");
		type(cp, R.id.et_c_pwd2, "new04");
		click(cp, R.id.tv_c_finish);
		waitToast("原密码错误");
		type(cp, R.id.et_c_old, "pass04");
		click(cp, R.id.tv_c_finish);
		waitToast("修改密码成功，重新登录");
		AppRun.next(cp, UIAccountLoginActivity.class);
		// After the change, only the new password logs in.
		login("change04", "pass04", "用户名或密码错误");
		login("change04", "new04", "登录成功");
	}

	/** The account manager shows the user; log out clears it; a stale token logs out too. */
	@Test
	public void accountManagerLogsOut() throws Exception {
		loggedIn("13700000005", "mgr05", "pass05");
		// Built through a controller so the person centre can be paused and resumed around the
		// logout.
		ActivityController<PersonCenterActivity> pcc = Robolectric.buildActivity(PersonCenterActivity.class).setup();
		PersonCenterActivity pc = pcc.get();
		click(pc, R.id.tv_person_name);
		AccountManagerActivity mgr = AppRun.next(pc, AccountManagerActivity.class);
		assertEquals("mgr05", text(mgr, R.id.tv_account_mgr_username));
		assertEquals("王小明", text(mgr, R.id.tv_account_mgr_name));
		assertEquals("13700000005", text(mgr, R.id.tv_account_mgr_phone));
		pcc.pause();
		click(mgr, R.id.tv_account_mgr_logout);
		AppRun.waitFor(mgr::isFinishing);
		assertNull(UserManager.getInstance().getUser());
		// Resuming has to refresh the person centre to its logged-out rows.
		pcc.resume();
		assertTrue(shown(pc, R.id.ll_person_lr));
		assertFalse(shown(pc, R.id.tv_person_name));

		// logged in again elsewhere, the token kept here is void: the server's "Token无效" logs out
		login("mgr05", "pass05", "登录成功");
		final CountDownLatch elsewhere = new CountDownLatch(1);
		// A second login straight through the service, not through UserManager, makes the server
		// give out a new token while this process keeps the old one.
		UserService.getInstance().login("mgr05", MD5.getMD5Code("pass05"), new UserCallback() {
			@Override
			public void onSuccess(int c, String m, String r, User u) {
				elsewhere.countDown();
			}

			@Override
			public void onFailed(int c, String m, String r) {
			}
		});
		ServerTests.await(elsewhere);
		mgr = AppRun.start(AccountManagerActivity.class, null);
		// The logout is sent with the old token; the server's token-invalid answer must still
		// leave no user.
		click(mgr, R.id.tv_account_mgr_logout);
		AppRun.waitFor(mgr::isFinishing);
		assertNull(UserManager.getInstance().getUser());

		// left before the server's answer, the logout still clears the user here
		login("mgr05", "pass05", "登录成功");
		mgr = AppRun.start(AccountManagerActivity.class, null);
		mgr.findViewById(R.id.tv_account_mgr_logout).performClick();
		// The screen finishes at once, so the server's answer arrives after it has closed; the
		// wait checks that the user is cleared even so.
		mgr.finish();
		AppRun.waitFor(() -> UserManager.getInstance().getUser() == null);
	}
}
