/*
 * User-edit callback: success carries no data, failure reports an error message.
 */
package net.galvelix.service.listener;

/**  编辑用户
 */
public interface EditInfoListener extends BaseApiListener {
	
	public void onEditInfoSuccess();
	
}
