/*
 * Enterprise-edit callback: success carries nothing back, failure reports an error message.
 */
package net.galvelix.service.listener;

/**  编辑企业
 */
public interface EditEntListener extends BaseApiListener  {
	
	public void onEditEntSuccess();
	
}
