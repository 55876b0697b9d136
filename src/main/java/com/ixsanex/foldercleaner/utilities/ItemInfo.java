package com.ixsanex.foldercleaner.utilities;

import android.graphics.drawable.Drawable;

/**
 * Public-field row data: a name, a summary line and an icon.
 */
public class ItemInfo {
    public String name;
    public String summary;
    public Drawable icon;

    public ItemInfo(String name1, String summary1, Drawable icon1) {
        name = name1;
        icon = icon1;
        summary = summary1;
    }
}
