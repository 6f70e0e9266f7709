/*
 * Gives an empty body for all ten MisaviaIMListenerInterface callbacks. A subclass overrides only
 * the events it needs and is registered through Misavia.addListener.
 */
package net.galvelix.eb.signlistener;

import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.entity.MemberInfo;

/**
 * With the one-argument Misavia.addListener, the key is this object's runtime class name. Each
 * distinct subclass therefore gets its own key.
 */
public class MisaviaIMListener implements MisaviaIMListenerInterface{
	
	@Override
	public void disConnect() {

	}

	@Override
	public void network(){

	}

	@Override
	public void localNoNetwork() {

	}

	@Override
	public void serviceNoNetwork() {
		
	}

	@Override
	public void serviceStop() {
		
	}
	@Override
	public void onUserStateChange(MemberInfo pMemberInfo){
		
	}
	
	@Override
	public void onLoadAllMemberInfo() {
		
	}
	@Override
	public void onLoadAllContactInfo() {
		
	}
	@Override
	public void onReceiveUserMessage(ChatRoomRichMsg msg) {
		
	}
	@Override
	public void onSendStatusChanged(ChatRoomRichMsg msg) {
			
	}
}
