/*
 * Declares the five chat-manager signal handlers, each given the server's Response;
 * ChatManagerSignCallBack implements them.
 */
package net.galvelix.eb.callback;

import net.galvelix.sotp.entity.Response;

public interface EBChatManagerSignCallBack {

	void sign_fcm_enter(Response res);

	void sign_fcm_exit(Response res);

	void sign_fcm_msg(Response res);

	void sign_fcm_mack(Response res);

	void sign_fds_send(Response res);
	
	
}
