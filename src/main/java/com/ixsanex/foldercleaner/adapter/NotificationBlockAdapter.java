/*
 * Shows one row per item with its name, its icon and a block or unblock image, and toggles that
 * state on tap. The state lives in the "MemoryCleaner" preferences under the item's summary
 * string. The stored value is the drawable resource id of the image to show, and a missing key
 * counts as unblocked. Switching an item to blocked also sends the "NotificationBroadcast" intent.
 */
package com.ixsanex.foldercleaner.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.utilities.ItemInfo;

import java.util.List;

public class NotificationBlockAdapter extends BaseAdapter {

    public List<ItemInfo> items;

    private Activity activity;

    private SharedPreferences prefs;

    public NotificationBlockAdapter(Activity activity, List<ItemInfo> items) {

        this.activity = activity;
        this.items = items;

        prefs = activity.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        NotificationViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.notificationblock_item, null);

            holder = new NotificationViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.textView);
            holder.toggleButton = (ImageView) convertView.findViewById(R.id.imageButton);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView3);

            convertView.setTag(holder);

        } else {
            holder = (NotificationViewHolder) convertView.getTag();
        }

        final ItemInfo item = (ItemInfo) getItem(position);

        holder.title.setText(item.name);
        holder.icon.setImageDrawable(item.icon);

        // An absent key reads as unblock. A stored value that is neither image id leaves the
        // toggle image as the recycled row had it.
        int value = prefs.getInt(item.summary, R.drawable.unblock);

        if (value == R.drawable.block || value == R.drawable.unblock)
            holder.toggleButton.setImageResource(value);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Decides from the stored state, not from the image. It flips that state and
                // writes it back with apply, which saves in the background.
                if (prefs.getInt(item.summary, R.drawable.unblock) == R.drawable.block) {
                    ImageView imageButton = (ImageView)v.findViewById(R.id.imageButton);
                    imageButton.setImageResource(R.drawable.unblock);
                    prefs.edit().putInt(item.summary, R.drawable.unblock).apply();
                } else {
                    ImageView imageButton = (ImageView)v.findViewById(R.id.imageButton);
                    imageButton.setImageResource(R.drawable.block);
                    prefs.edit().putInt(item.summary, R.drawable.block).apply();

                    // Only a change to blocked is broadcast; unblocking sends nothing.
                    Intent intent = new Intent("NotificationBroadcast");
                    activity.sendBroadcast(intent);
                }
            }
        });

        return convertView;
    }

    private class NotificationViewHolder {
        TextView title;
        ImageView toggleButton;
        ImageView icon;
    }

}
