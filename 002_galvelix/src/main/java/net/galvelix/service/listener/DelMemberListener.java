/*
 * Member-deletion callback: success carries no data, failure reports an error message.
 */
package net.galvelix.service.listener;

public interface DelMemberListener extends BaseApiListener {
	
	public void onDelMemberSuccess();
}
