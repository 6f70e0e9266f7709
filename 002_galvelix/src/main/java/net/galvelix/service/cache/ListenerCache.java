/*
 * Keeps IM listeners by string key, and adding under an existing key replaces the old listener.
 * getImlistener returns the live values view of a plain HashMap.
 */
package net.galvelix.service.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.galvelix.eb.signlistener.MisaviaIMListenerInterface;

public class ListenerCache {

	private Map<String, MisaviaIMListenerInterface> imlistener = new HashMap<String, MisaviaIMListenerInterface>();

	public Collection<MisaviaIMListenerInterface> getImlistener() {
		return imlistener.values();
	}
	
	public void removeIMListener(String key){
		imlistener.remove(key);
	}
	
	public void addIMListener(String key,MisaviaIMListenerInterface listener){
		imlistener.put(key, listener);
	}
	
}
