package net.galvelix.sotp.api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.AtFile;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.sotp.entity.Ua;
import net.galvelix.utils.InetAddressUtils;
import net.galvelix.utils.Log;

/**
 * SOTP/2.0 over UDP to one "host:port", one DatagramSocket per Client.
 * State code: a reply has its request's head type (CALL), the request's Cid and Sign headers and a
 * header "Code: n" (a value of EB_STATE_CODE, 0 = OK, 0 when absent); an error packet has head type
 * ERROR and a Code header.
 * Network failure (send error, unresolvable host, port unreachable): noNetwork() while no packet
 * has come from the server yet (the packet stays for resending); afterwards sendErrorNetwork(sd)
 * with the failed packet, which is then no longer resent.
 */
public class Client implements Runnable {
	public static final String ERROR_STR = "ERROR";
	public static final String CODE_STR = "Code";
	private static final int TICK = 500;// 接收等待(毫秒),到时检查重发
	/**
	 * 65535 is the most a UDP datagram can carry, so a received packet is never cut short.
	 */
	private static final int BUF_SIZE = 65535;

	private final String host;
	private final int port;
	private DatagramSocket socket;
	private ClientCallBack callBack;
	private volatile boolean open;
	private volatile boolean networkFlag = true;
	/**
	 * Never set back to false here; it decides whether failed() reports noNetwork or
	 * sendErrorNetwork.
	 */
	private volatile boolean reached;// 已收到过服务器的包
	/**
	 * PortUnreachableException does not name the packet, so run() blames this one.
	 */
	private volatile SendData last;// 最后发出的非ACK包
	private RewireDataManager rewire = new RewireDataManager();
	private RepeatDataManager repeat = new RepeatDataManager();

	public Client(String addr) {
		// lastIndexOf keeps any colons inside the host part; an address with no ':' throws here.
		int i = addr.lastIndexOf(':');
		host = addr.substring(0, i);
		port = Integer.parseInt(addr.substring(i + 1));
	}

	public void registerCallback(ClientCallBack callBack) {
		this.callBack = callBack;
	}

	public void send(SendData sd) {
		// Recorded before writing, so a failed write finds it in the list and failed() can take it
		// out.
		rewire.addSendData(sd);
		write(sd);
	}

	public void run() {
		DatagramPacket p = new DatagramPacket(new byte[BUF_SIZE], BUF_SIZE);
		while (open) {
			try {
				// receive() shrinks the length to the last packet's size; without the reset a
				// longer packet would be cut.
				p.setLength(BUF_SIZE);
				// The TICK timeout brings the loop to check() every 500 ms even when nothing
				// arrives.
				socket(false).receive(p);
				handle(parse(p.getData(), p.getLength()));
			} catch (SocketTimeoutException e) {
			} catch (PortUnreachableException e) {
				failed(last);
			} catch (IOException e) {
				// close() makes the blocked receive throw; open is false by then, so that is not
				// logged.
				if (open)
					Log.debug(Log.SOTP_FAILURE, "SOTP接收出错:" + e);
			}
			check();
		}
	}

	private void handle(Response rs) {
		if (rs == null)
			return;
		reached = true;
		callBack.network();
		if (SOTPConstants.ACK_STR.equals(rs.getHeadType())) {
			rewire.acceptACK(rs);
			return;
		}
		// Acknowledged before the duplicate check, so a resend caused by a lost ACK is
		// acknowledged again.
		if (rs.getNack() == SOTPConstants.NACK_RESPONSE) {
			SendData ack = new SendData();
			ack.setHeadType(SOTPConstants.ACK);
			ack.setSeq(rs.getSeq());
			write(ack);
		}
		// A duplicate is acknowledged but not passed to the callback a second time.
		if (repeat.checkRepeat(rs))
			return;
		if (rs.getCode() == -102 || rs.getCode() == -103)
			callBack.detectInvaildSessionAndReopen(rs);
		else if (ERROR_STR.equals(rs.getHeadType()))
			callBack.onError(rs);
		else
			callBack.receive(rs);
	}

	/**
	 * Resends each waiting packet every SEND_WAITTIME seconds; after SEND_TIMES sends in all it
	 * goes to overTime.
	 */
	private void check() {
		long now = System.currentTimeMillis();
		for (SendData sd : rewire.getList().values()) {
			if (now - sd.getSendTime() < RewireDataManager.SEND_WAITTIME * 1000)
				continue;
			// reSendTimes counts resends only; starting from 0 with SEND_TIMES 3, the packet goes
			// out three times and times out on the next due check.
			if (sd.getReSendTimes() + 1 >= RewireDataManager.SEND_TIMES) {
				rewire.getList().remove(sd.getSeq());
				Log.debug(Log.SOTP_FAILURE, "SOTP发包超时:Seq=" + sd.getSeq());
				callBack.overTime(sd);
			} else {
				sd.setReSendTimes(sd.getReSendTimes() + 1);
				sd.setSendTime(now);
				write(sd);
			}
		}
		repeat.clearOverTime();
	}

	private void write(SendData sd) {
		// ACKs are never recorded as last, and a failed ACK is not reported.
		boolean ack = Arrays.equals(SOTPConstants.ACK, sd.getHeadType());
		if (!ack)
			last = sd;
		try {
			byte[] bytes = sd.toBytes();
			socket(true).send(new DatagramPacket(bytes, bytes.length));
		} catch (IOException e) {
			Log.debug(Log.SOTP_FAILURE, "SOTP发送出错:" + e);
			if (!ack)
				failed(sd);
		}
	}

