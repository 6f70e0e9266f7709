/*
 * Result callback for a request: only success must be implemented, while failure, overTime and
 * sendFailure default to doing nothing.
 */
package net.galvelix.eb.callback;

import net.galvelix.sotp.entity.Response;

public abstract class EBCallBack {
	
     public abstract void success(Response res);
     public void failure(Response res){}
     public void overTime(){}
     public void sendFailure(){}
}
