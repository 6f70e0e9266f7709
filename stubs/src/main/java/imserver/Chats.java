/*
 * Stand-in for the IM server's calls, chat manager and app center, which cannot be had: calls
 * (each call is its own chat, cm-id = call-id), messages and their data packs, offline messages and
 * emotion resources, kept in memory and made only by the clients' requests.
 */
package imserver;

import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FCM_EXIT;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FCM_MSG;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FC_ACK;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FC_CALL;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FC_HANGUP;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FDS_SEND;
import static net.galvelix.eb.constants.EB_CALL_SIGN.EB_SIGN_FU_MSG;
import static net.galvelix.service.constants.EB_STATE_CODE.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import imserver.ImServer.Req;
import imserver.Users.Account;
import net.galvelix.eb.constants.EBConstants;
import net.galvelix.service.constants.EB_MSG_TYPE;
import net.galvelix.service.constants.EB_RESOURCE_TYPE;
import net.galvelix.sotp.entity.AtFile;
import net.galvelix.sotp.entity.SendData;

final class Chats {
	private static final class Call {
		long id, from;
		Long to, dep;
		final String umKey = Users.key(), cmKey = Users.key();
		final Map<Long, SocketAddress> in = new HashMap<Long, SocketAddress>();// entered users, their chat manager socket
		final Set<Long> invited = new HashSet<Long>();// told of the call, not entered yet
		final List<Msg> msgs = new ArrayList<Msg>();
	}

	private static final class Msg {
		long id, from;
		int type, subType, size, packLen = EBConstants.PACK_LEN;
		String content;
		byte[] data;// set once every pack is in
		final TreeMap<Long, byte[]> packs = new TreeMap<Long, byte[]>();
		final Set<Long> waiting = new HashSet<Long>();// receivers not reached yet
	}

	private final ImServer srv;
	private final Users users;
	private final List<File> emotions;
	private final Map<Long, Call> calls = new LinkedHashMap<Long, Call>();
	private final Map<Long, Msg> msgs = new HashMap<Long, Msg>();

	Chats(ImServer srv, Users users, List<File> emotions) {
		this.srv = srv;
		this.users = users;
		this.emotions = emotions;
	}

	private List<Long> parties(Call c) {
		return c.dep != null ? users.members(c.dep) : Arrays.asList(c.from, c.to);
	}

	private SocketAddress um(long uid) {
		Account a = users.byUid.get(uid);
		return a == null ? null : a.um;
	}

	void call(Req r) {
		Account a = users.byUid.get(r.lng("from_uid"));
		Long to = r.lng("to_uid"), dep = r.lng("dep-code");
		Call c = new Call();
		if (a == null || (dep == null || dep <= 0) && users.byUid.get(to) == null) {
			srv.reply(r, EB_STATE_ACCOUNT_NOT_EXIST);
			return;
		}
		if (dep != null && dep > 0) {
			if (!users.memberOf(a.uid, dep)) {
				srv.reply(r, EB_STATE_NOT_MEMBER_ERROR);
				return;
			}
			c.dep = dep;
		} else
			c.to = to;
		c.id = users.id();
		c.from = a.uid;
		calls.put(c.id, c);
		srv.reply(r, EB_STATE_OK, "call-id", c.id);
		for (Long p : parties(c))
			if (p != a.uid && um(p) != null) {
				srv.push(um(p), EB_SIGN_FC_CALL, "call-id", c.id, "from_uid", a.uid, "from", a.account, "dep-code", c.dep);
				c.invited.add(p);
			}
		if (c.dep == null && um(to) == null)// nobody to answer: the caller goes on and its messages wait
			srv.push(r.from, EB_SIGN_FC_ACK, "call-id", c.id, "ack-type", 1, "um-key", c.umKey, "from_uid", to);
	}

	/** The call r names, or null after answering EB_STATE_CALL_NOT_EXIST. */
	private Call callOf(Req r, String name, Account a) {
		Call c = calls.get(r.lng(name));
		if (c != null && a != null && parties(c).contains(a.uid))
			return c;
		srv.reply(r, c == null ? EB_STATE_CALL_NOT_EXIST : EB_STATE_NOT_MEMBER_ERROR);
		return null;
	}

	void ack(Req r) {
		Account a = users.byUid.get(r.lng("from_uid"));
		Call c = callOf(r, "call-id", a);
		if (c == null)
			return;
		srv.reply(r, EB_STATE_OK, "um-server", srv.address, "um-key", c.umKey);
		if (c.dep == null)
			srv.push(um(a.uid == c.from ? c.to : c.from), EB_SIGN_FC_ACK, "call-id", c.id, "ack-type", r.num("ack-type"), "um-key",
					c.umKey, "from_uid", a.uid);
	}

