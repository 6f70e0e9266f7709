/*
 * Callback contract whose success hook receives a List of SearchResultInfo items, extending
 * BaseApiListener.
 */
package net.galvelix.service.listener;

import java.util.List;

import net.galvelix.service.entity.SearchResultInfo;

/**
 * 搜索人事信息
 * */
public interface SearchMemberListener extends BaseApiListener {
	public void onSearchMemberSuccess(List<SearchResultInfo> ls);
}
