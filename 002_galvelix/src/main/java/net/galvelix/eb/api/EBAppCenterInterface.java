/*
 * Declares the app-center requests: going online, ending a run and confirming a message, each
 * answered through an EBCallBack.
 */
package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;

public interface EBAppCenterInterface extends EBBaseManagerInterface {

	/**
	 * A上线请求
	 */
	void eb_a_on(String app_id, String app_online_key, EBCallBack callback);

	/**
	 * A运行结束
	 */
	void eb_a_off(String app_id, String app_online_key, EBCallBack callback);

	/**
	 * 消息确认
	 */
	void eb_a_mack(String app_id, String app_online_key, Long msg_id, EBCallBack callback);

}
