package com.telmezo.lib.events;

/**
 * Posted when the player's playback state changes
 */
public class PlayerPlaybackChangeEvent {
}
