/*
 * Callback contract with two hooks: one without arguments, one receiving Long values caller and
 * callee.
 */
package net.galvelix.service.listener;

public interface CallUserListener extends BaseApiListener {
	public void onCalling();
	public void onCallAlerting(Long caller, Long callee);
}
