/*
 * Builds outgoing SOTP packets: OPEN packets that start a session, optionally carrying an RSA
 * public key, and CALL packets that carry sign and api. Each packet takes a fresh cid from CallId,
 * which becomes 0 once that counter is exhausted; CallBackUtilsSotp reads the same cid back to
 * match replies.
 */
package net.galvelix.utils;

import java.security.interfaces.RSAPublicKey;

import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.sotp.entity.Seq;

public class SendDataUtils {
	
	public static SendData openEncryptSession(String pop,RSAPublicKey pubKey){
		SendData data = new SendData();
		data.setHeadType(SOTPConstants.OPEN);
		data.setNack(SOTPConstants.NACK_RESPONSE);
		data.setSeq(Seq.get());
		data.putParam(SOTPConstants.APP, pop);
		data.putParam(SOTPConstants.CID, String.valueOf(CallId.generate()));
		try {
			// The key string is turned into bytes using the default charset. If encoding fails,
			// the error is logged and the packet is still returned without a key set.
			data.setSsl(RSAEncrypt.getKeyString(pubKey).getBytes());
		} catch (Exception e) {
			Log.err("获取公钥出现问题" + e.getMessage());
		}
		return data;
	}
	
	public static SendData openSession(String pop){
		SendData data = new SendData();
		data.setHeadType(SOTPConstants.OPEN) ;
		data.setNack(SOTPConstants.NACK_RESPONSE);
		data.setSeq(Seq.get());
		data.putParam(SOTPConstants.APP, pop);
		data.putParam(SOTPConstants.CID, String.valueOf(CallId.generate()));
		return data;
	}
	
	/**
	 * 生成默认的SendData,head_type为CALL，nack＝1，具有cid,sign和api两个非常常用的参数
	 * 
	 * @param sign_id
	 * @param function_name
	 * @return
	 */
	public static SendData getDefaultSendData(String sign_id,String function_name){
		SendData data = new SendData();
		
		data.setHeadType(SOTPConstants.CALL) ;
		data.setNack(SOTPConstants.NACK_RESPONSE);
		data.setSeq(Seq.get());
		
		data.putParam(SOTPConstants.CID, String.valueOf(CallId.generate()));
		data.putParam(SOTPConstants.SIGN, sign_id);
		data.putParam(SOTPConstants.API, function_name);
		
		return data;
	}
	
	/**
	 * 生成默认的SendData,head_type为CALL，nack＝0,不关心服务器是否返回包，具有cid,sign和api两个非常常用的参数
	 * 
	 * @param sign_id
	 * @param function_name
	 * @return
	 */
	public static SendData getDefaultSendDataNackUnresponse(String sign_id,String function_name){
		SendData data = new SendData();
		
		data.setHeadType(SOTPConstants.CALL) ;
		// No seq is set here, unlike the other builders, and the server is not expected to reply.
		data.setNack(SOTPConstants.NACK_UNRESPONSE);//不需要服务器返回
		
		data.putParam(SOTPConstants.CID, String.valueOf(CallId.generate()));
		data.putParam(SOTPConstants.SIGN, sign_id);
		data.putParam(SOTPConstants.API, function_name);
		
		return data;
	}

}
