/*
 * Wraps a `Client` transport so the app can send requests, match their replies to callbacks, and
 * keep a session alive. The constructor picks one sign handler from the `pop` module name. The
 * inner `EbClientCallBack` gets every transport event and either passes a response to that
 * handler, by its "Sign" parameter, or posts a `Message` to the shared `UIHandler`.
 * `openSession`/`activeSession` set `sessionIdCur`/`sessionCallIdCur`, and `closeSession` or codes
 * -103/-102 clear them; the heartbeat and the request builders read them. `start()` must be called
 * to run the client and both background loops, which end once `client.isOpen()` turns false.
 */
package net.galvelix.eb.api;

import android.os.Message;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import net.galvelix.eb.callback.EBAppCenterSignCallBack;
import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.callback.EBChatManagerSignCallBack;
import net.galvelix.eb.callback.EBUserManagerSignCallBack;
import net.galvelix.eb.callback.impl.AppCenterSignCallBack;
import net.galvelix.eb.callback.impl.ChatManagerSignCallBack;
import net.galvelix.eb.callback.impl.UserManagerSignCallBack;
import net.galvelix.eb.constants.EBConstants;
import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.UIHandler;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.entity.AccountInfo;
import net.galvelix.service.entity.AppAccountInfo;
import net.galvelix.service.entity.ChatInfo;
import net.galvelix.sotp.api.Client;
import net.galvelix.sotp.api.ClientCallBack;
import net.galvelix.sotp.constants.SOTPConstants;
import net.galvelix.sotp.entity.EntityUtils;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.sotp.entity.Seq;
import net.galvelix.utils.CallBackUtils;
import net.galvelix.utils.CallId;
import net.galvelix.utils.Log;

/**
 * 
 * EB_API功能 (命令发送  发送者 接收者管理 ) EB_API
 * 
 */
public class EBClient {

	/**
	 * Every send goes through this transport, and its open flag is what ends the loops started by
	 * `start()`.
	 */
	private Client client;

	/**
	 * The constructor sets at most one of these three handlers. A signed response whose handler is
	 * null is dropped without a UI message.
	 */
	private EBUserManagerSignCallBack ebumscb;
	private EBChatManagerSignCallBack ebcmscb;
	private EBAppCenterSignCallBack ebacscb;

	public void send(SendData data) {
		client.send(data);
	}

	/**
	 * Must run before `send` with the same data, so the reply can find the callback under
	 * `CallBackUtils.getCallBackKey(data)`. A null callback is skipped. `RemoveApiCidKeyRunnable`
	 * removes entries whose `callBackTimes` stamp is 3000 ms old.
	 */
	public void addCallBack(SendData data, EBCallBack callback) {
		if (callback != null) {
			EbCache
					.getInstance()
					.getTempCache()
					.getCallBacks()
					.put(CallBackUtils.getCallBackKey(data), callback);
		}
	}

	/**
	 * While either id is null, `ActiveSessionRunnable` sends no heartbeat. `getDefaultSendData`
	 * also tests `sessionIdCur` for null and then sends the APP module name instead of SID.
	 */
	protected String sessionCallIdCur = null;

	protected String sessionIdCur = null;

	/**
	 * Besides choosing the handler, the value decides in `detectInvaildSessionAndReopen` whether a
	 * dropped session triggers a fresh logon.
	 */
	private String pop;

	/**
	 * `pop` must be non-null because `pop.equals` is called on it. A name that matches none of the
	 * three constants leaves every handler null. The transport callback is registered last, after
	 * the handler fields are set.
	 */
	public EBClient(String addr, String pop) {
		client = new Client(addr);
		this.pop = pop;
		if (pop.equals(EBConstants.APP_MODULE_NAME_POPAPPCENTER)) {
			ebacscb = new AppCenterSignCallBack();
		} else if (pop.equals(EBConstants.APP_MODULE_NAME_POPCHATMANAGER)) {
			ebcmscb = new ChatManagerSignCallBack();
		} else if (pop.equals(EBConstants.APP_MODULE_NAME_POPUSERMANAGER)) {
			ebumscb = new UserManagerSignCallBack();
		}

		client.registerCallback(new EbClientCallBack());
	}

	class EbClientCallBack implements ClientCallBack {

