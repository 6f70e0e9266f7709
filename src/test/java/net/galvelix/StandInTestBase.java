package net.galvelix;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import imserver.ImServer;
import net.galvelix.service.Misavia;
import net.galvelix.service.cache.EbCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the SDK the way an app does, against the IM server stand-in, which runs in-process on a
 * free loopback port (one per test JVM; tests make their own accounts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
	protected static final String APP_ID = "demoapp";
	protected static final String APP_PWD = "demopwd";
	protected static ImServer server;

	@Before
	public void startSdk() {
		// The server is static and is started by the first test that gets here. Every later test
		// in this JVM reuses it, so tests must create accounts with unique names.
		if (server == null) {
			Properties settings = new Properties();
			// Registers the same app id and password that the tests pass to logon and register.
			settings.setProperty("apps", APP_ID + ":" + APP_PWD);
			settings.setProperty("emotions", "stubs/emotions");
			server = new ImServer(settings);
			server.start();
		}
		Misavia.init(RuntimeEnvironment.getApplication());
		// What an earlier test's onDestroy stopped in this JVM comes back through the SDK's own restart.
		EbCache.getInstance().setReStartFlag(true);
		EbCache.getInstance().reStart();
		// Set after init and the restart, so the SDK always dials this JVM's server port.
		Misavia.setLogonCenterAddr(serverAddr());
	}

	@After
	public void stopSdk() {
		// Runs after every test. The next startSdk brings the SDK back through its restart flag.
		Misavia.onDestroy();
	}

	protected static String serverAddr() {
		return "127.0.0.1:" + server.getPort();
	}

	/** Runs the main looper until the condition holds, as the app's main thread would. */
	protected static void idleUntil(java.util.function.BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Posted main-looper work runs before each check. The condition is also checked once
			// after the deadline passes, before the test fails.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			// fail throws AssertionError, which Calls.await catches so it can list the calls it
			// saw.
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Records every call made on the listener interfaces it stands for. */
	protected static class Calls implements InvocationHandler {
		/**
		 * Callbacks may arrive on SDK threads while the test thread iterates this list.
		 */
		public final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();

		public <T> T as(Class<T> type) {
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) {
			// Object's methods are answered here and are not recorded. equals compares by
			// identity, so a proxy equals only itself.
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? proxy == args[0]
						: m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Calls";
			List<Object> call = new ArrayList<Object>();
			call.add(m.getName());
			if (args != null)
				call.addAll(Arrays.asList(args));
			// Each record is the method name followed by its arguments. args is null for
			// no-argument methods, which leaves a one-element record.
			calls.add(call.toArray());
			return null;
		}

		/** Waits for a call of that name and returns its arguments; fails listing the calls seen. */
		public Object[] await(String name) {
			try {
				idleUntil(() -> find(name) != null, 20000);
			} catch (AssertionError e) {
				StringBuilder seen = new StringBuilder();
				for (Object[] c : calls)
					seen.append(Arrays.toString(c)).append(' ');
				fail("no " + name + "; calls: " + seen);
			}
			Object[] c = find(name);
			// Returns the first matching call, not the latest, without its name.
			return Arrays.copyOfRange(c, 1, c.length);
		}

		public Object[] find(String name) {
			for (Object[] c : calls)
				if (c[0].equals(name))
					return c;
			return null;
		}
	}
}
