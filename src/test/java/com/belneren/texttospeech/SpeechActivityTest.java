/*
 * Exercises the saved speeches screen under Robolectric. Wav files are created in the app folder
 * and registered with ShadowMediaPlayer, the screen is opened from the main menu, and rows are
 * tapped to play, share or delete while the main looper is advanced to run playback updates and
 * timed deletes. Playback state is read from AppLauncher's media service, which the screen and
 * these checks share, while the list text, toolbar subtitle and icons show what the user sees.
 * Delete and remove-all drop rows at once and remove files later unless undone.
 */
package com.belneren.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belneren.texttospeech.menu.AppConstants;
import com.belneren.texttospeech.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The main looper is paused, so tests advance its clock with idleFor to drive progress updates
     * and the timed file deletes.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice();
    }

    /**
     * A speech of ten seconds that the media player can play.
     */
    private static File speech(String name) throws Exception {
        File file = new File(StorageUtils.getWavPath(name));
        // createNewFile returns false if the file already exists, so each name can be created only
        // once per test.
        assertTrue(file.createNewFile());
        // Registers a 10000 ms duration with no preparation delay, so the player can prepare the
        // empty file and report progress.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return file;
    }

    private static Activity open() throws Exception {
        return AppLauncher.openFromMainMenu("Saved Speeches");
    }

    private static String subtitle(Activity activity) {
        return ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getSubtitle().toString();
    }

    private static ImageView view(Activity activity, int id) {
        return (ImageView) activity.findViewById(id);
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was created from, so icons can be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Activity play(String name) throws Exception {
        speech(name);
        Activity speeches = open();
        AppLauncher.tap(speeches, name, R.id.viewRingtoneItemClick);
        // Idling after the tap lets the service start playing before the caller asserts.
        looper.idle();
        return speeches;
    }

    private void chooseOption(Activity activity, String speech, int position) {
        AppLauncher.tap(activity, speech, R.id.viewRingtoneItemOptionsClick);
        // The options tap opens a popup in its own window, so the menu is searched among the
        // window manager's root views rather than in the activity.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View window : windows.getViews()) {
            for (ListView menu : AppLauncher.views(window, ListView.class)) {
                // Only the first list found is clicked; in the tests below position 0 is share and
                // 1 is delete.
                menu.performItemClick(null, position, position);
                looper.idle();
                return;
            }
        }
        // Reached when the tap opened no window containing a list.
        throw new AssertionError("no popup menu");
    }

    private void undo(Activity activity) {
        // The snackbar's action button is the undo.
        activity.findViewById(R.id.snackbar_action).performClick();
        looper.idle();
    }

    @Test
    public void listsWavsSortedAndDeletesStrayFiles() throws Exception {
        speech("beta");
        speech("Alpha");
        speech("gamma");
        File notes = new File(AppConstants.APP_FOLDER_PATH, "notes.txt");
        // a.b.wav ends in .wav but has an extra dot, and is removed along with the text file.
        File dotted = new File(AppConstants.APP_FOLDER_PATH, "a.b.wav");
        assertTrue(notes.createNewFile() && dotted.createNewFile());

        Activity speeches = open();
        String shown = AppLauncher.shown(speeches);
        // Each row shows the name, then a date line made of a three-letter day, a two-digit day,
        // month, year and time; Alpha comes before beta and gamma.
        assertTrue(shown, shown.matches("(?s).*\nAlpha\n\\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d\nbeta\n.*\ngamma\n.*"));
        assertEquals("3 speeches", subtitle(speeches));
        // Listing the folder deletes files that are not a plain name followed by .wav.
        assertFalse(notes.exists() || dotted.exists());
    }

    @Test
    public void emptyFolderShowsNoData() throws Exception {
        Activity speeches = open();
        // An empty folder shows the placeholder row and a count of 0 in the subtitle.
        assertTrue(AppLauncher.shown(speeches).contains("Contains no data!"));
        assertEquals("0 speeches", subtitle(speeches));
    }

    @Test
    public void refusedPermissionIsAskedForAndHintsOnceGranted() throws Exception {
        File file = speech("Alpha");
        // With storage denied, opening asks for it with request code 11, lists nothing and leaves
        // the file in place.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity speeches = open();
        assertEquals(11, shadowOf(speeches).getLastRequestedPermission().requestCode);
        assertTrue(AppLauncher.shown(speeches).contains("Contains no data!"));
        assertTrue(file.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        speeches = open();
        // The permission is revoked after the list loaded, so the tap itself asks again with code
        // 19 and does not start playback.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppLauncher.tap(speeches, "Alpha", R.id.viewRingtoneItemClick);
        assertEquals(19, shadowOf(speeches).getLastRequestedPermission().requestCode);
        assertFalse(AppLauncher.mediaService.isPlaying());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answering request 19 as granted reloads the list, which now shows its playing hint.
        speeches.onRequestPermissionsResult(19, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppLauncher.shown(speeches).contains("Tap on speech to start playing!"));
    }

    @Test
    public void tapPlaysTheSpeechUntilItEnds() throws Exception {
        Activity speeches = play("Alpha");
        assertTrue(AppLauncher.mediaService.isPlaying());
        // While playing, the player panel shows the title, the row's icon animates and the panel
        // button offers pause.
        assertEquals(View.VISIBLE, speeches.findViewById(R.id.ringtone_player_container).getVisibility());
        assertEquals("Alpha", ((TextView) speeches.findViewById(R.id.textViewRingtonePlayerTitle)).getText().toString());
        assertTrue(view(speeches, R.id.imageViewRingtoneItemIcon).getDrawable() instanceof AnimationDrawable);
        assertEquals(R.drawable.ic_pause_48dp, icon(view(speeches, R.id.imageViewRingtonePlayerPlay)));

        SeekBar seekBar = (SeekBar) speeches.findViewById(R.id.seekBarRingtonePlayer);
        // Progress is a percentage of the 10000 ms duration: 5000 ms in gives 50.
        looper.idleFor(Duration.ofMillis(5000));
        assertEquals(50, seekBar.getProgress());

        // 11000 ms in total passes the end, so playback stops, the bar returns to 0 and both icons
        // go back to their idle drawables.
        looper.idleFor(Duration.ofMillis(6000));
        assertFalse(AppLauncher.mediaService.isPlaying());
        assertEquals(0, seekBar.getProgress());
        assertEquals(R.drawable.ic_equalizer_01_48dp, icon(view(speeches, R.id.imageViewRingtoneItemIcon)));
        assertEquals(R.drawable.ic_play_arrow_48dp, icon(view(speeches, R.id.imageViewRingtonePlayerPlay)));
    }

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        Activity speeches = play("Alpha");
        // The same button pauses, showing the play icon, and a second click resumes with the pause
        // icon.
        speeches.findViewById(R.id.viewRingtonePlayerPlay).performClick();
        assertFalse(AppLauncher.mediaService.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_48dp, icon(view(speeches, R.id.imageViewRingtonePlayerPlay)));

        speeches.findViewById(R.id.viewRingtonePlayerPlay).performClick();
        assertTrue(AppLauncher.mediaService.isPlaying());
        assertEquals(R.drawable.ic_pause_48dp, icon(view(speeches, R.id.imageViewRingtonePlayerPlay)));
    }

    @Test
    public void releasingTheSeekBarMovesPlayback() throws Exception {
        Activity speeches = play("Alpha");
        SeekBar seekBar = (SeekBar) speeches.findViewById(R.id.seekBarRingtonePlayer);
        seekBar.setProgress(50);
        // Setting progress in code does not call the stop-tracking callback, so it is called by
        // hand; 50 percent of 10000 ms puts the player at 5000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        looper.idle();
        // The player is a private field of the service, read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(AppLauncher.mediaService, "mediaPlayer");
        assertEquals(5000, player.getCurrentPosition());
    }

    @Test
    public void shareSendsAContentUriOfTheFile() throws Exception {
        speech("Alpha");
        Activity speeches = open();
        // Position 0 of the options menu is share; it starts a chooser wrapping the send intent.
        chooseOption(speeches, "Alpha", 0);
        Intent chooser = shadowOf(speeches).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is offered through the app's content provider with read permission granted, not
        // as a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.belneren.texttospeech.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Alpha.wav"));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteRemovesTheRowAndTheFileUnlessUndone() throws Exception {
        File beta = speech("beta");
        Activity speeches = play("Alpha");
        // Deleting beta while Alpha plays hides its row at once.
        chooseOption(speeches, "beta", 1);
        assertFalse(AppLauncher.shown(speeches).contains("beta\n"));
        undo(speeches);
        assertTrue(AppLauncher.shown(speeches).contains("beta\n"));
        // After undo, five seconds pass and the file is still on disk.
        looper.idleFor(Duration.ofSeconds(5));
        assertTrue(beta.exists());

        // Deleting the speech that is playing brings the subtitle to the singular form, removes
        // the file after five seconds and closes the player.
        chooseOption(speeches, "Alpha", 1);
        assertEquals("1 speech", subtitle(speeches));
        looper.idleFor(Duration.ofSeconds(5));
        assertFalse(new File(StorageUtils.getWavPath("Alpha")).exists());
        assertEquals(View.GONE, speeches.findViewById(R.id.ringtone_player_container).getVisibility());
        assertFalse(AppLauncher.mediaService.isPlaying());
    }

    @Test
    public void removeAllEmptiesTheListAndTheFolderUnlessUndone() throws Exception {
        speech("Alpha");
        speech("beta");
        Activity speeches = open();
        // Remove all empties the list and the subtitle count at once, and undo brings both back.
        shadowOf(speeches).clickMenuItem(R.id.action_remove_all);
        assertTrue(AppLauncher.shown(speeches).contains("Contains no data!"));
        assertEquals("0 speeches", subtitle(speeches));
        undo(speeches);
        assertEquals("2 speeches", subtitle(speeches));

        shadowOf(speeches).clickMenuItem(R.id.action_remove_all);
        // Without undo, five seconds later the app folder itself is gone.
        looper.idleFor(Duration.ofSeconds(5));
        assertFalse(new File(AppConstants.APP_FOLDER_PATH).exists());
        // A press with nothing left still runs, and the placeholder text then appears twice in
        // what is shown, which splitting on it counts as three parts.
        shadowOf(speeches).clickMenuItem(R.id.action_remove_all);
        // the list's row and the message
        assertEquals(3, AppLauncher.shown(speeches).split("Contains no data!").length);
    }

    @Test
    public void backAndHomeStopPlaybackAndClose() throws Exception {
        Activity speeches = play("Alpha");
        // Back stops playback and finishes the screen, and the toolbar's home item does the same.
        speeches.onBackPressed();
        assertFalse(AppLauncher.mediaService.isPlaying());
        assertTrue(speeches.isFinishing());

        speeches = play("beta");
        shadowOf(speeches).clickMenuItem(android.R.id.home);
        assertFalse(AppLauncher.mediaService.isPlaying());
        assertTrue(speeches.isFinishing());
    }
}
