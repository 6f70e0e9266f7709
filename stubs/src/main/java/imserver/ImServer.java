/*
 * Stand-in for the IM server (logon center, user manager, chat manager, app center), which cannot
 * be had: a small SOTP/2.0 server on one UDP port for all four modules, keeping in memory only what
 * the clients send. Run: java -cp <classes> imserver.ImServer [stubs/imserver.properties]
 */
package imserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.sotp.api.Client;
import net.galvelix.sotp.api.RewireDataManager;
import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.sotp.entity.Seq;

/**
 * Settings: port (0 = a free one), address (host:port handed out as every server; blank =
 * 127.0.0.1:bound port; its host is the one bound), apps (id:password,...), emotions (image files,
 * or one folder, comma separated). A reply is a CALL with the request's Cid and Sign and "Code: n"
 * (EB_STATE_CODE); replies and pushes go with NAck 1 and are resent every 3 s, 4 sends at most.
 */
public class ImServer {
	static final byte[] CODE = Client.CODE_STR.getBytes();
	private static final int REPEAT_MS = 15000;

	final Users users;
	final Chats chats;
	String address;
	private final int port;
	private final String addressSetting;
	private DatagramSocket socket;
	private volatile boolean running;
	private final Map<String, Long> seen = new HashMap<String, Long>();
	private final Map<Integer, Out> out = new ConcurrentHashMap<Integer, Out>();

	private static final class Out {
		final byte[] bytes;
		final SocketAddress to;
		long time = System.currentTimeMillis();
		int sends = 1;

		Out(byte[] bytes, SocketAddress to) {
			this.bytes = bytes;
			this.to = to;
		}
	}

	/** One request: its packet, the socket it came from and its Pvs by name. */
	static final class Req {
		final Response res;
		final SocketAddress from;
		final Map<String, Object> pv = new HashMap<String, Object>();

		Req(Response res, SocketAddress from) {
			this.res = res;
			this.from = from;
			for (PvParam p : res.getPvs())
				if (!pv.containsKey(new String(p.getParamName(), StandardCharsets.UTF_8)))
					pv.put(new String(p.getParamName(), StandardCharsets.UTF_8), p.getParamValue());
		}

		String str(String name) {
			Object v = pv.get(name);
			return v == null ? null : String.valueOf(v);
		}

		Long lng(String name) {
			Object v = pv.get(name);
			if (v instanceof Number)
				return ((Number) v).longValue();
			return v == null || "".equals(v) ? null : Long.valueOf(v.toString());
		}

		int num(String name) {
			Long v = lng(name);
			return v == null ? 0 : v.intValue();
		}
	}

	public ImServer(Properties settings) {
		port = Integer.parseInt(settings.getProperty("port", "0").trim());
		addressSetting = settings.getProperty("address", "").trim();
		Map<String, String> apps = new HashMap<String, String>();
		for (String app : list(settings.getProperty("apps")))
			apps.put(app.substring(0, app.indexOf(':')), app.substring(app.indexOf(':') + 1));
		List<File> emotions = new ArrayList<File>();
		for (String name : list(settings.getProperty("emotions"))) {
			File f = new File(name);
			File[] files = f.listFiles();
			if (files != null) {
				Arrays.sort(files);
				emotions.addAll(Arrays.asList(files));
			} else
				emotions.add(f);
		}
		users = new Users(this, apps);
		chats = new Chats(this, users, emotions);
	}

	private static List<String> list(String value) {
		List<String> items = new ArrayList<String>();
		if (value != null)
			for (String s : value.split(","))
				if (!s.trim().isEmpty())
					items.add(s.trim());
		return items;
	}

