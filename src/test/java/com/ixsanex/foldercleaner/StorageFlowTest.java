/*
 * Fills Robolectric's external storage root with zero-filled files of known sizes across folders
 * and fakes the volume's block counts. Each test then opens the storage analyser through the
 * agreement screen, the main page and the drawer, and waits for its scan to finish. The tests
 * check the per-category totals, browse a category in ViewActivity (rows, thumbnails, the view
 * intent) and delete files there. They then pass the ViewActivity result back with returnTo(), so
 * the analyser lowers a size or hides an emptied row. Another test races a delete against
 * thumbnail loading, with image reads shadowed by SlowImages. analyser and started are set per
 * test; AppSizeTask.apps is static and is emptied before each test.
 */
package com.ixsanex.foldercleaner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.adapter.FileListAdapter;
import com.ixsanex.foldercleaner.functionalities.StorageAnalyser;
import com.ixsanex.foldercleaner.info.ViewActivity;
import com.ixsanex.foldercleaner.registry.AppSizeTask;
import com.ixsanex.foldercleaner.utilities.AppInfo;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Drawer -> Storage Analyser -> a category's ViewActivity, with files in external storage. */
@RunWith(RobolectricTestRunner.class)
public class StorageFlowTest {
    private final File root = Environment.getExternalStorageDirectory();
    private StorageAnalyser analyser;
    private Intent started;

