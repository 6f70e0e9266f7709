/*
 * Turns each of three app-level calls into one request: it takes the client's default send data
 * for the call's sign, registers the callback on it, adds app_id and app_online_key as parameters
 * (plus msg_id for the acknowledgement), then sends it. All state lives in the inherited client,
 * so setEBClient must have been called before any of these methods, or the first clientService
 * access fails.
 */
package net.galvelix.eb.api;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.SendData;

public class EBAppCenter extends EBBaseManager implements EBAppCenterInterface {

	public EBAppCenter(String addr) {
		super(addr);
	}

	@Override
	public void eb_a_on(String app_id, String app_online_key, EBCallBack callback) {
		SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_A_ON);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("app_id", app_id));
		data.addPv(new PvParam("app_online_key", app_online_key));
		clientService.send(data);
	}

	@Override
	public void eb_a_off(String app_id, String app_online_key, EBCallBack callback) {
		SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_A_OFF);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("app_id", app_id));
		data.addPv(new PvParam("app_online_key", app_online_key));
		clientService.send(data);
	}

	@Override
	public void eb_a_mack(String app_id, String app_online_key, Long msg_id, EBCallBack callback) {
		// Same shape as eb_a_on and eb_a_off, with msg_id as a third parameter naming the message
		// being confirmed.
		SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_A_MACK);
		clientService.addCallBack(data, callback);
		data.addPv(new PvParam("app_id", app_id));
		data.addPv(new PvParam("app_online_key", app_online_key));
		data.addPv(new PvParam("msg_id", msg_id));
		clientService.send(data);
	}

}
