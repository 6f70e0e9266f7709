/*
 * User online states run from 0 to 4, plus a separate 0x100 marker for a user-defined state
 * change; there is no lookup by number, so raw codes are compared via getValue().
 */
package net.galvelix.service.constants;

//-----------------------------------------------------------------------------
//  用户在线状态（EB_MESSAGES::EB_MSG_USER_LINE_STATE）
//-----------------------------------------------------------------------------
public enum EB_USER_LINE_STATE {

	EB_LINE_STATE_UNKNOWN(0),    //未知（离线），不负责会改变用户界面状态（显示离线状态的图片）
	EB_LINE_STATE_ONLINE(1),     //在线
	EB_LINE_STATE_OFFLINE(2),    //离线
	EB_LINE_STATE_BUSY(3),       //忙碌
	EB_LINE_STATE_AWAY(4),       //离开
	EB_USER_CHANGE_STATE(0x100);  //用户自定义状态改变
	

	private final int value;
	private EB_USER_LINE_STATE(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
