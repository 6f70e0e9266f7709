/*
 * Sends application online, offline and message-receipt requests through a gateway. Each method
 * gets a default send-data object for its call sign from the inherited client service, registers
 * the caller's callback on it, adds the named parameters and sends it. Results come back only
 * through the callback, not a return value.
 */
package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.SendData;

public class EBAppCenter extends EBBaseManager implements EBAppCenterInterface {

	/**
	 * Hands the gateway address to the base manager; the clientService field used by every method
	 * here is inherited from it.
	 */
	public EBAppCenter(String mGatewayAddr) {
		super(mGatewayAddr);
	}
	
	/**
	 *【上线】
	 * @param app_id    应用Id
	 */
	@Override
	public void eb_a_on(Long app_id,String app_online_key, EBCallBack callBack) {
		SendData sendData = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_A_ON);
		// The callback is bound to this send-data before it is sent.
		clientService.addCallBack(sendData,callBack);
		sendData.addPv(new PvParam("app_id", app_id));
		sendData.addPv(new PvParam("app_online_key", app_online_key));
		clientService.send(sendData);
	}

	@Override
	public void eb_a_off(Long app_id,String app_online_key, EBCallBack callBack) {
		SendData sendData = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_A_OFF);
		clientService.addCallBack(sendData,callBack);
		sendData.addPv(new PvParam("app_id", app_id));
		sendData.addPv(new PvParam("app_online_key", app_online_key));
		clientService.send(sendData);
	}

	@Override
	public void eb_a_mack(Long app_id,String app_online_key , Long msg_id, EBCallBack callBack) {
		SendData sendData = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_A_MACK);
		clientService.addCallBack(sendData,callBack);
		sendData.addPv(new PvParam("app_id", app_id));
		sendData.addPv(new PvParam("app_online_key", app_online_key));
		// Besides the same two identity parameters as going online or offline, the receipt carries
		// the id of the message being acknowledged.
		sendData.addPv(new PvParam("msg_id", msg_id));
		clientService.send(sendData);
	}

}
