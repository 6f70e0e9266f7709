/*
 * Contact-deletion callback: success carries no data, failure reports an error message.
 */
package net.galvelix.service.listener;

/**
 * 删除联系人
 */
public interface DelContactListener  extends BaseApiListener{
	
	public void onDelContactSuccess();
}
