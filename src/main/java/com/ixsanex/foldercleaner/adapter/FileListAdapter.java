/*
 * Lists files of one category as rows showing name, formatted size, parent folder and an icon,
 * opens a file on tap and deletes it after a confirmation. For the video, audio and image
 * categories, ThumbnailLoader builds bitmaps off the UI thread into a list that getView reads by
 * the same index as paths. Until a bitmap exists for that index, the row shows the category's
 * default icon. A confirmed delete plays a slide-out animation. After a short delay it removes the
 * file, its path and its thumbnail, records the path and size in the hosting ViewActivity's
 * resultList and redraws the list.
 */
package com.ixsanex.foldercleaner.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.functionalities.RamBooster;
import com.ixsanex.foldercleaner.info.ViewActivity;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileListAdapter extends BaseAdapter {

    /**
     * Paths shown by the list, in display order. The constructor keeps the caller's list object,
     * and the delete handler removes entries from that same list.
     */
    public ArrayList<String> paths;
    /**
     * Bitmaps aligned by index with paths. Each ThumbnailLoader run replaces this list in
     * onPreExecute, and it may hold fewer entries than paths while loading is still in progress.
     */
    public ArrayList<Bitmap> thumbnails;

    private Activity activity;
    /**
     * Matched against fixed keys such as "VIDEOS" or "APKS" to choose between loaded thumbnails
     * and fixed icons.
     */
    private String category;

    public FileListAdapter(Activity activity, ArrayList<String> paths, String category) {

        this.activity = activity;
        this.paths = paths;

        // Resets the shared static selection map in RamBooster every time an adapter is built.
        RamBooster.selectedProcesses = new HashMap<>();

        this.category = category;

        // execute() runs onPreExecute on the calling thread before it returns, so thumbnails is
        // already an empty list when the constructor ends and getView can read it.
        new ThumbnailLoader().execute();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        FileViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.view_item, null);

            holder = new FileViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.size);
            holder.pathView = (TextView) convertView.findViewById(R.id.path);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.image);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete);

            convertView.setTag(holder);

        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        final String path = (String) getItem(position);

        final File file = new File(path);

        holder.nameView.setText(file.getName());
        holder.sizeView.setText(SizeFormatter.formatSize(file.length(), 0));
        holder.pathView.setText(file.getParent());


        // Video, audio and image rows use the loaded bitmap at this position. If the loader has
        // not reached that index yet, get throws, and the catch shows the category's default icon
        // instead.
        switch (category) {

            case "VIDEOS": {
                try {
                    holder.thumbnailView.setImageBitmap(thumbnails.get(position));
                } catch (Exception e) {
                    holder.thumbnailView.setImageResource(R.drawable.video);
                }
                break;
            }
            case "AUDIOS": {
                try {
                    holder.thumbnailView.setImageBitmap(thumbnails.get(position));
                } catch (Exception e) {
                    holder.thumbnailView.setImageResource(R.drawable.audio);
                }
                break;
            }
            case "IMAGES": {
                try {
                    holder.thumbnailView.setImageBitmap(thumbnails.get(position));
                } catch (Exception e) {
                    holder.thumbnailView.setImageResource(R.drawable.image);
                }
                break;
            }
            case "APKS": {
                holder.thumbnailView.setImageResource(R.drawable.apkicon);
                break;
            }
            case "DOCUMENTS": {
                holder.thumbnailView.setImageResource(R.drawable.document);
                break;
            }
            case "OTHERS": {
                holder.thumbnailView.setImageResource(R.drawable.othersicon);
                break;
            }
            // Unlisted categories set no image, so a recycled row keeps the image it showed
            // before.
            default:
                break;
        }

        // Tapping the row asks the system to open the file with an app that handles its MIME type.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MimeTypeMap mime = MimeTypeMap.getSingleton();

                // The extension is taken from the file name. For example, "clip.mp4" gives "mp4",
                // which getMimeTypeFromExtension maps to "video/mp4".
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());

                String type = mime.getMimeTypeFromExtension(extension);

                // An unknown or missing extension falls back to the wildcard type, so any viewer
                // may be offered.
                if (type == null)
                    type = "*/*";

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), type);

                activity.startActivity(intent);
            }
        });

        // Kept final so the dialog callback can animate this exact row view.
        final View row = convertView;

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder b;

                // The Material alert theme exists only from Lollipop on; older releases use the
                // default dialog theme.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    b = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
                }else{
                    b = new AlertDialog.Builder(activity);
                }

                b.setTitle("Hang On")
                        .setMessage("Are you sure you want to delete this file?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The delete waits 250 ms on this thread's Handler so the
                                // slide-out animation started below plays first. The list data
                                // changes only after that delay.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The size is read before the delete is tried; a file
                                        // that could not be deleted keeps its row and is not
                                        // recorded.
                                        long length = file.length();
                                        if (!file.delete()) {
                                            Toast.makeText(activity, "Can't delete this file", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // Removes the first entry equal to the file's absolute
                                        // path.
                                        paths.remove(file.getAbsolutePath());

                                        // Dropping the bitmap at the same index keeps thumbnails
                                        // aligned with paths; position was captured when the row
                                        // was bound. If that index is not loaded yet, remove
                                        // throws, and a fresh loader rebuilds thumbnails from the
                                        // current paths.
                                        try {
                                            thumbnails.remove(position);
                                        }catch(Exception e){
                                            new ThumbnailLoader().execute();
                                        }

                                        ((ViewActivity)activity).resultList.add(new String[]{path, String.valueOf(length)});

                                        // Redraws the list so the removed row disappears and later
                                        // rows move up by one.
                                        notifyDataSetChanged();

                                        Toast.makeText(activity, "File deleted Successfully", Toast.LENGTH_SHORT).show();

                                    }
                                }, 250);

                                // Starts at once, while the deletion waits out its 250 ms delay.
                                Animation animation = AnimationUtils.loadAnimation(activity,
                                        android.R.anim.slide_out_right);

                                row.startAnimation(animation);

                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond closing the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {}})
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });


        return convertView;
    }

    /**
     * Stored on the row with setTag so that recycled rows skip the findViewById lookups.
     */
    private class FileViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView pathView;
        ImageView thumbnailView;
        ImageButton deleteButton;
    }


    /**
     * Builds one bitmap per path on a background thread and publishes them through thumbnails.
     * Each run's results go only into its own list.
     */
    private class ThumbnailLoader extends AsyncTask<Void, Void, Void> {

        // This run's own copy of the paths, taken on the UI thread where a delete changes paths,
        // and its own list, so that a later run's list gets no bitmaps from this one.
        private final ArrayList<String> loadPaths = new ArrayList<>(paths);
        private final ArrayList<Bitmap> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so thumbnails is this run's empty list before background
            // loading starts.
            thumbnails = loaded;
        }

        /**
         * In each of the three media categories, adds one bitmap per path in path order, so index
         * i matches loadPaths index i. Each bitmap is a 48x48 scaled thumbnail when one can be
         * made, otherwise the category's default icon. Other categories add nothing.
         */
        protected Void loadThumbnails(Void... places) {

            switch (category) {

                case "VIDEOS": {

                    for (String path : loadPaths) {

                        File file = new File(path);

                        try {

                            // createVideoThumbnail can return null. createScaledBitmap then
                            // throws, and the catch adds the video icon.
                            Bitmap bitmapImage = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            loaded.add(Bitmap.createScaledBitmap(bitmapImage, 48, 48, true));

                        } catch (Exception e) {
                            loaded.add(BitmapFactory.decodeResource(activity.getResources(), R.drawable.video));
                        }
                    }

                    break;
                }
                case "AUDIOS": {

                    for (String path : loadPaths) {

                        File file = new File(path);

                        try {

                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(file.getAbsolutePath());
                            // Returns null when the file has no embedded picture, which selects
                            // the audio icon below.
                            byte[] b = mmr.getEmbeddedPicture();
                            mmr.release();

                            if (b != null) {

                                Bitmap bitmapImage = BitmapFactory.decodeByteArray(b, 0, b.length);
                                loaded.add(Bitmap.createScaledBitmap(bitmapImage, 48, 48, true));

                            } else {
                                loaded.add(BitmapFactory.decodeResource(activity.getResources(), R.drawable.audio));
                            }

                        } catch (Exception e) {
                            loaded.add(BitmapFactory.decodeResource(activity.getResources(), R.drawable.audio));
                        }

                    }

                    break;
                }
                case "IMAGES": {

                    for (String path : loadPaths) {

                        File file = new File(path);

                        try {

                            // Decodes the full image first, then scales it down to 48x48.
                            Bitmap bitmapImage = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(file));
                            loaded.add(Bitmap.createScaledBitmap(bitmapImage, 48, 48, true));

                        } catch (Exception e) {
                            loaded.add(BitmapFactory.decodeResource(activity.getResources(), R.drawable.image));
                        }

                    }

                    break;
                }
                default:
                    break;
            }

            return null;
        }

        /**
         * Runs on the UI thread after loading and redraws the rows so loaded bitmaps replace the
         * default icons.
         */
        protected void onThumbnailsLoaded(Void result) {
            notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadThumbnails(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onThumbnailsLoaded(result);
        }
    }

}
