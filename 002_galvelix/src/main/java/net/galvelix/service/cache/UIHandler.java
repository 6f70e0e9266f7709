/*
 * Turns messages posted from worker threads into callback and listener calls, on the thread whose
 * Looper this Handler was created on. handleMessage picks exactly one branch by msg.what. Reply,
 * error, send-failure and timeout messages look up a per-request EBCallBack in EbCache's temp
 * cache using the key from CallBackUtils.getCallBackKey. Connection and data events are broadcast
 * to every MisaviaIMListenerInterface in the listener cache. Most request branches also store the
 * current time in the callBackTimes map under the same key, and closeService runs after every
 * ERROR message.
 */
package net.galvelix.service.cache;

import android.os.Handler;
import android.os.Message;

import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.constants.EBConstants;
import net.galvelix.eb.signlistener.MisaviaIMListenerInterface;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.MemberInfo;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.utils.CallBackUtils;
import net.galvelix.utils.Log;

public class UIHandler extends Handler
{

    /**
     * 子线程发送过来的数据
     */
    @Override
    public void handleMessage(Message msg)
    {
        /*
         * 以下为SOTP数据包返回的数据进行回调参数 ::
         */
        // 返回数据的回调
        if (msg.what == EBConstants.RECEIVEDATA)
        {
            // A reply without a Cid is not matched to any callback; nothing is recorded or
            // invoked for it.
            Response res = (Response) msg.obj;
            // 判断消息的完整性
            if (res.getParam("Cid") != null)
            {
                // 设置最后一次回调时间
                EbCache.getInstance().getTempCache().getCallBackTimes().put(CallBackUtils.getCallBackKey(res), System.currentTimeMillis());
                // 回调方法，但是回调方法为空，则不执行
                EBCallBack callBack = EbCache.getInstance().getTempCache().getCallBacks().get(CallBackUtils.getCallBackKey(res));
                // Only the key lookup decides this; the time was already stored above even when no
                // callback is registered for the key.
                if (callBack != null)
                {
                    // 如果接收到消息的状态为EB_STATE_OK即成功接收status
				    // 0=成功
				    // 1=其他错误
				    // 2=没有权限
                    if (res.getCode() == EB_STATE_CODE.EB_STATE_OK.getValue())
                    {
                        // Success means the response code equals EB_STATE_OK's value 0; any other
                        // code, such as 2, takes the failure path below.
                        callBack.success(res);
                    } else
                    {
                        // getMessage(int) falls back to the bare number for a code with no enum
                        // constant, so a code of 99 is logged as "99".
                        Log.err( CallBackUtils.getSignName(res) + "调用失败：" + EB_STATE_CODE.getMessage(res.getCode()));
                        callBack.failure(res);
                    }
                }
            }
        }
        // 数据接收错误
        else if (msg.what == EBConstants.ERROR)
        {
            // Unlike the RECEIVEDATA branch, the time is stored before the Cid check, so an error
            // reply without a Cid still updates callBackTimes.
            Response res = (Response) msg.obj;
            // 设置回调的最后一次访问时间
            EbCache.getInstance().getTempCache().getCallBackTimes().put(CallBackUtils.getCallBackKey(res), System.currentTimeMillis());
            // 如果回调对象存在, 进一步处理
            if (res.getParam("Cid") != null)
            {
                EBCallBack callBack = EbCache.getInstance().getTempCache().getCallBacks().get(CallBackUtils.getCallBackKey(res));
                if (callBack != null)
                {
                    Log.err(CallBackUtils.getSignName(res) + "调用出现错误");
                    // Errors reach the same failure method as non-zero replies, so the callback
                    // can only tell them apart by inspecting the Response it is given.
                    callBack.failure(res);
                }
            }
            // 错误码为-117时通知服务停止
            closeService(res);

        }
        else if (msg.what == EBConstants.SENDERRORNETWORK)
        {// "发送错误数据"
            // Send failures carry the outgoing SendData rather than a Response, so the callback
            // key is derived from the request itself.
            SendData data = (SendData) msg.obj;
            EbCache.getInstance().getTempCache().getCallBackTimes().put(CallBackUtils.getCallBackKey(data), System.currentTimeMillis());
            if (data.getParams() != null)
            {
                EBCallBack callBack = EbCache.getInstance().getTempCache().getCallBacks().get(CallBackUtils.getCallBackKey(data));
                if (callBack != null)
                {
                    Log.err(CallBackUtils.getSignName(data) + "调用出现网络错误");
                    callBack.sendFailure();
                }
            }
        }
        else if (msg.what == EBConstants.OVERTIME)
        {
            // Timeouts, unlike the other request branches, leave callBackTimes unchanged and do
            // not check the request's params before the lookup.
            SendData data = (SendData) msg.obj;
            EBCallBack callBack = EbCache.getInstance().getTempCache().getCallBacks().get(CallBackUtils.getCallBackKey(data));
            if (callBack != null)
            {
                Log.err(CallBackUtils.getSignName(data) + "调用出现超时");
                callBack.overTime();
            }
        }
        // 网络断开
        else if (msg.what == EBConstants.NONETWORK)
        {// "网络断开";
            // Listener events are fanned out in the order getImlistener() returns them; an
            // exception from one listener skips the rest and escapes handleMessage.
            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                listener.serviceNoNetwork();
            }
        }
        else if (msg.what == EBConstants.NETWORK)
        {// "网络连接成功";
            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                listener.network();
            }
        }
        else if (msg.what == EBConstants.DISCONNECT)
        {// "Socket断开";
            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                listener.disConnect();
            }
        }
        else if (msg.what == EBConstants.ONRECEIVEUSERMESSAGE)
        {// "收到聊天信息"

            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                // The cast assumes the sender put a ChatRoomRichMsg in msg.obj; any other type
                // throws ClassCastException here.
                listener.onReceiveUserMessage((ChatRoomRichMsg) msg.obj);
            }
        }
        else if (msg.what == EBConstants.GETGROUPMEMBERINFOS)
        {// "加载所有成员数据完成";
            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                listener.onLoadAllMemberInfo();
            }
        }
        else if (msg.what == EBConstants.ONUSERSTATECHANGE)
        {
            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                listener.onUserStateChange((MemberInfo) msg.obj);
            }
        }
        else if (msg.what == EBConstants.ONLOADALLCONTACTINFO)
        {
            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                listener.onLoadAllContactInfo();
            }
        }
        // 本地网络断开
        else if (msg.what == EBConstants.LOCAL_NONETWORK)
        {// "网络断开";
            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                listener.localNoNetwork();
            }
        }
        // 网络连接成功
        else if (msg.what == EBConstants.LOCAL_NETWORK)
        {// "网络连接成功";
            // Local reconnection calls the same network() method as NETWORK, so listeners see no
            // difference, while local disconnection has its own localNoNetwork().
            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                listener.network();
            }
        }
        // Runs after whichever branch matched, and also for what values no branch handles;
        // Handler's own handleMessage does nothing.
        super.handleMessage(msg);
    }

    /**
     * 错误码为-117时通知服务停止
     * @param res
     */
    private void closeService(Response res)
    {

        // Only an exact code of -117 triggers the broadcast; every other error code returns
        // without notifying listeners.
        if (res.getCode() == -117)
        {
            Log.err( "-117 error code");
            for (MisaviaIMListenerInterface listener : EbCache.getInstance().getListenerCache().getImlistener())
            {
                listener.serviceStop();
            }

            return;
        }

    }
}
