/*
 * Image button that shows a playback state: a pause icon tinted with the app's skin selection
 * colour while playing, an animated loading drawable while buffering, and a plain play icon for
 * any other state. Every constructor clears the background and starts the button at STOPPED.
 * setState redraws only when the state actually changes.
 */
package com.telmezo.custom.show;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.audio.player.PlaybackState;
import com.telmezo.lib.managers.Managers;

public class TrackPlayPauseButton extends ImageButton {

    private PlaybackState _state;

    public TrackPlayPauseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _initButton();
    }

    public TrackPlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        _initButton();
    }

    public TrackPlayPauseButton(Context context) {
        super(context);

        _initButton();
    }

    public PlaybackState getState() {
        return _state;
    }

    public void setState(PlaybackState state) {
        // Returning early on the same state keeps a running buffering animation from being
        // restarted on every row re-render.
        if (state != _state) {
            _state = state;

            // The old animation is stopped before setImageResource replaces the drawable.
            if (getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) getDrawable()).stop();
            }

            switch (state) {
                case PLAYING:
                    setImageResource(R.drawable.track_icon_pause);

                    // Renders the pause button with the skin selection color
                    DataManager dataManager = Managers.getManager(DataManager.class);
                    int selectionColor = dataManager.getApp().getSkinSelectionColor();

                    // MULTIPLY scales the icon's colours by the selection colour, so white areas
                    // take the colour and transparent areas stay transparent.
                    setColorFilter(selectionColor, PorterDuff.Mode.MULTIPLY);
                    break;

                case BUFFERING:
                    setImageResource(R.drawable.loading_dark);
                    // Clears the tint so the PLAYING colour does not carry over to the loading
                    // icon.
                    setColorFilter(null);

                    // The cast requires the loading_dark resource to inflate as an
                    // AnimationDrawable.
                    AnimationDrawable animation = (AnimationDrawable) getDrawable();
                    animation.start();
                    break;

                default:
                    setImageResource(R.drawable.track_icon_play);
                    setColorFilter(null);
                    break;
            }
        }
    }

    private void _initButton() {
        setBackgroundResource(android.R.color.transparent);
        // Because _state starts as null, this first call always passes the change check and sets
        // the play icon.
        setState(PlaybackState.STOPPED);
    }

}
