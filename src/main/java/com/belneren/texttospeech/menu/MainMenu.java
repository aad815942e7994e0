/*
 * Static helpers that supply fixed menu labels and write the default settings row through
 * SettingsDatabase; nothing is kept between calls.
 */
package com.belneren.texttospeech.menu;

import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.model.Settings;

import java.util.ArrayList;

public class MainMenu {
    /**
     * Matches the single row that insertDefaultSettings writes.
     */
    public static int getDefaultSettingsCount() {
        return 1;
    }

    // Stores the given text together with the default speech settings.
    public static void insertDefaultSettings(String text) {
        // Every constructor argument except the text is a fixed constant, so the caller's text is
        // the only value that varies.
        Settings settings = new Settings(1, 19, 1F, 1F, "en-US", text, "awake_yes", "mode_no");
        SettingsDatabase.insertSettings(settings);
    }

    public static ArrayList<String> getMainMenuItems() {
        // A new list is built on each call, so a caller can change it without affecting later
        // calls.
        ArrayList<String> menuItems = new ArrayList<>();
        menuItems.add("Convert to Speech");
        menuItems.add("Saved Speeches");
        return menuItems;
    }

    public static ArrayList<String> getSettingsMenuItems() {
        ArrayList<String> menuItems = new ArrayList<>();
        menuItems.add("Settings");
        menuItems.add("Share App");
        menuItems.add("Rate & Review");
        menuItems.add("More Apps");
        menuItems.add("Privacy Policy");
        menuItems.add("Contact Us");
        return menuItems;
    }
}
