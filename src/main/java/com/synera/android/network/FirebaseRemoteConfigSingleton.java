/*
 * Lazily sets up the shared FirebaseRemoteConfig on first use, with developer mode off and in-app
 * defaults from remote_config_defaults, so values read before any fetch fall back to those
 * defaults. Both accessors return the same object, and the synchronized getter keeps the setup to
 * a single run.
 */
package com.synera.android.network;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.synera.android.R;

/**
 * The app's remote config, with its settings and the XML defaults applied once.
 */
public class FirebaseRemoteConfigSingleton {
    private static FirebaseRemoteConfig sRemoteConfig;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sRemoteConfig == null) {
            sRemoteConfig = FirebaseRemoteConfig.getInstance();
            sRemoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build());
            sRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        }
        return sRemoteConfig;
    }

    public static FirebaseRemoteConfig getRemoteConfig() {
        return getInstance();
    }
}
