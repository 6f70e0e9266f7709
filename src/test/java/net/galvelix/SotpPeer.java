/*
 * A second chat user that speaks raw SOTP through the project's Client to the test server. The
 * constructor runs the Client on a daemon thread, and every response it delivers, errors included,
 * is added to got. call sends a request and awaits the response with the same CID, push awaits a
 * response with no CID and a given sign, and await removes what it matches, so each response is
 * used once. logon must come first because it sets uid and onlineKey; callAndEnter or
 * answerAndEnter then set chatId, which send and receive use. The nested Relay is a UDP forwarder
 * placed in front of its own ImServer.
 */
package net.galvelix;

import static net.galvelix.eb.constants.EB_CALL_SIGN.*;
import static org.junit.Assert.assertEquals;

import com.misavia.utils.MD5;

import imserver.ImServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.service.constants.EB_LOGON_TYPE;
import net.galvelix.service.constants.EB_MSG_TYPE;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.sotp.api.Client;
import net.galvelix.sotp.api.ClientCallBack;
import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.AtFile;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.sotp.entity.Seq;
import net.galvelix.utils.CallBackUtils;
import net.galvelix.utils.CallId;

/**
 * The other user of a chat job: logs on to the stand-in and chats with raw requests through the
 * project's own SOTP Client, while the SDK in the test JVM is the one user it serves.
 */
class SotpPeer implements ClientCallBack {
	final Client client;
	/**
	 * Filled by the Client's thread and read and emptied by test threads, hence a thread-safe
	 * list.
	 */
	final List<Response> got = new CopyOnWriteArrayList<Response>();
	/**
	 * uid is set by logon and chatId by entering a chat; both are null before that.
	 */
	Long uid, chatId;
	String onlineKey;

