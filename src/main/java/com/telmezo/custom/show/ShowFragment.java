/*
 * Lists the show's episodes, one inflated row view for each episode. It first draws whatever show
 * the data manager holds when the view is built, which has no episodes before the first sync. It
 * then redraws the whole list on every ShowUpdateSuccessEvent while the view exists.
 */
package com.telmezo.custom.show;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmezo.custom.BaseFragment;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.api.resources.Episode;
import com.telmezo.lib.api.resources.Show;
import com.telmezo.lib.events.ShowUpdateSuccessEvent;
import com.telmezo.lib.managers.Managers;

import de.greenrobot.event.EventBus;

/**
 * The show's episodes, a row each
 */
public class ShowFragment extends BaseFragment {
	
	private ViewGroup _episodesView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show, container, false);
		_episodesView = (ViewGroup) view.findViewById(R.id.show_episodes);
		_showEpisodes(Managers.getManager(DataManager.class).getShow());
		EventBus.getDefault().register(this);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	@Override
	public String getAnalyticsViewName() {
		return "/show";
	}
	
	public void onEventMainThread(ShowUpdateSuccessEvent event) {
		_showEpisodes(event.getShow());
	}
	
	private void _showEpisodes(Show show) {
		// Rows are rebuilt from scratch, so a redraw never leaves rows of the old show behind.
		_episodesView.removeAllViews();
		
		for(Episode episode : show.getEpisodes()) {
			// The row is inflated with its parent for layout params but not attached; addView
			// attaches it.
			TrackItemView row = (TrackItemView) getLayoutInflater().inflate(R.layout.track_item, _episodesView, false);
			row.setEpisode(episode);
			_episodesView.addView(row);
		}
	}
}
