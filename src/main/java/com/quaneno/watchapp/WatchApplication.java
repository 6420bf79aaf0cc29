package com.quaneno.watchapp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaneno.watchapp.UtilsManager.XToast;

/**
 * The app's start: hands XToast the application context and initialises ImageLoader
 * before any screen uses them.
 */
public class WatchApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        XToast.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
