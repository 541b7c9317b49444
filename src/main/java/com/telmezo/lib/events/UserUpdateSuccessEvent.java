package com.telmezo.lib.events;

/**
 * Posted when the signed-in user has been read again
 */
public class UserUpdateSuccessEvent {
}