	public void start() {
		String host = addressSetting.isEmpty() ? "127.0.0.1" : addressSetting.substring(0, addressSetting.lastIndexOf(':'));
		try {
			socket = new DatagramSocket(new InetSocketAddress(host, port));
			socket.setSoTimeout(200);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		address = addressSetting.isEmpty() ? "127.0.0.1:" + socket.getLocalPort() : addressSetting;
		running = true;
		Thread t = new Thread(this::serve, "imserver-" + getPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		running = false;
		socket.close();
	}

	private void serve() {
		DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
		while (running) {
			try {
				p.setLength(65535);
				socket.receive(p);
				Response r = Client.parse(p.getData(), p.getLength());
				if (r != null)
					handle(r, p.getSocketAddress());
			} catch (SocketTimeoutException e) {
			} catch (IOException | RuntimeException e) {
				if (running)
					System.err.println("imserver: " + e);
			}
			resend();
		}
	}

	private void handle(Response r, SocketAddress from) {
		if (SOTPConstants.ACK_STR.equals(r.getHeadType())) {
			out.remove(r.getSeq());
			return;
		}
		if (r.getNack() == SOTPConstants.NACK_RESPONSE) {
			SendData ack = new SendData();
			ack.setHeadType(SOTPConstants.ACK);
			ack.setSeq(r.getSeq());
			write(ack.toBytes(), from);
			long now = System.currentTimeMillis();
			seen.values().removeIf(t -> now - t > REPEAT_MS);
			if (seen.put(from + "#" + r.getSeq(), now) != null)
				return;
		}
		if (SOTPConstants.CALL_STR.equals(r.getHeadType()))
			dispatch(new Req(r, from));
	}

	private void dispatch(Req r) {
		switch (String.valueOf(r.res.getParam(SOTPConstants.API_STR))) {
		case "eb_l_logon": users.logon(r); break;
		case "eb_l_query": users.query(r); break;
		case "eb_l_findpwd": users.findPwd(r); break;
		case "eb_u_reg": users.register(r); break;
		case "eb_u_sinfo": users.setInfo(r); break;
		case "eb_u_shead": users.setHead(r); break;
		case "eb_u_online": users.online(r); break;
		case "eb_u_offline": users.offline(r); break;
		case "eb_u_load": users.load(r); break;
		case "eb_ab_edit": users.abEdit(r); break;
		case "eb_ab_del": users.abDel(r); break;
		case "eb_ab_load": users.abLoad(r); break;
		case "eb_ent_edit": users.entEdit(r); break;
		case "eb_dep_edit": users.depEdit(r); break;
		case "eb_dep_del": users.depDel(r); break;
		case "eb_emp_edit": users.empEdit(r); break;
		case "eb_emp_del": users.empDel(r); break;
		case "eb_ent_load": users.entLoad(r); break;
		case "eb_c_call": chats.call(r); break;
		case "eb_c_ack": chats.ack(r); break;
		case "eb_c_enter": chats.enter(r); break;
		case "eb_c_hangup": chats.hangup(r); break;
		case "eb_cm_enter": chats.cmEnter(r); break;
		case "eb_cm_exit": chats.cmExit(r); break;
		case "eb_cm_msg": chats.cmMsg(r); break;
		case "eb_cm_mack": chats.cmMack(r); break;
		case "eb_ds_send": chats.dsSend(r); break;
		case "eb_ds_check": chats.dsCheck(r); break;
		case "eb_ds_ack": chats.dsAck(r); break;
		case "eb_a_on": case "eb_a_off": case "eb_a_mack": chats.app(r); break;
		default: reply(r, EB_STATE_CODE.EB_STATE_ERROR);
		}
	}

	/** Answers r with its Cid and Sign, the state code and the Pvs (see pvs). */
	void reply(Req r, EB_STATE_CODE code, Object... pvs) {
		SendData sd = new SendData();
		sd.setHeadType(SOTPConstants.CALL);
		sd.putParam(SOTPConstants.CID, r.res.getParam(SOTPConstants.CID_STR));
		sd.putParam(SOTPConstants.SIGN, r.res.getParam(SOTPConstants.SIGN_STR));
		sd.putParam(CODE, String.valueOf(code.getValue()));
		pvs(sd, pvs);
		send(sd, r.from);
	}

	SendData packet(EB_CALL_SIGN sign, Object... pvs) {
		SendData sd = new SendData();
		sd.setHeadType(SOTPConstants.CALL);
		sd.putParam(SOTPConstants.SIGN, String.valueOf(sign.getSign_id()));
		sd.putParam(SOTPConstants.API, sign.getFunction_name());
		pvs(sd, pvs);
		return sd;
	}

	void push(SocketAddress to, EB_CALL_SIGN sign, Object... pvs) {
		if (to != null)
			send(packet(sign, pvs), to);
	}

	/** pvs: a Map of name -> value, or a name followed by its value; null values are left out. */
	private static void pvs(SendData sd, Object... pvs) {
		for (int i = 0; i < pvs.length; i++) {
			if (pvs[i] instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) pvs[i]).entrySet())
					if (e.getValue() != null)
						sd.addPv(new PvParam((String) e.getKey(), e.getValue()));
			} else if (pvs[++i] != null)
				sd.addPv(new PvParam((String) pvs[i - 1], pvs[i]));
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	void send(SendData sd, SocketAddress to) {
		sd.setNack(SOTPConstants.NACK_RESPONSE);
		sd.setSeq(Seq.get());
		Out o = new Out(sd.toBytes(), to);
		out.put(sd.getSeq(), o);
		write(o.bytes, to);
	}

	private void resend() {
		long now = System.currentTimeMillis();
		for (Iterator<Out> it = out.values().iterator(); it.hasNext();) {
			Out o = it.next();
			if (now - o.time < RewireDataManager.SEND_WAITTIME * 1000)
				continue;
			if (o.sends >= RewireDataManager.SEND_TIMES) {
				it.remove();
			} else {
				o.sends++;
				o.time = now;
				write(o.bytes, o.to);
			}
		}
	}

	private void write(byte[] bytes, SocketAddress to) {
		try {
			socket.send(new DatagramPacket(bytes, bytes.length, to));
		} catch (IOException e) {
			if (running)
				System.err.println("imserver: " + e);
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		Properties settings = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "stubs/imserver.properties"),
				StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		ImServer server = new ImServer(settings);
		server.start();
		System.out.println("imserver listening on UDP port " + server.getPort() + ", address " + server.address);
		Thread.currentThread().join();
	}
}
