/*
 * Static helpers for SOTP packets: they look up public parameters (pvs) of a Response by name, and
 * they turn the numeric Sign parameter of a Response or SendData into a function name through
 * EB_CALL_SIGN. Name matching builds a String from each pv's name and compares it exactly to the
 * given name.
 */
package net.galvelix.utils;

import java.util.List;

import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;

public class CallBackUtils extends CallBackUtilsSotp {

	/** 通过名字从 公共参数(pvs) 集合里 获取值
	 * @param res
	 * @param name
	 * @return
	 */
	public static <T> T getPvValue(Response res, String name) {
		List<PvParam> pvs = res.getPvs();
		for (PvParam pv : pvs) {
			if (new String(pv.getParamName()).equals(name)) {
				// Returns the first pv whose name matches; the cast is unchecked, so a wrong T
				// only fails where the caller uses the value.
				return (T) pv.getParamValue();
			}
		}
		return null;
	}

	public static String getSignName(Response res) {
		// 获取Response包的类型
		String sign = res.getParam("Sign");
		if (sign != null) {
			// Integer.valueOf throws NumberFormatException if the Sign value is not a decimal
			// integer.
			return EB_CALL_SIGN.getFunctionName(Integer.valueOf(sign));
		}
		return null;
	}
	
	public static String getSignName(SendData res) {
		// 获取SendData包的类型
		String sign = res.getParams().get(SOTPConstants.SIGN);
		if (sign != null) {
			return EB_CALL_SIGN.getFunctionName(Integer.valueOf(sign));
		}
		return null;
	}
	

	/**
	 * 判断 通用参数 是否存在某一元素
	 * 
	 * @param res
	 * @param name
	 * @return
	 */
	public static boolean pvParamExist(Response res, String name) {
		List<PvParam> pvs = res.getPvs();
		for (PvParam pv : pvs) {
			if (new String(pv.getParamName()).equals(name)) {
				return true;
			}
		}
		return false;
	}

}
