// Stand-in for the Crashlytics core kit (not served): records what it is given, sends nothing.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsCore {
    /** A disabled core keeps nothing. */
    public final boolean disabled;
    /** Non-fatal exceptions in the order they were logged. */
    public final List<Throwable> exceptions = new ArrayList<>();
    /** Log lines in the order they were written. */
    public final List<String> logs = new ArrayList<>();
    public String userIdentifier;
    public String userEmail;
    public String userName;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public synchronized void log(int priority, String tag, String msg) {
        if (!disabled) logs.add(priority + "/" + tag + ": " + msg);
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean isDisabled) {
            mDisabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
