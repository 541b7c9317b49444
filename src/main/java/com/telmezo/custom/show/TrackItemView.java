/*
 * Shows one episode as a list row: its title, play and like counts, either a live marker or its
 * publish date and duration, and a button that reflects the player's state. The child views are
 * looked up on attach, and every render is skipped until then, so an episode set earlier is only
 * stored and drawn once the view attaches. While attached, the view is registered on the default
 * EventBus, so each playback change event re-renders the stored episode. A click on the button
 * either plays this episode or stops the player, depending on the state the button currently
 * shows.
 */
package com.telmezo.custom.show;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.api.resources.Episode;
import com.telmezo.lib.api.resources.EpisodeStatistics;
import com.telmezo.lib.audio.player.PlaybackState;
import com.telmezo.lib.audio.player.PlayerManager;
import com.telmezo.lib.events.PlayerPlaybackChangeEvent;
import com.telmezo.lib.formatters.DateTimeFormatter;
import com.telmezo.lib.managers.Managers;

import de.greenrobot.event.EventBus;

public class TrackItemView extends RelativeLayout {

    private TextView _titleText;

    private TextView _liveText;

    private TextView _dateText;

    private TextView _durationText;

    private TextView _playsText;

    private TextView _likesText;

    private TrackPlayPauseButton _playButton;

    private PlayerManager _playerManager;

    /**
     * True only between attach and detach, once the children are looked up and the view is
     * registered; every render checks it so the child fields are never used before lookup.
     */
    private boolean _attached = false;

    private Episode _episode;

    public TrackItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TrackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackItemView(Context context) {
        super(context);
    }

    public void setEpisode(Episode episode) {
        _episode = episode;
        // Before attach this render does nothing, and onAttachedToWindow draws the stored episode
        // instead.
        _updateView(episode);
    }

    /**
     * Delivered by EventBus on the main thread for every playback change; re-rendering the whole
     * row lets the button pick up the player's new state.
     */
    public void onEventMainThread(PlayerPlaybackChangeEvent event) {
        if (_attached && _episode != null) {
            _updateView(_episode);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag stops a repeated attach callback from looking the children up again or
        // registering twice; after a detach the flag is cleared, so the next attach redoes both.
        if (! _attached) {
            _playerManager = Managers.getManager(PlayerManager.class);
            _titleText = (TextView) findViewById(R.id.track_title);
            _liveText = (TextView) findViewById(R.id.track_live);
            _dateText = (TextView) findViewById(R.id.track_date);
            _durationText = (TextView) findViewById(R.id.track_duration);
            _playsText = (TextView) findViewById(R.id.track_plays);
            _likesText = (TextView) findViewById(R.id.track_likes);
            _playButton = (TrackPlayPauseButton) findViewById(R.id.track_play_button);
            _playButton.setOnClickListener(new PlayButtonListener());
            _attached = true;
            // Draws any episode that setEpisode stored before the view was attached.
            _updateView(_episode);

            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow () {
        // Once unregistered and with the flag cleared, renders are skipped until the next attach.
        EventBus.getDefault().unregister(this);

        _attached = false;

        super.onDetachedFromWindow();
    }

    private void _updateView(Episode episode) {
        if (_attached && episode != null) {
            EpisodeStatistics stats = episode.getStatistics();

            _titleText.setText(episode.getTitle());
            // Counts are turned into strings by concatenation, because setText with a bare int is
            // taken as a string resource id.
            _playsText.setText(""+stats.getPlays());
            _likesText.setText(""+stats.getLikes());

            // Both branches set all three visibilities, so a view that receives another episode
            // never keeps the layout of the previous one.
            if (episode.isLive()) {
                _liveText.setVisibility(View.VISIBLE);
                _dateText.setVisibility(View.GONE);
                _durationText.setVisibility(View.GONE);
            }
            else {
                _liveText.setVisibility(View.GONE);
                _dateText.setVisibility(View.VISIBLE);
                _durationText.setVisibility(View.VISIBLE);

                _dateText.setText(DateTimeFormatter.formatHumanDate(_dateText.getContext(), episode.getPublishedAt().getTime(), false));
                _durationText.setText(DateTimeFormatter.formatMinutesMillis(episode.getLength()));
            }

            // Change the state if this episode is the playing one
            Episode currEpisode = _playerManager.getCurrentEpisode();
            // Matched by episode id, not by object, so a different Episode instance for the same
            // episode still counts. Example: the player holds id 7, so the row for id 7 shows the
            // player's state (say BUFFERING) and every other row shows STOPPED.
            if (currEpisode != null && currEpisode.getEpisodeId() == episode.getEpisodeId()) {
                _playButton.setState(_playerManager.getPlaybackState());
            }
            else {
                _playButton.setState(PlaybackState.STOPPED);
            }
        }
    }

    /**
     * Decides from the state the button shows rather than by asking the player: STOPPED plays this
     * row's episode, and any other state stops the player.
     */
    private class PlayButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (_episode != null) {
                TrackPlayPauseButton button = (TrackPlayPauseButton) v;
                PlayerManager player = Managers.getManager(PlayerManager.class);

                if (button.getState() == PlaybackState.STOPPED) {
                    player.play(_episode);
                }
                else {
                    player.stop();
                }
            }
        }
    }
}
