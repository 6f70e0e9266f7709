/*
 * Reads values out of SOTP responses and outgoing packets: pv parameters by name, and the sign
 * parameter mapped to its function name.
 */
package net.galvelix.utils;

import java.util.Arrays;
import java.util.List;

import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;

public class CallBackUtils extends CallBackUtilsSotp{
	
	
	
	/**
	 * Names are compared as the bytes of name in the default charset. The first match is cast
	 * unchecked, so a wrong T only fails at the caller's assignment; returns null if nothing
	 * matches.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getPvValue(Response res,String name){
		List<PvParam> pvs=res.getPvs();
		for(PvParam pv:pvs){
			if(Arrays.equals(pv.getParamName(),name.getBytes()))
				return (T) pv.getParamValue();
		}
		return null;
	}
	
	public static String getSignName(Response res){
		String sign= res.getParam("Sign");
		if(sign!=null){
			return EB_CALL_SIGN.getFunctionName(Integer.valueOf(sign));
		}
		return null;
	}
	
	public static String getSignName(SendData data){
		String sign=data.getParams().get(SOTPConstants.SIGN);
		if(sign!=null){
			return EB_CALL_SIGN.getFunctionName(Integer.valueOf(sign));
		}
		return null;
	}
	
	
}
