package com.velronia.sradef.auth;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 
 * <b>Description</b>:
 * <p>
 * A registry of activity states, keyed by handler name.
 * 
**/
public class HandlerRegistry {

	/**
	 * A singleton instance of this object
	 */
	private static HandlerRegistry instance = null;

	/**
	 * A hash table of registered handler objects 
	 */
	private Hashtable<String, ActivityState> handlers = new Hashtable<String, ActivityState>();

	/**
	 * Returns a singleton instance of this object
	 */
	public static HandlerRegistry getInstance () {
		if (instance == null) {
			instance = new HandlerRegistry();
		}
		return instance;
	}

	/**
	 * Returns an iterator over the registered states
	 * @return
	 */
	public Iterator<ActivityState> getHandlers() {
		return handlers.values().iterator();
	}

	/**
	 * Returns the state stored against the specified handler name, creating
	 * and registering a new one if none exists yet.
	 * @param handlerName the name of the handler
	 * @return the state for the handler
	 */
	public ActivityState getHandler (String handlerName) {
		ActivityState state = handlers.get(handlerName);
		if (state == null) {
			state = new ActivityState(handlerName);
			handlers.put(handlerName, state);
		}
		return state;
	}


}
