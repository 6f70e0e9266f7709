/*
 * Turns an app-center message push into an AppMsg and sends it to the shared cache's Android
 * handler as message code 5, so it is handled on that handler's thread.
 */
package net.galvelix.eb.callback.impl;

import android.os.Message;

import net.galvelix.eb.callback.EBAppCenterSignCallBack;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.entity.AppMsg;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;

public class AppCenterSignCallBack implements EBAppCenterSignCallBack {

	@Override
	public void sign_fa_msg(final Response res) {
		AppMsg msg = EntityUtils.getObject(res, AppMsg.class);
		Message m = new Message();
		m.what = 5;
		m.obj = msg;
		EbCache.getInstance().getHandler().sendMessage(m);
	}

}
