/*
 * Runs the profile, contact, enterprise, group and app center APIs against the in-process server.
 * Each test registers fresh accounts through newAccount, whose nanoTime suffix keeps them unique
 * across runs. logon restarts the SDK before logging on. Every asynchronous API goes through call,
 * which builds a recording listener proxy, passes it to the API and waits for the named callback,
 * failing after 20 seconds. Whether data persists is checked by reading the SDK caches after
 * newSession, logon or relogon. answers captures the SOTP log printed to System.out for app center
 * calls that take no listener.
 */
package net.galvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.eb.signlistener.MisaviaIMListenerInterface;
import net.galvelix.service.Misavia;
import net.galvelix.service.MisaviaCache;
import net.galvelix.service.MisaviaLC;
import net.galvelix.service.MisaviaUM;
import net.galvelix.service.api.AppCenter;
import net.galvelix.service.api.LogonCenter;
import net.galvelix.service.api.UserCenter;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.SysDataCache;
import net.galvelix.service.constants.EB_SETTING_VALUE;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.constants.EB_USER_LINE_STATE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.ContactInfo;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.service.entity.SearchContact;
import net.galvelix.service.listener.DelContactListener;
import net.galvelix.service.listener.DelGroupListener;
import net.galvelix.service.listener.DelMemberListener;
import net.galvelix.service.listener.EditContactListener;
import net.galvelix.service.listener.EditEntListener;
import net.galvelix.service.listener.EditGroupListener;
import net.galvelix.service.listener.EditInfoListener;
import net.galvelix.service.listener.EditMemberListener;
import net.galvelix.service.listener.LoadCSAListener;
import net.galvelix.service.listener.LogonAccountListener;
import net.galvelix.service.listener.LogoutListener;
import net.galvelix.service.listener.QueryContactListener;
import net.galvelix.service.listener.RegisterListener;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.CallBackUtils;

import org.junit.Test;

/** Jobs 8 (own profile), 9 (contacts), 10 (enterprise and groups) and 16 (app center). */
public class UserManagerJobTest extends StandInTestBase {
	/**
	 * Every account made by newAccount is registered with this password.
	 */
	private static final String PWD = "secret";
	private static final int ONLINE = EB_USER_LINE_STATE.EB_LINE_STATE_ONLINE.getValue();
	private final UserCenter uc = UserCenter.getInstance();

	@Test
	public void profileIsKeptAndTheNewPasswordLogsOn() {
		String account = newAccount("pat");
		AccountInfo me = logon(account, PWD, null);
		// Each edit waits for onEditInfoSuccess before the next starts, so the server applies them
		// in this order.
		call(EditInfoListener.class, "onEditInfoSuccess", l -> MisaviaUM.setDescription("first", l));
		call(EditInfoListener.class, "onEditInfoSuccess", l -> MisaviaUM.editUserInfo("Pat", "second", l));
		call(EditInfoListener.class, "onEditInfoSuccess", l -> MisaviaUM.changeUserName("Patricia", l));
		call(EditInfoListener.class, "onEditInfoSuccess", l -> uc.setMyDefaultMemberCode(77L, l));
		EB_SETTING_VALUE setting = EB_SETTING_VALUE.EB_SETTING_ENABLE_OFF_CALL;
		call(EditInfoListener.class, "onEditInfoSuccess", l -> uc.setMyAccountSetting(setting, l));
		call(EditInfoListener.class, "onEditInfoSuccess", l -> MisaviaUM.changePassword("better", l));
		// loadCSA reports the account's uid as the first argument of onLogonSuccess.
		assertEquals(me.getUid(), call(LoadCSAListener.class, "onLogonSuccess", l -> uc.loadCSA(account, l))[0]);

		// Restarting without logging on leaves the next logon to start from a clean session.
		newSession(null);
		// After changePassword, the old password is refused with EB_STATE_ACC_PWD_ERROR.
		assertEquals(EB_STATE_CODE.EB_STATE_ACC_PWD_ERROR.getMessage(), call(LogonAccountListener.class, "onFailure",
				l -> MisaviaLC.logon(APP_ID, APP_PWD, account, PWD, l))[0]);
		AccountInfo again = logon(account, "better", null);
		// These values come from the server at the new logon. changeUserName's "Patricia" replaced
		// editUserInfo's "Pat", "second" replaced "first", and the default member code comes back
		// as the string "77".
		assertEquals("Patricia", again.getUsername());
		assertEquals("second", again.getDescription());
		assertEquals(setting.getValue(), again.getSetting());
		assertEquals("77", again.getDefault_emp());
	}

