/*
 * Drives the crash-report, contact-us and about flows end to end under Robolectric. crashIntent
 * hands a wrapped exception to CrashReportHandler and captures the intent it tries to launch. The
 * tests open FeedBackActivity with that intent, press dialog buttons, and wait in mailFrom for the
 * mail chooser that LogEmailTask opens from another thread. The contact-us and about tests reach
 * MainPageActivity through LicenseAgreementActivity via mainPage. Every UI step is followed by
 * idling the main looper so posted work runs before the next assertion, and the log file read by
 * log() is the reference for both the mail body and the attachment.
 */
package com.ixsanex.foldercleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.functionalities.FeedBackActivity;
import com.ixsanex.foldercleaner.info.AppInfoActivity;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.LogManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Crash report, LogEmailTask, contact us and about (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class CrashReportFlowTest {

    private final Context app = RuntimeEnvironment.getApplication();
    // The app installs its CrashReportHandler (which ends the process) for every thread.
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Runs after every test and restores the default handler captured when JUnit built this
     * instance, so a handler installed during one test does not stay for the rest of the JVM run.
     */
    @After
    public void keepJvmHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void crashOpensFeedBackAndOkayMailsTheLogInTheBodyWithoutStorage() throws Exception {
        Intent crash = crashIntent();
        // Resolving against the manifest first makes the test fail here if the crash intent stops
        // targeting FeedBackActivity.
        assertEquals(FeedBackActivity.class.getName(),
                app.getPackageManager().resolveActivity(crash, 0).activityInfo.name);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, crash).setup().get();
        // The handler got a RuntimeException wrapping this exception, so the assertion shows the
        // nested cause's text reaches the log file.
        assertTrue(log().contains("java.lang.IllegalStateException: disk full"));

        // The mail is built off the main thread, so mailFrom polls for the chooser rather than
        // reading it at once.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent mail = mailFrom(feedback);
        assertArrayEquals(new String[]{"feedback@apps.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback of Memory Cleaner 4.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: disk full"));
        // No storage permission was granted, so the log travels only in the body and no attachment
        // stream is set.
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void feedBackCancelClosesTheTaskStack() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, crashIntent()).setup().get();
        click(AlertDialog.BUTTON_NEGATIVE);
        // The negative button finishes the activity without launching anything else.
        assertTrue(feedback.isFinishing());
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    @Test
    public void contactUsAfterSettingsGrantMailsTheLogAsAttachment() throws Exception {
        MainPageActivity main = mainPage().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        menu.performIdentifierAction(R.id.nav_contactus, 0);
        // The first tap without storage asks for permission with request code 1. The refusal below
        // passes -1 for both permissions, the value of PackageManager.PERMISSION_DENIED.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, storage, new int[]{-1, -1});

        // After a refusal, the second tap shows a dialog instead. Earlier started activities are
        // cleared so that the next one read is the one the positive button launches.
        menu.performIdentifierAction(R.id.nav_contactus, 0);
        shadowOf(main).clearNextStartedActivities();
        click(AlertDialog.BUTTON_POSITIVE);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The grant happens while the settings screen is open, and RESULT_CANCELED comes back. The
        // flow therefore has to go by the permission state, not by the result code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        shadowOf(main).receiveResult(details, Activity.RESULT_CANCELED, null);

        Intent mail = mailFrom(main);
        assertEquals("Feedback of Memory Cleaner 4.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With storage granted, the log goes as a file attachment and the body stays empty; the
        // attached bytes must equal the log file.
        assertNull(mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(log(), new String(Files.readAllBytes(Paths.get(attached.getPath()))));
    }

    @Test
    public void aboutShowsTitleAndMarksTheInterstitialForTheMainPage() {
        ActivityController<MainPageActivity> page = mainPage();
        ((NavigationView) page.get().findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_appinfo, 0);
        Intent about = shadowOf(page.get()).getNextStartedActivity();
        // The page is paused here so that the later resume runs its onResume, where the flag set
        // by opening about is cleared.
        page.pause();
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, about).setup().get();
        assertEquals("Memory Cleaner 5-4.1", ((TextView) info.findViewById(R.id.app_title)).getText().toString());
        WebView text = info.findViewById(R.id.webView);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Thank you so much"));
        assertTrue(MainPageActivity.showAdOnResume);

        // The action bar's home item finishes the about screen.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
        page.resume();
        assertFalse(MainPageActivity.showAdOnResume);
    }

    /**
     * A thrown exception reaches the app's handler. The stand-in activity plays the system's
     * startActivity and throws, so the handler stops before its process exit.
     */
    private static Intent crashIntent() {
        // A one-element array lets the anonymous activity hand the captured intent back.
        final Intent[] sent = new Intent[1];
        Activity host = new Activity() {
            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
                throw new IllegalStateException("stopped before the process exit");
            }
        };
        try {
            // fail() proves the handler reached startActivity; the catch swallows only the
            // exception thrown there.
            new CrashReportHandler(host).uncaughtException(Thread.currentThread(),
                    new RuntimeException(new IllegalStateException("disk full")));
            fail();
        } catch (IllegalStateException expected) {
        }
        return sent[0];
    }

    private ActivityController<MainPageActivity> mainPage() {
        // With DisplayAgreement false, the licence screen forwards straight to the main page,
        // whose intent is read from it below.
        app.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE).edit().putBoolean("DisplayAgreement", false).commit();
        LicenseAgreementActivity eula = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        ActivityController<MainPageActivity> page = Robolectric.buildActivity(MainPageActivity.class,
                shadowOf(eula).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Always clicks the most recent dialog, so callers must trigger the dialog they mean just
     * before.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for LogEmailTask to open the mail chooser; returns the mail intent in it. */
    private static Intent mailFrom(Activity activity) throws InterruptedException {
        // Polls for up to 10 seconds in 10 ms steps, idling the main looper each round so results
        // posted from LogEmailTask's thread are delivered. The first started activity must be the
        // chooser, whose EXTRA_INTENT carries the mail.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            if (chooser != null) {
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            }
        }
        throw new AssertionError("no mail chooser");
    }

    private String log() throws Exception {
        // Reads the whole log file at the path LogManager reports for this application.
        return new String(Files.readAllBytes(Paths.get(LogManager.getInstance(app).getLogFilePath())));
    }
}
