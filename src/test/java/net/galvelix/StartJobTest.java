/*
 * Checks two SDK behaviours against the in-process IM server the base class starts. One is that
 * listeners added by name hear network-state changes until they are removed by that name. The
 * other is that a logon aimed at a UDP port where nothing listens first reports serviceNoNetwork
 * to IM listeners, and only later fails the logon with the overtime message. Each test records
 * listener calls through Calls proxies and waits on them while the main looper runs.
 */
package net.galvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.DatagramSocket;
import java.net.InetAddress;

import net.galvelix.eb.signlistener.MisaviaIMListenerInterface;
import net.galvelix.service.Misavia;
import net.galvelix.service.MisaviaLC;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.listener.LogonAccountListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class StartJobTest extends StandInTestBase {

	@Test
	public void listenersHearNetworkStateUntilRemoved() {
		Calls kept = new Calls(), removed = new Calls();
		Misavia.addListener("kept", kept.as(MisaviaIMListenerInterface.class));
		Misavia.addListener("removed", removed.as(MisaviaIMListenerInterface.class));
		// Both listeners must have had their first network callback before one is removed, so any
		// later call to the removed one would have to come from the state change below.
		kept.await("network");
		removed.await("network");
		Misavia.removeListener("removed");
		// Clearing the list means only calls made after the removal can make the final assertion
		// fail.
		removed.calls.clear();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network in the shadowed ConnectivityManager, the kept listener should be
		// told localNoNetwork.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		kept.await("localNoNetwork");
		assertTrue(removed.calls.isEmpty());
	}

	@Test
	public void unreachableLogonCenterGivesServiceNoNetworkThenOverTime() throws Exception {
		// Binding port 0 then closing the socket yields a loopback port that was just free, so
		// nothing answers there.
		DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		Misavia.setLogonCenterAddr("127.0.0.1:" + port);
		Calls im = new Calls(), logon = new Calls();
		Misavia.addListener("im", im.as(MisaviaIMListenerInterface.class));
		MisaviaLC.logon(APP_ID, APP_PWD, "nobody@example.com", "pw", logon.as(LogonAccountListener.class));
		im.await("serviceNoNetwork");
		// onFailure must not have arrived yet when serviceNoNetwork does; this fixes the order of
		// the two reports.
		assertNull(logon.find("onFailure"));
		assertEquals(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage(), logon.await("onFailure")[0]);
		// The clients stay open while the SDK runs, and onDestroy is what flips clientsCloseStatus
		// to true.
		assertFalse(EbCache.getInstance().getEbServiceCache().clientsCloseStatus());
		Misavia.onDestroy();
		assertTrue(EbCache.getInstance().getEbServiceCache().clientsCloseStatus());
	}
}
