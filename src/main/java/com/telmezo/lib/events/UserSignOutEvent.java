package com.telmezo.lib.events;

/**
 * Posted when the user has signed out
 */
public class UserSignOutEvent {
}
