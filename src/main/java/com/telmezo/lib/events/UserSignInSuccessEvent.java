package com.telmezo.lib.events;

/**
 * Posted when the user has signed in
 */
public class UserSignInSuccessEvent {
}
