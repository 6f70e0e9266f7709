/*
 * Registration-authentication callback: success carries no data, failure reports an error message.
 */
package net.galvelix.service.listener;

/**
 * 认证注册
 */
public interface RegauthListenner  extends BaseApiListener{
	
	public void onRegauthSuccess();
}
