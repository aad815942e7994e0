package com.belneren.texttospeech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belneren.texttospeech.activities.MainActivity;
import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.mediaplayer.MediaPlayerService;
import com.belneren.texttospeech.menu.AppConstants;
import com.belneren.texttospeech.menu.MainMenu;
import com.belneren.texttospeech.util.StorageUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device and the system around the app in Robolectric: mounted storage with free space,
 * the storage permission, MediaPlayerService for bindService, and the start from the launcher.
 */
public final class AppLauncher {
    /**
     * The service that bindService hands to the app.
     */
    public static MediaPlayerService mediaService;

    private AppLauncher() {
    }

    /**
     * A new device: fresh database, empty app folder, storage granted unless a test denies it.
     */
    public static void prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One folder for the whole run, as AppConstants reads it once per process
        File storage = new File("target/sdcard").getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        StorageUtils.deleteRecursive(AppConstants.APP_FOLDER_PATH);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SettingsDatabase.close();
        Field helper = SettingsDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        AppConstants.isUpgraded = false;
        AppConstants.exportedSettings = null;
        AppConstants.selectedIndex = -1;
        AppConstants.lastIndex = -1;

        // The animation library keeps its running animations in statics, whose frames a new test's
        // looper no longer has: they would keep later animations from running.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();

        mediaService = Robolectric.setupService(MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), mediaService.onBind(null));
    }

    /**
     * Starts the launcher activity, waits for the splash to open the next screen and starts it.
     */
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return start(next);
    }

    public static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * The main screen on the default settings row that the splash seeds.
     */
    public static MainActivity openMainScreen() {
        SettingsDatabase.open(RuntimeEnvironment.getApplication());
        MainMenu.insertDefaultSettings("");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps the view of that id in the row that shows the text.
     */
    public static void tap(Activity activity, String text, int clickId) {
        for (TextView view : texts(activity.findViewById(R.id.main_content))) {
            if (view.getText().toString().equals(text)) {
                for (View row = view; row != null; row = (View) row.getParent()) {
                    if (row.findViewById(clickId) != null) {
                        row.findViewById(clickId).performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Taps a main menu item and returns the intent that it fired.
     */
    public static Intent tapMenuItem(MainActivity main, String title) {
        tap(main, title, R.id.viewClickItem);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Opens a screen as a user does: main menu, then the item of that title.
     */
    public static Activity openFromMainMenu(String title) throws Exception {
        return start(tapMenuItem(openMainScreen(), title));
    }

    /**
     * Every text on the screen, Snackbar messages included, one a line.
     */
    public static String shown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity.findViewById(R.id.main_content));
    }

    /**
     * Every text in the view and its descendants, one a line.
     */
    public static String shown(View view) {
        StringBuilder shown = new StringBuilder();
        for (TextView text : texts(view)) {
            shown.append(text.getText()).append('\n');
        }
        return shown.toString();
    }

    public static List<View> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static List<TextView> texts(View view) {
        return views(view, TextView.class);
    }

    /**
     * The view and its descendants of that type, in layout order.
     */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> views = new ArrayList<>();
        if (type.isInstance(view)) {
            views.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return views;
    }
}
