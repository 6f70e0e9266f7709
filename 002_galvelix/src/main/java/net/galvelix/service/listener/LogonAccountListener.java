/*
 * Logon callback: success delivers an AccountInfo, failure an error message string.
 */
package net.galvelix.service.listener;

import net.galvelix.service.entity.AccountInfo;

/**  Logon call back
 */
public interface LogonAccountListener extends BaseApiListener{
	
	public void onLogonSuccess(AccountInfo agent);
	
}
