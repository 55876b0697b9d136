/*
 * Main-thread half of the memory meter: copies the percent and the used/total text from
 * MemoryUpdater into the bar and labels, so 75.04 shows as 75 on the bar and "75.0%" in the label.
 */
package com.ixsanex.foldercleaner;

import java.text.DecimalFormat;

class MemoryUiUpdate implements Runnable{
    final MemoryUpdater updater;
    final DecimalFormat format;

    MemoryUiUpdate(MemoryUpdater updater,DecimalFormat format) {
        this.updater = updater;
        this.format = format;
    }

    @Override
    public void run() {
        updater.progressBar.setProgress((int) updater.memoryPercent);
        updater.percentView.setText(String.format("%s%%", format.format(updater.memoryPercent)));
        updater.summaryView.setText(updater.memorySummary.trim());
    }
}
