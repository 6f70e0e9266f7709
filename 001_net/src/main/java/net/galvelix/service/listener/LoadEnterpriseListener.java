/*
 * Callback contract with one argument-free success hook; LoadAllGroupListener also inherits it.
 */
package net.galvelix.service.listener;

public interface LoadEnterpriseListener extends BaseApiListener {
	public void onLoadEntDepartmentSuccess();	
}
