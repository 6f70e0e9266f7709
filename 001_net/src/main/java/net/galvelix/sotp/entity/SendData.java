/*
 * Builds one outgoing SOTP/2.0 frame from a head type, Seq and NAck, header params, Pv values, an
 * optional file chunk and an optional Ssl block. toBytes writes everything in the clear.
 * toEncryptBytes keeps only the head line and the Sid header in the clear and puts the rest into
 * an Sd block, which is encrypted with AESEncrypt.encrypt and preceded by its length.
 * RewireDataManager stamps sendTime on frames that expect a reply.
 */
package net.galvelix.sotp.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.utils.AESEncrypt;
import net.galvelix.utils.ByteUtils;

public class SendData {
	private byte[] headType;// 请求类型:ACK/CALL/OPEN/CLOSE/ERROR/ACTIVE
	private long sendTime;
	private int reSendTimes;
	private int nack;
	private int seq;
	/**
	 * The keys are byte arrays, so the map hashes and compares them by identity: two equal names
	 * in different arrays make two entries. HashMap iteration order is not fixed, so the order of
	 * headers in the output can vary.
	 */
	private Map<byte[], String> params = new HashMap<byte[], String>();
	private List<PvParam> pvs = new ArrayList<PvParam>();
	private AtFile file;
	private byte[] ssl;

	public byte[] getSsl() {
		return ssl;
	}

	public void setSsl(byte[] ssl) {
		this.ssl = ssl;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public byte[] getHeadType() {
		return headType;
	}

	public void setHeadType(byte[] headType) {
		this.headType = headType;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getReSendTimes() {
		return reSendTimes;
	}

	public void setReSendTimes(int reSendTimes) {
		this.reSendTimes = reSendTimes;
	}

	public int getNack() {
		return nack;
	}

	public void setNack(int nack) {
		this.nack = nack;
	}

	public Map<byte[], String> getParams() {
		return params;
	}

	public void putParam(byte[] key, String value) {
		params.put(key, value);
	}

	public List<PvParam> getPvs() {
		return pvs;
	}

	public void addPv(PvParam pv) {
		pvs.add(pv);
	}

	public AtFile getFile() {
		return file;
	}

	public void setFile(AtFile file) {
		this.file = file;
	}

	public int getSeq() {
		return seq;
	}

	/**
	 * Seq and NAck are written only when nack equals NACK_RESPONSE, and they go inside the
	 * encrypted part. The Ssl block is not written on this path.
	 */
	public byte[] toEncryptBytes(String ssl_pwd) {
		byte[] newBytes = ByteUtils.addBytes(headType, SOTPConstants.SPACE, SOTPConstants.SOTP_HEAD, SOTPConstants.ENTER);
		byte[] sdBytes = new byte[0];
		if (nack == SOTPConstants.NACK_RESPONSE) {
			sdBytes = ByteUtils.addBytes(sdBytes, SOTPConstants.SEQ, SOTPConstants.COLON, String.valueOf(seq).getBytes(),
					SOTPConstants.ENTER, SOTPConstants.NACK, SOTPConstants.COLON,
					String.valueOf(nack).getBytes(), SOTPConstants.ENTER);
		}
		if (params != null) {
			// Array equals is reference equality, so only a key that is the SOTPConstants.SID
			// array itself stays in the plain header. Another array holding the same bytes is
			// encrypted with the rest.
			for (Map.Entry<byte[], String> entry : params.entrySet()) {
				// Sid 留在明文头部，其余参数进入加密部分
				if (SOTPConstants.SID.equals(entry.getKey()))
					newBytes = ByteUtils.addBytes(newBytes, entry.getKey(), SOTPConstants.COLON, entry.getValue().getBytes(),
							SOTPConstants.ENTER);
				else
					sdBytes = ByteUtils.addBytes(sdBytes, entry.getKey(), SOTPConstants.COLON, entry.getValue().getBytes(),
							SOTPConstants.ENTER);
			}
		}
		if (pvs != null) {
			for (PvParam pv : pvs) {
				sdBytes = ByteUtils.addBytes(sdBytes, SOTPConstants.PV, SOTPConstants.COLON, pv.toBytes(), SOTPConstants.ENTER);
			}
		}
		if (file != null) {
			sdBytes = ByteUtils.addBytes(sdBytes, SOTPConstants.AT, SOTPConstants.COLON, file.toBytes(), SOTPConstants.ENTER);
		}
		// The Sd line carries the encrypted length so that the binary block after it can be
		// delimited. For example, 48 encrypted bytes give Sd, COLON, 48, ENTER, then the 48 bytes
		// and ENTER.
		byte[] enBytes = AESEncrypt.encrypt(sdBytes, ssl_pwd);
		newBytes = ByteUtils.addBytes(newBytes, SOTPConstants.SD, SOTPConstants.COLON, String.valueOf(enBytes.length).getBytes(),
				SOTPConstants.ENTER, enBytes, SOTPConstants.ENTER);
		return newBytes;
	}

	/**
	 * An ACK frame ends after the head line and a Seq line, so NAck, Ssl, params, Pv and the file
	 * are ignored. Other frames follow this order: Seq and NAck (only for NACK_RESPONSE), Ssl as a
	 * length-prefixed block, params, one Pv line per parameter, then the At file line.
	 */
	public byte[] toBytes() {
		byte[] newBytes = ByteUtils.addBytes(headType, SOTPConstants.SPACE, SOTPConstants.SOTP_HEAD, SOTPConstants.ENTER);
		if (Arrays.equals(SOTPConstants.ACK, headType))
			return ByteUtils.addBytes(newBytes, SOTPConstants.SEQ, SOTPConstants.COLON, String.valueOf(seq).getBytes(),
					SOTPConstants.ENTER);
		if (nack == SOTPConstants.NACK_RESPONSE) {
			newBytes = ByteUtils.addBytes(newBytes, SOTPConstants.SEQ, SOTPConstants.COLON, String.valueOf(seq).getBytes(),
					SOTPConstants.ENTER, SOTPConstants.NACK, SOTPConstants.COLON,
					String.valueOf(nack).getBytes(), SOTPConstants.ENTER);
		}
		if (ssl != null) {
			newBytes = ByteUtils.addBytes(newBytes, SOTPConstants.SSL, SOTPConstants.COLON, String.valueOf(ssl.length).getBytes(),
					SOTPConstants.ENTER, ssl, SOTPConstants.ENTER);
		}
		if (params != null) {
			for (Map.Entry<byte[], String> entry : params.entrySet()) {
				newBytes = ByteUtils.addBytes(newBytes, entry.getKey(), SOTPConstants.COLON, entry.getValue().getBytes(),
						SOTPConstants.ENTER);
			}
		}
		if (pvs != null) {
			for (PvParam pv : pvs) {
				newBytes = ByteUtils.addBytes(newBytes, SOTPConstants.PV, SOTPConstants.COLON, pv.toBytes(), SOTPConstants.ENTER);
			}
		}
		if (file != null) {
			newBytes = ByteUtils.addBytes(newBytes, SOTPConstants.AT, SOTPConstants.COLON, file.toBytes(), SOTPConstants.ENTER);
		}
		return newBytes;
	}
}
