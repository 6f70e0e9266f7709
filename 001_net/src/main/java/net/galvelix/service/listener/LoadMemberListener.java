/*
 * Callback contract receiving a MemberInfo; the parameter's final modifier does not bind
 * implementations.
 */
package net.galvelix.service.listener;

import net.galvelix.service.entity.MemberInfo;

public interface LoadMemberListener extends BaseApiListener {
	public void onLoadMemberSuccess(final MemberInfo mi);
}
