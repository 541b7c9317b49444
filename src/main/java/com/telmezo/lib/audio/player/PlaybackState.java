/*
 * Playback state, always set together with the loading state on each player change.
 */
package com.telmezo.lib.audio.player;

/**
 * Playback state of the player
 */
public enum PlaybackState {
	STOPPED,
	BUFFERING,
	PLAYING
}