	@Test
	public void mistakenArgumentsGetTheCodesOwnMessages() {
		// A password of a single space is rejected just like an empty one.
		assertEquals("修改密码时，密码不能为空！", call(EditInfoListener.class, "onFailure", l -> MisaviaUM.changePassword(" ", l))[0]);
		assertEquals("设置默认群组（部门）编号时，群组（部门）编号不能为空！",
				call(EditInfoListener.class, "onFailure", l -> uc.setMyDefaultMemberCode(null, l))[0]);
		assertEquals("更新个人设置时，设置值不能为空！", call(EditInfoListener.class, "onFailure", l -> uc.setMyAccountSetting(null, l))[0]);
		// This test never logs on, so changeUserName reports its own message for that case.
		assertEquals("修改用户名称时，必须先登录！", call(EditInfoListener.class, "onFailure", l -> MisaviaUM.changeUserName(null, l))[0]);
		List<SearchContact> found = new ArrayList<SearchContact>();
		found.add(new SearchContact());
		// A blank query empties the result list it is given, even though the list held an entry
		// beforehand.
		MisaviaCache.searchContact(found, " ");
		assertTrue(found.isEmpty());
	}

	@Test
	public void contactsAreKeptAndLoadAtTheNextLogon() {
		String me = newAccount("carl"), bob = newAccount("bob"), cat = newAccount("cat");
		logon(me, PWD, null);
		// Each contact call waits for its success callback. After cat is added and deleted, only
		// bob remains in the cache.
		call(EditContactListener.class, "onEditContactSuccess", l -> MisaviaUM.addContact(bob, "friends", l));
		call(EditContactListener.class, "onEditContactSuccess", l -> MisaviaUM.editContact(bob, "Bobby", "met at work", l));
		call(EditContactListener.class, "onEditContactSuccess", l -> MisaviaUM.moveContact(bob, "work", l));
		call(EditContactListener.class, "onEditContactSuccess", l -> MisaviaUM.addContact(cat, "friends", l));
		call(DelContactListener.class, "onDelContactSuccess", l -> MisaviaUM.delContact(cat, l));
		assertEquals(1, MisaviaCache.getContactInfos().size());
		assertEquals(bob, MisaviaCache.getContactInfos().get(0).getContact());
		// The server's answer gives bob's uid as the first callback argument.
		Long bobUid = (Long) call(QueryContactListener.class, "onQuerySuccess", l -> MisaviaUM.queryContact(bob, l))[0];
		assertNotNull(bobUid);

		Calls im = new Calls();
		// relogon logs out and back on in the same process, adding im before the logon so that im
		// hears onLoadAllContactInfo.
		relogon(me, im);
		im.await("onLoadAllContactInfo");
		List<ContactInfo> contacts = MisaviaCache.getContactInfos();
		assertEquals(1, contacts.size());
		ContactInfo c = contacts.get(0);
		assertEquals(bob, c.getContact());
		assertEquals("work", c.getGroupname());
		assertEquals("Bobby", c.getName());
		assertEquals("met at work", c.getDescription());
		Calls cached = new Calls();
		MisaviaUM.queryContact(bob, cached.as(QueryContactListener.class));
		// find, not await: the cached answer arrives during queryContact itself, with the uid as
		// the second argument rather than the first.
		assertEquals(bobUid, cached.find("onQuerySuccess")[1]);// answered at once, from the cache
		// The first query is a prefix of bob's account. "bobby" is not part of the account, so it
		// can only match the edited name "Bobby", which differs in case.
		for (String query : new String[] { bob.substring(0, 8), "bobby" }) {
			List<SearchContact> found = new ArrayList<SearchContact>();
			MisaviaCache.searchContact(found, query);
			assertEquals(1, found.size());
			assertEquals(bobUid, found.get(0).getUid());
		}
	}

