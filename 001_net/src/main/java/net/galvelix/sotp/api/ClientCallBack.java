package net.galvelix.sotp.api;

import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;

/**
 * 以下为API不同阶段操作的回调函数 1、接收到响应时将调用{@link net.galvelix.sotp.api.ClientCallBack#receive(net.galvelix.sotp.entity.Response)}
 * 2、首次向服务器发送数据时无网络调用{@link net.galvelix.sotp.api.ClientCallBack#noNetwork()}<br/>
 * 3、断网情况下非首次发送数据调用{@link net.galvelix.sotp.api.ClientCallBack#sendErrorNetwork(net.galvelix.sotp.entity.SendData)}
 * 4、发包超时调用{@link net.galvelix.sotp.api.ClientCallBack#overTime(net.galvelix.sotp.entity.SendData)}<br/>
 * 5、与服务器建立session前调用{@link net.galvelix.sotp.api.ClientCallBack#network()}<br/>
 * 6、收到服务器出错返回时调用{@link net.galvelix.sotp.api.ClientCallBack#onError(net.galvelix.sotp.entity.Response)}
 * 7、请求API时检测到Session过期调用{@link net.galvelix.sotp.api.ClientCallBack#detectInvaildSessionAndReopen(net.galvelix.sotp.entity.Response)}
 */
public interface ClientCallBack {

	/**
	 * Called with each parsed response. The class comment gives the full order of
	 * callbacks.
	 */
	public void receive(Response rs);

	public void noNetwork();

	/**
	 * Receives the packet that could not be sent, so the caller can queue it or report it.
	 */
	public void sendErrorNetwork(SendData sd);

	public void overTime(SendData sd);

	public void network();

	public void onError(Response rs);

	/**
	 * The response carries the details of the expired session, so the session can be reopened with
	 * them.
	 */
	public void detectInvaildSessionAndReopen(Response rs);
}
