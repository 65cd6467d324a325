/*
 * Hosts the preferences screen in a fragment and reacts to changes of the two notification
 * switches by calling the matching worker's handleWorker. The fragment listens only between
 * onResume and onPause, so a preference changed while it is paused triggers nothing here.
 */
package com.rennebex.psmonthlygames;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.rennebex.psmonthlygames.workers.GameWorker;
import com.rennebex.psmonthlygames.workers.NextLineupWorker;

/**
 * The two notification switches; a change enqueues or cancels the matching worker.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_settings);
        // Runs only on first creation. After a recreation the fragment manager restores the
        // fragment itself, and adding another one would place a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();
            App.getPrefs().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            App.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Any other key is ignored, and each switch reaches only its own worker.
            if ("setting_notif_01".equals(key)) {
                GameWorker.handleWorker();
            } else if ("setting_notif_02".equals(key)) {
                NextLineupWorker.handleWorker();
            }
        }
    }
}
