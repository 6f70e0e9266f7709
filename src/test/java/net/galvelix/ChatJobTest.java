/*
 * Tests person-to-person chat between the SDK's logged-on user and a SotpPeer that speaks raw SOTP
 * to the test server, in both directions. Each test registers fresh accounts, logs one on through
 * the SDK and the other through the peer, sends text, pictures or voice, and checks what arrives.
 * The SDK side is watched through listener calls collected in im, and the peer side through the
 * responses the peer gathers. Two tests point the SDK at a SotpPeer.Relay with
 * Misavia.setLogonCenterAddr so that one chosen packet is dropped, and they check that the message
 * still arrives whole. The static helpers are reused by GroupCallJobTest through a static import.
 */
package net.galvelix;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.misavia.ui.utils.AbBitmapUtils;
import com.misavia.ui.utils.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.eb.signlistener.MisaviaIMListenerInterface;
import net.galvelix.service.Misavia;
import net.galvelix.service.MisaviaCM;
import net.galvelix.service.MisaviaLC;
import net.galvelix.service.MisaviaUM;
import net.galvelix.service.api.ChatCenter;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.listener.LogonAccountListener;
import net.galvelix.service.listener.RegisterListener;
import net.galvelix.sotp.constants.SOTPConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 11: person chat between the SDK's user and a SOTP peer, both ways.
 */
public class ChatJobTest extends StandInTestBase {
	/**
	 * Registered as the SDK's IM listener before each test; tests await callback names on it and
	 * clear im.calls after reading one, so a later await of the same name is not met by an earlier
	 * call.
	 */
	private final Calls im = new Calls();
	/**
	 * Set by each test that needs a peer; it stays null in tests that fail or stop before making
	 * one.
	 */
	private SotpPeer peer;

	@Before
	public void listen() {
		Misavia.addListener(im.as(MisaviaIMListenerInterface.class));
	}

	@After
	public void closePeer() {
		if (peer != null)
			peer.close();
	}

	/**
	 * System.nanoTime makes each account name new against the shared server; every account gets
	 * the password "secret" that logon below relies on.
	 */
	static String register() {
		String account = "u" + System.nanoTime() + "@example.com";
		Calls reg = new Calls();
		MisaviaUM.emailRegister(APP_ID, APP_PWD, account, "secret", reg.as(RegisterListener.class));
		reg.await("onRegisterSuccess");
		return account;
	}

	/**
	 * Waits for onLogonSuccess and returns its first argument, the logged-on account.
	 */
	static AccountInfo logon(String account) {
		Calls logon = new Calls();
		MisaviaLC.logon(APP_ID, APP_PWD, account, "secret", logon.as(LogonAccountListener.class));
		return (AccountInfo) logon.await("onLogonSuccess")[0];
	}

