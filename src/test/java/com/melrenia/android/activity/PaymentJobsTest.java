/*
 * Covers buying VIP, recharging, the recharge and consumption histories and feedback against the
 * StubServer that ServerTests starts. Each test registers a fresh user through logIn; topUp funds
 * the account through the server's payment service and refreshes the cached user; paid switches
 * the server's payment service and static results in the two payment SDK classes together. The
 * After method undoes all of these, restores the ProxySelector that offline replaces and clears
 * the user, so the next test starts unpaid, online and logged out. History tests wait for their
 * rows, then savesDone waits for background writes so the offline reopen reads the stored copy.
 */
package com.melrenia.android.activity;

import static com.melrenia.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.melrenia.android.AppRun;
import com.melrenia.android.ServerTests;
import com.melrenia.android.bean.User;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.safenavi.wxapi.WXPayEntryActivity;
import com.melrenia.android.serve.FeedbackService;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.UserCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Buying VIP, recharging through the billing stand-ins, the recharge and consumption
 * histories, feedback and its history, as a new user reaches them from the start. The billing
 * stand-ins answer unpaid; the paid branches are set paid here, by test code alone.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	/**
	 * Mixed into the generated user number so two log-ins in the same millisecond still get
	 * distinct names.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	private StubServer server;
	/**
	 * The default selector saved here is put back after tests that called offline.
	 */
	private ProxySelector proxies;

	@Before
	public void startServer() throws Exception {
		server = ServerTests.start();
		proxies = ProxySelector.getDefault();
	}

	@After
	public void unpaidOnlineLoggedOut() throws Exception {
		paid(false);
		ProxySelector.setDefault(proxies);
		UserManager.getInstance().clear();
	}

	@Test
	public void buyVipFromTheStartWithNoBalanceOpensRecharge() throws Exception {
		TripModeActivity trip = AppRun.start(TripModeActivity.class, null);
		logIn();
		trip.findViewById(R.id.cv_icon).performClick();
		PersonCenterActivity center = AppRun.next(trip, PersonCenterActivity.class);
		center.findViewById(R.id.tv_center_vip).performClick();
		VipActivity vip = AppRun.next(center, VipActivity.class);
		assertEquals("0.00气象币", text(vip, R.id.tv_fortune_score));

		// With a zero balance the purchase toasts and opens RechargeActivity instead.
		vip.findViewById(R.id.ll_fortune_one).performClick();
		assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
		AppRun.next(vip, RechargeActivity.class);
	}

	@Test
	public void buyVipAsksAGuestToLogIn() {
		// With no user logged in, buying sends the guest to the login screen.
		VipActivity vip = AppRun.start(VipActivity.class, null);
		vip.findViewById(R.id.ll_fortune_six).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		AppRun.next(vip, UIAccountLoginActivity.class);
	}

	@Test
	public void buyVipWithEnoughBalanceShowsExpiryAndBalance() throws Exception {
		logIn();
		topUp(100);
		VipActivity vip = AppRun.start(VipActivity.class, null);
		assertEquals("100.00气象币", text(vip, R.id.tv_fortune_score));

		// The balance falls from 100.00 to 32.00, so this option costs 68.00.
		vip.findViewById(R.id.ll_fortune_three).performClick();
		AppRun.waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		// The refresh goes through started services, which are run here before waiting for the new
		// balance.
		AppRun.runStartedServices();
		AppRun.waitFor(() -> "32.00气象币".equals(text(vip, R.id.tv_fortune_score)));
		assertTrue(UserManager.getInstance().getUser().getIsVip());
		assertTrue(text(vip, R.id.tv_fortune_expiry_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void rechargeRefusesEmptyAndZeroAndIsUnpaidThroughAlipay() throws Exception {
		PersonCenterActivity center = AppRun.start(PersonCenterActivity.class, null);
		logIn();
		// An empty amount and then "0" are each refused with their own toast.
		center.findViewById(R.id.tv_person_money).performClick();
		RechargeActivity recharge = AppRun.next(center, RechargeActivity.class);
		recharge.findViewById(R.id.tv_recharge).performClick();
		assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
		money(recharge, "0");
		recharge.findViewById(R.id.tv_recharge).performClick();
		assertEquals("充值金额错误", ShadowToast.getTextOfLatestToast());

		// With the default payment choice and nothing set paid, the result screen shows the
		// cancelled text.
		money(recharge, "50");
		recharge.findViewById(R.id.tv_recharge).performClick();
		AppRun.waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		WXPayEntryActivity result = AppRun.next(recharge, WXPayEntryActivity.class);
		assertEquals("支付取消", text(result, R.id.tv_pay_result));
	}

	@Test
	public void rechargePaidThroughWechatRefreshesTheBalance() throws Exception {
		logIn();
		// Set paid before the screen opens, so the WeChat result is a success.
		paid(true);
		RechargeActivity recharge = AppRun.start(RechargeActivity.class, null);
		assertEquals("0", text(recharge, R.id.tv_recharge_balance));
		// The amount 30.5 comes back formatted as "30.50" once the balance refresh has run.
		money(recharge, "30.5");
		recharge.findViewById(R.id.rb_wechat).performClick();
		recharge.findViewById(R.id.tv_recharge).performClick();
		AppRun.waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		WXPayEntryActivity result = AppRun.next(recharge, WXPayEntryActivity.class);
		assertEquals("支付成功", text(result, R.id.tv_pay_result));
		AppRun.runStartedServices();
		AppRun.waitFor(() -> "30.50".equals(text(recharge, R.id.tv_recharge_balance)));
	}

	@Test
	public void rechargeHistoryNewestFirstThenOffline() throws Exception {
		logIn();
		topUp(100);
		// topUp unset the payment service, so this 20.00 order is listed as failed, newest first
		// above the successful 100.00.
		assertNull(ServerTests.answer(cb -> UserService.getInstance().payOrder(20f, cb)));
		RechargeActivity recharge = AppRun.start(RechargeActivity.class, null);
		recharge.findViewById(R.id.tv_recharge_detail).performClick();
		RechargeHistoryActivity history = AppRun.next(recharge, RechargeHistoryActivity.class);
		ListView list = history.findViewById(R.id.lv_transaction_history);
		AppRun.waitFor(() -> rows(list).size() == 2);
		assertTrue(rows(list).get(0).contains("￥:20.00元") && rows(list).get(0).contains("失败"));
		assertTrue(rows(list).get(1).contains("￥:100.00元"));
		assertTrue(rows(list).get(1).contains("成功"));
		savesDone();

		// With the network gone, a fresh screen can only show the rows saved before.
		offline();
		RechargeHistoryActivity saved = AppRun.start(RechargeHistoryActivity.class, null);
		ListView savedList = saved.findViewById(R.id.lv_transaction_history);
		assertEquals(2, rows(savedList).size());
		assertTrue(rows(savedList).get(0).contains("￥:20.00元"));
	}

	@Test
	public void consumeHistoryFromTheVipMenuNewestFirstThenOffline() throws Exception {
		logIn();
		topUp(100);
		// Two charges make two consumption rows, the newer first.
		assertNull(ServerTests.answer(cb -> UserService.getInstance().cost(1, cb)));
		assertNull(ServerTests.answer(cb -> UserService.getInstance().cost(3, cb)));
		VipActivity vip = AppRun.start(VipActivity.class, null);
		vip.findViewById(R.id.iv_more).performClick();
		vip.findViewById(R.id.tv_fortune_record).performClick();
		ConsumeHistoryActivity history = AppRun.next(vip, ConsumeHistoryActivity.class);
		ListView list = history.findViewById(R.id.lv_transaction_history);
		AppRun.waitFor(() -> rows(list).size() == 2);
		assertTrue(rows(list).get(0).contains("VIP会员3个月"));
		assertTrue(rows(list).get(1).contains("￥:25.00气象币"));
		savesDone();

		offline();
		ConsumeHistoryActivity saved = AppRun.start(ConsumeHistoryActivity.class, null);
		ListView savedList = saved.findViewById(R.id.lv_transaction_history);
		assertEquals(2, rows(savedList).size());
		assertTrue(rows(savedList).get(0).contains("VIP会员3个月"));
	}

	@Test
	public void feedbackRefusesEmptyTextThenUploads() throws Exception {
		PersonCenterActivity center = AppRun.start(PersonCenterActivity.class, null);
		logIn();
		center.findViewById(R.id.tv_person_feedback).performClick();
		FeedbackActivity feedback = AppRun.next(center, FeedbackActivity.class);
		// An empty text is refused; with text the upload finishes the screen and toasts.
		feedback.findViewById(R.id.tv_feedback_submit).performClick();
		assertEquals("建议不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("台风路径能否更新得更快");
		feedback.findViewById(R.id.tv_feedback_submit).performClick();
		AppRun.waitFor(feedback::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackHistoryShowsRepliesThenOffline() throws Exception {
		// The user is kept so it can be restored after the token test below.
		User user = logIn();
		// The feedback is sent through the app's own service, so the server's reply shows in the
		// history.
		assertNull(ServerTests.answer(cb -> FeedbackService.getInstance().feedback("航线天气很准", cb)));
		FeedbackActivity feedback = AppRun.start(FeedbackActivity.class, null);
		feedback.findViewById(R.id.iv_feedback_more).performClick();
		FeedbackHistoryActivity history = AppRun.next(feedback, FeedbackHistoryActivity.class);
		ListView list = history.findViewById(R.id.lv_feedback_history);
		AppRun.waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("回复：李雷您好"));
		assertTrue(rows(list).get(0).contains("航线天气很准"));
		assertTrue(rows(list).get(0).contains("客服"));
		savesDone();

		// Seen again once the list is saved, the reply is saved with it.
		ListView again = AppRun.start(FeedbackHistoryActivity.class, null).findViewById(R.id.lv_feedback_history);
		AppRun.waitFor(() -> rows(again).size() == 1 && rows(again).get(0).contains("回复：李雷您好"));
		savesDone();

		// a token the server no longer knows sends the user to log in
		UserManager.getInstance().getUser().setToken("expired");
		FeedbackHistoryActivity expired = AppRun.start(FeedbackHistoryActivity.class, null);
		AppRun.waitFor(() -> "token失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.next(expired, UIAccountLoginActivity.class);
		UserManager.getInstance().setUser(user);

		offline();
		ListView saved = AppRun.start(FeedbackHistoryActivity.class, null).findViewById(R.id.lv_feedback_history);
		String row = rows(saved).get(0);
		assertTrue(row, row.contains("航线天气很准") && row.contains("回复：李雷您好"));
	}

	// ------------------------------------------------------------------ helpers

	/** A new user, registered and logged in through the app's own calls, as the account screens do. */
	private User logIn() throws Exception {
		// The number is the milliseconds times ten plus the counter, kept to eight digits: at 1000
		// ms with counter 1 it is 10001, written "00010001", giving an eleven-digit phone number.
		String n = String.format("%08d", (System.currentTimeMillis() * 10 + SEQ.incrementAndGet()) % 100000000);
		String phone = "137" + n;
		String userName = "j11" + n;
		ServerTests.register(phone, userName, "李雷", "pw2468");
		return ServerTests.logIn(userName, "pw2468");
	}

	/** Recharges through the app's call with the payment service answering paid, then refreshes. */
	private void topUp(float amount) throws Exception {
		// A service that answers true for every order makes the payment succeed.
		server.accounts().setPaymentService((method, order, money) -> true);
		assertNull(ServerTests.answer(cb -> UserService.getInstance().payOrder(amount, cb)));
		final CountDownLatch done = new CountDownLatch(1);
		// The latch counts down on failure as well, so the wait cannot hang; the assert below then
		// catches a refresh that failed.
		UserService.getInstance().updateUser("top-up", new UserCallback() {
			@Override
			public void onSuccess(int code, String msg, String id, User result) {
				UserManager.getInstance().setUser(result);
				done.countDown();
			}

			@Override
			public void onFailed(int code, String msg, String id) {
				done.countDown();
			}
		});
		ServerTests.await(done);
		// Unset again, so later orders in the same test are unpaid.
		server.accounts().setPaymentService(null);
		assertEquals(amount, UserManager.getInstance().getUser().getBalance(), 0.001);
	}

	/** Sets the billing stand-ins and the server's payment service paid or (as they are) unpaid. */
	private void paid(boolean paid) throws Exception {
		// A null service and the two static results are switched together, so the app and the
		// server report the same payment outcome.
		server.accounts().setPaymentService(paid ? (method, order, money) -> true : null);
		ReflectionHelpers.setStaticField(com.alipay.sdk.app.PayTask.class, "resultStatus", paid ? "9000" : "6001");
		ReflectionHelpers.setStaticField(com.tencent.a.a.g.d.class, "payErrCode", paid ? 0 : -2);
	}

	/** Waits until the app's own threads (requests, saves to the database) have finished. */
	private static void savesDone() {
		// Polls every other thread's stack for frames in a history activity, SuggestAdapter or
		// BaseRequest, and returns once none has such a frame.
		AppRun.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().matches(
						"com\\.melrenia\\.android\\.(activity\\.\\w*HistoryActivity|adapter\\.SuggestAdapter|serve\\.base\\.BaseRequest).*"))));
	}

	/** No network: none reported, and nothing the app sends gets through. */
	private static void offline() {
		// Reporting no active network and sending every connection to port 1 on the local host
		// makes every request the app makes fail.
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			// Connection failures are ignored; the app sees them through its own requests.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	private static void money(RechargeActivity a, String text) {
		((EditText) a.findViewById(R.id.et_recharge_money)).setText(text);
	}

	/** The text of each data row the list's adapter gives (header rows left out). */
	private static List<String> rows(ListView list) {
		// Items that are null, the header rows, are skipped; each other row is rendered fresh with
		// getView and a null convert view, so rows out of sight are read too.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				rows.add(AppRun.visibleText(list.getAdapter().getView(i, null, list)));
			}
		}
		return rows;
	}
}
