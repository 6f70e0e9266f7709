/*
 * Describes one chunk of a file carried as the At part of a frame. It holds the name, the total
 * size, the chunk order and the chunk length, and toBytes writes them ahead of the raw chunk
 * bytes.
 */
package net.galvelix.sotp.entity;

import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.utils.ByteUtils;

public class AtFile {
	public static final byte[] AT_FORM = "at=".getBytes();
	public static final byte[] AI_FORM = "ai=".getBytes();
	public static final byte[] AL_FORM = "al=".getBytes();
	
	private String fileName;// 文件名:自定义
	private long totalLength;// 文件总大小
	private int currentLength;// 分包大小
	private long orderLength;// 分包顺序
	private byte[] fileBytes;// 文件流
	
	public String getFileName() {
		return fileName;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public int getCurrentLength() {
		return currentLength;
	}

	public long getOrderLength() {
		return orderLength;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

	public AtFile(String fileName, long totalLength, int currentLength, long orderLength,byte[] fileBytes) {
		this.fileName = fileName;
		this.totalLength = totalLength;
		this.currentLength = currentLength;
		this.orderLength = orderLength;
		this.fileBytes = fileBytes;
	}

	/**
	 * The layout is fileName;at=totalLength;ai=orderLength;al=currentLength, then ENTER and the
	 * chunk bytes, e.g. a.jpg;at=5000;ai=2;al=1024. currentLength is written as given, not taken
	 * from fileBytes.length, and the name is encoded with the default charset.
	 */
	public byte[] toBytes() {
		return ByteUtils.addBytes(
				fileName.getBytes(),SOTPConstants.SEMI_COLON,
				AT_FORM,String.valueOf(totalLength).getBytes(),SOTPConstants.SEMI_COLON,
				AI_FORM,String.valueOf(orderLength).getBytes(),SOTPConstants.SEMI_COLON,
				AL_FORM,String.valueOf(currentLength).getBytes(),SOTPConstants.ENTER,
				fileBytes);
	}
	
	/**
	 * The whole frame part, binary chunk included, is decoded with the default charset.
	 */
	public String toString() {
		return new String(toBytes());
	}
}