	void enter(Req r) {
		Call c = callOf(r, "call-id", users.byUid.get(r.lng("from_uid")));
		if (c != null)
			srv.reply(r, EB_STATE_OK, "cm-server", srv.address, "cm-id", c.id, "cm-key", c.cmKey);
	}

	void hangup(Req r) {
		Account a = users.find(r.str("from"));
		Call c = callOf(r, "call-id", a);
		if (c == null)
			return;
		srv.reply(r, EB_STATE_OK);
		for (Long p : parties(c))
			if (p != a.uid)
				srv.push(um(p), EB_SIGN_FC_HANGUP, "call-id", c.id, "from", a.account);
	}

	/** Enters a call's chat (its messages waiting for the user follow), or the user's own resource chat. */
	void cmEnter(Req r) {
		Account a = users.byUid.get(r.lng("from_uid"));
		Long chat = r.lng("chat-id");
		Call c = calls.get(chat);
		if (c == null && a != null && chat != null && chat == a.uid) {
			srv.reply(r, a.acmKey != null && a.acmKey.equals(r.str("chat-key")) ? EB_STATE_OK : EB_STATE_CM_KEY_ERROR);
			return;
		}
		if (c == null) {
			srv.reply(r, EB_STATE_CHAT_NOT_EXIST);
		} else if (!c.cmKey.equals(r.str("chat-key"))) {
			srv.reply(r, EB_STATE_CM_KEY_ERROR);
		} else if (a == null || !parties(c).contains(a.uid)) {
			srv.reply(r, EB_STATE_NOT_MEMBER_ERROR);
		} else {
			c.in.put(a.uid, r.from);
			c.invited.remove(a.uid);
			srv.reply(r, EB_STATE_OK);
			for (Msg m : c.msgs)
				if (m.waiting.remove(a.uid))
					pushMsg(c, m, r.from);
		}
	}

	void cmExit(Req r) {
		Long uid = r.lng("from_uid");
		Call c = calls.get(r.lng("chat-id"));
		if (c == null || c.in.remove(uid) == null) {
			srv.reply(r, EB_STATE_CHAT_NOT_EXIST);
			return;
		}
		srv.reply(r, EB_STATE_OK);
		for (SocketAddress to : c.in.values())
			srv.push(to, EB_SIGN_FCM_EXIT, "chat-id", c.id, "from_uid", uid);
	}

	void cmMsg(Req r) {
		Call c = calls.get(r.lng("chat-id"));
		Long uid = r.lng("from_uid");
		if (c == null || !c.in.containsKey(uid)) {
			srv.reply(r, c == null ? EB_STATE_CHAT_NOT_EXIST : EB_STATE_NOT_MEMBER_ERROR);
			return;
		}
		Msg m = new Msg();
		m.id = users.id();
		m.from = uid;
		m.type = r.num("msg-type");
		m.subType = r.num("sub-type");
		m.size = r.num("size");
		if (r.num("pack-len") > 0)
			m.packLen = r.num("pack-len");
		m.content = r.str("content");
		msgs.put(m.id, m);
		c.msgs.add(m);
		srv.reply(r, EB_STATE_OK, "msg-id", m.id);
	}

	void dsSend(Req r) {
		Msg m = msgs.get(r.lng("msg-id"));
		AtFile f = r.res.getFile();
		if (m != null && m.data == null && f != null)
			m.packs.put(f.getOrderLength(), f.getFileBytes());
	}

	/** Answers EB_STATE_NEED_RESEND with the missing pack indexes, or OK and hands the message on. */
	void dsCheck(Req r) {
		Msg m = msgs.get(r.lng("msg-id"));
		if (m == null) {
			srv.reply(r, EB_STATE_MSG_NOT_EXIST);
			return;
		}
		StringBuilder missing = new StringBuilder();
		for (long i = 0; i * m.packLen < m.size; i++)
			if (m.data == null && !m.packs.containsKey(i * m.packLen))
				missing.append(missing.length() > 0 ? "," : "").append(i);
		if (missing.length() > 0) {
			srv.reply(r, EB_STATE_NEED_RESEND, "is", missing.toString());
			return;
		}
		srv.reply(r, EB_STATE_OK);
		if (m.data == null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (byte[] pack : m.packs.values())
				data.write(pack, 0, pack.length);
			m.data = data.toByteArray();
			deliver(m);
		}
	}

	private void deliver(Msg m) {
		Call c = null;
		for (Call call : calls.values())
			if (call.msgs.contains(m))
				c = call;
		for (Long p : parties(c))
			if (p != m.from) {
				if (c.in.containsKey(p)) {
					pushMsg(c, m, c.in.get(p));
					continue;
				}
				m.waiting.add(p);
				if (um(p) != null && c.invited.add(p))
					notice(c, users.byUid.get(p), m.from, um(p));
			}
	}

