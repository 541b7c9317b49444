/*
 * Wraps a callback so that both outcomes are posted to the main looper and run there later, even
 * when called from the main thread; ApiManager uses it so that callbacks can touch views.
 */
package com.telmezo.lib.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands each call on to the wrapped callback on the main thread
 */
public class AsyncCallbackMainThread<T, E> extends AsyncCallbackBase<T, E> {
	
	private final AsyncCallbackBase<T, E> _callback;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	
	public AsyncCallbackMainThread(AsyncCallbackBase<T, E> callback) {
		_callback = callback;
	}
	
	@Override
	public void onSuccess(final T result) {
		_handler.post(() -> _callback.onSuccess(result));
	}
	
	@Override
	public void onFailure(final E error) {
		_handler.post(() -> _callback.onFailure(error));
	}
}
