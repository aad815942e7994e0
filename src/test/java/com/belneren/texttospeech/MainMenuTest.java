/*
 * Checks the main menu's wiring. Each tap goes through AppLauncher.tapMenuItem, and the test
 * inspects the intent that MainActivity started, comparing its target class, or its action, type
 * and data, with the expected screen or link. One test rebinds a row of the list to check that the
 * row then shows only the newly bound record's texts.
 */
package com.belneren.texttospeech;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belneren.texttospeech.activities.ConvertActivity;
import com.belneren.texttospeech.activities.MainActivity;
import com.belneren.texttospeech.activities.SettingsActivity;
import com.belneren.texttospeech.activities.SpeechActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice();
        // Every test gets a fresh device and a main screen built on the default settings row.
        main = AppLauncher.openMainScreen();
    }

    private Intent tap(String title) {
        return AppLauncher.tapMenuItem(main, title);
    }

    @Test
    public void screenItemsOpenTheirScreens() {
        assertEquals(ConvertActivity.class.getName(), tap("Convert to Speech").getComponent().getClassName());
        assertEquals(SpeechActivity.class.getName(), tap("Saved Speeches").getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tap("Settings").getComponent().getClassName());
    }

    @Test
    public void reboundRowShowsOnlyItsOwnRecord() {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Row 1 shows the "More" record; binding position 0 into it must replace all its texts
        // with the first record's title and its two items, with nothing left over from the second
        // record.
        RecyclerView.ViewHolder moreRow = list.getChildViewHolder(AppLauncher.rows(main).get(1));
        list.getAdapter().onBindViewHolder(moreRow, 0);
        assertEquals("Text to Speech\nConvert to Speech\nSaved Speeches\n", AppLauncher.shown(moreRow.itemView));
    }

    @Test
    public void linkItemsFireTheirIntents() {
        // Share App starts a chooser, so the share intent is read from its EXTRA_INTENT; the other
        // items start their intents directly.
        Intent share = tap("Share App").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.belneren.texttospeech",
                share.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = tap("Rate & Review");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.belneren.texttospeech", rate.getDataString());
        // The publisher search link is a fixed string and does not depend on the package name.
        assertEquals("market://search?q=pub:Sample Studio", tap("More Apps").getDataString());
        assertEquals(main.getString(R.string.privacy_policy_url), tap("Privacy Policy").getDataString());

        Intent contact = tap("Contact Us");
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto:" + main.getString(R.string.contact_email), contact.getDataString());
    }
}
