/*
 * Holds one app's name, description, memory text and icon; the constructor sets all four, and only
 * getters expose them.
 */
package com.ixsanex.foldercleaner.utilities;

import android.graphics.drawable.Drawable;

public class AppEntry {
    private String name;
    private String description;
    /**
     * Memory is kept as ready-made display text, not as a number.
     */
    private String memory;
    private Drawable icon;

    public AppEntry(String name, String description, String memory, Drawable icon) {
        this.name = name;
        this.description = description;
        this.memory = memory;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }


    public String getMemory() {
        return memory;
    }

    public Drawable getIcon() {
        return icon;
    }


}
