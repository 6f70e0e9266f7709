/*
 * Callback contract with one argument-free success hook; LoadAllGroupListener also inherits it.
 */
package net.galvelix.service.listener;

public interface LoadGroupListener extends BaseApiListener {
	public void onLoadGroupSuccess();
}
