package net.galvelix.service.listener;

/**  呼应用户时触发
 */
public interface CallUserListener extends BaseApiListener{
	
	/**
	 * Reports a successful call to a user, passing back the call id.
	 */
	public void onCallUserSuccess(Long callid);
}
