/*
 * Turns an app-center message signal into an AppMsg and posts it under the RECEIVEAPPMESSAGE code
 * to the shared handler from EbCache, so the message is handled on that handler's side.
 */
package net.galvelix.eb.callback.impl;

import android.os.Message;

import net.galvelix.eb.callback.EBAppCenterSignCallBack;
import net.galvelix.eb.constants.EBConstants;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.entity.AppMsg;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;

public class AppCenterSignCallBack implements EBAppCenterSignCallBack {

	@Override
	public void sign_fa_msg(Response res) {
		AppMsg  msg=EntityUtils.getObject(res, AppMsg.class);
		Message m=new Message();
		m.what=EBConstants.RECEIVEAPPMESSAGE;
		m.obj=msg;
		EbCache.getInstance().getHandler().sendMessage(m);
		
	}

}
