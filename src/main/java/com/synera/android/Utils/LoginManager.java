package com.synera.android.Utils;

import android.content.Context;

import com.synera.android.Synera;

/**
 * Signs the user out when the server no longer accepts the stored login.
 */
public class LoginManager {

    public static void onServerLogout() {
        Context context = Synera.getAppContext();
        new SharedPreferencesManager(context).clearLogin();
    }
}
