/*
 * Contact-edit callback: success carries no data, failure reports an error message.
 */
package net.galvelix.service.listener;

/**
 * 更改联系人
 */
public interface EditContactListener  extends BaseApiListener{
	
	public void onEditContactSuccess();
}
