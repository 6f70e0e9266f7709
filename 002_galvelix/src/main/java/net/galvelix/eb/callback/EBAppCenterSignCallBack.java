/*
 * Handler for the app-center message signal, given the server's Response.
 */
package net.galvelix.eb.callback;

import net.galvelix.sotp.entity.Response;

public interface EBAppCenterSignCallBack {

	void sign_fa_msg(Response res);

}
