/*
 * Both methods do nothing by default, so callers override only the outcome they need.
 */
package com.telmezo.lib.async;

/**
 * Result of an asynchronous call: a value on success, an error on failure
 */
public abstract class AsyncCallbackBase<T, E> {
	
	public void onSuccess(T result) {
	}
	
	public void onFailure(E error) {
	}
}
