/*
 * Abstract class combining LoadGroupListener and LoadEnterpriseListener; concrete subclasses must
 * implement both success hooks.
 */
package net.galvelix.service.listener;

public abstract class LoadAllGroupListener implements LoadGroupListener,
		LoadEnterpriseListener {
}
