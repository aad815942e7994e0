/*
 * Stores the app's text-to-speech settings in one SQLite table, using static methods that share a
 * single DatabaseHelper. open must run before any other call, because every read and write goes
 * through writableDatabase, which uses that helper. Callers pass or receive a Settings object.
 * insertSettings and updateSettings map its fields to columns and escape the text fields first.
 * loadSettings maps the first row back and unescapes them. On a schema upgrade, DatabaseHelper
 * exports the old row into a backtick-separated string in AppConstants, then drops the old tables
 * and recreates the current one.
 */
package com.belneren.texttospeech.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belneren.texttospeech.model.Settings;
import com.belneren.texttospeech.menu.AppConstants;

public class SettingsDatabase {


    /**
     * Shared by every static method. open creates it once and nothing here resets it to null, so
     * after close it stays set and isOpen keeps returning true.
     */
    private static DatabaseHelper dbHelper; 		  // DatabaseHelper helper
    /**
     * Schema table names. The last entry is the current table that every query uses. onCreate
     * builds entry 0, which is the same table while there is only one entry. onUpgrade drops every
     * name listed here.
     */
    private static final String[] tableNames = {"table_settings_v_03"};

    public SettingsDatabase(){}

    /**
     * Reads only the first row of the version-3 table and joins its seven columns with backticks.
     * For example, id 1, font size 20, pitch 1.0 and speed 1.5 give "1`20`1.0`1.5`", followed by
     * language, last text and stay-awake. Returns an empty string when the table has no rows.
     * onUpgrade calls it before that table is dropped.
     */
    public static String exportTalkSettings(SQLiteDatabase db) {
        String exportedSql = "";
        String tableName = "table_talk_settings";
        Cursor cursor = db.rawQuery("SELECT  * FROM " + tableName, null);
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            int settingId = cursor.getInt(0);
            int fontSize = cursor.getInt(1);
            float pitch = cursor.getFloat(2);
            float speed = cursor.getFloat(3);
            String language = unescapeSql(cursor.getString(4));
            String lastText = unescapeSql(cursor.getString(5));
            String stayAwake = unescapeSql(cursor.getString(6));

            exportedSql = settingId +
                    "`" +
                    fontSize +
                    "`" +
                    pitch +
                    "`" +
                    speed +
                    "`" +
                    language +
                    "`" +
                    lastText +
                    "`" +
                    stayAwake;
        }
        // The cursor is closed here whether or not a row was read.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return exportedSql;
    }

    /**
     * Strips the outer quotes that sqlEscapeString adds and keeps its doubling of inner single
     * quotes, so it's becomes it''s. unescapeSql undoes this. Null becomes an empty string, which
     * the not-null text columns accept.
     */
    private static String escapeSql(String source) {
        String result = "";
        if (source != null) {
            result = DatabaseUtils.sqlEscapeString(source).substring(1,
                    DatabaseUtils.sqlEscapeString(source).length() - 1);
        }
        return result;
    }

    /**
     * Creates the shared helper on the first call only, and later calls with other contexts are
     * ignored. SQLiteOpenHelper opens the file, and runs onCreate or onUpgrade, lazily on the
     * first writableDatabase call.
     */
    public static void open(Context ctx) {
        if (dbHelper == null) {
            Log.i("DBAdapter", ctx.toString());

            dbHelper = new DatabaseHelper(ctx);
        }
    }
    /**
     * Adds a new row. setting_id is left out so the autoincrement key assigns it, which means the
     * settingId in the argument is not used. The connection is closed afterwards.
     */
    public static void insertSettings(Settings settings) {
        SQLiteDatabase db = writableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("setting_font_size", settings.getFontSize());
        contentValues.put("setting_pitch", settings.getPitch());
        contentValues.put("setting_speed", settings.getSpeed());
        contentValues.put("setting_language", escapeSql(settings.getLanguage()));
        contentValues.put("setting_last_text", escapeSql(settings.getLastText()));
        contentValues.put("setting_stay_awake", escapeSql(settings.getStayAwake()));
        contentValues.put("setting_mode", escapeSql(settings.getMode()));

        db.insert(tableNames[tableNames.length -1], null,
                contentValues);
        db.close();
    }

    /**
     * Reports only whether open has created the helper, not whether a connection is currently
     * open.
     */
    public static boolean isOpen(){
        return dbHelper != null;
    }

    /**
     * Rewrites every column of the row whose setting_id equals settings.getSettingId(), passed as
     * a bound argument. Returns the number of rows changed, which is 0 when no row has that id.
     * For example, a Settings loaded from an empty table carries id 0 and matches nothing.
     */
    public static int updateSettings(Settings settings) {
        SQLiteDatabase db = writableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("setting_font_size", settings.getFontSize());
        contentValues.put("setting_pitch", settings.getPitch());
        contentValues.put("setting_speed", settings.getSpeed());
        contentValues.put("setting_language", escapeSql(settings.getLanguage()));
        contentValues.put("setting_last_text", escapeSql(settings.getLastText()));
        contentValues.put("setting_stay_awake", escapeSql(settings.getStayAwake()));
        contentValues.put("setting_mode", escapeSql(settings.getMode()));
        return db.update(tableNames[tableNames.length -1],
                contentValues,
                "setting_id" + " = ?",
                new String[]{ String.valueOf(settings.getSettingId()) });
    }

    /**
     * Turns each pair of single quotes back into one, reversing escapeSql. Null becomes an empty
     * string, so loaded Settings text fields are never null.
     */
    private static String unescapeSql(String source) {
        String result = "";
        if (source != null) {
            result = source.replace("''", "'");
        }
        return result;
    }

    /**
     * Closes the helper's open connection. The helper object itself stays, so a later
     * writableDatabase call reopens the database.
     */
    public static void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Reads only the first row of the current table. When the table is empty, it returns a
     * Settings holding the default zero and empty values. Column indexes 0 to 7 rely on SELECT *
     * returning columns in the order onCreate declares them.
     */
    public static Settings loadSettings(){

        Settings settings = new Settings();

        SQLiteDatabase db = writableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT  * FROM "+ tableNames[tableNames.length -1], null);
        if (cursor != null && cursor.moveToFirst()) {
            int settingId = cursor.getInt(0);
            int fontSize = cursor.getInt(1);
            float pitch = cursor.getFloat(2);
            float speed = cursor.getFloat(3);
            String language = unescapeSql(cursor
                    .getString(4));

            String lastText = unescapeSql(cursor
                    .getString(5));
            String stayAwake = unescapeSql(cursor
                    .getString(6));
            String mode = unescapeSql(cursor
                    .getString(7));

            settings.setSettingId(settingId);
            settings.setFontSize(fontSize);
            settings.setPitch(pitch);
            settings.setSpeed(speed);
            settings.setLastText(lastText);
            settings.setLanguage(language);
            settings.setStayAwake(stayAwake);
            settings.setMode(mode);

        }
        if (cursor != null) {
            cursor.close();
        }
        return settings;
    }

    /**
     * Rebuilds one row from the version-2 schema by joining the settings table with the language
     * and text tables on their ids. It formats the row like exportTalkSettings, but with text_code
     * in the second field. A settings row without matching language and text rows yields no result
     * row, so the return value is then an empty string.
     */
    private static String exportJoinedSettings(SQLiteDatabase db) {
        String exportedSql = "";
        String tableName = "table_settings";

        String SELECT_ALL_QUERY = "SELECT " +
                tableName + "." + "setting_id, " +
                "table_texts.text_code, " +
                tableName + "." + "pitch, " +
                tableName + "." + "speed, " +
                "table_languages.language_code, " +
                tableName + "." + "last_text, " +
                tableName + "." + "stay_awake " +
                "FROM " +
                tableName + ", table_languages, table_texts WHERE " +
                tableName + "." + "language_id" + " = table_languages.language_id " +
                "AND " +
                tableName + "." + "text_id" + " = table_texts.text_id";

        Cursor cursor = db.rawQuery(SELECT_ALL_QUERY, null);
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            int settingId = cursor.getInt(0);
            int textCode = cursor.getInt(1);
            float pitch = cursor.getFloat(2);
            float speed = cursor.getFloat(3);
            String language = unescapeSql(cursor.getString(4));
            String lastText = unescapeSql(cursor.getString(5));
            String stayAwake = unescapeSql(cursor.getString(6));

            exportedSql = settingId +
                    "`" +
                    textCode +
                    "`" +
                    pitch +
                    "`" +
                    speed +
                    "`" +
                    language +
                    "`" +
                    lastText +
                    "`" +
                    stayAwake;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return exportedSql;
    }

    /**
     * Deletes every row of the current table and returns how many were removed.
     */
    public static int deleteAllSettings() {
        SQLiteDatabase db = writableDatabase();

        int deleted = db.delete(tableNames[tableNames.length -1], null, null);
        db.close();
        return deleted;
    }

    /**
     * Counts rows by loading them all into a cursor and taking its size. Returns 0 when the cursor
     * is null.
     */
    public static int countSettings() {
        SQLiteDatabase db = writableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableNames[tableNames.length -1], null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Synchronized so that callers on different threads obtain the connection one at a time. open
     * must already have created dbHelper.
     */
    private static synchronized SQLiteDatabase writableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     *
     * private static helper class to manage database creation and version
     * management
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Database file DB_talk at schema version 4. A stored version below 4 triggers onUpgrade.
         */
        public DatabaseHelper(Context context) {
            super(context, "DB_talk", null,
                    4);
        }

        /**
         * Builds the current table, and this column order fixes the cursor indexes used in
         * loadSettings. A failure is only logged and not rethrown.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("DBAdapter", "new create");
            // SQL statement to create setting table
            try {

                db.execSQL("create table "+ tableNames[0] +"(setting_id " +
                        "integer primary key autoincrement, setting_font_size integer not null, " +
                        "setting_pitch float not null, setting_speed float not null, " +
                        "setting_language text not null, setting_last_text text not null, " +
                        "setting_stay_awake text not null, setting_mode text not null);");

            } catch (Exception ex) {
                Log.i("DBAdapter", "Exception onCreate() exception");
            }
        }

        /**
         * Runs while the old tables still exist, so each export happens before its DROP. Only old
         * versions 2 and 3 export a row; any other old version just records the upgrade flag and
         * version. Every name in tableNames is then dropped and onCreate recreates the table
         * empty, so earlier settings survive only in AppConstants.exportedSettings.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.e("DBAdapter", "Upgrading database from version "
                    + oldVersion + " to " + newVersion + " ...");

            // The upgrade is left in AppConstants, with the exported row for versions 2 and 3.
            AppConstants.isUpgraded = true;
            AppConstants.oldVersion = oldVersion;

            if(oldVersion == 2){
                AppConstants.exportedSettings = exportJoinedSettings(db);
                // The drops come after the export because exportJoinedSettings needs all three
                // tables.
                db.execSQL("DROP TABLE IF EXISTS " + "table_settings");
                db.execSQL("DROP TABLE IF EXISTS " + "table_texts");
                db.execSQL("DROP TABLE IF EXISTS " + "table_languages");
            }else if(oldVersion == 3){
                AppConstants.exportedSettings = exportTalkSettings(db);
                db.execSQL("DROP TABLE IF EXISTS " + "table_talk_settings");
            }

            for (final String name: tableNames) {
                db.execSQL("DROP TABLE IF EXISTS " + name);
            }
            onCreate(db);
        }
    }
}
