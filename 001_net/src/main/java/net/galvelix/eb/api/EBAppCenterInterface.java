package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;

/**
 * The three calls share the app id and online key, which tie going offline and acknowledgements to
 * the same online session.
 */
public interface EBAppCenterInterface extends EBBaseManagerInterface {

	/**
	 *【上线】
	 * @param app_id    应用ID
	 */
	public void eb_a_on(Long app_id,String app_online_key, EBCallBack callBack);
	
	/**
	 *【下线】
	 * @param app_id 申请注册的应用ID
	 */
	public void eb_a_off(Long app_id,String app_online_key, EBCallBack callBack);
	
	/**
	 *【消息回执】
	 * @param msg_id 消息ID
	 */
	public void eb_a_mack(Long app_id,String app_online_key , Long msg_id, EBCallBack callBack);
}
