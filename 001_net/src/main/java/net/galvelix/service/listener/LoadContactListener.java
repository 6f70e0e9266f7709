/*
 * Callback contract declaring one argument-free success hook, extending BaseApiListener interface.
 */
package net.galvelix.service.listener;

public interface LoadContactListener extends BaseApiListener {
	public void onLoadContactSuccess();
}
