/*
 * Screen with the loaded episode's title, a single button that plays or stops it, and a chat
 * fragment below. It mirrors the player manager through PlayerLoadingChangeEvent: it applies the
 * current state once when the activity is ready, then follows events from the bus until its view
 * is destroyed. The episode is remembered after a stop, so the button can start it again.
 */
package com.telmezo.custom.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telmezo.custom.BaseFragment;
import com.telmezo.custom.chat.ChatFragment;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.api.resources.Episode;
import com.telmezo.lib.audio.player.LoadingState;
import com.telmezo.lib.audio.player.PlayerManager;
import com.telmezo.lib.events.PlayerLoadingChangeEvent;
import com.telmezo.lib.managers.Managers;

import de.greenrobot.event.EventBus;

/**
 * The loaded episode with a play / stop button, and its chat
 */
public class PlayerFragment extends BaseFragment {
	
	private PlayerManager _playerManager;
	private TextView _titleText;
	private Button _playButton;
	
	/**
	 * The last episode loaded, played again by the button
	 */
	private Episode _episode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.player, container, false);
		_playerManager = Managers.getManager(PlayerManager.class);
		_titleText = (TextView) view.findViewById(R.id.player_title);
		_playButton = (Button) view.findViewById(R.id.player_button);
		_playButton.setOnClickListener(v -> {
			// Any state other than UNLOADED, LOADING included, makes the button stop playback,
			// which matches its label.
			if(_playerManager.getLoadingState() != LoadingState.UNLOADED) {
				_playerManager.stop();
			}
			else if(_episode != null) {
				_playerManager.play(_episode);
			}
		});
		
		// On re-creation the child fragment manager restores the chat fragment itself, so a new
		// one is put in only the first time.
		if(getChildFragmentManager().findFragmentById(R.id.player_chat) == null) {
			getChildFragmentManager().beginTransaction().replace(R.id.player_chat, new ChatFragment()).commit();
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The present state is applied before registering, because the bus delivers only later
		// changes.
		onEventMainThread(new PlayerLoadingChangeEvent(_playerManager.getLoadingState(), _playerManager.getCurrentEpisode()));
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	@Override
	public String getAnalyticsViewName() {
		return "/player";
	}
	
	public void onEventMainThread(PlayerLoadingChangeEvent event) {
		if(event.getEpisode() != null) {
			_episode = event.getEpisode();
			_titleText.setText(_episode.getTitle());
		}
		
		_playButton.setText(event.getState() == LoadingState.UNLOADED ? R.string.player_play : R.string.player_stop);
	}
}
