/*
 * Drives ConvertActivity under Robolectric. Each test starts from a fresh device set up by
 * AppLauncher.prepareDevice, opens the screen from the main menu and fires the engine's onInit
 * with SUCCESS by hand. Tests that need particular settings write them through SettingsDatabase
 * before the screen opens. Results are read back from the shadow engine, the database, the app
 * folder and the texts on screen, Snackbar messages included.
 */
package com.belneren.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.widget.EditText;

import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.menu.AppConstants;
import com.belneren.texttospeech.model.Settings;
import com.belneren.texttospeech.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConvertActivityTest {

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice();
    }

    /**
     * Takes the last TextToSpeech created, which is the one the new ConvertActivity built in
     * onCreate; onInit must run so that the stored language, pitch and speed reach the engine.
     */
    private Activity openConvert() throws Exception {
        Activity convert = AppLauncher.openFromMainMenu("Convert to Speech");
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return convert;
    }

    private void type(Activity convert, String text) {
        ((EditText) convert.findViewById(R.id.editTextSpeech)).setText(text);
    }

    @Test
    public void speakUsesStoredSettingsAndStoresTheText() throws Exception {
        // Opening the main screen first makes the database open and seeds the default row that is
        // edited next.
        AppLauncher.openMainScreen();
        Settings settings = SettingsDatabase.loadSettings();
        settings.setLanguage("fr-FR");
        settings.setPitch(1.5f);
        settings.setSpeed(0.75f);
        SettingsDatabase.updateSettings(settings);

        Activity convert = openConvert();
        type(convert, "Bonjour");
        convert.findViewById(R.id.buttonSpeak).performClick();

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Bonjour", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
        // The engine keeps pitch and rate as whole percentages in its params bundle, so 1.5f is
        // read back as 150 and 0.75f as 75.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(75, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        // Speaking stores the spoken text as the last text in the settings row.
        assertEquals("Bonjour", SettingsDatabase.loadSettings().getLastText());
        // no engine is installed here, so the settings screen sends pitch and speed to the system
        assertEquals(-1, AppConstants.selectedIndex);
    }

    @Test
    public void emptyTextIsNeitherSpokenNorSaved() throws Exception {
        Activity convert = openConvert();
        // Whitespace only counts as empty, so neither tap gets past readText and both show the
        // same hint.
        type(convert, "   ");
        convert.findViewById(R.id.buttonSpeak).performClick();
        convert.findViewById(R.id.buttonSave).performClick();

        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // The app folder stays empty, so the blank save wrote nothing.
        assertTrue(StorageUtils.listFileNames().isEmpty());
        assertTrue(AppLauncher.shown(convert).contains("Please enter some text!"));
    }

    @Test
    public void saveWritesAWavThatSavedSpeechesLists() throws Exception {
        Activity convert = openConvert();
        type(convert, "Keep this");
        // the engine reports the file done
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        convert.findViewById(R.id.buttonSave).performClick();

        assertEquals(1, StorageUtils.listFileNames().size());
        String file = StorageUtils.listFileNames().get(0);
        assertTrue(file.endsWith(".wav"));
        // The file is in the app folder under the name passed to the engine, and Saved Speeches
        // shows that same name without its .wav suffix.
        assertEquals(new File(AppConstants.APP_FOLDER_PATH, file),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFile());
        assertTrue(AppLauncher.shown(convert).contains("Speech saved!"));

        // A new main screen opens Saved Speeches, which reads the same folder and so lists the
        // file just written.
        Activity speeches = AppLauncher.openFromMainMenu("Saved Speeches");
        assertTrue(AppLauncher.shown(speeches).contains(file.replace(".wav", "")));
    }

    @Test
    public void saveChecksPermissionStorageAndSpace() throws Exception {
        Activity convert = openConvert();
        type(convert, "Keep this");
        // With the permission denied, the tap only issues a request, and its request code must be
        // 24, the code ConvertActivity passes to canPerformAction.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        convert.findViewById(R.id.buttonSave).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(convert).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(24, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 100 free blocks are too few for hasEnoughSpace, while the 100000 set by prepareDevice
        // are enough.
        ShadowStatFs.registerStats(new File("target/sdcard").getAbsoluteFile(), 100, 100, 100);
        convert.findViewById(R.id.buttonSave).performClick();
        assertTrue(AppLauncher.shown(convert).contains("Not enough space!"));

        // A read-only mount fails the availability check, which runs before the space check, so
        // the message changes even though space is still short.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        convert.findViewById(R.id.buttonSave).performClick();
        assertTrue(AppLauncher.shown(convert).contains("Storage is not available!"));
        assertTrue(StorageUtils.listFileNames().isEmpty());

        // Storage and space are restored, then ERROR is simulated so that the engine's failure
        // reaches onError and shows its message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File("target/sdcard").getAbsoluteFile(), 100000, 100000, 100000);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        convert.findViewById(R.id.buttonSave).performClick();
        assertTrue(AppLauncher.shown(convert).contains("Failed to save the speech!"));
    }

    @Test
    public void storedTextSizeAndLastTextShowOnCreate() throws Exception {
        AppLauncher.openMainScreen();
        Settings settings = SettingsDatabase.loadSettings();
        settings.setFontSize(30);
        // The text contains an apostrophe, which must come back unchanged from the database.
        settings.setLastText("it's here");
        SettingsDatabase.updateSettings(settings);

        EditText text = (EditText) openConvert().findViewById(R.id.editTextSpeech);
        assertEquals("it's here", text.getText().toString());
        // setTextSize with a plain number takes scaled pixels, so the view's pixel size is 30 sp
        // converted through the display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30,
                text.getResources().getDisplayMetrics()), text.getTextSize(), 0.01f);
    }
}
