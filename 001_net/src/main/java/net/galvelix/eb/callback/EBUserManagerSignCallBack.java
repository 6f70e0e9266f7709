package net.galvelix.eb.callback;

import net.galvelix.sotp.entity.Response;

/**
 * Signalling callbacks; each method receives the raw server Response for its event.
 */
public interface EBUserManagerSignCallBack {

	/**
	 * 呼叫
	 * 
	 * @param res
	 */
	public abstract void eb_sign_fc_call(final Response res);

	/**
	 * 应答
	 * 
	 * @param res
	 */
	public abstract void eb_sign_fc_ack(final Response res);

	/**
	 * 挂断
	 * 
	 * @param res
	 */
	public abstract void eb_sign_fc_hangup(final Response res);

	/**
	 * 用户发送的消息。
	 */
	public abstract void eb_sign_fu_msg(final Response res);

}