		/**
		 * A null `senddata` produces no message; otherwise the UI gets `SENDERRORNETWORK` with the
		 * failed request.
		 */
		public void sendErrorNetwork(SendData senddata) {
			UIHandler handle = EbCache.getInstance().getHandler();
			if (senddata != null) {
				Message msg = handle.obtainMessage();
				msg.what = EBConstants.SENDERRORNETWORK;
				msg.obj = senddata;
				handle.sendMessage(msg);
			}
		}

		/**
		 * A response without a "Sign" parameter is ignored entirely. A known sign goes only to its
		 * handler. An unlisted sign falls to the else branch below and reaches the UI as
		 * `RECEIVEDATA`.
		 */
		public void receive(Response res) {

			UIHandler handle = EbCache.getInstance().getHandler();
			if (res.getParam("Sign") != null) {
				String sign = res.getParam("Sign");
				if (EB_CALL_SIGN.EB_SIGN_FU_MSG.equalsSign(sign)) {
					if (ebumscb != null) {
						ebumscb.eb_sign_fu_msg(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FENT_INFO.equalsSign(sign)) {
					if (ebumscb != null) {
						ebumscb.eb_sign_fent_info(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FDEP_INFO.equalsSign(sign)) {
					if (ebumscb != null) {
						ebumscb.eb_sign_fdep_info(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FEMP_INFO.equalsSign(sign)) {
					if (ebumscb != null) {
						ebumscb.eb_sign_femp_info(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_AB_LOAD.equalsSign(sign)) {
					if (ebumscb != null) {
						ebumscb.eb_ab_load(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FC_CALL.equalsSign(sign)) {
					if (ebumscb != null) {
						ebumscb.eb_sign_fc_call(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FC_ACK.equalsSign(sign)) {
					if (ebumscb != null) {
						ebumscb.eb_sign_fc_ack(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FC_HANGUP.equalsSign(sign)) {
					if (ebumscb != null) {
						ebumscb.eb_sign_fc_hangup(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FCM_ENTER.equalsSign(sign)) {
					if (ebcmscb != null) {
						ebcmscb.sign_fcm_enter(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FCM_EXIT.equalsSign(sign)) {
					if (ebcmscb != null) {
						ebcmscb.sign_fcm_exit(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FCM_MSG.equalsSign(sign)) {
					if (ebcmscb != null) {
						ebcmscb.sign_fcm_msg(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FCM_MACK.equalsSign(sign)) {
					if (ebcmscb != null) {
						ebcmscb.sign_fcm_mack(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FDS_SEND.equalsSign(sign)) {
					if (ebcmscb != null) {
						ebcmscb.sign_fds_send(res);
					}
				} else if (EB_CALL_SIGN.EB_SIGN_FA_MSG.equalsSign(sign)) {
					if (ebacscb != null) {
						ebacscb.sign_fa_msg(res);
					}
				} else {
					Message msg = handle.obtainMessage();
					msg.what = EBConstants.RECEIVEDATA;
					msg.obj = res;
					handle.sendMessage(msg);
				}
				// Runs after dispatch for every signed response. The sign is parsed as an integer
				// to look up its function name for the log.
				Log.debug(Log.API_INFO, "接收协议"
						+ sign
						+ ":"
						+ EB_CALL_SIGN.getFunctionName(Integer.valueOf(sign))
						+ EB_STATE_CODE.getMessage(res.getCode()));
			}

		}

		public void onError(Response res) {
			UIHandler handle = EbCache.getInstance().getHandler();
			Message msg = handle.obtainMessage();
			msg.what = EBConstants.ERROR;
			msg.obj = res;
			handle.sendMessage(msg);
		}

		/**
		 * Keeps the Cid/Sid pair from the session reply; from then on requests carry SID and the
		 * heartbeat starts.
		 */
		public void openSession(Response res) {

			sessionCallIdCur = res.getParam("Cid");
			sessionIdCur = res.getParam("Sid");

		}

		/**
		 * A heartbeat reply refreshes the ids first, then its code is checked, so a -103/-102
		 * reply clears the values just stored.
		 */
		public void activeSession(Response res) {
			sessionCallIdCur = res.getParam("Cid");
			sessionIdCur = res.getParam("Sid");

			detectInvaildSessionAndReopen(res, res.getHeadType());
		}

		public void detectInvaildSessionAndReopen(Response res) {
			detectInvaildSessionAndReopen(res, res.getHeadType());
		}

		/**
		 * 已经建立Session后,会用心跳方式检测session是否有效,发现,-103 或者-102 主动重新Login sdk
		 */
		private void detectInvaildSessionAndReopen(final Response res, String sotpHeadType) {
			// Locks the `EBClient` instance so two failing replies cannot both reset and re-log at
			// once. Ids and the client queue are cleared first, then the thread sleeps 3000 ms.
			// Only the user-manager instance goes on to log on again. For example, a chat-manager
			// instance getting -102 just clears its ids and stops its heartbeat until a new
			// `openSession`.
			if (res.getCode() == -103 || res.getCode() == -102) {
				synchronized (EBClient.this) {
					sessionCallIdCur = null;
					sessionIdCur = null;
					client.clearAll();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (EBConstants.APP_MODULE_NAME_POPUSERMANAGER.equals(pop)) {
						Log.err(sotpHeadType + ":-103/-102 error code");
						final AppAccountInfo appinfo = EbCache.getInstance().getSysDataCache().getAppInfo();

						// 保存旧的登陆信息.
						final AccountInfo olduser = EbCache.getInstance().getSysDataCache().getUser();

						// 广播退出所有已经加入的群
						Vector<ChatInfo> chats = EbCache.getInstance().getChatCache().getAllChatInfos();
						// Each cached chat is exited on its own chat-manager server, using the old
						// uid.
						for (final ChatInfo chat : chats) {
							if (chat != null) {
								EbCache
										.getInstance()
										.getEbServiceCache()
										.getEBChatManager(chat.getCm_server())
										.eb_cm_exit(olduser.getUid(), chat.getChatId(), chat.getChatkey(), 0, null);
							}
						}

						// The logon reply becomes a new `AccountInfo`. Logon type, line state and
						// `us_id` are copied from the old user, since the code takes them from
						// there rather than from the reply. The user is then cached and reported
						// online to the user manager at the user's address.
						EBCallBack callBack = new EBCallBack() {
							@Override
							public void success(Response res) {
								// 重新设置用户信息
								AccountInfo user = EntityUtils.getObject(res, AccountInfo.class);
								user.setLogon_type(olduser.getLogon_type());
								user.setLine_state(olduser.getLine_state());
								user.setUs_id(olduser.getUs_id());

								EbCache.getInstance().getSysDataCache().setUser(user);
								EbCache
										.getInstance()
										.getEbServiceCache()
										.getEBUserManager(user.getAddress())
										.eb_u_online(user.getUs_id(), user.getLogon_type(), user.getUid(),
												user.getOnline_key(), user.getLine_state().getValue(), null);
							}
						};
						// Re-logon sends the stored `acm_key` instead of a password.
						EbCache
								.getInstance()
								.getEbServiceCache()
								.getEBLogonCenter(EbCache.getInstance().getSysDataCache().getLogonCenterAddr())
								.eb_l_logon_again(olduser.getLogon_type(), olduser.getAccount(), appinfo.getApp_id(), null,
										olduser.getAcm_key(), null, appinfo.getApp_online_key(), callBack);
						// `DISCONNECT` is posted right after the logon request is sent, without
						// waiting for its reply.
						UIHandler handle = EbCache.getInstance().getHandler();
						Message msg = handle.obtainMessage();
						msg.what = EBConstants.DISCONNECT;
						msg.obj = res;
						handle.sendMessage(msg);
					}
				}

			}
		}

		/**
		 * The flag makes `NONETWORK` fire only on the change from connected to disconnected.
		 * `network()` below mirrors this for `NETWORK`.
		 */
		public void noNetwork() {
			if (client.isNetworkFlag()) {
				client.setNetworkFlag(false);
				UIHandler handle = EbCache.getInstance().getHandler();
				handle.sendEmptyMessage(EBConstants.NONETWORK);

			}
		}

		public void closeSession(Response res) {
			sessionCallIdCur = null;
			sessionIdCur = null;
		}

		/**
		 * Passes the timed-out request to the UI as `OVERTIME`.
		 */
		public void overTime(SendData data) {
			UIHandler handle = EbCache.getInstance().getHandler();
			Message msg = handle.obtainMessage();
			msg.what = EBConstants.OVERTIME;
			msg.obj = data;
			handle.sendMessage(msg);
		}

		public void network() {
			if (!client.isNetworkFlag()) {
				client.setNetworkFlag(true);
				UIHandler handle = EbCache.getInstance().getHandler();
				handle.sendEmptyMessage(EBConstants.NETWORK);

			}
		}

	};

	public boolean isOpen() {
		return client.isOpen();
	}

	/**
	 * `setOpen(true)` must come before the executors, since both loops exit as soon as `isOpen()`
	 * is false. Each task runs on its own single-thread executor.
	 */
	public void start() {
		client.setOpen(true);

		Executors.newSingleThreadExecutor().execute(client);
		Executors.newSingleThreadExecutor().execute(new ActiveSessionRunnable());
		Executors.newSingleThreadExecutor().execute(new RemoveApiCidKeyRunnable());
	}

	/**
	 * After `close`, each loop ends at its next `isOpen` check, so it may take up to one more
	 * sleep (3 s or 15 s).
	 */
	public void stop() {
		client.close();
	}

	/**
	 * Sends `CLOSE` with whatever ids are current at the time.
	 */
	protected void closeSession() {
		SendData data = new SendData();
		data.setHeadType(SOTPConstants.CLOSE);
		data.putParam(SOTPConstants.SID, sessionIdCur);
		data.putParam(SOTPConstants.CID, sessionCallIdCur);
		client.send(data);
	}

	/**
	 * 
	 * 功能: 每 3 秒检测一下回调KEY 的时间, 超过 3 秒的回调被移除 <br>
	 * 
	 */
	private class RemoveApiCidKeyRunnable implements Runnable {

		@Override
		public void run() {
			while (client.isOpen()) {
				ConcurrentHashMap<String, Long> callBackTimes = EbCache.getInstance().getTempCache()
						.getCallBackTimes();
				// Locked so the scan and removal do not interleave with other code holding the
				// same map's lock.
				synchronized (callBackTimes) {
					for (String key : callBackTimes.keySet()) {
						// With a stamp of 1000 and a current time of 4000, the age is 3000 ≥ 3000,
						// so the callback and its stamp are both removed.
						if (System.currentTimeMillis() - callBackTimes.get(key) >= 3000) {
							EbCache.getInstance().getTempCache().getCallBacks().remove(key);
							callBackTimes.remove(key);
						}
					}
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 检测session心跳
	 */
	private class ActiveSessionRunnable implements Runnable {

		@Override
		public void run() {
			while (client.isOpen()) {

				// Sends a heartbeat every 15000 ms, only while both session ids are set.
				if (sessionCallIdCur != null && sessionIdCur != null) {
					SendData data = new SendData();
					data.setHeadType(SOTPConstants.ACTIVE);
					data.putParam(SOTPConstants.SID, sessionIdCur);
					data.putParam(SOTPConstants.CID, sessionCallIdCur);
					client.send(data);
				}

				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * The request asks for a response (`NACK_RESPONSE`) and takes the next `Seq`. Without a
	 * session it names the APP module; with one it sends SID. Each call gets a fresh CID, so the
	 * callback keys of two requests can differ even for the same sign.
	 */
	public SendData getDefaultSendData(EB_CALL_SIGN sign) {
		SendData data = new SendData();
		data.setHeadType(SOTPConstants.CALL);

		data.setNack(SOTPConstants.NACK_RESPONSE);
		data.setSeq(Seq.get());

		if (sessionIdCur == null) {
			data.putParam(SOTPConstants.APP, sign.getApp_module_name());
		} else {
			data.putParam(SOTPConstants.SID, sessionIdCur);
		}
		data.putParam(SOTPConstants.CID, String.valueOf(CallId.generate()));
		data.putParam(SOTPConstants.SIGN, String.valueOf(sign.getSign_id()));
		data.putParam(SOTPConstants.API, sign.getFunction_name());

		return data;
	}
	/**
	 * 获取NACK=0的sendData
	 * @param sign
	 * @return
	 */
	public SendData getDefaultSendDataNackUnresponse(EB_CALL_SIGN sign) {
		// Differs from `getDefaultSendData` in two ways: NACK is `NACK_UNRESPONSE`, and no `Seq`
		// is set.
		SendData data = new SendData();
		data.setHeadType(SOTPConstants.CALL);

		data.setNack(SOTPConstants.NACK_UNRESPONSE);

		if (sessionIdCur == null) {
			data.putParam(SOTPConstants.APP, sign.getApp_module_name());
		} else {
			data.putParam(SOTPConstants.SID, sessionIdCur);
		}
		data.putParam(SOTPConstants.CID, String.valueOf(CallId.generate()));
		data.putParam(SOTPConstants.SIGN, String.valueOf(sign.getSign_id()));
		data.putParam(SOTPConstants.API, sign.getFunction_name());

		return data;
	}

}
