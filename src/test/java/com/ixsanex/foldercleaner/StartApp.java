/*
 * Builds an explicit intent for whichever activity resolves for MAIN with the LAUNCHER category in
 * the app's package, and starts it through the full Robolectric lifecycle. It then walks the decor
 * view depth-first and prints its class and title, then each visible view that has text or an id,
 * indented two spaces per level.
 */
package com.ixsanex.foldercleaner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric, the app's host here, launches the manifest's launcher activity and this
 * prints what its screen shows. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // Setting the resolved class makes the intent explicit, as the intent a launched activity
        // receives is.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // The title comes from the activity as set by the manifest label or by the activity's own
        // code.
        System.out.println("Started " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A TextView subclass such as Button shows its text in quotes; an empty text still gives `
        // ""`, so every visible TextView is printed.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither text nor an id, such as unnamed layout containers, are not printed,
        // but their children are still visited one level deeper; a TextView "Scan" inside an
        // unnamed LinearLayout at depth 1 prints as four spaces then TextView "Scan".
        if (!text.isEmpty() || view.getId() != View.NO_ID)
            System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
