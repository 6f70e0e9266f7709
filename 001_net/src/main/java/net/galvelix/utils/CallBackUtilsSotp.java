/*
 * Fetches the call id that pairs a request with its response; a SendData with no parameter map
 * gives an empty string.
 */
package net.galvelix.utils;

import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;

public class CallBackUtilsSotp {
	public static String getCallBackKey(Response res){
		return res.getParam("Cid");
	}
	
	public static String getCallBackKey(SendData data){
		return data.getParams()!=null?data.getParams().get(SOTPConstants.CID):"";
	}
}