	@Test
	public void enterpriseAndGroupsLoadAtLogonAndMemberLineStatesArrive() {
		// The nanoTime suffix gives the enterprise a name no earlier run used.
		String me = newAccount("erin"), bert = newAccount("bert"), cleo = newAccount("cleo"), ent = "Ent" + System.nanoTime();
		logon(me, PWD, null);
		// An enterprise code of null makes the call create the enterprise.
		call(EditEntListener.class, "onEditEntSuccess", l -> uc.updateEnterprise(null, ent, null, null, null, null, null, null, l));
		// Groups made with enterprise 0 are personal groups, listed by getPersonGroupInfos.
		Long friends = group(0, "friends");
		member(friends, me, null);
		// member returns the member code at index 0 and the uid at index 1. Bert's uid and cleo's
		// code are kept for later checks.
		Long bertUid = (Long) member(friends, bert, null)[1], cleoEmp = (Long) member(friends, cleo, null)[0];
		Long gone = group(0, "gone");
		Calls loaded = new Calls();
		logon(me, PWD, loaded);
		loaded.await("onLoadAllMemberInfo");
		// The friends group holds erin, bert and cleo after the logon loads it.
		assertEquals(3, EbCache.getInstance().getSysDataCache().getGroupMemberInfos(friends).size());
		call(DelMemberListener.class, "onDelMemberSuccess", l -> uc.delMember(cleoEmp, false, l));
		call(DelGroupListener.class, "onDelGroupSuccess", l -> uc.delGroup(gone, l));
		// Deleting the same group a second time fails with EB_STATE_DEP_NOT_EXIST.
		assertEquals(EB_STATE_CODE.EB_STATE_DEP_NOT_EXIST.getMessage(),
				call(DelGroupListener.class, "onFailure", l -> uc.delGroup(gone, l))[0]);

		for (int i = 0; i < 2; i++) {// right after the deletes, then after logging on again in this process
			SysDataCache cache = EbCache.getInstance().getSysDataCache();
			assertEquals(ent, cache.getEnterpriseInfo().getEnt_name());
			assertEquals(1, cache.getPersonGroupInfos().size());
			assertEquals("friends", cache.getPersonGroupInfos().get(0).getDep_name());
			assertEquals(2, cache.getGroupMemberInfos(friends).size());// erin and bert: cleo was deleted
			// A deleted group has no member list in the cache at all.
			assertNull(cache.getGroupMemberInfos(gone));
			if (i == 0) {
				relogon(me, loaded = new Calls());
				loaded.await("onLoadAllMemberInfo");
			}
		}
		Long entCode = EbCache.getInstance().getSysDataCache().getEnterpriseInfo().getEnt_code();
		// The last string argument sets the enterprise description to "makers".
		call(EditEntListener.class, "onEditEntSuccess", l -> uc.updateEnterprise(entCode, ent, null, null, null, null, null, "makers", l));
		// A group created under the enterprise code becomes a department, found through
		// getDepartmentInfos.
		Long sales = group(entCode, "sales");
		member(sales, bert, "Bert B");

		Calls im = new Calls();
		AccountInfo erin = logon(me, PWD, im);
		im.await("onLoadAllMemberInfo");
		SysDataCache cache = EbCache.getInstance().getSysDataCache();
		assertEquals("makers", cache.getEnterpriseInfo().getDescription());
		// sales is the only department, so it is at index 0.
		assertEquals("sales", cache.getDepartmentInfos().get(0).getDep_name());
		assertEquals("Bert B", cache.getMemberInfo(sales, bertUid).getUsername());

		// A second client logs on as bert in the test so that erin's SDK sees bert's line state
		// change.
		SotpPeer peer = new SotpPeer(serverAddr()).logon(APP_ID, APP_PWD, bert);
		// erin's listener is told that bert's member entry is now online.
		MemberInfo m = (MemberInfo) im.await("onUserStateChange")[0];
		assertEquals(bertUid, m.getEmp_uid());
		assertEquals(ONLINE, m.getState());
		uc.setLineState(EB_USER_LINE_STATE.EB_LINE_STATE_AWAY);
		// The peer waits for a message sent from erin's uid, caused by erin setting her state to
		// away.
		Response notice = peer.await(r -> erin.getUid().equals(CallBackUtils.getPvValue(r, "from_uid")));
		// The message content begins with the away state's value followed by a semicolon.
		assertTrue(((String) CallBackUtils.getPvValue(notice, "msg-content")).startsWith(EB_USER_LINE_STATE.EB_LINE_STATE_AWAY.getValue() + ";"));
		// Clearing the calls drops the earlier online change, so the next await can only find the
		// offline one.
		im.calls.clear();
		// bert's client goes offline using its own uid and online key.
		peer.call(EB_CALL_SIGN.EB_SIGN_U_OFFLINE, "uid", peer.uid, "online-key", peer.onlineKey);
		assertEquals(EB_USER_LINE_STATE.EB_LINE_STATE_OFFLINE.getValue(), ((MemberInfo) im.await("onUserStateChange")[0]).getState());
		peer.client.close();
	}

