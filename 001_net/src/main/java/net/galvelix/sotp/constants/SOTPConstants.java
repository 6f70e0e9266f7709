/*
 * Holds protocol tokens for SOTP/2.0 frames in two forms. Byte arrays are concatenated by SendData
 * and the entity classes when they build outgoing frames, and matching strings are compared with
 * equals against Response fields such as the head type. The byte forms come from getBytes() with
 * the platform default charset, while CHARACTER_ENCODING names UTF-8 separately.
 */
package net.galvelix.sotp.constants;

public class SOTPConstants {
	// 常量
	public static final byte[] ENTER = new byte[] { 10 };
	/**
	 * SendData joins these separators around header names and values in the order name, COLON,
	 * value, ENTER.
	 */
	public static final byte[] COLON = new byte[] { 58, 32 };
	public static final byte[] SEMI_COLON = new byte[] { 59 };
	public static final byte[] SPACE = new byte[] { 32 };
	public static final byte[] SOTP_HEAD = "SOTP/2.0".getBytes();

	public static final byte[] ACK = "ACK".getBytes();
	public static final byte[] OPEN = "OPEN".getBytes();
	public static final byte[] CALL = "CALL".getBytes();
	public static final byte[] CLOSE = "CLOSE".getBytes();
	public static final byte[] ACTIVE = "ACTIVE".getBytes();

	/**
	 * Header names. SendData.toEncryptBytes compares SID by reference, so a Sid param stays in the
	 * plain header only when this exact array is the map key.
	 */
	public static final byte[] SEQ = "Seq".getBytes();
	public static final byte[] NACK = "NAck".getBytes();
	public static final byte[] CID = "Cid".getBytes();
	public static final byte[] SID = "Sid".getBytes();
	public static final byte[] APP = "App".getBytes();
	public static final byte[] UA = "Ua".getBytes();
	public static final byte[] SIGN = "Sign".getBytes();
	public static final byte[] API = "Api".getBytes();
	public static final byte[] PV = "Pv".getBytes();
	public static final byte[] AT = "At".getBytes();
	public static final byte[] SSL = "Ssl".getBytes();
	public static final byte[] SD = "Sd".getBytes();
	public static final byte[] PWD = "pwd".getBytes();
	public static final byte[] ENC = "enc".getBytes();

	/**
	 * RepeatDataManager and RewireDataManager both test ACK_STR against Response.getHeadType().
	 */
	public static final String SOTP_HEAD_STR = "SOTP/2.0";
	public static final String ACK_STR = "ACK";
	public static final String OPEN_STR = "OPEN";
	public static final String CALL_STR = "CALL";
	public static final String CLOSE_STR = "CLOSE";
	public static final String ACTIVE_STR = "ACTIVE";

	/**
	 * Response.putParam turns byte keys into Strings, so these strings work as keys for
	 * Response.getParam.
	 */
	public static final String SEQ_STR = "Seq";
	public static final String NACK_STR = "NAck";
	public static final String CID_STR = "Cid";
	public static final String SID_STR = "Sid";
	public static final String APP_STR = "App";
	public static final String UA_STR = "Ua";
	public static final String SIGN_STR = "Sign";
	public static final String API_STR = "Api";
	public static final String PV_STR = "Pv";
	public static final String AT_STR = "At";
	public static final String SSL_STR = "Ssl";
	public static final String SD_STR = "Sd";
	public static final String PWD_STR = "pwd";
	public static final String ENC_STR = "enc";

	/**
	 * These values match the NAck header.
	 */
	public static final int NACK_RESPONSE = 1;
	/**
	 * SendData writes the Seq and NAck lines only for NACK_RESPONSE. RewireDataManager tracks only
	 * NACK_RESPONSE frames, and RepeatDataManager never checks NACK_UNRESPONSE frames for repeats.
	 */
	public static final int NACK_UNRESPONSE = 0;
	public static final String CHARACTER_ENCODING = "UTF-8";
	
	//首次连接服务器等待Active秒数(秒)
	public static final int ACTIVE_SESSION_WAITTIME = 3 ;
	
}
