/*
 * Holds the app folder path under external storage and mutable static fields that any code can
 * read or change.
 */
package com.belneren.texttospeech.menu;

import android.os.Environment;

public class AppConstants {
    /**
     * Resolved once, when the class is first loaded.
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
    public static final String APP_FOLDER_PATH = EXTERNAL_STORAGE_PATH + "/Sample Studio/Text to Speech";

    public static boolean isUpgraded = false;
    public static int oldVersion = 0;
    public static String exportedSettings = null;
    public static int selectedIndex = -1;
    public static int lastIndex = -1;
}
