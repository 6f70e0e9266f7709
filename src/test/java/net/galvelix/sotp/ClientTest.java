/*
 * Tests the SOTP UDP client against a plain DatagramSocket that plays the server. start registers
 * a callback that turns each client event into a queue entry, opens the client and runs it on its
 * own thread. peerReceive stores the client's address from the packet it reads, and peerSend
 * replies to that address, so peerSend needs an earlier peerReceive. next takes the next event
 * within the client's resend wait plus two seconds and checks its name.
 */
package net.galvelix.sotp;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import net.galvelix.sotp.api.Client;
import net.galvelix.sotp.api.ClientCallBack;
import net.galvelix.sotp.api.RewireDataManager;
import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.AtFile;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.sotp.entity.Seq;

/**
 * Client on loopback against a UDP peer in the test.
 */
public class ClientTest {
	/**
	 * Filled from the client's thread and drained by next, in arrival order.
	 */
	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	private DatagramSocket peer;
	/**
	 * Set by each peerReceive; peerSend sends to it.
	 */
	private SocketAddress clientAddr;
	private Client client;

	@After
	public void tearDown() {
		if (client != null)
			client.close();
		if (peer != null)
			peer.close();
	}

	private Client start(int port) {
		client = new Client("127.0.0.1:" + port);
		client.registerCallback(new ClientCallBack() {
			public void receive(Response rs) { events.add(new Object[] { "receive", rs }); }
			public void noNetwork() { events.add(new Object[] { "noNetwork", null }); }
			public void sendErrorNetwork(SendData sd) { events.add(new Object[] { "sendErrorNetwork", sd }); }
			public void overTime(SendData sd) { events.add(new Object[] { "overTime", sd }); }
			// network events are not queued, so they can never be the event that next takes.
			public void network() {}
			public void onError(Response rs) { events.add(new Object[] { "onError", rs }); }
			public void detectInvaildSessionAndReopen(Response rs) { events.add(new Object[] { "reopen", rs }); }
		});
		client.setOpen(true);
		new Thread(client).start();
		return client;
	}

	private Client startWithPeer() throws Exception {
		peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// The peer's read timeout is one second longer than the client's resend wait, so a read
		// that times out means no resend arrived within a full wait.
		peer.setSoTimeout(RewireDataManager.SEND_WAITTIME * 1000 + 1000);
		return start(peer.getLocalPort());
	}

	/** The next callback: it must be the one named. */
	private Object next(String name) throws InterruptedException {
		Object[] e = events.poll(RewireDataManager.SEND_WAITTIME * 1000 + 2000, TimeUnit.MILLISECONDS);
		assertNotNull("no " + name, e);
		assertEquals(name, e[0]);
		return e[1];
	}

