/*
 * Callback contract whose single success hook receives one ClientVer object, extending
 * BaseApiListener.
 */
package net.galvelix.service.listener;

import net.galvelix.service.entity.ClientVer;

public interface CheckClientVerListener extends BaseApiListener {
	public void onCheckVerSuccess(ClientVer ver);
}
