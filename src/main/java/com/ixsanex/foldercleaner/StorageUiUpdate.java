/*
 * Main-thread half of the storage meter: the scaled counts become the bar's max and used amount,
 * and the label shows used over total with one decimal, so 6400000 total and 1600000 free gives
 * "75.0%".
 */
package com.ixsanex.foldercleaner;

import java.text.DecimalFormat;

class StorageUiUpdate implements Runnable{
    final StorageUpdater updater;
    final DecimalFormat format;

    StorageUiUpdate(StorageUpdater updater,DecimalFormat format) {
        this.updater = updater;
        this.format = format;
    }

    @Override
    public void run() {
        updater.progressBar.setMax((int) updater.totalBytes);
        updater.progressBar.setProgress((int)(updater.totalBytes-updater.availableBytes));
        updater.percentView.setText((format.format(((double)(updater.totalBytes-updater.availableBytes)*100)/updater.totalBytes))+"%");
        updater.sizeview.setText(updater.storageSummary.trim());
    }
}
