/*
 * Tests group chat, user calls, accepting and refusing files, and emoticon fetching, with the SDK
 * as one user and one or two SotpPeers as the others. Accounts and logons come from ChatJobTest's
 * static helpers. Peer b creates groups by raw requests before the SDK logs on, and the test waits
 * for onLoadAllMemberInfo before sending to a group. The file tests route the SDK through a
 * SotpPeer.Relay and read the packets the SDK sent there, such as eb_cm_mack and its reply, while
 * nothing is dropped because lose stays null. SDK callbacks are read from im.
 */
package net.galvelix;

import static net.galvelix.ChatJobTest.*;
import static net.galvelix.eb.constants.EB_CALL_SIGN.*;
import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import com.misavia.ui.utils.AbBitmapUtils;
import com.misavia.ui.utils.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Random;

import net.galvelix.eb.signlistener.MisaviaIMListenerInterface;
import net.galvelix.service.Misavia;
import net.galvelix.service.MisaviaCM;
import net.galvelix.service.MisaviaCache;
import net.galvelix.service.api.ChatCenter;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.FileCacheUtils;
import net.galvelix.service.constants.EB_MSG_TYPE;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.listener.CallUserListener;
import net.galvelix.sotp.entity.Response;
import net.galvelix.utils.EmotionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 12 (group chat), 13 (calls, accepting and refusing files) and 17 (emoticons fetched at
 * logon), the other users being SOTP peers.
 */
public class GroupCallJobTest extends StandInTestBase {
	/**
	 * Registered as the SDK's IM listener before each test; tests await callback names on it.
	 */
	private final Calls im = new Calls();
	/**
	 * Each test sets only the peers it needs; the others stay null.
	 */
	private SotpPeer b, c;

	@Before
	public void listen() {
		Misavia.addListener(im.as(MisaviaIMListenerInterface.class));
	}

	@After
	public void closePeers() {
		// Closes whichever of the two peers a test created.
		for (SotpPeer p : new SotpPeer[] { b, c })
			if (p != null)
				p.close();
	}

	@Test
	public void groupMessagesReachEveryOtherMemberOnline() throws Exception {
		String a = register(), bAcc = register(), cAcc = register();
		b = new SotpPeer(serverAddr()).logon(APP_ID, APP_PWD, bAcc);
		c = new SotpPeer(serverAddr()).logon(APP_ID, APP_PWD, cAcc);
		// group has the SDK's user among its members and notMine does not; b creates both.
		Long group = b.group("team", a, bAcc, cAcc), notMine = b.group("others", bAcc, cAcc);
		logon(a);
		// The groups exist before logon, and this wait lets the SDK load their members before it
		// sends to one.
		im.await("onLoadAllMemberInfo");

		MisaviaCM.sendGroupText(group, "hi all");
		// Each member receives the group send as a call from the SDK that it must answer and enter
		// before its message arrives.
		b.answerAndEnter();
		c.answerAndEnter();
		assertEquals("hi all", b.receive().getText());
		assertEquals("hi all", c.receive().getText());
		String pic = picture(), voice = voice();
		// Computed once because both members must receive the same re-encoded picture.
		byte[] jpeg = AbBitmapUtils.compressImage(ImageLoader.getInstance().getBitmap(pic, 150));
		MisaviaCM.sendGroupPic(group, pic);
		assertArrayEquals(jpeg, bytes(b.receive().getPicPath()));
		assertArrayEquals(jpeg, bytes(c.receive().getPicPath()));
		MisaviaCM.sendGroupVoice(group, voice);
		assertArrayEquals(bytes(voice), bytes(b.receive().getVoicePath()));
		assertArrayEquals(bytes(voice), bytes(c.receive().getVoicePath()));

		// With no to uid, b's message goes into the chat it entered, and the SDK reports it as a
		// group message addressed to the group.
		b.send(null, rich("hi A", null, null));
		ChatRoomRichMsg got = (ChatRoomRichMsg) im.await("onReceiveUserMessage")[0];
		assertEquals("hi A", got.getText());
		assertEquals(group, got.getToUid());
		assertEquals(ChatRoomRichMsg.CHATTYPE_GROUP, got.getChatType());

		// System.err is swapped for a buffer to catch the error the SDK prints when its user sends
		// to a group it is not in; finally puts the old stream back even if the send throws.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			MisaviaCM.sendGroupText(notMine, "let me in");
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString("UTF-8").contains("不是该群组成员！"));

