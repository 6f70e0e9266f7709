/*
 * Callback for loading CSA; success hands back a user id as a Long.
 */
package net.galvelix.service.listener;

/**  装载CSA时触发
 */
public interface LoadCSAListener  extends BaseApiListener{
	
	public void onLogonSuccess(Long uid);
}
