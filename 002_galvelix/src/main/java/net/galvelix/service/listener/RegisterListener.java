/*
 * Registration callback: success carries no data, failure reports an error message.
 */
package net.galvelix.service.listener;

/**
 * 注册
 */
public interface RegisterListener extends BaseApiListener {
	
	public void onRegisterSuccess();
	
}
