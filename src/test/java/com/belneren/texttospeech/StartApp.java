/*
 * Prints the main menu's sections and items to standard output and checks that a fresh start opens
 * MainActivity with exactly one settings row holding the defaults: font size 19, pitch and speed
 * 1.0, en-US, an empty last text, awake_yes and mode_no.
 */
package com.belneren.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belneren.texttospeech.activities.MainActivity;
import com.belneren.texttospeech.database.SettingsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The run command: starts the app from its launcher activity and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startOpensMainScreen() throws Exception {
        AppLauncher.prepareDevice();
        Activity main = AppLauncher.startApp();

        StringBuilder screen = new StringBuilder(main.getTitle()).append('\n');
        for (View row : AppLauncher.rows(main)) {
            for (TextView text : AppLauncher.texts(row)) {
                // Section titles print flush and items indented by two spaces and a dash, which is
                // the shape the final assert expects.
                screen.append(text.getId() == R.id.textViewMainTitle ? "" : "  - ").append(text.getText()).append('\n');
            }
        }
        System.out.print(screen);

        assertTrue(main instanceof MainActivity);
        assertEquals(1, SettingsDatabase.countSettings());
        assertEquals("1, 19, 1.0, 1.0, en-US, , awake_yes, mode_no", SettingsDatabase.loadSettings().toString());
        // The first line, the activity title, is cut off before comparing, so only sections and
        // items are checked.
        assertEquals("Text to Speech\n  - Convert to Speech\n  - Saved Speeches\n"
                + "More\n  - Settings\n  - Share App\n  - Rate & Review\n  - More Apps\n  - Privacy Policy\n  - Contact Us\n",
                screen.substring(screen.indexOf("\n") + 1));
    }
}
