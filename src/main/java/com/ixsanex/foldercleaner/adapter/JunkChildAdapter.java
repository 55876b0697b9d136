/*
 * Lists the paths of one junk category as checkable rows and keeps the user's choices in the
 * static path lists of JunkCleanTask, picking the list by matching the category string. getView
 * fills each row with the file's name, its recursive size, its parent folder and a category icon.
 * It ticks the box when the category's entry in JunkCleanTask.junkSelections is "selected" or
 * "half selected" and the path is in that list. A tap on the row or its box adds or removes the
 * path, then rewrites the category state by comparing the list size with getCount. Categories with
 * no matching case, such as "Empty Folders", store no paths at all.
 */
package com.ixsanex.foldercleaner.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.registry.JunkCleanTask;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.io.File;
import java.util.ArrayList;

public class JunkChildAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The paths shown, one per row, in the given order; the constructor keeps the caller's list
     * object itself.
     */
    public ArrayList<String> items;
    /**
     * Category title that selects both the JunkCleanTask list and the icon; it is compared by
     * exact string, so text that differs in any character matches no case.
     */
    private String category;
    /**
     * Holder of the row most recently bound; it is reassigned on every getView call.
     */
    private ChildViewHolder holder;

    public JunkChildAdapter(Activity activity, ArrayList<String> list, String cat) {
        this.activity = activity;
        items = list;
        category = cat;
    }

    /**
     * Returns the byte length of a plain file, or the sum over every nested file of a folder,
     * recursing into each subfolder. For example, a folder holding a 100-byte file and a subfolder
     * with a 50-byte file gives 150. A path that does not exist counts as 0, since File.length
     * returns 0 then.
     */
    private double folderSize(File dir) {
        if (dir.isDirectory()) {
            double result = 0;
            // An unreadable directory lists null and counts no bytes.
            File[] files = dir.listFiles();
            for (File file : files != null ? files : new File[0]) {
                double size;
                if (file.isDirectory()) {
                    size = folderSize(file);
                } else {
                    size = file.length();
                }
                result += size;
            }

            return result;
        } else {
            return dir.length();
        }
    }

    /**
     * Appends without a duplicate check; the click handler only calls this when containsItem is
     * false. An unmatched category leaves every list untouched.
     */
    private void addItem(String path) {
        ArrayList<String> list = null;
        switch (category) {
            case "Downloaded Files":
                list = JunkCleanTask.downloadPaths;
                break;
            case "Apk Files":
                list = JunkCleanTask.apkPaths;
                break;
            case "Bluetooth Files":
                list = JunkCleanTask.bluetoothPaths;
                break;
            case "WhatsApp Files":
                list = JunkCleanTask.whatsappPaths;
                break;
            case "Hike Files":
                list = JunkCleanTask.hikePaths;
                break;
            case "Backups":
                list = JunkCleanTask.backupPaths;
                break;
        }

        if (list != null) {
            list.add(path);
        }
    }

    /**
     * True only when the category's list holds no paths; a category with no list answers false.
     */
    private boolean isCategoryEmpty() {
        boolean empty = false;

        switch (category) {
            case "Downloaded Files":
                empty = JunkCleanTask.downloadPaths.size() == 0;
                break;
            case "Apk Files":
                empty = JunkCleanTask.apkPaths.size() == 0;
                break;
            case "Bluetooth Files":
                empty = JunkCleanTask.bluetoothPaths.size() == 0;
                break;
            case "WhatsApp Files":
                empty = JunkCleanTask.whatsappPaths.size() == 0;
                break;
            case "Hike Files":
                empty = JunkCleanTask.hikePaths.size() == 0;
                break;
            case "Backups":
                empty = JunkCleanTask.backupPaths.size() == 0;
                break;
        }

        return empty;
    }

    /**
     * Removes the first equal string; does nothing when the path is absent or the category has no
     * list.
     */
    private void removeItem(String path) {
        ArrayList<String> list = null;
        switch (category) {
            case "Downloaded Files":
                list = JunkCleanTask.downloadPaths;
                break;
            case "Apk Files":
                list = JunkCleanTask.apkPaths;
                break;
            case "Bluetooth Files":
                list = JunkCleanTask.bluetoothPaths;
                break;
            case "WhatsApp Files":
                list = JunkCleanTask.whatsappPaths;
                break;
            case "Hike Files":
                list = JunkCleanTask.hikePaths;
                break;
            case "Backups":
                list = JunkCleanTask.backupPaths;
                break;
        }

        if (list != null) {
            list.remove(path);
        }
    }

    /**
     * Compares counts only: with 3 rows shown and 3 paths stored the answer is true, whichever
     * paths they are. Categories without a list answer false.
     */
    private boolean allItemsSelected() {
        boolean allSelected = false;

        switch (category) {
            case "Downloaded Files":
                allSelected = JunkCleanTask.downloadPaths.size() == getCount();
                break;
            case "Apk Files":
                allSelected = JunkCleanTask.apkPaths.size() == getCount();
                break;
            case "Bluetooth Files":
                allSelected = JunkCleanTask.bluetoothPaths.size() == getCount();
                break;
            case "WhatsApp Files":
                allSelected = JunkCleanTask.whatsappPaths.size() == getCount();
                break;
            case "Hike Files":
                allSelected = JunkCleanTask.hikePaths.size() == getCount();
                break;
            case "Backups":
                allSelected = JunkCleanTask.backupPaths.size() == getCount();
                break;
        }

        return allSelected;
    }

    /**
     * Exact string match; getView passes File.getAbsolutePath both here and to addItem, so stored
     * and looked-up paths have the same form.
     */
    private boolean containsItem(String path) {
        boolean contains = false;

        switch (category) {
            case "Downloaded Files":
                contains = JunkCleanTask.downloadPaths.contains(path);
                break;
            case "Apk Files":
                contains = JunkCleanTask.apkPaths.contains(path);
                break;
            case "Bluetooth Files":
                contains = JunkCleanTask.bluetoothPaths.contains(path);
                break;
            case "WhatsApp Files":
                contains = JunkCleanTask.whatsappPaths.contains(path);
                break;
            case "Hike Files":
                contains = JunkCleanTask.hikePaths.contains(path);
                break;
            case "Backups":
                contains = JunkCleanTask.backupPaths.contains(path);
                break;
        }

        return contains;
    }

    public String itemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    /**
     * The id is the position, so ids move whenever items changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view already carries its holder as a tag; only a newly inflated view gets its
        // box hidden.
        if (view == null) {
            // No parent is passed, so the root's layout attributes from the XML are not turned
            // into layout params.
            view = activity.getLayoutInflater().inflate(R.layout.junk_ex_lv_child, null);

            holder = new ChildViewHolder();
            holder.name = view.findViewById(R.id.name);
            holder.size = view.findViewById(R.id.size);
            holder.path = view.findViewById(R.id.path);
            holder.icon = view.findViewById(R.id.icon);
            holder.checkBox = view.findViewById(R.id.selected);

            // For these three categories the box is hidden, and the visibility checks in the click
            // listener then keep the category state unchanged.
            if (category.equals(activity.getString(R.string.Junk_EmptyFolder))
                    || category.equals(activity.getString(R.string.Junk_TemporaryFiles))
                    || category.equals(activity.getString(R.string.Junk_ThumbnailCache))) {
                holder.checkBox.setVisibility(View.GONE);
            }

            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        final File file = new File(itemAt(position));

        holder.name.setText(file.getName());
        // The size is recomputed from disk on every bind rather than stored.
        holder.size.setText(SizeFormatter.formatSize(folderSize(file), 0));
        holder.path.setText(file.getParent());

        switch (category) {
            case "Empty Folders":
                holder.icon.setImageResource(R.drawable.customiseanalysis_emptyfolder_on);
                break;
            case "Apk Files":
                holder.icon.setImageResource(R.drawable.customiseanalysis_apk_on);
                break;
            case "WhatsApp Files":
                holder.icon.setImageResource(R.drawable.customiseanalysis_whatsapp_on);
                break;
            case "Hike Files":
                holder.icon.setImageResource(R.drawable.customiseanalysis_hike_on);
                break;
            case "Bluetooth Files":
                holder.icon.setImageResource(R.drawable.customiseanalysis_bluetooth_on);
                break;
            case "Downloaded Files":
                holder.icon.setImageResource(R.drawable.customiseanalysis_dowloadfiles_on);
                break;
            case "Backups":
                holder.icon.setImageResource(R.drawable.customiseanalysis_backup_on);
                break;
            case "Temporary Files":
                holder.icon.setImageResource(R.drawable.junk_temporaryfiles);
                break;

            case "Thumbnail Cache":
                holder.icon.setImageResource(R.drawable.customiseanalysis_thumbnail_on);

                // A plain, case-sensitive suffix check, so "x.JPG" keeps the default icon. Any
                // decode error is printed and also leaves the default icon set above.
                if (file.getName().endsWith("jpg") || file.getName().endsWith("jpeg")) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(file));
                        // Scaled to 48 by 48 pixels with filtering.
                        holder.icon.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 48, 48, true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        // The stored path alone is not enough: a category marked "not selected" shows every box
        // clear even if its list still holds paths.
        if (JunkCleanTask.junkSelections.get(category) != null &&
                (JunkCleanTask.junkSelections.get(category).equals("selected") ||
                        JunkCleanTask.junkSelections.get(category).equals("half selected")) &&
                containsItem(file.getAbsolutePath())) {

            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // One listener serves both the row and the box, so a tap on either toggles the same path;
        // notifyDataSetChanged then resets the box's checked state from the data.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (containsItem(file.getAbsolutePath())) {
                    removeItem(file.getAbsolutePath());

                    // Removing the last path gives "not selected", otherwise "half selected". When
                    // the box is hidden neither branch runs, and the state stays as it was.
                    if (isCategoryEmpty() && holder.checkBox.getVisibility() == View.VISIBLE) {
                        JunkCleanTask.junkSelections.put(category, "not selected");
                    } else if (!isCategoryEmpty() && holder.checkBox.getVisibility() == View.VISIBLE) {
                        JunkCleanTask.junkSelections.put(category, "half selected");
                    }
                } else {
                    addItem(file.getAbsolutePath());

                    // Example: with 2 rows and the list already holding one of them, adding the
                    // other makes 2 == 2 and the state "selected"; if it was the first pick, the
                    // state is "half selected".
                    if (holder.checkBox.getVisibility() == View.VISIBLE && allItemsSelected()) {
                        JunkCleanTask.junkSelections.put(category, "selected");
                    } else if (!allItemsSelected() && holder.checkBox.getVisibility() == View.VISIBLE) {
                        JunkCleanTask.junkSelections.put(category, "half selected");
                    }
                }

                // Rebinds every row so each box reflects the new list and state.
                notifyDataSetChanged();
            }
        };

        view.setOnClickListener(l);
        holder.checkBox.setOnClickListener(l);

        return view;
    }

    /**
     * Views looked up once per inflated row and stored as that row's tag.
     */
    private class ChildViewHolder {
        TextView name, size, path;
        ImageView icon;
        CheckBox checkBox;
    }
}
