/*
 * Callback contract whose success hook receives a Vector of FnavInfo entries.
 */
package net.galvelix.service.listener;

import java.util.Vector;

import net.galvelix.service.entity.FnavInfo;

public interface LoadFnavListener extends BaseApiListener{
	public void onLoadFuncSuccess(Vector<FnavInfo> ls);
}
