// Stand-in for Firebase Crash Reporting (not served): records the reports it is given, sends nothing.
package com.google.firebase.crash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrash {
    /** Reported throwables, oldest first. */
    public static final List<Throwable> REPORTS = Collections.synchronizedList(new ArrayList<Throwable>());

    public static void report(Throwable throwable) {
        if (throwable != null) REPORTS.add(throwable);
    }
}