	/**
	 * A 300x200 solid blue PNG in a temp file; tests compare received bytes with
	 * compressImage(getBitmap(pic, 150)), not with this file, because the picture is sent
	 * re-encoded.
	 */
	static String picture() throws Exception {
		Bitmap png = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		png.eraseColor(Color.BLUE);
		File f = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/**
	 * 2500 bytes from Random seeded with 7, so the content is the same on each run; the bytes are
	 * not real audio, and tests only compare them byte for byte.
	 */
	static String voice() throws Exception {
		byte[] wav = new byte[2500];
		new Random(7).nextBytes(wav);
		File f = File.createTempFile("voice", ".wav");
		Files.write(f.toPath(), wav);
		return f.getPath();
	}

	static byte[] bytes(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	/** The last message the SDK sent to the peer reaches status 2, told through onSendStatusChanged. */
	void sentOk() {
		// Must run right after the send it checks, since it takes the last element of the SDK's
		// message list for the peer; it waits up to 20 s for status 2 and then checks that
		// onSendStatusChanged carried that same object.
		ChatRoomRichMsg sent = ChatCenter.getInstance().getChatMsgs(peer.uid).lastElement();
		idleUntil(() -> sent.getStatus() == 2, 20000);
		assertSame(sent, im.await("onSendStatusChanged")[0]);
		// Clearing here lets the next sentOk await a fresh onSendStatusChanged rather than this
		// one.
		im.calls.clear();
	}

	@Test
	public void sdkUserSendsTextPictureAndVoice() throws Exception {
		// a is the SDK's user and b the peer's.
		String a = register(), b = register();
		logon(a);
		peer = new SotpPeer(serverAddr()).logon(APP_ID, APP_PWD, b);

		// Sent before the peer has answered; the SDK's call reaches the peer as a push that
		// answerAndEnter waits for, and the text follows once the chat is entered.
		MisaviaCM.sendText(peer.uid, "hello B");
		peer.answerAndEnter();
		assertEquals("hello B", peer.receive().getText());
		sentOk();

		String pic = picture(), voice = voice();
		MisaviaCM.sendPic(peer.uid, pic);// the chat is open: straight out
		// The expected bytes are the picture scaled by getBitmap with 150 and compressed by
		// compressImage.
		assertArrayEquals(AbBitmapUtils.compressImage(ImageLoader.getInstance().getBitmap(pic, 150)),
				bytes(peer.receive().getPicPath()));
		sentOk();
		MisaviaCM.sendVoice(peer.uid, voice);
		// Voice arrives byte for byte equal to the file sent.
		assertArrayEquals(bytes(voice), bytes(peer.receive().getVoicePath()));
		sentOk();
	}

	@Test
	public void twoSendsWithNoWaitStartOneCallAndBothArrive() {
		String a = register(), b = register();
		logon(a);
		peer = new SotpPeer(serverAddr()).logon(APP_ID, APP_PWD, b);
		// Both texts are sent back to back before the peer answers.
		MisaviaCM.sendText(peer.uid, "one");
		MisaviaCM.sendText(peer.uid, "two");
		peer.answerAndEnter();
		assertEquals("one", peer.receive().getText());
		assertEquals("two", peer.receive().getText());
		// Waits for every message the SDK holds for this peer, not just the last, to reach status
		// 2.
		for (ChatRoomRichMsg sent : ChatCenter.getInstance().getChatMsgs(peer.uid))
			idleUntil(() -> sent.getStatus() == 2, 20000);
		// answerAndEnter consumed the one FC_CALL push, so a second one left in got would mean
		// each send started its own call.
		assertFalse(peer.got.stream().anyMatch(r -> EB_CALL_SIGN.EB_SIGN_FC_CALL.equalsSign(r.getParam(SOTPConstants.SIGN_STR))));
	}

	/**
	 * Builds a message with only the non-null parts set; SotpPeer.send sends it in its
	 * getFormatSend form.
	 */
	static ChatRoomRichMsg rich(String text, String pic, String voice) {
		ChatRoomRichMsg m = new ChatRoomRichMsg();
		if (text != null)
			m.setText(text);
		if (pic != null)
			m.setPicPath(pic);
		if (voice != null)
			m.setVoicePath(voice);
		return m;
	}

	/**
	 * Waits for the SDK to report a message, clears im.calls for the next wait, and checks that
	 * the message came from the peer.
	 */
	ChatRoomRichMsg received() {
		ChatRoomRichMsg got = (ChatRoomRichMsg) im.await("onReceiveUserMessage")[0];
		im.calls.clear();
		assertEquals(peer.uid, got.getSender());
		return got;
	}

	@Test
	public void sdkUserReceivesTextPictureAndVoice() throws Exception {
		String a = register(), b = register();
		// Roles are swapped here: the SDK logs on as b and its uid is what the peer calls.
		Long me = logon(b).getUid();
		peer = new SotpPeer(serverAddr()).logon(APP_ID, APP_PWD, a);
		peer.callAndEnter(me);// the SDK answers the call itself

		// 0 is the code of the eb_ds_check reply that SotpPeer.send returns.
		assertEquals(0, peer.send(me, rich("hi A", null, null)).getCode());
		assertEquals("hi A", received().getText());
		String pic = picture(), voice = voice();
		peer.send(me, rich(null, pic, null));
		assertArrayEquals(AbBitmapUtils.compressImage(ImageLoader.getInstance().getBitmap(pic, 150)), bytes(received().getPicPath()));
		peer.send(me, rich(null, null, voice));
		assertArrayEquals(bytes(voice), bytes(received().getVoicePath()));
	}

	@Test
	public void packsThatComeBeforeTheirHeaderWaitForIt() {
		SotpPeer.Relay relay = new SotpPeer.Relay(APP_ID, APP_PWD);
		// Drops the first FCM_MSG header the server pushes toward the SDK, so the packs for text A
		// reach the SDK ahead of their header.
		relay.lose = r -> EB_CALL_SIGN.EB_SIGN_FCM_MSG.equalsSign(r.getParam(SOTPConstants.SIGN_STR));// sent again 3 s later
		try {
			// Only the SDK goes through the relay; the peer below connects straight to the
			// server's own port.
			Misavia.setLogonCenterAddr(relay.addr());
			String a = register(), b = register();
			Long me = logon(b).getUid();
			peer = new SotpPeer(relay.serverAddr()).logon(APP_ID, APP_PWD, a);
			peer.callAndEnter(me);
			peer.send(me, rich("text A", null, null));// its pack comes before its header
			peer.send(me, rich("text B", null, null));
			// Compared as sets because, with text A's header sent later, the two messages may be
			// reported in either order.
			assertEquals(new HashSet<String>(Arrays.asList("text A", "text B")),
					new HashSet<String>(Arrays.asList(received().getText(), received().getText())));
		} finally {
			relay.close();
		}
	}

	@Test
	public void messageForAnOfflineUserComesAtItsNextLogon() {
		String a = register(), b = register();
		peer = new SotpPeer(serverAddr()).logon(APP_ID, APP_PWD, a);
		// b has never logged on, so its uid is looked up with an L_QUERY for its account.
		Long to = SotpPeer.pv(peer.call(EB_CALL_SIGN.EB_SIGN_L_QUERY, "account", b), "uid");
		// With b offline, the server itself answers the call.
		peer.callAndEnter(to);
		// The message is sent and checked by the server while its recipient is still offline.
		assertEquals(0, peer.send(to, rich("while you were out", null, null)).getCode());

		logon(b);// eb_u_load brings the eb_sign_fu_msg notice of the waiting message
		assertEquals("while you were out", received().getText());
	}

	@Test
	public void lostPackIsSentAgainWhenCheckAsksForIt() {
		SotpPeer.Relay relay = new SotpPeer.Relay(APP_ID, APP_PWD);
		// Drops the first eb_ds_send the SDK sends with NAck 0, that is, one data pack of the
		// message.
		relay.lose = r -> "eb_ds_send".equals(r.getParam("Api")) && r.getNack() == 0;// the first pack sent without NAck
		try {
			Misavia.setLogonCenterAddr(relay.addr());
			String a = register(), b = register();
			logon(a);
			peer = new SotpPeer(relay.serverAddr()).logon(APP_ID, APP_PWD, b);
			// 250 copies of ten digits make a 2500-character text.
			String text = String.join("", Collections.nCopies(250, "0123456789"));// three packs
			MisaviaCM.sendText(peer.uid, text);
			// The SDK sent the text before the answer; answering lets its packs go out through the
			// relay, where one is lost.
			peer.answerAndEnter();
			// Receiving the full text shows the lost pack was sent again after the check.
			assertEquals(text, peer.receive().getText());
			sentOk();
			// lost clears relay.lose once it drops a packet, so null here shows a pack really was
			// lost.
			assertNull(relay.lose);
		} finally {
			relay.close();
		}
	}
}
