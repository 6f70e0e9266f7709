package net.galvelix.eb.signlistener;

import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.MemberInfo;

/**
 * Client callbacks for connection state, presence, data loading and chat messages, registered
 * through Misavia.addListener.
 */
public interface MisaviaIMListenerInterface {

	void disConnect();

	void network();

	void localNoNetwork();

	void serviceNoNetwork();

	void serviceStop();
	
	void onUserStateChange(MemberInfo pMemberInfo);
	
	
	
	void onLoadAllMemberInfo();
	
	void onLoadAllContactInfo();
	/**
	 * Gets the same message object again through onSendStatusChanged when its send state changes.
	 */
	void onReceiveUserMessage(ChatRoomRichMsg msg);

	void onSendStatusChanged(ChatRoomRichMsg msg);
}
