/*
 * Password-recovery callback: success carries no data, failure reports an error message.
 */
package net.galvelix.service.listener;

/** 
 * 找回密码
 */
public interface FindPWDListener  extends BaseApiListener{
	
	public void onFindPWDSuccess();
}
