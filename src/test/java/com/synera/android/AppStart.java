package com.synera.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.synera.android.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does (README: the start command): the stand-in server comes up,
 * Synera is created from the manifest, the launcher activity opens, and every activity that opens
 * after it is printed with the texts it shows and saved as target/screens/NN-Name.png.
 * -Dstart.signedIn=true begins signed in as the server's first user; -Dsynera.remote.config=k=v,...
 * gives the remote-config stand-in's fetch its values (app_intro=true shows the intro over home).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        if (Boolean.getBoolean("start.signedIn")) {
            TestSupport.signIn(0);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        Deque<Intent> opened = new ArrayDeque<>();
        Activity activity = TestSupport.launch(launcher);
        for (int n = 1; activity != null && n < 10; n++) {
            // Let the screen load what it asks the server for, and any delayed routing run.
            for (int i = 0; i < 50; i++) {
                TestSupport.advance(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            for (String text : TestSupport.texts(activity)) {
                System.out.println("   " + text);
            }
            File png = new File("target/screens/" + String.format("%02d", n) + "-" + activity.getClass().getSimpleName() + ".png");
            TestSupport.savePng(activity, png);
            System.out.println("   (saved " + png + ")");
            // What it started, in the order it started them (home before the intro opened over it).
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                opened.addFirst(started);
            }
            activity = opened.isEmpty() ? null : TestSupport.launch(opened.pollFirst());
        }
    }
}
