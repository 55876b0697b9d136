package com.ixsanex.foldercleaner.utilities;

import android.app.Activity;
import android.content.Intent;

//Handles Every Crash and redirect to FeedBackActivity to Report Crash if User Wants to
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;

    public CrashReportHandler(Activity act) {
        activity = act;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        exception.printStackTrace();
        Intent intent = new Intent();
        // Implicit intent by action name; startActivity throws if no activity declares this
        // action.
        intent.setAction("com.ixsanex.foldercleaner.functionalities.FeedBackActivity");
        // Needed to start an activity outside the current task while this thread is dying.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Exceptions without a cause are reported as themselves
        Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
        intent.putExtra("Exception", cause.toString());
        activity.startActivity(intent);
        // The report screen is launched first, then the process ends; nothing after these calls
        // runs.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
