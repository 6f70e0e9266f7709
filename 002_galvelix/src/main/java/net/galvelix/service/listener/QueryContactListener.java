/*
 * Contact query callback; success passes back a single Long id, not contact data.
 */
package net.galvelix.service.listener;

/**
 * 查询联系人
 */
public interface QueryContactListener  extends BaseApiListener{
	
	public void onQuerySuccess(Long id);
}
