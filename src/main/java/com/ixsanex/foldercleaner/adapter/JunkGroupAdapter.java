/*
 * Shows one row per junk category, each a String[] of title and size text, with a three-state box,
 * or, for the cache on newer Android, a tap-to-clean hint. Building the adapter resets all
 * selection state in JunkCleanTask to empty. Ticking a group box copies every scanned path of the
 * category from JunkScanTask.junkFilesByCategory into its JunkCleanTask list and marks it
 * "selected". Unticking marks it "not selected" and empties the list. refreshGroup recomputes a
 * group's size from the scan results and posts its redraw to the UI thread, while a row tap opens
 * JunkItemsDisplayActivity for that category.
 */
package com.ixsanex.foldercleaner.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.info.JunkItemsDisplayActivity;
import com.ixsanex.foldercleaner.registry.JunkCleanTask;
import com.ixsanex.foldercleaner.registry.JunkScanTask;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;
import com.ixsanex.foldercleaner.utilities.TriStateCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JunkGroupAdapter extends RecyclerView.Adapter {
    /**
     * Each entry is {title, size text}. Index 0 picks the icon, the path list and the row
     * behaviour; index 1 is shown and compared with "0 Bytes".
     */
    private List<String[]> groups;
    private Activity activity;
    private Context context;

    /**
     * Replaces the shared map and every path list with new empty ones, so creating a new adapter
     * drops any earlier choices. The groups list is kept by reference.
     */
    public JunkGroupAdapter(Activity act, ArrayList<String[]> data) {
        activity = act;
        groups = data;
        JunkCleanTask.junkSelections = new HashMap<>();
        JunkCleanTask.downloadPaths = new ArrayList<>();
        JunkCleanTask.apkPaths = new ArrayList<>();
        JunkCleanTask.bluetoothPaths = new ArrayList<>();
        JunkCleanTask.whatsappPaths = new ArrayList<>();
        JunkCleanTask.hikePaths = new ArrayList<>();
        JunkCleanTask.backupPaths = new ArrayList<>();
        this.context = act;
    }

    /**
     * Same recursive byte count as the child list uses: a file gives its length, a folder the sum
     * of everything below it, and an unreadable folder adds nothing for its contents.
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
     * Sums folderSize over the paths; for example, a 2000-byte file and a folder holding 500 bytes
     * give 2500.0.
     */
    private double totalSize(ArrayList<String> list) {
        double total = 0;
        for (String path : list) {
            total += folderSize(new File(path));
        }

        return total;
    }

    /**
     * Empties the category's list in place; categories with no list, such as "System Cache", are
     * left alone.
     */
    private void clearCategory(String category) {
        ArrayList<String> list = null;
        switch (category) {
            case "Apk Files":
                list = JunkCleanTask.apkPaths;
                break;
            case "Downloaded Files":
                list = JunkCleanTask.downloadPaths;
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
            list.clear();
        }
    }

    /**
     * Selects every scanned path of the category by swapping in a fresh list and copying the scan
     * results into it. The list then matches the scan even if some paths had been picked one by
     * one before. The clipboard is skipped entirely. For other categories the scan map must hold
     * an entry under the title, because that list is passed to addAll.
     */
    private void fillCategory(String category) {
        ArrayList<String> list = null;

        if (!category.equals(context.getString(R.string.Junk_ClipBoard))) {
            ArrayList<String> paths = JunkScanTask.junkFilesByCategory.get(category);

            switch (category) {
                case "Apk Files":
                    JunkCleanTask.apkPaths = new ArrayList<>();
                    list = JunkCleanTask.apkPaths;
                    break;
                case "Downloaded Files":
                    JunkCleanTask.downloadPaths = new ArrayList<>();
                    list = JunkCleanTask.downloadPaths;
                    break;
                case "Bluetooth Files":
                    JunkCleanTask.bluetoothPaths = new ArrayList<>();
                    list = JunkCleanTask.bluetoothPaths;
                    break;
                case "WhatsApp Files":
                    JunkCleanTask.whatsappPaths = new ArrayList<>();
                    list = JunkCleanTask.whatsappPaths;
                    break;
                case "Backups":
                    JunkCleanTask.backupPaths = new ArrayList<>();
                    list = JunkCleanTask.backupPaths;
                    break;
                case "Hike Files":
                    JunkCleanTask.hikePaths = new ArrayList<>();
                    list = JunkCleanTask.hikePaths;
                    break;
            }

            if (list != null) {
                list.addAll(paths);
            }
        }
    }

    /**
     * Maps a title to its drawable; titles not listed return 0.
     */
    private int getIconResource(String category) {
        switch (category) {
            case "Bluetooth Files":
                return R.drawable.customiseanalysis_bluetooth_on;
            case "System Cache":
                return R.drawable.customiseanalysis_cache;
            case "Clipboard Content":
                return R.drawable.customiseanalysis_clipboard_on;
            case "Call Logs":
                return R.drawable.customiseanalysis_calllog_on;
            case "Apk Files":
                return R.drawable.customiseanalysis_apk_on;
            case "Hike Files":
                return R.drawable.customiseanalysis_hike_on;
            case "WhatsApp Files":
                return R.drawable.customiseanalysis_whatsapp_on;
            case "Downloaded Files":
                return R.drawable.customiseanalysis_dowloadfiles_on;
            case "Backups":
                return R.drawable.customiseanalysis_backup_on;
            case "Thumbnail Cache":
                return R.drawable.customiseanalysis_thumbnail_on;
            case "Empty Folders":
                return R.drawable.customiseanalysis_emptyfolder_on;
            case "Temporary Files":
                return R.drawable.junk_temporaryfiles;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Passes the parent so layout params are built, but attachToRoot is false because RecyclerView
     * attaches the view itself.
     */
    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.junk_ex_lv_parent, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        bindGroup(groupViewHolder, position);
    }

    public void bindGroup(GroupViewHolder holder, int position) {

        // Final so the click listeners below read the group they were bound with.
        final String[] values = groups.get(position);

        holder.title.setText(values[0]);
        holder.subtitle.setText(values[1]);
        holder.icon.setImageResource(getIconResource(values[0]));


        // Above LOLLIPOP_MR1 (API 22) the cache row loses its box and shows a hint with
        // MainPageActivity.cacheSize. Other rows, and the cache row on older versions, set the box
        // back to visible and hide the hint, because rows are recycled.
        if (values[0].equals(activity.getString(R.string.Junk_Cache))) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                holder.title.setText(String.format("%s Visible", values[0]));
                String s = "Tap to clean <font color='#3f64b5'>" + SizeFormatter.formatSize(MainPageActivity.cacheSize, 0);
                holder.checkBox.setVisibility(View.GONE);
                holder.warningLayout.setVisibility(View.VISIBLE);
                holder.warningText.setText(Html.fromHtml(s));
                holder.warningLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below Android O the tap opens the system storage settings with request
                        // code 5555 and shows a toast; from O on it opens the item list for this
                        // category.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            activity.startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), 5555);
                            Toast.makeText(activity, "Do cache clean by tapping cached data!!! ", Toast.LENGTH_SHORT).show();
                        } else {
                            activity.startActivity(new Intent(activity, JunkItemsDisplayActivity.class)
                                    .putExtra("which", values[0]));
                        }
                    }
                });
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.warningLayout.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.warningLayout.setVisibility(View.GONE);
        }

        // Any state other than "selected", including "half selected" or no entry, becomes a full
        // selection; only "selected" toggles back to empty.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String category = values[0];

                if (JunkCleanTask.junkSelections.get(category) == null ||
                        !JunkCleanTask.junkSelections.get(category).equals("selected")) {
                    JunkCleanTask.junkSelections.put(category, "selected");

                    fillCategory(category);
                } else {
                    JunkCleanTask.junkSelections.put(category, "not selected");

                    clearCategory(category);
                }

                notifyDataSetChanged();
            }
        });

        // States: 2 for an empty group, 1 selected, -1 half selected, 0 otherwise
        if (values[1].equals("0 Bytes")) {
            // A group counts as empty only when its size text is exactly "0 Bytes"; its box is
            // then disabled.
            holder.checkBox.setEnabled(false);
            holder.checkBox.setState(2);
        } else {
            holder.checkBox.setEnabled(true);

            // A missing entry and "not selected" both give state 0.
            if (JunkCleanTask.junkSelections.get(values[0]) != null) {
                switch (JunkCleanTask.junkSelections.get(values[0])) {
                    case "selected":
                        holder.checkBox.setState(1);
                        break;
                    case "half selected":
                        holder.checkBox.setState(-1);
                        break;
                    default:
                        holder.checkBox.setState(0);
                        break;
                }
            } else {
                holder.checkBox.setState(0);
            }
        }

        // Row taps open the item list except for the clipboard, for groups showing "0 Bytes", and
        // for the cache row on API 26 and up.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!values[0].equals(context.getString(R.string.Junk_ClipBoard))) {
                    if (!values[1].equals("0 Bytes") && !(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 &&
                            values[0].equals(context.getString(R.string.Junk_Cache)))) {
                        activity.startActivity(new Intent(activity, JunkItemsDisplayActivity.class)
                                .putExtra("which", values[0]));
                    }
                }
            }
        });
    }

    /**
     * Finds the group by title and rewrites its size text in place: 0 for the cache title,
     * otherwise the total of the scanned paths. It then posts the redraw to the UI thread. An
     * unknown title changes nothing but still redraws, and any exception is printed and swallowed.
     */
    public void refreshGroup(String category) {
        try {
            int found = -1;

            // The loop does not stop at a match, so when titles repeat the last one wins.
            for (String[] g : groups) {
                if (g[0].equals(category)) {
                    found = groups.indexOf(g);
                }
            }

            if (found != -1) {
                if (category.equals(activity.getString(R.string.Junk_Cache))) {
                    groups.set(found, new String[]{category, SizeFormatter.formatSize(0.0, 0)});
                } else {
                    double size = totalSize(JunkScanTask.junkFilesByCategory.get(category));
                    groups.set(found, new String[]{category, SizeFormatter.formatSize(size, 0)});
                }
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }


    /**
     * True when every group shows "0 Bytes", and also when there are no groups.
     */
    public boolean allGroupsEmpty() {
        boolean empty = true;

        for (String[] values : groups) {
            if (!values[1].equals("0 Bytes")) {
                empty = false;
                break;
            }
        }

        return empty;
    }

    /**
     * Holds the row's views, looked up once at creation; its itemView field holds the same view as
     * ViewHolder.itemView.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle;
        ImageView icon;
        TriStateCheckBox checkBox;
        LinearLayout warningLayout;
        TextView warningText;
        View itemView;

        GroupViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            title = itemView.findViewById(R.id.textView10);
            subtitle = itemView.findViewById(R.id.textView11);
            checkBox = itemView.findViewById(R.id.checkBox);
            icon = itemView.findViewById(R.id.icon);
            warningLayout = itemView.findViewById(R.id.warninglayout);
            warningText = itemView.findViewById(R.id.warning);
        }
    }

    /**
     * Clears the caller's list passed to the constructor, since groups is that same object. The
     * clear and the refresh run on the UI thread.
     */
    public void clearGroups() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groups.clear();
                notifyDataSetChanged();
            }
        });
    }
}
