/*
 * Dispatches Messages posted to this Handler by their integer what code, on the thread of the
 * Looper the handler is bound to. Codes 0, 3 and 4 complete a single request: the callback is
 * looked up in TempCache under the CallBackUtils key of the Response or SendData and gets success
 * or failure. Every other handled code fans the payload out to each listener registered in the
 * listener cache. Codes not listed do nothing apart from the final super call.
 */
package net.galvelix.service.cache;

import android.os.Handler;
import android.os.Message;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.signlistener.MisaviaIMListenerInterface;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.entity.BroadcastMessage;
import net.galvelix.service.entity.CardInfo;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.DynamicNews;
import net.galvelix.service.entity.FileCache;
import net.galvelix.service.entity.SysMessage;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.utils.CallBackUtils;
import net.galvelix.utils.Log;

/**
 * 通知UI
 * UI线程和服务的线程通信
 *
 */
public class UIHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// Success: the time goes into callBackTimes before the callback runs, and the callback
		// entry stays in the map afterwards; a missing callback just skips the call.
		if(msg.what == 0) {
			/*调用成功*/
			Response res = (Response)msg.obj;

			EbCache.getInstance().getTempCache().getCallBackTimes().put(CallBackUtils.getCallBackKey(res), System.currentTimeMillis());
			EBCallBack callBack = EbCache.getInstance().getTempCache().getCallBacks().get(CallBackUtils.getCallBackKey(res));
			if(callBack != null)
			  callBack.success(res);
		}else if (msg.what == 3) {
			/*调用失败*/
			if(msg.obj instanceof SendData) {
				// A SendData payload means the request got no reply, so the failure text is the
				// fixed send-failure message rather than one derived from a response code.
				EbCache.getInstance().getTempCache().getCallBackTimes().put(CallBackUtils.getCallBackKey((SendData)msg.obj), System.currentTimeMillis());
			    EBCallBack callBack = EbCache.getInstance().getTempCache().getCallBacks().get(CallBackUtils.getCallBackKey((SendData)msg.obj));
			  if(callBack != null)
				 callBack.failure(EB_STATE_CODE.EB_STATE_SENDFAILURE.getMessage());
			}else if (msg.obj instanceof Response) {
				// A Response payload carries a server error code; its text comes from
				// EB_STATE_CODE.getMessage, and the error is logged only when a callback exists.
				Response res = (Response)msg.obj;
				EbCache.getInstance().getTempCache().getCallBackTimes().put(CallBackUtils.getCallBackKey(res), System.currentTimeMillis());
				EBCallBack callBack = EbCache.getInstance().getTempCache().getCallBacks().get(CallBackUtils.getCallBackKey(res));
				
				if(callBack != null) {
					Log.err(CallBackUtils.getSignName(res) + "调用出现错误");
					callBack.failure(EB_STATE_CODE.getMessage(((Response)msg.obj).getCode()));
				}
				// Runs even when no callback was registered, so a service-stop code still reaches
				// the listeners.
				closeService(res);
			}
		}else if (msg.what == 4) {
			/*超时*/
			SendData data = (SendData)msg.obj;

			// The timeout looks the callback up by the SendData key but, unlike the success and
			// failure branches, writes no time into callBackTimes.
			EBCallBack callBack = EbCache.getInstance().getTempCache().getCallBacks().get(CallBackUtils.getCallBackKey((SendData)msg.obj));
			if(callBack != null) {
				Log.err(CallBackUtils.getSignName(data) + "调用出现超时");
				callBack.failure(EB_STATE_CODE.EB_STATE_OVERTIME.getMessage());
			}
		} else if (msg.what == 1) {
			// Codes 1, 23 and 17 all report a disconnect and differ only in the EB_STATE_CODE
			// message passed to the listeners.
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.disConnect(EB_STATE_CODE.EB_STATE_SERVICENONETWORK.getMessage());
			}
		}else if (msg.what == 23) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.disConnect(EB_STATE_CODE.EB_STATE_REONLINE.getMessage());
			}
		}else if (msg.what == 16) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.network();
			}
		}else if (msg.what == 6) {
			//接收用户消息
				for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				// Each branch casts msg.obj to the type its listener method takes, so posting a
				// different object under this code throws ClassCastException here.
				listenerInterface.onReceiveUserMessage((ChatRoomRichMsg)msg.obj);
			}
		}else if (msg.what == 7) {
			//来电
				for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onCallIncoming((CardInfo)msg.obj);
			}
		}else if (msg.what == 8) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onCallReject((CardInfo)msg.obj);
			}
		}else if (msg.what == 9) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onCallTimeout((CardInfo)msg.obj);
			}
		}else if (msg.what == 10) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onCallConnected((Long)msg.obj);
			}
		}else if (msg.what == 14) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onUserStateChange((Long)msg.obj);
			}
		}else if (msg.what == 103) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onReceiveDynamicNews((DynamicNews)msg.obj);
			}
			
		} else if (msg.what == 17) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.disConnect(EB_STATE_CODE.EB_STATE_LOCALNONETWORK.getMessage());
			}
		} else if (msg.what == 101) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onReceiveMyMessage((SysMessage)msg.obj);
			}
		}else if (msg.what == 102) {
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onReceiveBroadcastMessage((BroadcastMessage)msg.obj);
			}
		} else if (msg.what == 19) {
			//接收文件
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onReceiveFileIncoming((FileCache)msg.obj);
			}
		} else if (msg.what == 24) {
			//消息状态改变
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onSendStatusChanged((ChatRoomRichMsg)msg.obj);
			}
		}else if (msg.what == 25) {
			//文件发送中
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.onSendFileIng((ChatRoomRichMsg)msg.obj);
			}
		} else if (msg.what == 104) {
			//账号在其他地方登录
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.online_another();
			}
		}
		// Handler's own handleMessage does nothing, so this call adds no behaviour for any code.
		super.handleMessage(msg);
	}
	
	private void closeService(Response res) {
		
		// Only response code -117 triggers this; every listener is then told the service stopped,
		// with the EB_STATE_SERVICESTOP message.
		if(res.getCode() == -117) {
			/*关闭服务*/
			for(MisaviaIMListenerInterface listenerInterface: EbCache.getInstance().getListenerCache().getImlistener()){
				listenerInterface.disConnect(EB_STATE_CODE.EB_STATE_SERVICESTOP.getMessage());
			}
		}
	}

}
