package com.synera.android.testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.stubserver.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, a signed-in user, waiting, and screens. */
public final class TestSupport {

    private static ShopServer sServer;

    private TestSupport() {
    }

    /**
     * Call first in every test (@Before): the app's process-wide singletons still hold the last
     * test's application, and the server still holds the last test's changes; both start afresh.
     */
    public static ShopServer fresh() {
        clear("com.synera.android.database.DatabaseHelper", "sInstance");
        clear("com.synera.android.network.VolleySingleton", "sInstance");
        set("com.synera.android.managers.EventManager", "sMostLikelyManager", new com.synera.android.database.MostLikelyManager());
        clear("com.synera.android.network.FirebaseRemoteConfigSingleton", "sRemoteConfig");
        clear("com.google.firebase.remoteconfig.FirebaseRemoteConfig", "sInstance");
        System.clearProperty(FirebaseRemoteConfig.VALUES_PROPERTY);
        com.synera.android.managers.EventManager.NOTIFICATION_COUNT = 0;
        // Branch as well, made again for this application as Synera makes it: a request still in
        // flight when the last test ended never lands (its answer went to that test's main
        // looper) and would hold Branch's queue for good.
        clear("io.branch.referral.Branch", "branchReferral_");
        clear("io.branch.referral.ServerRequestQueue", "SharedInstance");
        io.branch.referral.Branch.getAutoInstance(RuntimeEnvironment.getApplication());
        ShopServer server = server();
        server.reset();
        return server;
    }

    /**
     * The remote-config values ("key=value,...") that this test's run gives, fetched and made
     * active as the splash does at the app's start.
     */
    public static void remoteConfig(String values) {
        System.setProperty(FirebaseRemoteConfig.VALUES_PROPERTY, values);
        FirebaseRemoteConfigSingleton.getInstance().fetch(0);
        FirebaseRemoteConfigSingleton.getInstance().activateFetched();
    }

    private static void clear(String className, String field) {
        set(className, field, null);
    }

    private static void set(String className, String field, Object value) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Requests go to a local port nothing listens on, as with no connection; server() (and the
     * next test's fresh()) points the app back at the server.
     */
    public static void offline() {
        System.setProperty(ShopServer.SERVER_PROPERTY, "http://127.0.0.1:1");
    }

    /**
     * Starts the stand-in shop server (once) and points the app's network layer at it; Branch's
     * requests go to its stand-in (BranchServer), and the app holds the INTERNET permission a
     * phone grants it on install.
     */
    public static ShopServer server() {
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
            com.synera.stubserver.BranchServer.install();
            sServer = ShopServer.start();
            return sServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in as the server's user number index the way the app keeps a login: the stored login
     * answer with the auth headers under mHeaders.
     */
    public static JsonObject signIn(int index) {
        JsonObject user = server().getUsers().get(index).getAsJsonObject();
        JsonObject headers = new JsonObject();
        headers.add("Access-Token", single(user.get("access_token").getAsString()));
        headers.add("Client", single(user.get("client").getAsString()));
        headers.add("Token-Type", single("Bearer"));
        headers.add("Uid", single(user.get("uid").getAsString()));
        JsonObject login = new JsonObject();
        login.addProperty("mResponseCode", 200);
        login.add("mHeaders", headers);
        RuntimeEnvironment.getApplication().getSharedPreferences("synera_preferences", Context.MODE_PRIVATE).edit()
                .putString("login_response", login.toString())
                .putBoolean("logged_in", true)
                .putBoolean("email_logged_in", true)
                .putString("user_email", user.get("email").getAsString())
                .putString("user_name", user.get("name").getAsString())
                .commit();
        return user;
    }

    private static JsonArray single(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    /**
     * Runs the main looper (and lets worker threads and the server answer) until done holds; done
     * is asked between the server's requests, so what it reads of the server's stores is whole.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (sServer != null ? sServer : TestSupport.class) {
                if (done.getAsBoolean()) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** Lets time pass on the main looper (posted delays run). */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Lets the splash hear from Branch on its own thread and route on the main one, letting its
     * 3 s pass until it has started something.
     */
    public static void routed(Activity splash) {
        waitFor(() -> {
            advance(Duration.ofSeconds(3));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
    }

    /** The activity that from started last, created and shown, or null if it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every text shown on the screen, in view order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every text shown under a view (a dialog's, say), in view order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The first view under root whose whole text is this, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen as it is now into a PNG file. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Taps a RippleView as a finger would: its listener runs when its animation ends, which needs
     * the view drawn frame by frame while time passes.
     */
    public static void tap(View ripple) {
        long t = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            ripple.draw(canvas);
            advance(Duration.ofMillis(10));
        }
    }
}
