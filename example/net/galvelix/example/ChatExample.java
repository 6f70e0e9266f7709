/*
 * Runs one session end to end: register, then log on whether or not registration worked,
 * optionally look up a peer and send one text, and after the wait log out and tear down. Each step
 * starts from the previous step's callback, and the loop that drives the looper keeps the test
 * thread alive until the time runs out or logon fails.
 */
package net.galvelix.example;

import android.os.Looper;

import net.galvelix.eb.signlistener.MisaviaIMListener;
import net.galvelix.service.Misavia;
import net.galvelix.service.MisaviaCM;
import net.galvelix.service.MisaviaLC;
import net.galvelix.service.MisaviaUM;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.listener.LogonAccountListener;
import net.galvelix.service.listener.QueryContactListener;
import net.galvelix.service.listener.RegisterListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * An app's use of the SDK. Robolectric only hosts it: it gives the application context and runs
 * the main looper, where the SDK's listeners are called. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {
	private final String server = System.getProperty("server", "127.0.0.1:18012");
	private final String app = System.getProperty("app", "demoapp");
	private final String appPwd = System.getProperty("appPwd", "demopwd");
	/**
	 * No default; set it with -Daccount, as for peer, which when absent skips the message step.
	 */
	private final String account = System.getProperty("account");
	private final String pwd = System.getProperty("pwd", "secret");
	private final String peer = System.getProperty("peer");
	/**
	 * Read with Long.getLong, so -Dseconds=30 shortens the session to 30 seconds and the default
	 * is 60.
	 */
	private final long seconds = Long.getLong("seconds", 60);
	/**
	 * Set only by the logon failure callback; once true, both calls to loop return at once.
	 */
	private volatile boolean done;

	@Test
	public void run() {
		Misavia.init(RuntimeEnvironment.getApplication());
		Misavia.setLogonCenterAddr(server);
		Misavia.addListener(new MisaviaIMListener() {
			@Override
			public void onReceiveUserMessage(ChatRoomRichMsg msg) {
				System.out.println("message from " + msg.getSender() + ": " + msg.getTipHtml());
			}
		});
		// A first run registers the account; later runs are told it exists already.
		MisaviaUM.emailRegister(app, appPwd, account, pwd, new RegisterListener() {
			public void onRegisterSuccess() {
				logon();
			}

			public void onFailure(String errorMsg) {
				System.out.println("register: " + errorMsg);
				logon();
			}
		});
		loop(seconds * 1000);
		MisaviaLC.logout();
		// After a failed logon done is already true, so this returns at once and teardown follows.
		loop(2000);
		Misavia.onDestroy();
	}

	private void logon() {
		MisaviaLC.logon(app, appPwd, account, pwd, new LogonAccountListener() {
			public void onLogonSuccess(AccountInfo user) {
				System.out.println("logged on as " + user.getAccount() + ", uid " + user.getUid());
				// Without a peer the session only logs on and waits.
				if (peer != null)
					MisaviaUM.queryContact(peer, new QueryContactListener() {
						public void onQuerySuccess(Long uid) {
							MisaviaCM.sendText(uid, "hello from " + account);
							System.out.println("sent a text to " + peer);
						}

						public void onFailure(String errorMsg) {
							System.out.println("query " + peer + ": " + errorMsg);
						}
					});
			}

			public void onFailure(String errorMsg) {
				System.out.println("logon: " + errorMsg);
				done = true;
			}
		});
	}

	private void loop(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				// Polls every 50 ms, so the default 60 seconds is at most about 1200 passes.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
