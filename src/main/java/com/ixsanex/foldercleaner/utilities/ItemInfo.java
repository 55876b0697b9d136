/*
 * Holds a name, summary text and icon for one item; all three fields are public and can be changed
 * directly.
 */
package com.ixsanex.foldercleaner.utilities;

import android.graphics.drawable.Drawable;

public class ItemInfo {
    public String name;
    public String summary;
    public Drawable icon;

    public ItemInfo(String name, String summary, Drawable icon) {
        this.name = name;
        this.icon = icon;
        this.summary = summary;
    }
}
