/*
 * Builds the main menu from two records, each holding a record number, a title, an icon and a list
 * of items from MainMenu. The adapter receives this activity as its ViewActionListener, and
 * onViewAction gets each tap with its record and item number. Before the list is built, onCreate
 * opens the settings database if needed and copies any settings that a database upgrade exported
 * into the current row. In record 1, item 1 opens ConvertActivity and any other item opens
 * SpeechActivity. Any other record maps items 1 to 6 to the settings screen, a share chooser, the
 * store page, a publisher search, the privacy policy and a mail draft.
 */
package com.belneren.texttospeech.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belneren.texttospeech.R;
import com.belneren.texttospeech.adapter.MainListAdapter;
import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.listener.ViewActionListener;
import com.belneren.texttospeech.menu.AppConstants;
import com.belneren.texttospeech.menu.MainMenu;
import com.belneren.texttospeech.model.Settings;
import com.belneren.texttospeech.model.TextRecord;
import com.belneren.texttospeech.util.ActivityLauncher;

import java.util.ArrayList;

/**
 * Main menu: record 1 holds the speech screens, record 2 the settings and the app's links.
 */
public class MainActivity extends AppCompatActivity implements ViewActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_simple);
        setSupportActionBar(findViewById(R.id.toolbar));

        if (!SettingsDatabase.isOpen()) {
            SettingsDatabase.open(this);
        }
        // Must follow the open call, because it reads and updates the settings row.
        carryOverOldSettings();

        // The numbers 1 and 2 given here are the record values that onViewAction branches on.
        ArrayList<TextRecord> records = new ArrayList<>();
        records.add(new TextRecord(1, "Text to Speech", R.drawable.ic_text_to_speech_48dp, MainMenu.getMainMenuItems()));
        records.add(new TextRecord(2, "More", R.drawable.ic_more_48dp, MainMenu.getSettingsMenuItems()));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new MainListAdapter(this, this, records));
    }

    /**
     * Writes the settings that a database upgrade exported (id`font size`pitch`speed`language`last
     * text`stay awake) into the new row. Version 2 exported a text code, not a font size.
     */
    private void carryOverOldSettings() {
        // Filled in by the database upgrade; the copy runs only while isUpgraded is set and the
        // string is non-empty.
        String oldSettings = AppConstants.exportedSettings;
        if (AppConstants.isUpgraded && oldSettings != null && !oldSettings.isEmpty()) {
            // The stay-awake value is everything after the last backtick, so the split sees only
            // the first six fields; for example "1`20`1.0`1.0`en-US`a`b`awake_yes" gives values 1,
            // 20, 1.0, 1.0, en-US and a`b, plus stay awake "awake_yes".
            int awakeStart = oldSettings.lastIndexOf('`');
            // The last text may hold backticks itself, so it takes whatever lies between.
            String[] values = oldSettings.substring(0, awakeStart).split("`", 6);
            Settings settings = SettingsDatabase.loadSettings();
            // For older versions the second field is not a font size, so the font size already in
            // the current row is kept.
            if (AppConstants.oldVersion >= 3) {
                settings.setFontSize(Integer.parseInt(values[1]));
            }
            settings.setPitch(Float.parseFloat(values[2]));
            settings.setSpeed(Float.parseFloat(values[3]));
            settings.setLanguage(values[4]);
            settings.setLastText(values[5]);
            settings.setStayAwake(oldSettings.substring(awakeStart + 1));
            SettingsDatabase.updateSettings(settings);
        }
        // Cleared even when nothing was copied, so recreating the main screen does not apply the
        // same exported values again.
        AppConstants.isUpgraded = false;
    }

    @Override
    public void onViewAction(View view, int record, int item) {
        String packageName = getPackageName();
        if (record == 1) {
            // Any item of the first record other than 1 opens SpeechActivity, the Saved Speeches
            // screen.
            Class<?> screen = item == 1 ? ConvertActivity.class : SpeechActivity.class;
            ActivityLauncher.startActivityWithAnimation(this, new Intent(this, screen), 0, view);
            return;
        }
        // Every record other than 1 lands in this switch; item numbers outside 1 to 6 do nothing.
        switch (item) {
            case 1:
                ActivityLauncher.startActivityWithAnimation(this, new Intent(this, SettingsActivity.class), 0, view);
                break;
            case 2:
                // Wrapped in a chooser so the user picks the receiving app; the shared text is the
                // store link built from this package name.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
                startActivity(Intent.createChooser(shareIntent, "Share App"));
                break;
            case 3:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                break;
            case 4:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio")));
                break;
            case 5:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
                break;
            case 6:
                // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle mail.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email))));
                break;
        }
    }
}
