/*
 * Builds the text-entry screen from the single settings row. onCreate applies the font size, the
 * last text and the keep-screen-on flag, and onInit passes language, pitch and speed to the engine
 * once TextToSpeech reports SUCCESS. Both buttons go through readText, which rejects blank input.
 * speak writes the text back into the settings row before speaking it. save first asks
 * BaseActivity for the storage permission with code 24, then checks the storage state and free
 * space before synthesizing to a WAV file. Saves carry a timestamp utterance id, and the progress
 * listener reports their outcome as Snackbar messages posted to the UI thread.
 */
package com.belneren.texttospeech.activities;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.belneren.texttospeech.R;
import com.belneren.texttospeech.base.BaseActivity;
import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.menu.AppConstants;
import com.belneren.texttospeech.model.Settings;
import com.belneren.texttospeech.util.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Speaks the typed text with the stored language, pitch and speed, or saves it as a WAV file in
 * the app folder, where the Saved Speeches screen lists it.
 */
public class ConvertActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    /**
     * Anchor view for every Snackbar that showMessage shows.
     */
    private CoordinatorLayout coordinatorLayout;
    private EditText editText;
    /**
     * Created in onCreate with this activity as its init listener; stored language, pitch and
     * speed are applied to it only when onInit reports SUCCESS.
     */
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Convert to Speech");
        coordinatorLayout = findViewById(R.id.main_content);
        editText = findViewById(R.id.editTextSpeech);

        // Another screen may already have opened the database; it must be open here because
        // loadSettings below reads from it.
        if (!SettingsDatabase.isOpen()) {
            SettingsDatabase.open(this);
        }
        Settings settings = SettingsDatabase.loadSettings();
        editText.setTextSize(settings.getFontSize());
        editText.setText(settings.getLastText());
        // Only the exact stored value "awake_yes" keeps the screen on; any other value clears the
        // flag, so a flag set earlier on this window is removed too.
        if (settings.getStayAwake().equals("awake_yes")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        findViewById(R.id.buttonSpeak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speak();
            }
        });
        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // This activity is the OnInitListener, so onInit below runs once the engine has finished
        // starting.
        tts = new TextToSpeech(this, this);
        // Only saves carry an utterance id, so only they are reported here.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (utteranceId != null) {
                    showMessageOnUiThread("Speech saved!");
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (utteranceId != null) {
                    showMessageOnUiThread("Failed to save the speech!");
                }
            }
        });
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Settings are read again here instead of reusing the row from onCreate; the tag is
            // parsed by Locale.forLanguageTag, so "fr-FR" becomes Locale.FRANCE.
            Settings settings = SettingsDatabase.loadSettings();
            tts.setLanguage(Locale.forLanguageTag(settings.getLanguage()));
            tts.setPitch(settings.getPitch());
            tts.setSpeechRate(settings.getSpeed());

            // SettingsActivity offers its own pitch and speed dialogs only for the first engine.
            List<TextToSpeech.EngineInfo> engines = tts.getEngines();
            // Stays -1 when no listed engine has the default engine's name, as with an empty
            // engine list; the loop has no break, so a later match overwrites an earlier one.
            int engineIndex = -1;
            for (int i = 0; i < engines.size(); i++) {
                if (engines.get(i).name.equals(tts.getDefaultEngine())) {
                    engineIndex = i;
                }
            }
            // Both statics receive the same value, for example 0 when the default engine is listed
            // first, or -1 when none matched.
            AppConstants.selectedIndex = engineIndex;
            AppConstants.lastIndex = engineIndex;
        }
    }

    /**
     * Shared by speak and save: returns the text as typed, surrounding spaces included, or shows a
     * hint and returns null when it is empty or whitespace only, so callers only test for null.
     */
    private String readText() {
        String text = editText.getText().toString();
        if (text.trim().isEmpty()) {
            showMessage("Please enter some text!");
            return null;
        }
        return text;
    }

    private void speak() {
        String text = readText();
        if (text != null) {
            // Only text that is actually spoken becomes the stored last text, which onCreate puts
            // back into the field the next time the screen opens.
            Settings settings = SettingsDatabase.loadSettings();
            settings.setLastText(text);
            SettingsDatabase.updateSettings(settings);
            // QUEUE_FLUSH drops anything still queued, so a second tap restarts with the new text;
            // the null utterance id keeps the progress listener silent for plain speech.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    private void save() {
        String text = readText();
        // readText runs first, so blank text shows its hint and never triggers a permission
        // request; without permission, canPerformAction requests it with code 24 and this tap
        // saves nothing, and showHint is not overridden here, so nothing retries the save after
        // the grant.
        if (text != null && canPerformAction(24)) {
            // Availability is tested before space, so a read-only mount reports "Storage is not
            // available!" regardless of free space.
            if (!StorageUtils.isExternalStorageAvailable()) {
                showMessage("Storage is not available!");
            } else if (!StorageUtils.hasEnoughSpace()) {
                showMessage("Not enough space!");
            } else {
                // The Saved Speeches screen keeps only files named "name.wav", so the name has no dots.
                String name = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
                // The timestamp name doubles as the utterance id, so onDone and onError receive a
                // non-null id; the outcome arrives later through the listener rather than from
                // this call.
                tts.synthesizeToFile(text, null, new File(StorageUtils.getWavPath(name)), name);
            }
        }
    }

    private void showMessage(String message) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Used by the progress listener, whose callbacks are not guaranteed to run on the UI thread
     * where the Snackbar must be shown.
     */
    private void showMessageOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow acts like the back key; the item still goes on to super, whose
        // result is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        // Releases the engine created in onCreate so that its connection does not outlive the
        // activity.
        tts.shutdown();
        super.onDestroy();
    }
}
