// Stand-in for FirebaseRemoteConfigSettings (not served): the settings FirebaseRemoteConfig is given.
package com.google.firebase.remoteconfig;

/**
 * Unlike Firebase's class, this offers no isDeveloperModeEnabled() to read the flag back.
 */
public class FirebaseRemoteConfigSettings {
    final boolean developerModeEnabled;

    FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public static class Builder {
        private boolean mDeveloperModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            mDeveloperModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(mDeveloperModeEnabled);
        }
    }
}
