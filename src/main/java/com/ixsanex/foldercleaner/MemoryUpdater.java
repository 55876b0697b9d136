/*
 * Samples RAM use for the home screen's memory meter and hands the numbers to MemoryUiUpdate on
 * the main thread. Each run stores memoryPercent and memorySummary, queues the UI update and then
 * reposts itself after 2000 ms on the activity's memoryHandler, which must already exist; calling
 * removeCallbacks on that handler ends the loop.
 */
package com.ixsanex.foldercleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.text.DecimalFormat;

class MemoryUpdater implements Runnable{
    final MainPageActivity activity;
    final ProgressBar progressBar;
    final TextView percentView;
    final TextView summaryView;
    double memoryPercent;
    String memorySummary;

    MemoryUpdater(MainPageActivity activity, ProgressBar progressBar, TextView percentView, TextView summaryView) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.percentView = percentView;
        this.summaryView = summaryView;
    }

    @Override
    public void run() {
        // An exception skips the repost, which ends the loop until the monitor is started again.
        try {
            DecimalFormat f = new DecimalFormat("0.0");
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null)
            activityManager.getMemoryInfo(mi);
            // totalMem is available only from API 16, so older versions take the total from
            // /proc/meminfo through getTotalMemoryBytes. For example, 4 GiB total with 1 GiB
            // available gives 3 / 4 × 100 = 75.0 percent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                memoryPercent = (double) (mi.totalMem - mi.availMem) / mi.totalMem * 100;
                memorySummary = SizeFormatter.formatSize(mi.totalMem - mi.availMem, 0) + "/" + SizeFormatter.formatSize(mi.totalMem, 0);
            } else {
                double total = activity.getTotalMemoryBytes();
                memoryPercent = (total - mi.availMem) / total * 100;
                memorySummary = SizeFormatter.formatSize(total - mi.availMem, 0) + "/" + SizeFormatter.formatSize(total, 0);
            }
            activity.runOnUiThread(new MemoryUiUpdate(this, f));
            activity.memoryHandler.postDelayed(this, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
