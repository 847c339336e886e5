// Stand-in for the Crashlytics SDK (not served): records what it is given, sends nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {
    private static Crashlytics sDefault;

    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** The kit started through Fabric.with, or an enabled one when none was. */
    public static synchronized Crashlytics getInstance() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) return kit;
        // When Fabric.with was not called, this stub makes an enabled default kit, unlike
        // Crashlytics, whose getInstance gives null then.
        if (sDefault == null) sDefault = new Crashlytics(new CrashlyticsCore.Builder().build());
        return sDefault;
    }

    public static void logException(Throwable throwable) {
        CrashlyticsCore core = getInstance().core;
        synchronized (core) {
            if (!core.disabled && throwable != null) core.exceptions.add(throwable);
        }
    }

    public static void log(String msg) {
        CrashlyticsCore core = getInstance().core;
        synchronized (core) {
            if (!core.disabled) core.logs.add(msg);
        }
    }

    public static void setUserIdentifier(String identifier) {
        getInstance().core.userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        getInstance().core.userEmail = email;
    }

    public static void setUserName(String name) {
        getInstance().core.userName = name;
    }

    public static class Builder {
        private CrashlyticsCore mCore;

        public Builder core(CrashlyticsCore core) {
            mCore = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore != null ? mCore : new CrashlyticsCore.Builder().build());
        }
    }
}
