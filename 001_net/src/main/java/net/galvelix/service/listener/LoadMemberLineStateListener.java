/*
 * Callback contract whose single success hook receives one MemberLineState object as argument.
 */
package net.galvelix.service.listener;

import net.galvelix.service.entity.MemberLineState;

public interface LoadMemberLineStateListener extends BaseApiListener {
	public void onLoadMemberLineStateSuccess(MemberLineState lineState);
}
