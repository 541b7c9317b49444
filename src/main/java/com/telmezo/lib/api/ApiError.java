/*
 * Failure of an API call; status 0 marks a thrown exception rather than an HTTP reply, and only
 * 401 counts as unauthorized.
 */
package com.telmezo.lib.api;

/**
 * Error of an API call: the HTTP status (0 when the server could not be reached) and its message
 */
public class ApiError {
	
	private final int _status;
	private final String _message;
	
	public ApiError(int status, String message) {
		_status = status;
		_message = message;
	}
	
	public String getMessage() {
		return _message;
	}
	
	public boolean isUnauthorized() {
		return _status == 401;
	}
}