    @Before
    public void openAnalyser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE).edit().putBoolean("DisplayAgreement", false).commit();
        // Granted before any screen opens, so the scan can list and size the files written below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AppSizeTask.apps is static: a task of an earlier test must end before it is emptied.
        for (long end = System.currentTimeMillis() + 20000; AppSizeTask.isRunning()
                && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        AppSizeTask.apps.clear();
        // With ShadowStatFs's 4096-byte blocks the volume is 1000000 × 4096 = 4096000000 bytes, of
        // which 750000 × 4096 = 3072000000 are used; in units of 1024³ these show as 3.81 GB and
        // 2.86 GB.
        ShadowStatFs.registerStats(root, 1000000, 250000, 250000);
        // The three images total 1000 + 1000 + 2000 = 4000 bytes, shown as 4000 / 1024 = 3.91 KB.
        write("DCIM/photo.jpg", 1000);
        write("DCIM/b.jpg", 1000);
        write("DCIM/c.jpeg", 2000);
        write("Movies/v.mp4", 3000);
        write("Music/s.mp3", 4000);
        // The documents total 5120 + 1024 + 2048 = 8192 bytes = 8 KB; f.html lies in the root, not
        // in Documents, yet the tests count it as a document.
        write("Documents/d.pdf", 5120);
        write("Documents/e.txt", 1024);
        write("f.html", 2048);
        // Under Download, this file makes up the whole APK category at 6144 bytes = 6 KB.
        write("Download/p.apk", 6144);
        // This file fits no named category and makes up the whole of the others total.
        write("t.tmp", 700);

        Activity licence = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class,
                shadowOf(licence).getNextStartedActivity()).setup().get();
        ((NavigationView) page.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_storageanalyser, 0);
        // The analyser is built from the intent the drawer item started, not from a hand-made one.
        analyser = Robolectric.buildActivity(StorageAnalyser.class, shadowOf(page).getNextStartedActivity()).setup().get();
        View progress = analyser.findViewById(R.id.displayprogress);
        // The scan runs off the main thread and posts its results; the loop idles the main looper
        // until the progress view hides, for at most 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; progress.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        // After a timeout the progress view is still visible, so this assertion fails here instead
        // of in the tests.
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * Writes exactly bytes zero bytes, creating missing folders; a file in the root has a parent
     * that already exists.
     */
    private void write(String path, int bytes) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    private String text(int id) {
        return ((TextView) analyser.findViewById(id)).getText().toString();
    }

    /**
     * Expects the row to start ViewActivity for a result with the given request code (images 2,
     * documents 7, APKs 4) and keeps that intent in started for returnTo().
     */
    private ViewActivity open(int row, int requestCode) {
        analyser.findViewById(row).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(analyser).getNextStartedActivityForResult();
        assertEquals(requestCode, forResult.requestCode);
        started = forResult.intent;
        return Robolectric.buildActivity(ViewActivity.class, started).setup().get();
    }

    private ListView list(ViewActivity view) {
        return (ListView) view.findViewById(R.id.view);
    }

    /**
     * Finds the row by absolute path in the adapter's paths, builds a fresh row view for it (no
     * view to reuse) and clicks its delete button.
     */
    private void delete(ViewActivity view, String path) {
        ListView list = list(view);
        int position = ((FileListAdapter) list.getAdapter()).paths.indexOf(new File(root, path).getAbsolutePath());
        list.getAdapter().getView(position, null, list).findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this file?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Moves the main looper clock on by 300 ms, so work the delete posted with a delay of up
        // to that much has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The screen must already be finishing; its result code and data go to the analyser together
     * with the original intent, as if the system returned them.
     */
    private void returnTo(ViewActivity view) {
        assertTrue(view.isFinishing());
        shadowOf(analyser).receiveResult(started, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
    }

    @Test
    public void analyseShowsVolumeAndEveryCategory() {
        assertEquals("2.86 GB / 3.81 GB", text(R.id.useddetail));
        // The bar's progress is compared as a raw number.
        assertEquals(307200, ((android.widget.ProgressBar) analyser.findViewById(R.id.storageinfo)).getProgress());
        double apps = 0;
        // AppSizeTask fills apps during the scan; the test sums the same list and formats it the
        // same way, so only a nonzero total is required.
        for (AppInfo info : AppSizeTask.apps)
            apps += info.totalSize;
        assertTrue(apps > 0);
        assertEquals(SizeFormatter.formatSize(apps, 0), text(R.id.appsize));
        assertEquals("3.91 KB", text(R.id.imagesize));
        assertEquals("2.93 KB", text(R.id.videosize));
        assertEquals("3.91 KB", text(R.id.audiosize));
        assertEquals("8 KB", text(R.id.documentsize));
        assertEquals("6 KB", text(R.id.apksize));
        // Sizes under 1024 bytes are shown in Bytes.
        assertEquals("700 Bytes", text(R.id.othersize));
        assertEquals("Analysis Completed", text(R.id.progress));
    }

    @Test
    public void browseShowsFilesAndViewsOne() throws Exception {
        ViewActivity view = open(R.id.images, 2);
        ListView list = list(view);
        FileListAdapter adapter = (FileListAdapter) list.getAdapter();
        // Only the three image files are listed.
        assertEquals(3, adapter.getCount());
        // Thumbnails are loaded off the main thread; the loop waits up to 10 seconds for all
        // three, and the extra idle then runs the updates posted by the last load.
        for (long end = System.currentTimeMillis() + 10000; adapter.thumbnails.size() < 3
                && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up by path, so the test assumes no list order.
        int photo = adapter.paths.indexOf(new File(root, "DCIM/photo.jpg").getAbsolutePath());
        View row = adapter.getView(photo, null, list);
        assertEquals("photo.jpg", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The path line shows the parent folder, not the full file path.
        assertEquals(new File(root, "DCIM").getAbsolutePath(), ((TextView) row.findViewById(R.id.path)).getText().toString());
        assertEquals("1000 Bytes", ((TextView) row.findViewById(R.id.size)).getText().toString());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap();
        // assertSame requires the row's drawable to wrap the very bitmap cached at that position,
        // not a new decode.
        assertSame(adapter.thumbnails.get(photo), thumbnail);

        row.performClick();
        Intent viewIntent = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewIntent.getAction());
        assertEquals(Uri.fromFile(new File(root, "DCIM/photo.jpg")), viewIntent.getData());
        // The MIME type comes from the file's extension, jpg giving image/jpeg.
        assertEquals("image/jpeg", viewIntent.getType());
    }

    @Test
    @Config(shadows = SlowImages.class)
    public void deleteWhileThumbnailsLoadKeepsOneThumbnailPerFile() throws Exception {
        // Counters and latches are set afresh for each run, because the shadow reads them through
        // static fields.
        SlowImages.reads.set(0);
        SlowImages.reading = new CountDownLatch(1);
        SlowImages.deleted = new CountDownLatch(1);
        ViewActivity view = open(R.id.images, 2);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Exceptions thrown on the thumbnail threads are caught here, so the wait below can stop
        // early and report them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        // Waits until the first read is blocked inside getBitmap, so the delete happens while that
        // load is in progress.
        assertTrue(SlowImages.reading.await(20, TimeUnit.SECONDS));
        delete(view, "DCIM/c.jpeg");
        // Lets the blocked first read go on only after the delete has finished.
        SlowImages.deleted.countDown();
        FileListAdapter adapter = (FileListAdapter) list(view).getAdapter();
        // The first load reads its three files, and one started by the delete the two left.
        for (long end = System.currentTimeMillis() + 10000; (SlowImages.reads.get() < 5 || adapter.thumbnails.size() < 2)
                && crash.get() == null && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        assertNull(crash.get());
        assertEquals(2, adapter.getCount());
        // Every read throws, yet the test expects one thumbnails entry for each remaining file, so
        // a failed read still leaves its entry and the deleted file's entry is gone.
        assertEquals(2, adapter.thumbnails.size());
    }

    /** Image reads, as from a slow card: the first waits until a file has been deleted. */
    @Implements(MediaStore.Images.Media.class)
    public static class SlowImages {
        /**
         * Counts calls across all loader threads, so the first call can be told apart from the
         * rest.
         */
        static final AtomicInteger reads = new AtomicInteger();
        static CountDownLatch reading, deleted;

        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            // Only the first call blocks, for at most 20 seconds; every call then fails, so no
            // bitmap is ever returned.
            if (reads.incrementAndGet() == 1) {
                reading.countDown();
                deleted.await(20, TimeUnit.SECONDS);
            }
            throw new IOException("not an image: " + uri);
        }
    }

    @Test
    public void deleteRemovesFilesAndLowersTheSize() {
        ViewActivity view = open(R.id.documents, 7);
        delete(view, "Documents/e.txt");
        delete(view, "f.html");
        assertEquals("File deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "Documents/e.txt").exists());
        assertFalse(new File(root, "f.html").exists());
        // Only d.pdf is left in the list.
        assertEquals(1, list(view).getAdapter().getCount());
        // resultList holds one entry for each delete made on this screen.
        assertEquals(2, view.resultList.size());

        // Pressing back finishes the screen with its result, which returnTo() then passes to the
        // analyser.
        view.onBackPressed();
        returnTo(view);
        assertEquals(View.VISIBLE, analyser.findViewById(R.id.documents).getVisibility());
        // Only d.pdf's 5120 bytes are left, shown as 5 KB.
        assertEquals("5 KB", text(R.id.documentsize));
    }

    @Test
    public void deletingTheLastFileHidesItsRow() {
        ViewActivity view = open(R.id.apks, 4);
        delete(view, "Download/p.apk");
        assertFalse(new File(root, "Download/p.apk").exists());

        // The home (up) item also finishes the screen with its result.
        view.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        returnTo(view);
        // With its only file gone, the APK row is hidden, while the others row stays visible.
        assertEquals(View.GONE, analyser.findViewById(R.id.apks).getVisibility());
        assertEquals(View.VISIBLE, analyser.findViewById(R.id.others).getVisibility());
    }
}
