/*
 * Callback contract whose single success hook receives one CardInfo object, extending
 * BaseApiListener.
 */
package net.galvelix.service.listener;

import net.galvelix.service.entity.CardInfo;

public interface QueryUserListener extends BaseApiListener {
	public void onQueryUserSuccess(CardInfo cardInfo);
}
