/*
 * Declares the user-manager signal handlers, one per signal, each given the server's Response for
 * that signal; an implementer must supply all eight.
 */
package net.galvelix.eb.callback;

import net.galvelix.sotp.entity.Response;

public interface EBUserManagerSignCallBack {

	 void eb_sign_fc_call(Response res);

	 void eb_sign_fc_ack(Response res);

	 void eb_sign_fc_hangup(Response res);

	 void eb_sign_fent_info(Response res );
	 
	 void eb_sign_fdep_info(Response res);
	 
	 void eb_sign_femp_info(Response res);

	 void eb_ab_load(Response res);

	 void eb_sign_fu_msg(Response res);
	 
	 
	
	
}