	private Response peerReceive() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
		peer.receive(p);
		clientAddr = p.getSocketAddress();
		// The packet length is passed so that unused bytes of the 64 KB buffer are not parsed.
		return Client.parse(p.getData(), p.getLength());
	}

	private void peerSend(SendData sd) throws Exception {
		byte[] b = sd.toBytes();
		peer.send(new DatagramPacket(b, b.length, clientAddr));
	}

	/**
	 * Builds a packet with a fresh sequence number from Seq.get(), Cid 7, and a code parameter
	 * only when code is not null.
	 */
	private static SendData packet(String head, int nack, String code) {
		SendData sd = new SendData();
		sd.setHeadType(head.getBytes());
		sd.setNack(nack);
		sd.setSeq(Seq.get());
		sd.putParam(SOTPConstants.CID, "7");
		if (code != null)
			sd.putParam(Client.CODE_STR.getBytes(), code);
		return sd;
	}

	@Test
	public void callArrivesTypedThenSilentPeerBringsOverTimeAndAckStopsResends() throws Exception {
		startWithPeer();
		SendData call = packet("CALL", 1, null);
		// Covers int, long, a string with non-ASCII text and a newline, boolean, double, float and
		// byte array; each must come back with the same Java type and value.
		Object[] values = { 42, 1234567890123L, "中a\nb", Boolean.TRUE, 3.5d, 1.25f, new byte[] { 0, 10, -1 } };
		for (int i = 0; i < values.length; i++)
			call.addPv(new PvParam("p" + i, values[i]));
		call.setFile(new AtFile("f", 10, 2, 4, new byte[] { 10, 10 }));
		client.send(call);

		Response rs = peerReceive();
		assertEquals("CALL", rs.getHeadType());
		// The sequence number and the Cid parameter survive the trip unchanged.
		assertEquals(call.getSeq(), rs.getSeq());
		assertEquals("7", rs.getParam("Cid"));
		for (int i = 0; i < values.length; i++) {
			assertEquals("p" + i, new String(rs.getPvs().get(i).getParamName()));
			Object v = rs.getPvs().get(i).getParamValue();
			assertEquals(values[i].getClass(), v.getClass());
			if (v instanceof byte[])
				assertArrayEquals((byte[]) values[i], (byte[]) v);
			else
				assertEquals(values[i], v);
		}
		assertArrayEquals(new byte[] { 10, 10 }, rs.getFile().getFileBytes());
		assertEquals(4, rs.getFile().getOrderLength());

		// silent peer: SEND_TIMES sends in all, then overTime
		for (int i = 1; i < RewireDataManager.SEND_TIMES; i++)
			assertEquals(call.getSeq(), peerReceive().getSeq());
		// overTime hands back the very SendData that was never acknowledged.
		assertSame(call, next("overTime"));

		SendData acked = packet("CALL", 1, null);
		client.send(acked);
		SendData ack = new SendData();
		ack.setHeadType(SOTPConstants.ACK);
		// The ACK carries the sequence number of the packet just received.
		ack.setSeq(peerReceive().getSeq());
		peerSend(ack);
		// The peer's read has to time out, which shows the ACK stopped the resends.
		try {
			fail("resent after ACK: " + peerReceive().getSeq());
		} catch (SocketTimeoutException expected) {
		}
	}

	@Test
	public void repliesAreAckedOnceDeliveredAndRoutedByCodeAndHead() throws Exception {
		startWithPeer();
		// A first send lets the peer learn the client's address before it sends anything back.
		client.send(packet("CALL", 0, null));
		peerReceive();

		// This reply asks to be acknowledged, and it is sent twice.
		SendData reply = packet("CALL", 1, "5");
		peerSend(reply);
		peerSend(reply);
		peerSend(packet("ERROR", 0, "3"));
		peerSend(packet("CALL", 0, "-102"));
		// Both copies are acknowledged with the reply's sequence number.
		for (int i = 0; i < 2; i++) {
			Response ack = peerReceive();
			assertEquals(SOTPConstants.ACK_STR, ack.getHeadType());
			assertEquals(reply.getSeq(), ack.getSeq());
		}
		// The queue shows the reply delivered only once: the next event after receive is the ERROR
		// packet's onError.
		assertEquals(5, ((Response) next("receive")).getCode());
		assertEquals(3, ((Response) next("onError")).getCode());
		// Code -102 on a CALL is routed to detectInvaildSessionAndReopen.
		assertEquals(-102, ((Response) next("reopen")).getCode());

		// the server has answered before, so a failed send is handed back
		peer.close();
		SendData lost = packet("CALL", 1, null);
		client.send(lost);
		// The failed send comes back through sendErrorNetwork as the same object.
		assertSame(lost, next("sendErrorNetwork"));
	}

	@Test
	public void firstSendToUnreachableServerBringsNoNetwork() throws Exception {
		// The port was bound and then released, so the client's first send reaches nothing and the
		// client reports noNetwork.
		DatagramSocket closed = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		start(port).send(packet("CALL", 1, null));
		next("noNetwork");
	}

	@Test
	public void parseRejectsBrokenPacketButKeepsNullPv() {
		// The Pv header declares a length of 5 while only three bytes follow, so parse returns
		// null.
		byte[] b = "CALL SOTP/2.0\nPv: x;pt=int;pl=5\n12\n".getBytes();
		assertNull(Client.parse(b, b.length));
		SendData sd = new SendData();
		sd.setHeadType(SOTPConstants.CALL);
		// A parameter with a null value comes back as null, and the parameter after it still
		// parses.
		sd.addPv(new PvParam("ent_code", null));
		sd.addPv(new PvParam("ent_name", "x"));
		b = sd.toBytes();
		Response rs = Client.parse(b, b.length);
		assertNull(rs.getPvs().get(0).getParamValue());
		assertEquals("x", rs.getPvs().get(1).getParamValue());
	}
}
