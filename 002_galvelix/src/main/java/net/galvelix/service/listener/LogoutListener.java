/*
 * Logout callback with no arguments; failure uses the inherited error-message method.
 */
package net.galvelix.service.listener;

/**
 * 注销
 */
public interface LogoutListener  extends BaseApiListener{
	
	public void onLogout();
}
