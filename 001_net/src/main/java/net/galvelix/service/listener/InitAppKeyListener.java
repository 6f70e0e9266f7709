/*
 * Callback contract declaring one argument-free success hook on top of BaseApiListener.
 */
package net.galvelix.service.listener;

public interface InitAppKeyListener extends BaseApiListener{
	public void onInitAppKeySuccess();
}
