/*
 * Callback contract with a single argument-free hook, extending BaseApiListener interface.
 */
package net.galvelix.service.listener;

public interface LoadGroupLineStateCountListener extends BaseApiListener{
	public void onLoadGroupLineStateCount();
}
