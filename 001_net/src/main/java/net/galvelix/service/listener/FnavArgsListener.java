/*
 * Abstract callback base: three hooks have empty default bodies, so subclasses override only those
 * they need, while defaultLink and onStart must be implemented.
 */
package net.galvelix.service.listener;

import net.galvelix.service.entity.CardInfo;
import net.galvelix.service.entity.GroupInfo;

public abstract class FnavArgsListener implements BaseApiListener {

	public void send_group_success(Long depCode,GroupInfo groupInfo){
		
	}
	
	public void send_account_success(Long uid,CardInfo cardInfo){
		
	}
	
	public void closeWindow(){
		
	}
	
	public abstract void defaultLink();
	
	public abstract void onStart();
	
}
