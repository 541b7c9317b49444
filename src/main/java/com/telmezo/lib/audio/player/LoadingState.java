/*
 * Loading state posted by the player manager; LOADING lasts until the stream is prepared.
 */
package com.telmezo.lib.audio.player;

/**
 * Whether an episode is loaded in the player
 */
public enum LoadingState {
	UNLOADED,
	LOADING,
	LOADED
}
