/*
 * Holds one received frame. It keeps the head type, version and error code, the Seq and NAck
 * values that RepeatDataManager uses to find repeats, header params, typed Pv values, an attached
 * file chunk and an Sd byte block. RepeatDataManager.checkRepeat stamps receiveTime when it first
 * sees the seq.
 */
package net.galvelix.sotp.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Response {
	/**
	 * Milliseconds from System.currentTimeMillis; clearOverTime compares this value against a 15 s
	 * window.
	 */
	private long receiveTime;
	private String headType; // 请求类型:ACK/CALL/OPEN/CLOSE/ERROR/ACTIVE
	private String headVersion;// 请求版本
	private int code; // 仅当请求类型为ERROR时用于提供错误代码
	private int nack;// 是否等待响应
	private int seq; // 请求号
	/**
	 * Keys are Strings decoded from the byte names, so getParam("Sid") finds a value stored with
	 * putParam(SOTPConstants.SID, ...).
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * EntityUtils.getObject copies these values into entity fields by name.
	 */
	private List<PvParam> pvs = new ArrayList<PvParam>();
	private AtFile file;
	private Ua ua;
	private byte[] sd;

	public byte[] getSd() {
		return sd;
	}

	public void setSd(byte[] sd) {
		this.sd = sd;
	}

	public Ua getUa() {
		return ua;
	}

	public void setUa(Ua ua) {
		this.ua = ua;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getHeadType() {
		return headType;
	}

	public void setHeadType(String headType) {
		this.headType = headType;
	}

	public String getHeadVersion() {
		return headVersion;
	}

	public void setHeadVersion(String headVersion) {
		this.headVersion = headVersion;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getNack() {
		return nack;
	}

	public void setNack(int nack) {
		this.nack = nack;
	}

	/**
	 * 获取头部参数
	 */
	public String getParam(String key) {
		return params.get(key);
	}

	public void putParam(byte[] key, String value) {
		params.put(new String(key), value);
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

}
