/*
 * Builds the list of junk categories offered for selection, pairing each category's label string
 * resource with its on and off icon drawables. Three parallel arrays are read at the same index
 * for each item, and every item starts checked.
 */
package com.ixsanex.foldercleaner.utilities;

import com.ixsanex.foldercleaner.R;

import java.util.ArrayList;
import java.util.List;

public class JunkList {


    public List<JunkItem> buildJunkItems() {
        List<JunkItem> JunkItemList = new ArrayList<JunkItem>();
        // The order here sets the order of the returned list, and each label's icons sit at the
        // same index in both icon arrays.
        int[] listLabels = new int[]{
                R.string.Junk_Cache,
                R.string.Junk_ClipBoard,
                R.string.Junk_Downloads,
                R.string.Junk_APKFiles,
                R.string.Junk_BlueTooth,
                R.string.Junk_EmptyFolder,
                R.string.Junk_TemporaryFiles,
                R.string.Junk_ThumbnailCache,
                R.string.Junk_Hike,
                R.string.Junk_Whatsapp,
                R.string.Junk_Backups

        };

        int[] listIconsOff = new int[]{
                R.drawable.customiseanalysis_cache,
                R.drawable.customiseanalysis_clipboard_off,
                R.drawable.customiseanalysis_downloadfiles_off,
                R.drawable.customiseanalysis_apk_off,
                R.drawable.customiseanalysis_bluetooth_off,
                R.drawable.customiseanalysis_emptyfolder_off,
                R.drawable.customiseanalysis_customfiles_off,
                R.drawable.customiseanalysis_thumbnail_off,
                R.drawable.customiseanalysis_hike_off,
                R.drawable.customiseanalysis_whatsapp_off,
                R.drawable.customiseanalysis_backup_off,
        };
        // Both icon arrays need at least as many entries as listLabels, because the loop runs to
        // listLabels.length and a shorter array throws ArrayIndexOutOfBoundsException. The cache
        // entry uses one drawable for both states.
        int[] listIconsOn = new int[]{
                R.drawable.customiseanalysis_cache,
                R.drawable.customiseanalysis_clipboard_on,
                R.drawable.customiseanalysis_dowloadfiles_on,
                R.drawable.customiseanalysis_apk_on,
                R.drawable.customiseanalysis_bluetooth_on,
                R.drawable.customiseanalysis_emptyfolder_on,
                R.drawable.customiseanalysis_customfiles_on,
                R.drawable.customiseanalysis_thumbnail_on,
                R.drawable.customiseanalysis_hike_on,
                R.drawable.customiseanalysis_whatsapp_on,
                R.drawable.customiseanalysis_backup_on,
        };
        for (int i = 0; i < listLabels.length; i++) {
            JunkItem feed = new JunkItem(listLabels[i], listIconsOn[i], listIconsOff[i]);
            JunkItemList.add(feed);

        }
        return JunkItemList;
    }

    /**
     * As a non-static inner class, each item can only be created through a JunkList instance, and
     * its constructor is package-private.
     */
    public class JunkItem {
        /**
         * Drawable resource IDs for the checked and unchecked looks, while labelRes holds a string
         * resource ID.
         */
        public int onIcon, offIcon;
        public int labelRes;
        public boolean checked;

        JunkItem(int labRes, int iconOn, int iconOff) {
            offIcon = iconOff;
            onIcon = iconOn;
            labelRes = labRes;
            checked = true;
        }

        public void setChecked(boolean check) {
            checked = check;
        }
    }
}
