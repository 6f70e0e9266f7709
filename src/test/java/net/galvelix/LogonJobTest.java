/*
 * Tests registration, logon by password, without password and as a visitor, default login,
 * password finding and logout against the test server, each result being read from an SDK listener
 * through Calls. lineCode asks the server whether an account is online, which shows the
 * server-side effect of logon and logout. Two tests run the SDK against a private ImServer that is
 * stopped partway, after the app logon reply arrives, and check that the failure to send the next
 * request is reported.
 */
package net.galvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imserver.ImServer;

import java.util.Properties;
import java.util.concurrent.locks.LockSupport;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.service.Misavia;
import net.galvelix.service.MisaviaCache;
import net.galvelix.service.MisaviaLC;
import net.galvelix.service.MisaviaUM;
import net.galvelix.service.api.LogonCenter;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.constants.EB_LOGON_TYPE;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.listener.FindPWDListener;
import net.galvelix.service.listener.LogonAccountListener;
import net.galvelix.service.listener.LogoutListener;
import net.galvelix.service.listener.RegisterListener;
import net.galvelix.sotp.entity.Response;

import org.junit.Test;

public class LogonJobTest extends StandInTestBase {
	/**
	 * The state code the server gives for an account that is offline.
	 */
	static final int OFFLINE = EB_STATE_CODE.EB_STATE_USER_OFFLINE.getValue();

	/** Registers a new account through MisaviaUM.emailRegister and returns it. */
	static String register(String pwd) {
		// System.nanoTime keeps each account name new.
		String account = "user" + System.nanoTime() + "@example.com";
		register(account, pwd).await("onRegisterSuccess");
		return account;
	}

	/**
	 * Returns without waiting so that callers can await either onRegisterSuccess or onFailure.
	 */
	static Calls register(String account, String pwd) {
		Calls reg = new Calls();
		MisaviaUM.emailRegister(APP_ID, APP_PWD, account, pwd, reg.as(RegisterListener.class));
		return reg;
	}

	/**
	 * A null pwd picks the logon overload that takes no password.
	 */
	static Calls logon(String appId, String appPwd, String account, String pwd) {
		Calls logon = new Calls();
		if (pwd == null)
			MisaviaLC.logon(appId, appPwd, account, logon.as(LogonAccountListener.class));
		else
			MisaviaLC.logon(appId, appPwd, account, pwd, logon.as(LogonAccountListener.class));
		return logon;
	}

	static AccountInfo logon(String account, String pwd) {
		return (AccountInfo) logon(APP_ID, APP_PWD, account, pwd).await("onLogonSuccess")[0];
	}

	/** The stand-in's code for an eb_l_query of the account: 0 while on line, 7 off line. */
	static int lineCode(String account) {
		// Starts at -1 so the wait can tell no reply yet from a reply with code 0; either callback
		// stores the code.
		int[] code = { -1 };
		LogonCenter.getInstance().l_query_userUMServer(account, new EBCallBack() {
			public void success(Response res) {
				code[0] = res.getCode();
			}

			public void failure(Response res) {
				code[0] = res.getCode();
			}
		});
		idleUntil(() -> code[0] >= 0, 10000);
		return code[0];
	}

	/**
	 * Points the SDK at a stand-in of its own, makes the call, and stops that stand-in once its app
	 * logon reply waits on the main thread, so the registration-server query that follows cannot be
	 * sent.
	 */
	static void standInGoneAfterAppLogon(Runnable call) {
		Properties settings = new Properties();
		settings.setProperty("apps", APP_ID + ":" + APP_PWD);
		ImServer own = new ImServer(settings);
		own.start();
		Misavia.setLogonCenterAddr("127.0.0.1:" + own.getPort());
		call.run();
		// Polls every 10 ms, for at most 10 s, for a message with what 0 on the SDK's handler,
		// then stops the server.
		for (long end = System.currentTimeMillis() + 10000; !EbCache.getInstance().getHandler().hasMessages(0)
				&& System.currentTimeMillis() < end;)
			LockSupport.parkNanos(10_000_000);
		own.stop();
	}

	@Test
	public void registeredAccountLogsOn() {
		String account = register("secret");
		AccountInfo user = logon(account, "secret");
		assertEquals(account, user.getAccount());
		assertTrue(user.getUid() > 0);
		assertEquals(0, lineCode(account));
	}

