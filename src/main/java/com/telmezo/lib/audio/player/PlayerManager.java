/*
 * Plays one episode at a time. play drops any current player, creates a MediaPlayer and prepares
 * the stream asynchronously; onPrepared then starts playback. A stop, an error and the end of the
 * stream all go through stop, which releases the player and clears the episode. Each change passes
 * through _setState, which posts the new loading state with the current episode and then a
 * playback change event.
 */
package com.telmezo.lib.audio.player;

import android.media.MediaPlayer;

import com.telmezo.lib.api.resources.Episode;
import com.telmezo.lib.events.PlayerLoadingChangeEvent;
import com.telmezo.lib.events.PlayerPlaybackChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * Plays an episode's stream with a MediaPlayer and posts each change of its state
 */
public class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	
	private MediaPlayer _mediaPlayer;
	private Episode _currentEpisode;
	private LoadingState _loadingState = LoadingState.UNLOADED;
	private PlaybackState _playbackState = PlaybackState.STOPPED;
	
	public LoadingState getLoadingState() {
		return _loadingState;
	}
	
	public PlaybackState getPlaybackState() {
		return _playbackState;
	}
	
	public Episode getCurrentEpisode() {
		return _currentEpisode;
	}
	
	/**
	 * Load the episode's stream and play it once prepared
	 */
	public void play(Episode episode) {
		if(_mediaPlayer != null) {
			// Releasing first keeps only one MediaPlayer alive; stop also posts an UNLOADED change
			// before the new LOADING one.
			stop();
		}
		
		_currentEpisode = episode;
		_mediaPlayer = new MediaPlayer();
		_mediaPlayer.setOnPreparedListener(this);
		_mediaPlayer.setOnErrorListener(this);
		_mediaPlayer.setOnCompletionListener(this);
		_setState(LoadingState.LOADING, PlaybackState.BUFFERING);
		
		try {
			_mediaPlayer.setDataSource(episode.getStreamUrl());
			_mediaPlayer.prepareAsync();
		}
		catch(Exception ex) {
			// A bad URL or state makes setDataSource throw, and stop then posts UNLOADED right
			// after LOADING.
			stop();
		}
	}
	
	/**
	 * Release the player and unload the episode
	 */
	public void stop() {
		if(_mediaPlayer != null) {
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
		
		_currentEpisode = null;
		_setState(LoadingState.UNLOADED, PlaybackState.STOPPED);
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
		_setState(LoadingState.LOADED, PlaybackState.PLAYING);
	}
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		stop();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		stop();
	}
	
	private void _setState(LoadingState loadingState, PlaybackState playbackState) {
		_loadingState = loadingState;
		_playbackState = playbackState;
		EventBus.getDefault().post(new PlayerLoadingChangeEvent(loadingState, _currentEpisode));
		EventBus.getDefault().post(new PlayerPlaybackChangeEvent());
	}
}