	SotpPeer(String addr) {
		client = new Client(addr);
		client.registerCallback(this);
		// The Client runs on a daemon thread so that it does not keep the JVM alive after the
		// tests.
		client.setOpen(true);
		Thread t = new Thread(client);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * pvs alternates names and values and must have even length; a pair whose value is null is
	 * skipped, so optional parameters such as a null to uid are left out. Each packet gets a new
	 * CID and seq.
	 */
	static SendData packet(EB_CALL_SIGN sign, int nack, Object... pvs) {
		SendData sd = new SendData();
		sd.setHeadType(SOTPConstants.CALL);
		sd.setNack(nack);
		sd.setSeq(Seq.get());
		sd.putParam(SOTPConstants.APP, sign.getApp_module_name());
		sd.putParam(SOTPConstants.CID, String.valueOf(CallId.generate()));
		sd.putParam(SOTPConstants.SIGN, String.valueOf(sign.getSign_id()));
		sd.putParam(SOTPConstants.API, sign.getFunction_name());
		for (int i = 0; i < pvs.length; i += 2)
			if (pvs[i + 1] != null)
				sd.addPv(new PvParam((String) pvs[i], pvs[i + 1]));
		return sd;
	}

	/** Sends a request and returns its reply. */
	Response call(SendData sd) {
		client.send(sd);
		// The CID is read back from the packet to match it with the reply's CID_STR.
		String cid = sd.getParams().get(SOTPConstants.CID);
		return await(r -> cid.equals(r.getParam(SOTPConstants.CID_STR)));
	}

	Response call(EB_CALL_SIGN sign, Object... pvs) {
		// Requests made through call ask for NAck 1.
		return call(packet(sign, 1, pvs));
	}

	/**
	 * Waits up to 20 s for a matching response; only one caller can take a response, because
	 * got.remove returns false for one already taken.
	 */
	Response await(Predicate<Response> p) {
		Response[] found = new Response[1];
		StandInTestBase.idleUntil(() -> {
			for (Response r : got)
				if (p.test(r) && got.remove(r))
					return (found[0] = r) != null;
			return false;
		}, 20000);
		return found[0];
	}

	/** Waits for a push of that sign. */
	Response push(EB_CALL_SIGN sign) {
		return await(r -> r.getParam(SOTPConstants.CID_STR) == null && sign.equalsSign(r.getParam(SOTPConstants.SIGN_STR)));
	}

	/**
	 * Typed by the caller's target, as in Long uid = pv(r, "uid").
	 */
	static <T> T pv(Response r, String name) {
		return CallBackUtils.getPvValue(r, name);
	}

	/** App logon, account logon without password (the stand-in takes an app's word), on line. */
	SotpPeer logon(String appId, String appPwd, String account) {
		// The app logon sends the MD5 of appId followed by appPwd; its app_online_key is passed as
		// app_ok in the account logon that follows.
		Response app = call(EB_SIGN_L_LOGON, "type", EB_LOGON_TYPE.EB_LOGON_TYPE_APPID.getValue(), "app_id", appId, "pwd",
				MD5.GetMD5Code(appId + appPwd));
		Response u = call(EB_SIGN_L_LOGON, "type", EB_LOGON_TYPE.LOGON_TYPE_EMAIL.getValue(), "account", account, "app_id", appId,
				"app_ok", pv(app, "app_online_key"));
		uid = pv(u, "uid");
		onlineKey = pv(u, "online-key");
		// Going online with state 1 makes the account reachable for calls and pushes.
		assertEquals(0, call(EB_SIGN_U_ONLINE, "uid", uid, "online-key", onlineKey, "state", 1).getCode());
		return this;
	}

	/** Makes a personal group with these members. */
	Long group(String name, String... members) {
		// DEP_EDIT makes the group and returns its dep_code; each member is then added by account
		// with EMP_EDIT.
		Long dep = pv(call(EB_SIGN_DEP_EDIT, "uid", uid, "online-key", onlineKey, "dep_name", name), "dep_code");
		for (String m : members)
			assertEquals(0, call(EB_SIGN_EMP_EDIT, "uid", uid, "online-key", onlineKey, "dep_code", dep, "emp_account", m).getCode());
		return dep;
	}

	/** Calls the user and enters the chat once the call is answered (by the user or, off line, by the stand-in). */
	void callAndEnter(Long to) {
		// The call's reply gives the call-id, and the FC_ACK push that comes when the call is
		// answered carries the um-key used to enter.
		Long callId = pv(call(EB_SIGN_C_CALL, "from_uid", uid, "to_uid", to, "c2d", 0), "call-id");
		enter(callId, pv(push(EB_SIGN_FC_ACK), "um-key"));
	}

	/** Answers the user's call, as the SDK answers one. */
	void answerAndEnter() {
		// Waits for the SDK's FC_CALL push, answers with ack-type 1 and takes the um-key from the
		// reply.
		Long callId = pv(push(EB_SIGN_FC_CALL), "call-id");
		enter(callId, pv(call(EB_SIGN_C_ACK, "from_uid", uid, "call-id", callId, "ack-type", 1), "um-key"));
	}

	private void enter(Long callId, String umKey) {
		// The C_ENTER reply gives the chat id and chat key that CM_ENTER needs; chatId is kept for
		// send and receive.
		Response r = call(EB_SIGN_C_ENTER, "from_uid", uid, "call-id", callId, "um-key", umKey);
		chatId = pv(r, "cm-id");
		assertEquals(0, call(EB_SIGN_CM_ENTER, "type", 0, "from_uid", uid, "call-id", callId, "chat-id", chatId, "chat-key",
				pv(r, "cm-key")).getCode());
	}

	/** Sends a message in the entered chat in data packs; returns eb_ds_check's reply. */
	Response send(Long to, ChatRoomRichMsg msg) {
		// A rich message goes with its own type as sub-type, no content, and its getFormatSend
		// bytes as data.
		return send(to, EB_MSG_TYPE.EB_MSG_RICH.getValue(), msg.getType(), null, msg.getFormatSend());
	}

	Response send(Long to, int type, int subType, String content, byte[] data) {
		// CM_MSG announces the size and a pack length of 1100 and returns the msg-id the packs
		// carry.
		Long msgId = pv(call(EB_SIGN_CM_MSG, "from_uid", uid, "to_uid", to, "private", 0, "chat-id", chatId, "msg-type", type,
				"sub-type", subType, "content", content, "size", data.length, "pack-len", 1100), "msg-id");
		// Packs go out with NAck 0 and no reply is awaited; 2500 bytes, for example, go at offsets
		// 0, 1100 and 2200 with lengths 1100, 1100 and 300.
		for (int off = 0; off < data.length; off += 1100) {
			SendData sd = packet(EB_SIGN_DS_SEND, 0, "from_uid", uid, "chat-id", chatId, "msg-id", msgId);
			int len = Math.min(1100, data.length - off);
			sd.setFile(new AtFile("", data.length, len, off, Arrays.copyOfRange(data, off, off + len)));
			client.send(sd);
		}
		// The DS_CHECK reply is what callers test for code 0.
		return call(EB_SIGN_DS_CHECK, "from_uid", uid, "chat-id", chatId, "msg-id", msgId);
	}

	/** Takes the next message pushed to the chat with its packs, acks it and reads it as the SDK reads one. */
	ChatRoomRichMsg receive() {
		// The header push gives the msg-id and total size; the packs come as FDS_SEND responses
		// for that msg-id.
		Response head = push(EB_SIGN_FCM_MSG);
		Long msgId = pv(head, "msg-id");
		int size = pv(head, "size");
		// Keyed by the pack's getOrderLength, so packs that arrive out of order are joined in that
		// order and a repeated pack replaces the earlier copy.
		TreeMap<Long, byte[]> packs = new TreeMap<Long, byte[]>();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		while (data.size() < size) {
			AtFile f = await(r -> EB_SIGN_FDS_SEND.equalsSign(r.getParam(SOTPConstants.SIGN_STR)) && msgId.equals(pv(r, "msg-id")))
					.getFile();
			packs.put(f.getOrderLength(), f.getFileBytes());
			// Rebuilt from all packs after each one until at least size bytes are joined.
			data.reset();
			for (byte[] p : packs.values())
				data.write(p, 0, p.length);
		}
		// The message is acked with ack-type 0 before it is read.
		assertEquals(0, call(EB_SIGN_CM_MACK, "from_uid", uid, "chat-id", pv(head, "chat-id"), "msg-id", msgId, "ack-type", 0).getCode());
		ChatRoomRichMsg msg = new ChatRoomRichMsg(msgId, chatId, pv(head, "from_uid"), uid);
		msg.setType(pv(head, "sub-type"));
		msg.initContents(data.toByteArray());
		return msg;
	}

	void close() {
		client.close();
	}

	/**
	 * Client callback: every response goes to got for await to find.
	 */
	public void receive(Response rs) {
		got.add(rs);
	}

	public void noNetwork() {
	}

	public void sendErrorNetwork(SendData sd) {
	}

	public void overTime(SendData sd) {
	}

	public void network() {
	}

	/**
	 * Error responses are kept too, so a call whose reply is an error still returns it.
	 */
	public void onError(Response rs) {
		got.add(rs);
	}

	public void detectInvaildSessionAndReopen(Response rs) {
	}

	/**
	 * A stand-in whose every server address is this relay: the SDK's packets pass it both ways and
	 * are kept, parsed, in seen; the first one lose picks, either way, is lost.
	 */
	static final class Relay {
		/**
		 * front is the socket the SDK sends to; backs holds one socket to the server per SDK
		 * address, so each server reply goes back to the right sender.
		 */
		final DatagramSocket front;
		final ImServer server;
		final Map<SocketAddress, DatagramSocket> backs = new ConcurrentHashMap<SocketAddress, DatagramSocket>();
		final List<Response> seen = new CopyOnWriteArrayList<Response>();
		/**
		 * volatile because the test sets it while pump threads read and clear it.
		 */
		volatile Predicate<Response> lose;

		Relay(String appId, String appPwd) {
			try {
				// An ephemeral port on loopback.
				front = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			Properties settings = new Properties();
			settings.setProperty("apps", appId + ":" + appPwd);
			// The server is given the relay's address, which the comment above says becomes every
			// server address the SDK is given.
			settings.setProperty("address", addr());
			server = new ImServer(settings);
			server.start();
			InetSocketAddress to = new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getPort());
			// Each packet from the SDK is passed to the server through the back socket for its
			// sender, unless it is the one to lose.
			pump(front, p -> {
				if (!lost(p))
					back(p.getSocketAddress()).send(new DatagramPacket(p.getData(), p.getLength(), to));
			});
		}

		/** The first packet seen that p picks. */
		Response saw(Predicate<Response> p) {
			// Unlike SotpPeer.await, this leaves matched packets in seen, so the same packet can
			// be found again; null entries are skipped.
			Response[] found = new Response[1];
			StandInTestBase.idleUntil(() -> (found[0] = seen.stream().filter(r -> r != null && p.test(r)).findFirst().orElse(null)) != null,
					20000);
			return found[0];
		}

		String addr() {
			return "127.0.0.1:" + front.getLocalPort();
		}

		String serverAddr() {
			return "127.0.0.1:" + server.getPort();
		}

		/**
		 * synchronized so that two packets from a new sender cannot each open a back socket and
		 * start a pump.
		 */
		private synchronized DatagramSocket back(SocketAddress client) throws IOException {
			if (!backs.containsKey(client)) {
				DatagramSocket back = new DatagramSocket(0, InetAddress.getLoopbackAddress());
				backs.put(client, back);
				pump(back, p -> {
					if (!lost(p))
						front.send(new DatagramPacket(p.getData(), p.getLength(), client));
				});
			}
			return backs.get(client);
		}

		private boolean lost(DatagramPacket p) {
			// lose is read once; it is cleared after its first match, so at most one packet is
			// dropped for each predicate set.
			Predicate<Response> l = lose;
			if (l == null || !l.test(Client.parse(p.getData(), p.getLength())))
				return false;
			lose = null;
			return true;
		}

		interface Hop {
			void pass(DatagramPacket p) throws IOException;
		}

		private void pump(DatagramSocket from, Hop hop) {
			Thread t = new Thread(() -> {
				// One 64 KB buffer is reused for every packet this pump reads.
				DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
				while (!from.isClosed())
					try {
						// The length is reset to the full buffer before each receive, since
						// receive shrinks it to the last packet's size.
						p.setLength(65535);
						from.receive(p);
						// Every packet is parsed into seen before it is passed on or dropped, so a
						// lost packet is still seen.
						seen.add(Client.parse(p.getData(), p.getLength()));
						hop.pass(p);
					} catch (IOException e) {
					}
			});
			t.setDaemon(true);
			t.start();
		}

		void close() {
			// Closing the sockets ends their pump loops, and then the server is stopped.
			front.close();
			for (DatagramSocket s : backs.values())
				s.close();
			server.stop();
		}
	}
}
