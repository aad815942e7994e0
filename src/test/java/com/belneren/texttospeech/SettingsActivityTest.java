/*
 * Drives the settings screen under Robolectric and checks what each row does. The shadow engine
 * below supplies three locales. setUp opens the screen from the main menu and reports the engine
 * as ready. The helpers tap rows, press dialog buttons with the main looper drained, and read back
 * both the stored Settings row and the result code set for the caller. Each test changes a setting
 * through the UI and then asserts on the database, the window flags or the started intent, so the
 * database is the shared state the checks read.
 */
package com.belneren.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.model.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The h1000dp qualifier makes the screen tall enough for the recycler view to lay out all seven
 * rows at once, so the row text and switch lookups find bound views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = SettingsActivityTest.EngineLanguages.class)
public class SettingsActivityTest {
    /**
     * Plays an engine that offers three languages.
     */
    @Implements(TextToSpeech.class)
    public static class EngineLanguages extends ShadowTextToSpeech {
        /**
         * Returns a new HashSet on each call, with no fixed order, so the alphabetical order the
         * language test expects has to come from the screen itself.
         */
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return new HashSet<>(Arrays.asList(Locale.GERMANY, Locale.FRANCE, Locale.US));
        }
    }

    private Activity settings;

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice();
        settings = AppLauncher.openFromMainMenu("Settings");
        // The screen created a TextToSpeech when it opened, and Robolectric never calls its init
        // listener, so the test reports success itself before any row is tapped.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private AlertDialog open(String row) {
        AppLauncher.tap(settings, row, R.id.viewClickItem);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Draining the main looper lets work posted by the click, such as dismissing and saving,
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Back is what finishes the screen, so this reads the code it set for the main menu: in these
     * tests RESULT_OK after a change and RESULT_CANCELED when nothing changed.
     */
    private int resultOfBack() {
        settings.onBackPressed();
        return shadowOf(settings).getResultCode();
    }

    /**
     * Reads the settings row afresh from the database, so each assert sees what was actually saved
     * rather than an object held in memory.
     */
    private static Settings stored() {
        return SettingsDatabase.loadSettings();
    }

    @Test
    public void listsEveryRowWithItsDetail() {
        StringBuilder rows = new StringBuilder();
        for (TextView text : AppLauncher.texts(settings.findViewById(R.id.recyclerView))) {
            // Switch is itself a TextView, so without this check the Keep Awake switch would be
            // added to the rows too.
            if (!(text instanceof Switch)) {
                rows.append(text.getText()).append('\n');
            }
        }
        assertEquals("Keep Awake\nPrevent Android device from sleeping\n"
                + "Text Size\nChange the size of text to display.\n"
                + "Language\nSelect the language to listen.\n"
                + "Pitch\nChange the pitch of the Speech.\n"
                + "Speed\nChange the speed of the Speech.\n"
                + "TTS Settings\nView system settings related to the Text-To-Speech engine.\n"
                + "System Settings\nView system settings of Text to Speech app.\n", rows.toString());
        // The switch found is Keep Awake's, and it starts checked because the default row stores
        // awake_yes, as StartApp shows.
        assertTrue(((Switch) settings.findViewById(R.id.switchSettingItem)).isChecked());
    }

    @Test
    public void keepAwakeFlipsStoresAndAppliesAtOnce() throws Exception {
        // Tapping the row rather than the switch still flips it, and the change is stored and
        // applied to this window without any dialog.
        AppLauncher.tap(settings, "Keep Awake", R.id.viewClickItem);
        assertFalse(((Switch) settings.findViewById(R.id.switchSettingItem)).isChecked());
        assertEquals("awake_no", stored().getStayAwake());
        assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // RESULT_OK tells the main menu that a setting changed.
        assertEquals(Activity.RESULT_OK, resultOfBack());

        // The other screens read the stored choice when they open, so neither sets the
        // keep-screen-on flag once it is turned off.
        for (String screen : new String[]{"Convert to Speech", "Saved Speeches"}) {
            Activity opened = AppLauncher.openFromMainMenu(screen);
            assertEquals(0, opened.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // A second tap flips it back, storing awake_yes and setting the flag on this window again.
        AppLauncher.tap(settings, "Keep Awake", R.id.viewClickItem);
        assertEquals("awake_yes", stored().getStayAwake());
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void textSizeSavesDefaultsAndCancels() {
        AlertDialog dialog = open("Text Size");
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBarPitchSpeed);
        // Progress 9 stands for the default size 19, and the saves below store progress 20 as 30,
        // so the bar sits ten below the font size.
        assertEquals(9, bar.getProgress());
        bar.setProgress(20);
        // The negative button discards the moved bar: the size stays 19 and, with nothing changed,
        // back reports RESULT_CANCELED.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(19, stored().getFontSize());
        assertEquals(Activity.RESULT_CANCELED, resultOfBack());

        dialog = open("Text Size");
        ((SeekBar) dialog.findViewById(R.id.seekBarPitchSpeed)).setProgress(20);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(30, stored().getFontSize());

        // The neutral button resets to the default 19 even after 30 was saved, and that change
        // makes back report RESULT_OK.
        press(open("Text Size"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(19, stored().getFontSize());
        assertEquals(Activity.RESULT_OK, resultOfBack());
    }

    @Test
    public void languageListsSortedAndSavesTheTappedRow() {
        // The stored language is set to fr-FR first, so the dialog has a row other than the first
        // to preselect.
        Settings french = stored();
        french.setLanguage("fr-FR");
        SettingsDatabase.updateSettings(french);

        AlertDialog dialog = open("Language");
        ListView list = dialog.getListView();
        // The engine's unordered set comes out sorted by display name: English, French, German.
        assertEquals("English (United States)", list.getAdapter().getItem(0).toString());
        assertEquals("French (France)", list.getAdapter().getItem(1).toString());
        assertEquals("German (Germany)", list.getAdapter().getItem(2).toString());
        // Position 1 is French, matching the stored fr-FR tag.
        assertEquals(1, list.getCheckedItemPosition());
        // The tapped row is saved by the positive button as its language tag, en-US for row 0.
        list.performItemClick(null, 0, 0);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("en-US", stored().getLanguage());

        dialog = open("Language");
        // Row 2 is German, saved as de-DE.
        dialog.getListView().performItemClick(null, 2, 2);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("de-DE", stored().getLanguage());

        // Neutral sets en-US even from de-DE, the same tag the default row holds.
        press(open("Language"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("en-US", stored().getLanguage());
        // Save with no row tapped in this dialog keeps the language
        press(open("Language"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("en-US", stored().getLanguage());
    }

    @Test
    public void pitchAndSpeedOpenTheSystemSettingsWithoutTheFirstEngine() {
        // With no engine installed, Pitch and Speed open the system TTS settings instead of a
        // dialog.
        AppLauncher.tap(settings, "Pitch", R.id.viewClickItem);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        AppLauncher.tap(settings, "Speed", R.id.viewClickItem);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void pitchAndSpeedDialogsWithTheFirstEngine() throws Exception {
        // A system engine installed; the convert screen records that it speaks with engine 0
        ServiceInfo engine = new ServiceInfo();
        engine.packageName = "com.example.tts";
        engine.name = "com.example.tts.Engine";
        engine.applicationInfo = new ApplicationInfo();
        // FLAG_SYSTEM marks the engine as a system app in the package manager's listing.
        engine.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = engine;
        // Registering it for the TTS service intent lets a query for installed engines find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), resolveInfo);
        // The dialogs below appear only after this screen has opened and finished initialising
        // with the engine, so these two steps must come first.
        AppLauncher.openFromMainMenu("Convert to Speech");
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        AlertDialog pitch = open("Pitch");
        SeekBar bar = (SeekBar) pitch.findViewById(R.id.seekBarPitchSpeed);
        // Progress 4 shows the default pitch 1.0, and moving the bar to 6 saves 1.5.
        assertEquals(4, bar.getProgress());
        bar.setProgress(6);
        press(pitch, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1.5f, stored().getPitch(), 0f);
        // Neutral restores pitch 1.0 after the saved 1.5.
        press(open("Pitch"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1.0f, stored().getPitch(), 0f);

        AlertDialog speed = open("Speed");
        ((SeekBar) speed.findViewById(R.id.seekBarPitchSpeed)).setProgress(0);
        press(speed, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0.06f, stored().getSpeed(), 0f);
        // Saving speed leaves the reset pitch at 1.0, so each dialog writes only its own field.
        assertEquals(1.0f, stored().getPitch(), 0f);
    }

    @Test
    public void systemRowsOpenTheirSettings() {
        // TTS Settings opens the same system action that Pitch and Speed fall back to without an
        // engine.
        AppLauncher.tap(settings, "TTS Settings", R.id.viewClickItem);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        AppLauncher.tap(settings, "System Settings", R.id.viewClickItem);
        // System Settings opens this app's details page, addressed by a package: URI.
        Intent details = shadowOf(settings).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.belneren.texttospeech", details.getDataString());
        // Opening system pages changes no setting, so back reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, resultOfBack());
    }
}