	@Test
	public void logonChecksPasswordAndApp() {
		String account = register("secret");
		// With no password, a registered account still logs on.
		assertEquals(account, logon(account, null).getAccount());
		assertEquals("帐号或密码错误", logon(APP_ID, APP_PWD, account, "wrong").await("onFailure")[0]);
		// A wrong app id and a wrong app password give the same app-key error.
		String appKeyError = EB_STATE_CODE.EB_STATE_APPID_KEY_ERROR.getMessage();
		assertEquals(appKeyError, logon("noapp", APP_PWD, account, "secret").await("onFailure")[0]);
		assertEquals(appKeyError, logon(APP_ID, "wrongpwd", account, "secret").await("onFailure")[0]);
	}

	@Test
	public void visitorLogsOn() {
		Calls logon = new Calls();
		MisaviaLC.logonVisitor(APP_ID, APP_PWD, logon.as(LogonAccountListener.class));
		AccountInfo visitor = (AccountInfo) logon.await("onLogonSuccess")[0];
		// A visitor's logon type is the Android type plus the visitor type.
		assertEquals(EB_LOGON_TYPE.LOGON_TYPE_ANDROID.getValue() + EB_LOGON_TYPE.LOGON_TYPE_VISITOR.getValue(),
				visitor.getLogon_type());
		assertEquals(0, lineCode(visitor.getAccount()));
	}

	@Test
	public void defaultLoginRegistersThenLogsOnBySavedUid() {
		Calls first = new Calls(), again = new Calls();
		LogonCenter.getInstance().defaultLogin(APP_ID, APP_PWD, first.as(LogonAccountListener.class));
		AccountInfo user = (AccountInfo) first.await("onLogonSuccess")[0];
		// Saves the system data so that the second defaultLogin finds the uid the first one
		// registered.
		EbCache.getInstance().getSysDataCache().save();
		LogonCenter.getInstance().defaultLogin(APP_ID, APP_PWD, again.as(LogonAccountListener.class));
		AccountInfo back = (AccountInfo) again.await("onLogonSuccess")[0];
		assertEquals(user.getUid(), back.getUid());
		assertEquals(user.getAccount(), back.getAccount());
	}

	@Test
	public void defaultLoginReportsRegistrationServerQueryNotSent() {
		Calls first = new Calls();
		standInGoneAfterAppLogon(() -> LogonCenter.getInstance().defaultLogin(APP_ID, APP_PWD, first.as(LogonAccountListener.class)));
		assertEquals(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage(), first.await("onFailure")[0]);
	}

	@Test
	public void registerRefusesExistingAndBlankAccount() {
		String account = register("pw");
		assertEquals("帐号已经存在", register(account, "pw").await("onFailure")[0]);
		assertEquals("注册用户时，帐号不能为空！", register(" ", "pw").await("onFailure")[0]);
	}

	@Test
	public void registerReportsServerLookupNotSent() {
		Calls[] reg = new Calls[1];
		// The array carries the Calls out of the lambda.
		standInGoneAfterAppLogon(() -> reg[0] = register("user" + System.nanoTime() + "@example.com", "pw"));
		assertEquals(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage(), reg[0].await("onFailure")[0]);
	}

	@Test
	public void findPwdKnowsOnlyRegisteredAccounts() {
		String account = register("pw");
		Calls known = new Calls(), unknown = new Calls();
		MisaviaLC.findPwd(APP_ID, APP_PWD, account, known.as(FindPWDListener.class));
		known.await("onFindPWDSuccess");
		// Putting "x" in front of a registered account gives one the server does not know.
		MisaviaLC.findPwd(APP_ID, APP_PWD, "x" + account, unknown.as(FindPWDListener.class));
		assertEquals("帐号不存在", unknown.await("onFailure")[0]);
	}

	@Test
	public void logoutTakesUserOfflineAndSavesCache() {
		String account = register("pw");
		AccountInfo user = logon(account, "pw");
		Calls out = new Calls();
		LogonCenter.getInstance().logout(out.as(LogoutListener.class));
		out.await("onLogout");
		assertEquals(OFFLINE, lineCode(account));
		// After logout the local account info still holds the user.
		assertEquals(user.getUid(), MisaviaCache.getLocalAccountInfo().getUid());
		logon(account, "pw");
		// The overload without a listener is checked by polling until the account is offline.
		MisaviaLC.logout();
		idleUntil(() -> lineCode(account) == OFFLINE, 10000);
	}

	@Test
	public void logoutWithNobodyLoggedOnFails() {
		Calls out = new Calls();
		LogonCenter.getInstance().logout(out.as(LogoutListener.class));
		// Logout with nobody logged on is reported through onFailure.
		assertEquals("退出时出现异常！", out.await("onFailure")[0]);
	}
}
