/*
 * Runs once at process start. It publishes the build's config for static access and initializes
 * the shared image loader with defaults. It then builds each manager and registers it in the
 * global registry, where other code fetches it by class. Order matters where one manager reads
 * another while it is being built.
 */
package com.telmezo.custom;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telmezo.custom.config.CustomAppConfig;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.support.CustomAppSupportManager;
import com.telmezo.lib.api.ApiManager;
import com.telmezo.lib.audio.player.PlayerManager;
import com.telmezo.lib.episode.EpisodeManager;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.realtime.EpisodeRealtimeManager;
import com.telmezo.lib.user.UserManager;

/**
 * Sets up the config and the image loader, and creates and registers the managers
 */
public class CustomApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		CustomAppConfig config = new CustomAppConfig(this);
		// Set first, since DataManager and the support manager read the config through getCurrent.
		CustomAppConfig.setCurrent(config);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		
		// The user manager reads the API manager, so that comes first
		Managers.register(new ApiManager(config.getApiUrl()));
		Managers.register(new UserManager(this));
		Managers.register(new DataManager());
		Managers.register(new PlayerManager());
		Managers.register(new EpisodeManager());
		Managers.register(new EpisodeRealtimeManager());
		Managers.register(new CustomAppSupportManager(this));
	}
}