		// b leaves the chat, and the SDK must then drop its cached call for that chat id within 20
		// s.
		assertEquals(0, b.call(EB_SIGN_CM_EXIT, "from_uid", b.uid, "chat-id", b.chatId).getCode());
		idleUntil(() -> EbCache.getInstance().getChatCache().getCallFromChatId(b.chatId) == null, 20000);
	}

	@Test
	public void callUserThenHangUp() {
		String a = register(), bAcc = register();
		Long me = logon(a).getUid();
		b = new SotpPeer(serverAddr()).logon(APP_ID, APP_PWD, bAcc);
		Calls call = new Calls();
		// Calls b by account; the call-id from onCallUserSuccess must match the one in b's FC_CALL
		// push.
		ChatCenter.getInstance().callUser(bAcc, call.as(CallUserListener.class));
		Long callId = (Long) call.await("onCallUserSuccess")[0];
		assertEquals(callId, SotpPeer.pv(b.push(EB_SIGN_FC_CALL), "call-id"));

		// Hanging up pushes FC_HANGUP with the same call-id to b, and by the time b has it the
		// SDK's cache no longer holds the call.
		ChatCenter.getInstance().callHangup(callId);
		assertEquals(callId, SotpPeer.pv(b.push(EB_SIGN_FC_HANGUP), "call-id"));
		assertNull(EbCache.getInstance().getChatCache().getCallFromChatId(callId));

		// Each wrong target is paired with the failure text expected for it: the user's own
		// account, the user's own uid as a string, null, and an unknown account.
		String[][] wrong = { { a, "不能呼叫用户自己！" }, { String.valueOf(me), "不能呼叫用户自己！" },
				{ null, "呼叫用户时，呼叫用户号码不能为空！" }, { "nobody@example.com", "帐号不存在" } };
		for (String[] w : wrong) {
			Calls fail = new Calls();
			ChatCenter.getInstance().callUser(w[0], fail.as(CallUserListener.class));
			assertEquals(w[1], fail.await("onFailure")[0]);
		}
	}

	/** Logs a new user on through the relay, where peer b calls it and enters the chat; returns the user's uid. */
	private Long enterThrough(SotpPeer.Relay relay) {
		// Set before register and logon so that all of the SDK's traffic passes the relay; b
		// connects straight to the server.
		Misavia.setLogonCenterAddr(relay.addr());
		String a = register(), bAcc = register();
		Long me = logon(a).getUid();
		b = new SotpPeer(relay.serverAddr()).logon(APP_ID, APP_PWD, bAcc);
		b.callAndEnter(me);
		return me;
	}

	@Test
	public void acceptAndRejectFileAckTheMessage() {
		SotpPeer.Relay relay = new SotpPeer.Relay(APP_ID, APP_PWD);
		try {
			Long me = enterThrough(relay);
			// Type 3 is the ack-type for acceptFile and 2 for rejectFile; each round must show an
			// eb_cm_mack with that ack-type for the received msg-id.
			for (int type : new int[] { 3, 2 }) {
				b.send(me, rich("file " + type, null, null));
				ChatRoomRichMsg got = (ChatRoomRichMsg) im.await("onReceiveUserMessage")[0];
				im.calls.clear();
				if (type == 3) {
					ChatCenter.getInstance().acceptFile(b.chatId, null);// an accept of nothing stops no later one
					ChatCenter.getInstance().acceptFile(b.chatId, got.getMsgid());
				} else
					ChatCenter.getInstance().rejectFile(b.chatId, got.getMsgid());
				// Finds the SDK's eb_cm_mack for this message and ack-type among the packets the
				// relay saw.
				Response mack = relay.saw(r -> "eb_cm_mack".equals(r.getParam("Api")) && got.getMsgid().equals(SotpPeer.pv(r, "msg-id"))
						&& Integer.valueOf(type).equals(SotpPeer.pv(r, "ack-type")));
				// A packet with the same Cid and no Api is the server's reply to that mack, and it
				// must carry code 0.
				assertEquals(0, relay.saw(r -> r.getParam("Api") == null && mack.getParam("Cid").equals(r.getParam("Cid"))).getCode());
			}
		} finally {
			relay.close();
		}
	}

	@Test
	public void receivedFileIsWholeWhenItsEndIsAcked() throws Exception {
		SotpPeer.Relay relay = new SotpPeer.Relay(APP_ID, APP_PWD);
		try {
			Long me = enterThrough(relay);
			// 30000 bytes from Random seeded with 5 go out in 28 packs of at most 1100 bytes: 27
			// of 1100 and a last one of 300.
			byte[] data = new byte[30000];
			new Random(5).nextBytes(data);
			String name = "f" + System.nanoTime() + ".bin";
			// Sent as a file message with sub-type 0 and the unique file name as content.
			assertEquals(0, b.send(me, EB_MSG_TYPE.EB_MSG_FILE.getValue(), 0, name, data).getCode());
			relay.saw(r -> "eb_cm_mack".equals(r.getParam("Api")));
			// Once the SDK has acked, the file under that name in its file cache must match the
			// data sent.
			assertArrayEquals(data, bytes(FileCacheUtils.getFilePath() + name));
		} finally {
			relay.close();
		}
	}

	@Test
	public void emotionsAnnouncedAtLogonAreFetched() throws Exception {
		// Sorted by name, the i-th stub file is expected as emoticon res_id i+1.
		File[] stubs = new File("stubs/emotions").listFiles();
		Arrays.sort(stubs);
		// Deletes any cached copies so that logon must fetch every emoticon again.
		for (int i = 0; i < stubs.length; i++)
			new File(FileCacheUtils.getEmotionsPath() + (i + 1)).delete();
		logon(register());
		// Waits until the SDK lists every emoticon and the last one's file exists.
		idleUntil(() -> MisaviaCache.getEmotionslist().size() == stubs.length
				&& new File(FileCacheUtils.getEmotionsPath() + stubs.length).exists(), 20000);
		for (int i = 0; i < stubs.length; i++) {
			assertEquals(i + 1L, (long) MisaviaCache.getEmotionslist().get(i).getRes_id());
			String fetched = FileCacheUtils.getEmotionsPath() + (i + 1);
			idleUntil(() -> new File(fetched).exists(), 20000);
			assertArrayEquals(bytes(stubs[i].getPath()), bytes(fetched));
		}
		// The bitmap the SDK gives for res_id 1 has the width of the first stub.
		assertEquals(BitmapFactory.decodeFile(stubs[0].getPath()).getWidth(), EmotionUtils.getEmotionBitmap(1L).getWidth());
	}
}