	private void failed(SendData sd) {
		if (!reached) {
			callBack.noNetwork();
		} else if (sd != null) {
			// Removes only while Seq still maps to this same packet.
			rewire.getList().remove(sd.getSeq(), sd);
			callBack.sendErrorNetwork(sd);
		}
	}

	/**
	 * Makes the socket when there is none (again after close), and connects it to the server, so a
	 * closed port is reported as PortUnreachableException.
	 */
	private synchronized DatagramSocket socket(boolean connect) throws IOException {
		// Synchronized with close(), since both send callers and the run thread come here.
		if (socket == null || socket.isClosed()) {
			socket = new DatagramSocket();
			socket.setSoTimeout(TICK);
			// A new socket always connects, even for receiving, and a connected socket takes
			// packets only from the server.
			connect = true;
		}
		if (connect && !socket.isConnected()) {
			InetAddress addr = InetAddressUtils.getInstance().getInetAddress(host);
			if (addr == null)
				throw new UnknownHostException(host);
			socket.connect(addr, port);
		}
		return socket;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public synchronized void close() {
		open = false;
		if (socket != null)
			socket.close();
	}

	public void clearAll() {
		rewire.clear();
		repeat.clear();
	}

	public boolean isNetworkFlag() {
		return networkFlag;
	}

	public void setNetworkFlag(boolean networkFlag) {
		this.networkFlag = networkFlag;
	}

	/**
	 * Reads a packet in the grammar SendData.toBytes writes; null when it does not follow it.
	 */
	public static Response parse(byte[] data, int length) {
		try {
			ByteBuffer b = ByteBuffer.wrap(data, 0, length);
			// The first line must be "TYPE VERSION"; anything else gives null.
			String[] start = line(b).split(" ");
			if (start.length != 2)
				return null;
			Response rs = new Response();
			rs.setHeadType(start[0]);
			rs.setHeadVersion(start[1]);
			while (b.hasRemaining()) {
				String line = line(b);
				// A line without ": " makes substring throw, and the whole packet is dropped as
				// null.
				int i = line.indexOf(": ");
				String key = line.substring(0, i), value = line.substring(i + 2);
				if (SOTPConstants.PV_STR.equals(key)) {
					Map<String, String> d = descriptor(value);
					if (d.get("pt").isEmpty())// PvParam writes a null value with no pt and the text null
						line(b);
					rs.addPv(new PvParam(d.get(""), d.get("pt").isEmpty() ? null
							: pvValue(d.get("pt"), block(b, Integer.parseInt(d.get("pl"))))));
				} else if (SOTPConstants.AT_STR.equals(key)) {
					Map<String, String> d = descriptor(value);
					int al = Integer.parseInt(d.get("al"));
					// al gives both the file's length and how many raw bytes follow.
					rs.setFile(new AtFile(d.get(""), Long.parseLong(d.get("at")), al, Long.parseLong(d.get("ai")), block(b, al)));
				} else if (SOTPConstants.SD_STR.equals(key)) {
					rs.setSd(block(b, Integer.parseInt(value)));
				} else if (SOTPConstants.SSL_STR.equals(key)) {
					rs.putParam(key.getBytes(), new String(block(b, Integer.parseInt(value)), StandardCharsets.UTF_8));
				} else {
					rs.putParam(key.getBytes(), value);
					if (SOTPConstants.SEQ_STR.equals(key))
						rs.setSeq(Integer.parseInt(value));
					else if (SOTPConstants.NACK_STR.equals(key))
						rs.setNack(Integer.parseInt(value));
					else if (CODE_STR.equals(key))
						rs.setCode(Integer.parseInt(value));
					else if (SOTPConstants.UA_STR.equals(key))
						rs.setUa(new Ua(value));
				}
			}
			return rs;
		} catch (RuntimeException e) {
			Log.debug(Log.SOTP_FAILURE, "SOTP包无法解析:" + e);
			return null;
		}
	}

	private static String line(ByteBuffer b) {
		int s = b.position(), e = s;
		// Running past the packet's end throws, so a last line without '\n' drops the packet; a
		// '\r' before '\n' stays in the text.
		while (b.get(e) != '\n')
			e++;
		b.position(e + 1);
		return new String(b.array(), s, e - s, StandardCharsets.UTF_8);
	}

	/**
	 * n raw bytes and the '\n' after them.
	 */
	private static byte[] block(ByteBuffer b, int n) {
		byte[] v = new byte[n];
		// Fewer than n bytes left, or a negative n, throws and the packet is dropped.
		b.get(v);
		if (b.get() != '\n')
			throw new IllegalArgumentException("no line end after " + n + " bytes");
		return v;
	}

	/**
	 * "name;k=v;k=v" as a map, the name under "".
	 */
	private static Map<String, String> descriptor(String s) {
		// E.g. "a.jpg;at=1;al=5;ai=2" gives {""="a.jpg", at="1", al="5", ai="2"}; a part without
		// '=' throws.
		String[] parts = s.split(";");
		Map<String, String> d = new HashMap<String, String>();
		d.put("", parts[0]);
		for (int i = 1; i < parts.length; i++)
			d.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
		return d;
	}

	private static Object pvValue(String type, byte[] v) {
		if ("stream".equals(type))
			return v;
		String s = new String(v, StandardCharsets.UTF_8);
		if ("int".equals(type))
			return Integer.valueOf(s);
		if ("bigint".equals(type))
			return Long.valueOf(s);
		if ("Boolean".equals(type))
			return Boolean.valueOf(s);
		if ("double".equals(type))
			return Double.valueOf(s);
		if ("float".equals(type))
			return Float.valueOf(s);
		// An unknown type keeps the text; a bad number throws and drops the packet.
		return s;
	}
}
