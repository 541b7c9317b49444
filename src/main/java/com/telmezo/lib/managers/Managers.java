/*
 * Process-wide registry keyed by each manager's exact runtime class; a manager must be registered
 * before anything looks it up, including other managers' constructors.
 */
package com.telmezo.lib.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the managers that the Application creates at start
 */
public class Managers {
	
	private static final Map<Class<?>, Object> _managers = new HashMap<Class<?>, Object>();
	
	/**
	 * Register a manager under its own class
	 */
	public static void register(Object manager) {
		_managers.put(manager.getClass(), manager);
	}
	
	/**
	 * Get the manager of the given class
	 */
	public static <T> T getManager(Class<T> type) {
		// Returns null when nothing was registered under exactly this class; a superclass or
		// interface of a registered manager does not match.
		return type.cast(_managers.get(type));
	}
}
