package com.synera.android.sharedresources;

import com.synera.android.R;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;

/**
 * Build-wide switches: a build made for testing on staging (R.bool.test_for_staging) talks to
 * staging once the tester ticks it in settings.
 */
public class AppConfig {

    public static boolean testForStaging() {
        return Synera.getAppContext().getResources().getBoolean(R.bool.test_for_staging)
                && new SharedPreferencesManager(Synera.getAppContext()).getStagingApkTest();
    }
}
