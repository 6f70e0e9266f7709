/*
 * Callback contract declaring one argument-free success hook, extending BaseApiListener interface.
 */
package net.galvelix.service.listener;

public interface SetHeadListener extends BaseApiListener{
	public void onSetHeadSuccess();
}
