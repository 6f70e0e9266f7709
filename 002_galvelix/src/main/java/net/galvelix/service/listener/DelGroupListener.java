/*
 * Group-deletion callback: success carries no data, failure reports an error message.
 */
package net.galvelix.service.listener;

public interface DelGroupListener extends BaseApiListener {
	
	public void onDelGroupSuccess();
}
