/*
 * Callback contract declaring one argument-free hook for a successful load.
 */
package net.galvelix.service.listener;

public interface LoadAllMemberListener extends BaseApiListener{
	public void onLoadAllMemberSuccess();
}
