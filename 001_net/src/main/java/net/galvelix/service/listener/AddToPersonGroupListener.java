/*
 * Callback contract with a single argument-free success hook, extending BaseApiListener.
 */
package net.galvelix.service.listener;

public interface AddToPersonGroupListener extends BaseApiListener {
	public void onSuccess();
}
