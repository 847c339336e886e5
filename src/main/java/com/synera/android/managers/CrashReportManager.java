/*
 * Reports non-fatal errors to both Crashlytics and Firebase Crash, building the same message for
 * each service. The level and tag parameters of logException and notificationException do not
 * change what is reported: the message is the given text, a newline, then the exception's
 * toString.
 */
package com.synera.android.managers;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.Synera;
import com.synera.android.Utils.Utils;

public class CrashReportManager {
    public static void logException(String message){
        Crashlytics.logException(new Throwable(message));
        FirebaseCrash.report(new Exception(message));
    }

    public static void logException(Integer level, String tag, String message, Exception exception){
        Crashlytics.logException(new Throwable(message + "\n" + exception.toString()));
        FirebaseCrash.report(new Exception(message + "\n" + exception.toString()));
    }

    /**
     * The report holds the tag, then a fixed line, then the image URL, each on its own line.
     */
    public static void logImageFail(Integer level, String tag, String imageUrl){
        Crashlytics.logException(new Throwable(tag + "\nImage failed for\n" + imageUrl));
        FirebaseCrash.report(new Exception(tag + "\nImage failed for\n" + imageUrl));
    }

    public static void notificationException(Integer level, String tag, String message, Exception exception){
        Crashlytics.logException(new Throwable(message + "\n" + exception.toString()));
        FirebaseCrash.report(new Exception(message + "\n" + exception.toString()));
    }

    /**
     * Reports only while a network is available, so image failures that happen offline are not
     * sent.
     */
    public static void logFrescoImageFail(String tag, Throwable throwable) {
        if(Utils.isNetworkAvailable(Synera.getAppContext())) {
            Crashlytics.logException(new Throwable(tag + "\n" + throwable.toString()));
            FirebaseCrash.report(new Exception(tag + "\n" + throwable.toString()));
        }
    }
}
