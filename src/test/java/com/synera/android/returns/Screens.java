package com.synera.android.returns;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.testing.TestSupport;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the returns tests do on screens: waiting, picks, finding views, and reading the server. */
public final class Screens {

    private Screens() {
    }

    /**
     * Lets the screens run (frames, posted work, the worker threads and the server) until done
     * holds: like TestSupport.waitFor, but the clock moves on, so lists lay out their rows.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            TestSupport.advance(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /**
     * Picks the item with this text as a finger does (a touch, then the choice, reported on the
     * next layout); setSelection(int) would report it twice under Robolectric. The finger waits
     * until the screen's loads have landed: the refund form asks for the banks twice (its radio
     * group reports the first check twice), and a late answer sets the lists again.
     */
    static void pick(Spinner spinner, String text) {
        waitFor(Screens::settled);
        long t = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) {
                spinner.setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + text + " to pick");
    }

    /** No task is running or waiting and the main looper has nothing due. */
    private static boolean settled() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The page of the orders screen's tab with this index (the other tabs' pages are shown too). */
    static View tab(Activity orders, int index) {
        ViewPager pager = orders.findViewById(R.id.orderTabsViewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The shown views with this id under a root, in view order. */
    static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    static List<View> views(Activity activity, int id) {
        return views(activity.getWindow().getDecorView(), id);
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The shown views whose whole text is this, in view order. */
    static List<View> withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown() || !((TextView) view).getText().toString().equals(text));
        return found;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The signed-in user's stored returns, newest last. */
    static JsonObject lastReturn(String uid) {
        com.google.gson.JsonArray returns = TestSupport.server().store("returns").getAsJsonObject().getAsJsonArray(uid);
        return returns.get(returns.size() - 1).getAsJsonObject();
    }

    static JsonObject storedReturn(String uid, int id) {
        for (JsonElement element : TestSupport.server().store("returns").getAsJsonObject().getAsJsonArray(uid)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