	private void pushMsg(Call c, Msg m, SocketAddress to) {
		Account from = users.byUid.get(m.from);
		srv.push(to, EB_SIGN_FCM_MSG, "chat-id", c.id, "from_uid", m.from, "from", from == null ? null : from.account, "msg-id", m.id,
				"msg-type", m.type, "sub-type", m.subType, "size", m.size, "pack-len", m.packLen, "content", m.content);
		List<Integer> all = new ArrayList<Integer>();
		for (int i = 0; (long) i * m.packLen < m.data.length; i++)
			all.add(i);
		sendPacks(m, c.id, all, to);
	}

	private void sendPacks(Msg m, Long chat, List<Integer> indexes, SocketAddress to) {
		for (int i : indexes) {
			int off = i * m.packLen, len = Math.min(m.packLen, m.data.length - off);
			if (off < 0 || len <= 0)
				continue;
			SendData sd = srv.packet(EB_SIGN_FDS_SEND, "from_uid", m.from, "chat-id", chat, "msg-id", m.id);
			sd.setFile(new AtFile("", m.data.length, len, off, Arrays.copyOfRange(m.data, off, off + len)));
			srv.send(sd, to);
		}
	}

	/** A rich-message notice: the user enters the call's chat and gets what waits there. */
	private void notice(Call c, Account a, long sender, SocketAddress to) {
		long peer = c.dep != null ? sender : a.uid == c.from ? c.to : c.from;
		Account p = users.byUid.get(peer);
		srv.push(to, EB_SIGN_FU_MSG, "from_uid", peer, "from", p == null ? null : p.account, "msg-type", EB_MSG_TYPE.EB_MSG_RICH.getValue(),
				"msg-content", c.id + ";" + c.id + ";" + srv.address + ";" + EBConstants.APP_MODULE_NAME_POPUSERMANAGER + ";" + c.umKey,
				"dep-code", c.dep);
	}

	/** At logon: one notice per call holding messages for a. */
	void notices(Account a, SocketAddress to) {
		for (Call c : calls.values())
			for (Msg m : c.msgs)
				if (m.waiting.contains(a.uid) && c.invited.add(a.uid)) {
					notice(c, a, m.from, to);
					break;
				}
	}

	void offline(long uid) {
		for (Call c : calls.values()) {
			c.in.remove(uid);
			c.invited.remove(uid);
		}
	}

	/** Announces the settings' emotion files; resource id n is the n-th file. */
	void emotions(SocketAddress to) {
		for (int i = 0; i < emotions.size(); i++)
			srv.push(to, EB_SIGN_FU_MSG, "msg-type", EB_MSG_TYPE.EB_MSG_EMOTION_INFO.getValue(), "msg-content",
					(i + 1) + ";" + srv.address + ";" + EBConstants.APP_MODULE_NAME_POPCHATMANAGER + ";" + i + ";0;0;"
							+ EB_RESOURCE_TYPE.EB_RESOURCE_EMOTION.ordinal(), "emo-count", emotions.size());
	}

	/** ack-type 3 with an r-id asks for a resource: it becomes a message whose packs eb_ds_ack asks for. */
	void cmMack(Req r) {
		Long rid = r.lng("r-id");
		if (rid == null) {
			srv.reply(r, msgs.containsKey(r.lng("msg-id")) ? EB_STATE_OK : EB_STATE_MSG_NOT_EXIST);
			return;
		}
		Msg m = new Msg();
		try {
			m.data = Files.readAllBytes(emotions.get(rid.intValue() - 1).toPath());
		} catch (IOException | IndexOutOfBoundsException e) {
			srv.reply(r, EB_STATE_RES_NOT_EXIST);
			return;
		}
		m.id = users.id();
		m.from = r.lng("from_uid") == null ? 0 : r.lng("from_uid");
		m.size = m.data.length;
		msgs.put(m.id, m);
		srv.reply(r, EB_STATE_OK, "msg-id", m.id, "pack-len", m.packLen, "r-id", rid, "size", m.size);
	}

	/** Sends again the packs listed in "is". */
	void dsAck(Req r) {
		Msg m = msgs.get(r.lng("msg-id"));
		if (m == null) {
			srv.reply(r, EB_STATE_MSG_NOT_EXIST);
			return;
		}
		srv.reply(r, EB_STATE_OK);
		List<Integer> indexes = new ArrayList<Integer>();
		if (m.data != null && r.str("is") != null)
			for (String i : r.str("is").split(","))
				if (!i.trim().isEmpty())
					indexes.add(Integer.valueOf(i.trim()));
		sendPacks(m, r.lng("chat-id"), indexes, r.from);
	}

	/** eb_a_on, eb_a_off, eb_a_mack: answered for the app's id and online key. */
	void app(Req r) {
		if (users.appOk(r, "app_online_key"))
			srv.reply(r, EB_STATE_OK);
	}
}
