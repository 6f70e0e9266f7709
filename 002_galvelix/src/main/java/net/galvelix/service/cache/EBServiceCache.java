/*
 * Shares EB client connections, and the API objects built on them, per server address. Each
 * connection is stored under the address joined with a module name. It is created and started on
 * first use and started again whenever it is found closed. The logon center and app center are
 * single instances that are rebound to the current address's client on each get. User and chat
 * managers are kept one per address. closeEBLogonCenter tears down the logon connection only when
 * nothing else is registered for that address.
 */
package net.galvelix.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.galvelix.eb.api.EBAppCenter;
import net.galvelix.eb.api.EBAppCenterInterface;
import net.galvelix.eb.api.EBChatManager;
import net.galvelix.eb.api.EBChatManagerInterface;
import net.galvelix.eb.api.EBClient;
import net.galvelix.eb.api.EBLogonCenter;
import net.galvelix.eb.api.EBLogonCenterInterface;
import net.galvelix.eb.api.EBUserManager;
import net.galvelix.eb.api.EBUserManagerInterface;
import net.galvelix.eb.constants.EBConstants;

import org.apache.commons.lang.StringUtils;

public class EBServiceCache {

	/**
	 * The key is addr+module with no separator; for example, address "a" and module "m" give "am".
	 */
	private Map<String,EBClient> ebClients = new ConcurrentHashMap<String,EBClient>();
	
	private EBLogonCenterInterface logonCenter;
	
	private EBAppCenterInterface appCenter;
	
	private Map<String,EBUserManagerInterface> userManagers = new ConcurrentHashMap<String,EBUserManagerInterface>();
	
	private Map<String,EBChatManagerInterface> chatManagers = new ConcurrentHashMap<String,EBChatManagerInterface>();

	
	public void stopAllClient(){
		for(EBClient client: ebClients.values()){
			client.stop();
		}
	}
	
	/**
	 * Returns true when no client is open, including when none was ever created.
	 */
	public boolean clientsCloseStatus(){
		for(EBClient client: ebClients.values()){
			if(client.isOpen()) return false;
		}
		return true;
	}
	
	/**
	 * Synchronized so that two callers asking for the same key cannot both create and start a
	 * client. A cached client that is closed is started again before it is returned.
	 */
	public synchronized EBClient getEBClient(String addr,String pop){
		if(ebClients.get(addr+pop)==null){
			EBClient client = new EBClient(addr, pop);
			client.start();
			ebClients.put(addr+pop, client);
		}
		EBClient client = ebClients.get(addr+pop);
		if(!client.isOpen()) client.start();
		return client;
	}
	
	/**
	 * The instance is created once. Later calls keep it but rebind it to the client for the addr
	 * passed now.
	 */
	public EBLogonCenterInterface getEBLogonCenter(String addr){
		if(logonCenter==null) logonCenter = new EBLogonCenter(addr);
		logonCenter.setEBClient(this.getEBClient(addr, EBConstants.APP_MODULE_NAME_POPLOGONCENTER));
		return logonCenter;
	}
	
	/**
	 * Returns early while the app center or any user or chat manager uses the same address.
	 * Otherwise it closes the logon client and drops it from ebClients, so the next getEBClient
	 * builds a new one, and clears the instance so getEBLogonCenter creates a fresh one.
	 */
	public void closeEBLogonCenter(String addr){
		if(logonCenter!=null){
			if(appCenter!=null&&StringUtils.equals(addr, appCenter.getAddr())) return;
			if(userManagers.containsKey(addr)||chatManagers.containsKey(addr)) return;
			logonCenter.closeClient();
			ebClients.remove(addr+EBConstants.APP_MODULE_NAME_POPLOGONCENTER);
			logonCenter = null;
		}
	}
	
	public EBAppCenterInterface getEBAppCenter(String addr){
		if(appCenter==null) appCenter = new EBAppCenter(addr);
		appCenter.setEBClient(this.getEBClient(addr, EBConstants.APP_MODULE_NAME_POPAPPCENTER));
		return appCenter;
	}
	
	/**
	 * Each call rebinds the manager to the current client, which getEBClient may just have
	 * restarted.
	 */
	public EBUserManagerInterface getEBUserManager(String addr){
		synchronized (userManagers) {
			if(userManagers.get(addr)==null) 
				userManagers.put(addr, new EBUserManager(addr));
			userManagers.get(addr).setEBClient(this.getEBClient(addr, EBConstants.APP_MODULE_NAME_POPUSERMANAGER));
		}
		return userManagers.get(addr);
	}

	public synchronized EBChatManagerInterface getEBChatManager(String addr){
		synchronized (chatManagers){
			if(chatManagers.get(addr)==null) 
				chatManagers.put(addr, new EBChatManager(addr));
			chatManagers.get(addr).setEBClient(this.getEBClient(addr, EBConstants.APP_MODULE_NAME_POPCHATMANAGER));
		}
		return chatManagers.get(addr);
	}
	
}
