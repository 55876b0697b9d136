/*
 * Holds the memory text, package name and label of one running app. Only the memory text can
 * change after construction, so an entry can be updated in place as more processes of its package
 * are summed.
 */
package com.ixsanex.foldercleaner.utilities;

/**
 * One running app as read from a ps line by ProcessAnalyzer. Several processes of the same
 * package share one entry, whose memory text is the formatted sum.
 */
public class AppProcess {
    private String memory;
    private String packageName;
    private String label;

    /**
     * user and pid are the first two ps columns; nothing reads them after the memory lookup, so
     * they are not kept.
     */
    public AppProcess(String user, String pid, String memory, String packageName, String label) {
        this.memory = memory;
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public String getMemory() {
        return memory;
    }

    /**
     * Replaces the text wholesale, so callers pass an already formatted value.
     */
    public void setMemory(String memory) {
        this.memory = memory;
    }
}
