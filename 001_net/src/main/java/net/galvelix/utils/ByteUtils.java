/*
 * Byte-array helpers for joining, prefix checks and splitting, plus text formatting of ratios and
 * byte counts. The joiners sum the lengths in one pass and copy in a second, so the copy offset
 * always ends exactly at the allocated length.
 */
package net.galvelix.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ByteUtils {

	/**
	 * Formats y/z in the default locale's percent style with at least one decimal, so percent(1,
	 * 4) gives 25.0% in an English locale; a z of 0 gives Infinity or NaN before formatting.
	 */
	public static String percent(long y,long z){  
	       String baifenbi="";//接受百分比的值  
	       double baiy=y*1.0;  
	       double baiz=z*1.0;  
	       double fen=baiy/baiz;  
	       NumberFormat nf = NumberFormat.getPercentInstance();   
	        nf.setMinimumFractionDigits( 1 );   
	       baifenbi=nf.format(fen);//  nf.format(fen)是百分数
	    return baifenbi;  
	    
	} 
	
	
	/**
	 * 
	 * 功能描述：获取文件大小
	 * 
	 * @return
	 */
	public static  String getSize(int size) {
		String sizeStr = "";
		DecimalFormat df = new DecimalFormat("###.##");
		// Under 1 MiB the size is shown in KB, otherwise in MB, with at most two decimals: 1536
		// gives 1.5KB and 1048576 gives 1MB.
		if (size < 1024 * 1024) {
			float f = ((float) size / (float) 1024);
			sizeStr = df.format(new Float(f).doubleValue()) + "KB";
		} else {
			float f = (float) size / (float) (1024 * 1024);
			sizeStr = df.format(new Float(f).doubleValue()) + "MB";
		}
		return sizeStr;
	}
	/**
	 * 
	 * 功能描述：获取文件大小
	 * 
	 * @return
	 */
	public static  String getSize(long size) {
		String sizeStr = "";
		DecimalFormat df = new DecimalFormat("###.##");
		if (size < 1024 * 1024) {
			float f = ((float) size / (float) 1024);
			sizeStr = df.format(new Float(f).doubleValue()) + "KB";
		} else {
			float f = (float) size / (float) (1024 * 1024);
			sizeStr = df.format(new Float(f).doubleValue()) + "MB";
		}
		return sizeStr;
	}
	
	
	/***
	 * 
	 * 合并byte数组
	 * 
	 */
	public static byte[] addBytes(byte[]... data) {
		int length = 0; 
		// Null arrays are skipped in both loops, so {1,2}, null, {3} joins to {1,2,3}.
		for(byte[] byt:data){
			if(byt!=null)length+=byt.length;
		}

		byte[] newbyte = new byte[length];

		int destPos = 0;
		for(byte[] byt:data){
			if(byt!=null){
				System.arraycopy(byt, 0, newbyte, destPos, byt.length);
				destPos += byt.length;
			}
		}
		
		return newbyte;
	}
	
	/***
	 * 
	 * 一个List<byte[]> 合并成byte[]
	 */
	public static byte[] List2Bytes(List<byte[]> dataList){
		
		int length=0;
		
		// Unlike addBytes there is no null check here, so a null element throws
		// NullPointerException.
		for( byte[] data:dataList ){
			length += data.length;
		}
		
		byte[] newbyte = new byte[length];
		
		int index = 0;
		for( byte[] data:dataList ){
			System.arraycopy(data, 0, newbyte, index, data.length);
			index += data.length;
		}
		
		return newbyte;
	}
	
	public static boolean startWith(byte[] data,byte[] start){
		
		// An empty or null prefix returns false, not true.
		if(ArrayUtils.isEmpty(data)||ArrayUtils.isEmpty(start))return false;
		
		if(start.length>data.length)return false;
		
		for(int i = 0; i <start.length; i++ ){
			if(data[i] != start[i])
				return false;
		}
		return true;
	}
	
	
	public static List<byte[]> split(byte[] data, byte[] separator) {
		if (data == null)
			return null;
		int i=0, k=0;
		int len = data.length;
		if (len == 0)
			return null;
		boolean match = true;
		boolean lastMatch = false;
		int slength = 0;
		List<byte[]> lines = new ArrayList<byte[]>();
		// Any byte found in separator counts as a separator byte. The first one after data closes
		// a piece, and every separator.length further bytes in the same run add an empty piece.
		// With \r\n, "a\r\n\r\nb" gives a, an empty piece and b, and "a\r\n" gives a plus an empty
		// tail.
		for (; i < len; i++) {
			if (ArrayUtils.indexOf(separator, data[i]) >= 0) {
				slength++;
				if (match) {
					lastMatch = true;
					lines.add(ArrayUtils.subarray(data, k, i));
					match = false;
				}
				if (slength > separator.length) {
					lines.add(new byte[0]);
					slength = slength- separator.length;
				}
				k = i + 1;
			} else {
				slength = 0;
				lastMatch = false;
				match = true;
			}
		}
		if (match || lastMatch)
			lines.add(ArrayUtils.subarray(data, k, i));
		return lines;
	}

	public static void main (String[] args) {  
	  
	        System.out.println(percent(13, 25365));  
	    }  
	
	
	
}
