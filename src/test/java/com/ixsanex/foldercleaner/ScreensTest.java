/*
 * Robolectric test that asks the package manager for every activity the app declares and starts
 * each one in turn. Each screen is built from an explicit intent that carries the extras some
 * screens read, and goes through the full startup sequence. A crash, or a content frame left
 * empty, in any of them fails the test.
 */
package com.ixsanex.foldercleaner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens under the host with its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The app's crash handler ends the process: the JVM's own goes back after the test. */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        // Runs after the test even when the test fails, so a handler that a screen installed does
        // not carry over into later tests.
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The lower bound stops the loop from passing with few or no screens if the manifest read
        // comes back short.
        assertTrue(activities.length >= 14);
        for (ActivityInfo info : activities) {
            // The extras that the screens started with data read (JunkItemsDisplayActivity, ViewActivity).
            Intent intent = new Intent(app, Class.forName(info.name)).putExtra("which", app.getString(R.string.Junk_Cache))
                    .putExtra("type", "APKS").putExtra("files", new ArrayList<String>());
            // setup() runs create, start, postCreate, resume and visible, so a failure anywhere in
            // a screen's startup surfaces here.
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                    .setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity's class name is the assertion message, so a failure names the screen
            // whose content frame stayed empty.
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }
}
