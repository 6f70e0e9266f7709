/*
 * Represents one typed parameter, written as a Pv entry of a frame. The constructor infers a type
 * tag and a length from the Java type of the value. toBytes writes the name, type and length ahead
 * of the value bytes, so the extent of the value is stated before it.
 */
package net.galvelix.sotp.entity;

import java.io.UnsupportedEncodingException;

import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.utils.ByteUtils;

/**
 * PV参数
 */
public class PvParam {
	/**
	 * Prefixes for the type and length fields that toBytes writes.
	 */
	public static final byte[] PT_FORM = "pt=".getBytes();
	public static final byte[] PL_FORM = "pl=".getBytes();
	// 参数名
	private byte[] paramName;
	// 参数类型
	private byte[] paramType;
	// 参数长度
	private int paramLength;
	// 参数值
	private Object paramValue;
	// 支持的数据类型
	public static final byte[] TYPE_STRING = "string".getBytes();
	public static final byte[] TYPE_INT = "int".getBytes();
	public static final byte[] TYPE_DOUBLE = "double".getBytes();
	public static final byte[] TYPE_FLOAT = "float".getBytes();
	public static final byte[] TYPE_STREAM = "stream".getBytes();
	public static final byte[] TYPE_BOOLEAN = "Boolean".getBytes();
	public static final byte[] TYPE_BIGINT = "bigint".getBytes();

	/**
	 * The length is counted by type. A String counts its UTF-8 bytes ("中文" gives 6), falling back
	 * to the char count only if UTF-8 is unsupported. A byte[] counts its length and is tagged
	 * stream. Integer, Long, Boolean, Double and Float count the characters of their text (Integer
	 * 123 gives 3, Boolean true gives 4). Any other type, null included, leaves the type null and
	 * the length 0.
	 */
	public PvParam(byte[] paramName, Object paramValue) {
		this.paramName = paramName;

		if (paramValue instanceof String) {
			try {
				this.paramLength = ((String) paramValue).getBytes("utf-8").length;
			} catch (UnsupportedEncodingException e) {
				this.paramLength = ((String) paramValue).length();
			}
			this.paramType = TYPE_STRING;
		} else if (paramValue instanceof byte[]) {
			this.paramLength = ((byte[]) paramValue).length;
			this.paramType = TYPE_STREAM;
		} else if (paramValue instanceof Integer || paramValue instanceof Long || paramValue instanceof Boolean
				|| paramValue instanceof Double || paramValue instanceof Float) {
				// The text of these types is ASCII, so this char count equals the number of bytes
				// toBytes writes for the value.
				this.paramLength = String.valueOf(paramValue).length();
			if (paramValue instanceof Integer) {
				this.paramType = TYPE_INT;
			} else if (paramValue instanceof Long) {
				this.paramType = TYPE_BIGINT;
			} else if (paramValue instanceof Boolean) {
				this.paramType = TYPE_BOOLEAN;
			} else if (paramValue instanceof Double) {
				this.paramType = TYPE_DOUBLE;
			} else if(paramValue instanceof Float){
				this.paramType = TYPE_FLOAT ;
			}
		}

		this.paramValue = paramValue;
	}
	/**
	 * The name is encoded with the default charset, while string values are counted and written as
	 * UTF-8.
	 */
	public PvParam(String paramName, Object paramValue) {
		this(paramName.getBytes(),paramValue);
	}

	public byte[] getParamName() {
		return paramName;
	}

	public Object getParamValue() {
		return paramValue;
	}

	public byte[] getParamType() {
		return paramType;
	}

	/**
	 * The layout is name;pt=type;pl=length, then ENTER and the value; Integer 30 named age gives
	 * age;pt=int;pl=2 followed by 30. A byte[] is appended raw, and every other value is written
	 * as the UTF-8 bytes of String.valueOf. pl is the length worked out in the constructor, not
	 * counted again here.
	 */
	public byte[] toBytes() {
		if (paramValue instanceof byte[])
			return ByteUtils.addBytes(
					paramName,SOTPConstants.SEMI_COLON,
					PT_FORM, paramType,SOTPConstants.SEMI_COLON,
					PL_FORM, String.valueOf(paramLength).getBytes(),SOTPConstants.ENTER,
					(byte[])paramValue
					);
		byte[] byteParamValue = null ;
		try {
			byteParamValue = String.valueOf(paramValue).getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			byteParamValue = String.valueOf(paramValue).getBytes();
		}
		return ByteUtils.addBytes(
				paramName,SOTPConstants.SEMI_COLON,
				PT_FORM, paramType,SOTPConstants.SEMI_COLON,
				PL_FORM, String.valueOf(paramLength).getBytes(),SOTPConstants.ENTER,
				byteParamValue
				);
	}

	public String toString() {
		return new String(toBytes());
	}
}