	@Test
	public void appCenterCallsReachTheStandInWithTheAppsKey() {
		newAccount("ann");// the app logs on to the logon center first
		// App center calls go to the same in-process server.
		EbCache.getInstance().getSysDataCache().setAppCenterAddr(serverAddr());
		// Each API name in the log must be followed directly by the OK message.
		String ok = EB_STATE_CODE.EB_STATE_OK.getMessage(), log = answers(() -> {
			AppCenter.getInstance().appOn();
			AppCenter.getInstance().appMack(42L);
			AppCenter.getInstance().appOff();
		}, ":eb_a_on", ":eb_a_mack", ":eb_a_off");
		for (String api : new String[] { ":eb_a_on", ":eb_a_mack", ":eb_a_off" })
			assertTrue(log, log.contains(api + ok));
		// With a wrong online key, appOn is answered with EB_STATE_APPID_KEY_ERROR.
		AppCenter.getInstance().getAppInfo().setApp_online_key("wrong");
		log = answers(() -> AppCenter.getInstance().appOn(), ":eb_a_on");
		assertTrue(log, log.contains(":eb_a_on" + EB_STATE_CODE.EB_STATE_APPID_KEY_ERROR.getMessage()));
	}

	/** Runs the calls, which take no listener, until the SDK has logged an answer to each api; returns its protocol log. */
	private static String answers(Runnable calls, String... apis) {
		// The real System.out is saved so the finally block can restore it, even when idleUntil
		// fails on timeout.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		Misavia.showSotpLog(true);
		// The SDK prints its SOTP log to System.out; autoflush makes each line reach the buffer as
		// soon as it is printed.
		System.setOut(new PrintStream(log, true));
		try {
			calls.run();
			// The wait ends once every API name appears somewhere in the captured text, or fails
			// after 20 seconds.
			idleUntil(() -> Arrays.stream(apis).allMatch(log.toString()::contains), 20000);
		} finally {
			System.setOut(out);
			// SOTP logging is switched off again so later tests print nothing extra.
			Misavia.showSotpLog(false);
		}
		return log.toString();
	}

	private Long group(long ent, String name) {
		// The new group's code is the first argument of onEditGroupSuccess.
		return (Long) call(EditGroupListener.class, "onEditGroupSuccess",
				l -> uc.addOrUpdateGroup(ent, null, name, null, null, null, null, null, null, null, l))[0];
	}

	/** Returns the member's code and uid. */
	private Object[] member(Long group, String account, String name) {
		return call(EditMemberListener.class, "onEditMemberSuccess", l -> uc.addOrUpdateMember(group, null, account, name,
				null, null, null, null, null, null, null, null, null, null, 1, null, l));
	}

	/** Makes the listener, hands it to the call and returns the arguments of its answer. */
	private static <T> Object[] call(Class<T> type, String answer, Consumer<T> call) {
		Calls c = new Calls();
		// The proxy records every listener call, so await can find the expected answer whenever
		// the SDK delivers it.
		call.accept(c.as(type));
		return c.await(answer);
	}

	private static String newAccount(String name) {
		// The nanoTime suffix makes each account new to the server.
		String account = name + System.nanoTime() + "@example.com";
		call(RegisterListener.class, "onRegisterSuccess", l -> MisaviaUM.emailRegister(APP_ID, APP_PWD, account, PWD, l));
		return account;
	}

	/** Starts the SDK again, as a restarted app does, with the listener if one is given. */
	private void newSession(Calls im) {
		// onDestroy followed by the base class's restart steps, as a restarted app would run them.
		stopSdk();
		startSdk();
		// The listener is added after the restart so that the new session holds it.
		if (im != null)
			Misavia.addListener(im.as(MisaviaIMListenerInterface.class));
	}

	/** Logs out and on again in the same process, with the listener. */
	private void relogon(String account, Calls im) {
		// The logout must be confirmed by onLogout before the logon is started.
		call(LogoutListener.class, "onLogout", l -> LogonCenter.getInstance().logout(l));
		// The listener goes in before the logon so it receives the load callbacks the logon
		// triggers.
		Misavia.addListener(im.as(MisaviaIMListenerInterface.class));
		call(LogonAccountListener.class, "onLogonSuccess", l -> MisaviaLC.logon(APP_ID, APP_PWD, account, PWD, l));
	}

	private AccountInfo logon(String account, String pwd, Calls im) {
		newSession(im);
		// onLogonSuccess passes the AccountInfo as its first argument.
		return (AccountInfo) call(LogonAccountListener.class, "onLogonSuccess", l -> MisaviaLC.logon(APP_ID, APP_PWD, account, pwd, l))[0];
	}
}
