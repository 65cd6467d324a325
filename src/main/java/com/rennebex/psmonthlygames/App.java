package com.rennebex.psmonthlygames;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;

import com.rennebex.psmonthlygames.utils.AppUtil;
import com.rennebex.psmonthlygames.workers.GameWorker;
import com.rennebex.psmonthlygames.workers.NextLineupWorker;

/**
 * Keeps the application instance for the static helpers and schedules both workers on start.
 */
public class App extends Application implements Configuration.Provider {
    private static App instance;

    public static App get() {
        return instance;
    }

    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtil.initDefaultUserPrefs();
        GameWorker.handleWorker();
        NextLineupWorker.handleWorker();
    }

    /**
     * WorkManager is initialized on demand from here, so it also works where no content provider
     * starts it.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
