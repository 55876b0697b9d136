/*
 * Collects the GPU vendor, renderer and version strings and then shows the device information
 * tabs. onCreate first shows a bare GLSurfaceView. Once its GL surface exists, the renderer reads
 * the three strings into public fields on the GL thread. It then posts to the UI thread to swap in
 * the real layout, a toolbar and a ViewPager backed by StatusPagerAdapter and linked to a
 * TabLayout. The lifecycle callbacks point MainPageActivity.foregroundActivity at this activity
 * while it is resumed and clear it on pause and destroy.
 */
package com.ixsanex.foldercleaner.info;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.StatusPagerAdapter;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.LogManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceInfoActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before the renderer is attached, so it is already set when the UI
     * runnable below writes to it.
     */
    LogManager logger;

    // Reads the GL strings once a surface exists, then replaces it with the real layout
    class GlRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // This runs on the GLSurfaceView render thread, where a GL context is current, which
            // is why glGetString can be queried here and not in onCreate.
            glVendor = gl.glGetString(GL10.GL_VENDOR);
            glRenderer = gl.glGetString(GL10.GL_RENDERER);
            glVersion = gl.glGetString(GL10.GL_VERSION);
            // View changes must run on the UI thread, and replacing the content view here removes
            // the GLSurfaceView from the screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setContentView(R.layout.activity_device_info);
                    logger.writeLog("Device Info is started");
                    Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
                    setSupportActionBar(myToolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    // The adapter and tabs are created only after the three GL fields have been
                    // assigned above.
                    pagerAdapter = new StatusPagerAdapter(
                            getSupportFragmentManager());

                    // Load Tab Page View
                    viewPager = (ViewPager) findViewById(R.id.container);
                    viewPager.setAdapter(pagerAdapter);
                    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                    tabLayout.setupWithViewPager(viewPager);
                }
            });

        }

        /**
         * The remaining renderer callbacks do nothing, because the surface exists only to obtain a
         * GL context.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }
    }

    private GLSurfaceView glView;

    // TabViewPager
    private StatusPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    /**
     * The three GL fields stay null until onSurfaceCreated has run.
     */
    public String glVendor;

    public String glRenderer;

    public String glVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glView = new GLSurfaceView(this);
        // The default uncaught-exception handler is process-wide, so this replaces any handler set
        // by another activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(DeviceInfoActivity.this));
        logger = LogManager.getInstance(DeviceInfoActivity.this);
        glView.setRenderer(new GlRenderer());

        // The GLSurfaceView must be attached to the window before it creates its surface, so it is
        // shown as the first content view.
        setContentView(glView);

    }

    @Override
    public void onDestroy() {
        try {
            MainPageActivity.foregroundActivity = null;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Cleared on pause so the shared reference never names a paused activity. onResume
            // sets it back.
            MainPageActivity.foregroundActivity = null;

            super.onPause();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            MainPageActivity.foregroundActivity = this;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
