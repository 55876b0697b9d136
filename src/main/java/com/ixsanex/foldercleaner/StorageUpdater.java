/*
 * Measures the external storage volume for the home screen's storage meter. Each run keeps a
 * formatted used/total summary plus both counts, queues StorageUiUpdate and reposts itself on
 * storageHandler after 10000 ms.
 */
package com.ixsanex.foldercleaner;

import android.os.Environment;
import android.os.StatFs;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.text.DecimalFormat;

class StorageUpdater implements Runnable {
    final MainPageActivity activity;
    final ProgressBar progressBar;
    final TextView percentView;
    final TextView sizeview;
    String storageSummary;
    long totalBytes, availableBytes;

    StorageUpdater(MainPageActivity activity, ProgressBar progressBar, TextView percentView, TextView sizeview) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.percentView = percentView;
        this.sizeview = sizeview;
    }

    @Override
    public void run() {
        try {

            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            DecimalFormat f = new DecimalFormat("0.0");

            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            totalBytes = (long) stat.getBlockSize() * (long) stat.getBlockCount();
            availableBytes = bytesAvailable;
            storageSummary = SizeFormatter.formatSize(totalBytes - availableBytes, 0) + "/" + SizeFormatter.formatSize(totalBytes, 0);

            // The counts are divided by 10000 only after the summary is built, so the text uses
            // full bytes while the bar's values fit in an int: 64000000000 bytes becomes 6400000.
            totalBytes = totalBytes / 10000;
            availableBytes = bytesAvailable / 10000;

            activity.runOnUiThread(new StorageUiUpdate(this, f));
            activity.storageHandler.postDelayed(this, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
