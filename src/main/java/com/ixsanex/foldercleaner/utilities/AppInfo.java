/*
 * Mutable record of one package's identity, icon, flags and sizes. Its fields are public and are
 * read directly by the adapters.
 */
package com.ixsanex.foldercleaner.utilities;

import android.graphics.drawable.Drawable;

/**
 * One installed package as filled by AppSizeTask. Sizes are in bytes and stay 0 until the task
 * has measured the package; the external sizes are only measured below Android O.
 */
public class AppInfo {
    public String label;
    public String packageName;
    public String versionName;
    public Drawable icon;
    public int uid;
    public boolean enabled;
    public boolean system;
    public double codeSize;
    public double dataSize;
    public double cacheSize;
    public double externalCodeSize;
    public double externalDataSize;
    public double externalCacheSize;
    public double externalMediaSize;
    public double externalObbSize;
    /**
     * The group row shows this value. Nothing here ties it to the sum of the other sizes.
     */
    public double totalSize;
}
