/*
 * Checks the settings database: starting the app keeps an existing row instead of adding defaults,
 * text with single quotes survives insert and update, and databases left at versions 3 and 2 are
 * upgraded with their values moved into the current row, which gains mode_no. oldDatabase writes
 * an old schema under the app's database name before startApp opens it, so the upgrade runs on
 * that first open.
 */
package com.belneren.texttospeech;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.menu.MainMenu;
import com.belneren.texttospeech.model.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsDatabaseTest {

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice();
    }

    /**
     * Builds DB_talk by hand and stamps its user version, so the app's next open treats the file
     * as that version and upgrades from there.
     */
    private static void oldDatabase(int version, String... statements) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("DB_talk"), null);
        for (String sql : statements) {
            db.execSQL(sql);
        }
        db.setVersion(version);
        db.close();
    }

    @Test
    public void startKeepsAnExistingRow() throws Exception {
        // The database is opened and given a row before the app starts, so startup finds it
        // already filled.
        SettingsDatabase.open(RuntimeEnvironment.getApplication());
        SettingsDatabase.insertSettings(new Settings(0, 25, 1.5f, 0.5f, "de-DE", "hallo", "awake_no", "mode_yes"));

        AppLauncher.startApp();
        // There is still one row, and the id 0 passed in reads back as 1, so the id comes from the
        // table.
        assertEquals(1, SettingsDatabase.countSettings());
        assertEquals("1, 25, 1.5, 0.5, de-DE, hallo, awake_no, mode_yes", SettingsDatabase.loadSettings().toString());
    }

    @Test
    public void textWithQuotesStaysIntact() {
        SettingsDatabase.open(RuntimeEnvironment.getApplication());
        // insertDefaultSettings takes the last text, here one containing an apostrophe.
        MainMenu.insertDefaultSettings("it's");
        Settings settings = SettingsDatabase.loadSettings();
        assertEquals("it's", settings.getLastText());

        settings.setLastText("'quoted' isn't");
        settings.setLanguage("x'y");
        // updateSettings returns the number of rows it changed, one here.
        assertEquals(1, SettingsDatabase.updateSettings(settings));
        assertEquals("'quoted' isn't", SettingsDatabase.loadSettings().getLastText());
        assertEquals("x'y", SettingsDatabase.loadSettings().getLanguage());
    }

    @Test
    public void upgradeFromVersion3CarriesTheOldSettingsOver() throws Exception {
        // The version 3 table has no mode column, so the upgraded row gets mode_no; the backtick
        // in the text is carried over unchanged.
        oldDatabase(3, "create table table_talk_settings(setting_id integer primary key autoincrement,"
                        + " setting_font_size integer, setting_pitch float, setting_speed float, setting_language text,"
                        + " setting_last_text text, setting_stay_awake text)",
                "insert into table_talk_settings values (1, 28, 1.25, 0.75, 'fr-FR', 'old `text', 'awake_no')");

        AppLauncher.startApp();
        assertEquals(1, SettingsDatabase.countSettings());
        assertEquals("1, 28, 1.25, 0.75, fr-FR, old `text, awake_no, mode_no", SettingsDatabase.loadSettings().toString());
    }

    @Test
    public void upgradeFromVersion2CarriesAllButTheTextCodeOver() throws Exception {
        // Version 2 kept the language by id in a separate table, and the upgrade resolves id 7 to
        // de-DE.
        oldDatabase(2, "create table table_languages(language_id integer, language_code text)",
                "create table table_texts(text_id integer, text_code integer)",
                "create table table_settings(setting_id integer, text_id integer, pitch float, speed float,"
                        + " language_id integer, last_text text, stay_awake text)",
                "insert into table_languages values (7, 'de-DE')",
                "insert into table_texts values (3, 2)",
                "insert into table_settings values (1, 3, 2.0, 1.5, 7, 'alt', 'awake_yes')");

        AppLauncher.startApp();
        // text_id 3 leads to text code 2, but the font size comes out as the default 19, so that
        // value is not carried over.
        assertEquals("1, 19, 2.0, 1.5, de-DE, alt, awake_yes, mode_no", SettingsDatabase.loadSettings().toString());
    }
}
