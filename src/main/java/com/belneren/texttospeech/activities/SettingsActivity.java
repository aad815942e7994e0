/*
 * Shows the app's settings as a vertical RecyclerView list and reacts to row taps, which the
 * adapter reports back through onItemSwitch and handleSettingItem dispatches by item id to a
 * dialog, a switch toggle or a system settings screen. Every change follows the same path: load
 * the Settings object from SettingsDatabase, change one field, write it back and set
 * settingsChanged, which onBackPressed turns into the activity result. A TextToSpeech engine is
 * started in onCreate only to gather the supported locales, sorted by display language, that the
 * language dialog lists. The keep-awake choice is applied to the window at start and again after
 * each toggle.
 */
package com.belneren.texttospeech.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.belneren.texttospeech.R;
import com.belneren.texttospeech.adapter.SettingsAdapter;
import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.listener.SwitchListener;
import com.belneren.texttospeech.model.SettingItem;
import com.belneren.texttospeech.model.Settings;
import com.belneren.texttospeech.menu.AppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements SwitchListener {
    private static final String logTag = "SettingsActivity";
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    /**
     * Set by any saved change and never cleared after onCreate; onBackPressed reports RESULT_OK
     * when it is true, so the caller knows to reload settings.
     */
    private boolean settingsChanged;

    private TextToSpeech tts;
    /**
     * Starts empty and is replaced inside the TextToSpeech init callback, so a language dialog
     * opened before the engine finishes initialising has no rows.
     */
    private ArrayList<Locale> locales;
    /**
     * Last seek bar progress (0 to 30) in the text size dialog; font size is 10 plus this value.
     */
    private int textSizeValue = 0;
    /**
     * Row chosen in the language dialog, reset to -1 each time the dialog opens.
     */
    private int languageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_simple);
        setSupportActionBar(findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.coordinatorLayout = findViewById(R.id.main_content);
        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true);

        setTitle("Settings");
        this.settingsChanged = false;
        // The database must be open before populateSettingsList and applyKeepAwakeFlag, since both
        // call loadSettings.
        if (!SettingsDatabase.isOpen()) {
            SettingsDatabase.open(this);
        }
        // Created before initTts, which calls clear() on this list and would otherwise hit a null
        // field.
        locales = new ArrayList<>();

        initTts();
        populateSettingsList();
        applyKeepAwakeFlag();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar Up arrow goes through onBackPressed so the settingsChanged result is set the
        // same way as with the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Maps seek bar progress (0 to 8) to a pitch or speed multiplier in steps of 0.25: 4 gives
     * 1.0, 8 gives 2.0, and 0 gives 0.06 instead of 0.
     */
    private float progressToValue(int progress) {
        return progress <= 0 ? 0.06f : progress * 0.25f;
    }

    /**
     * Inverse of progressToValue, truncating toward zero: 1.0 gives 4, 0.06 or less gives 0, and
     * 1.3 gives (int) 5.2 = 5.
     */
    private int valueToProgress(float v) {
        return v <= 0.06f ? 0 : (int) (v * 4.0f);
    }

    /**
     * Compares with TextUtils.equals, so a null stay-awake value counts as "not awake" and clears
     * the flag.
     */
    private void applyKeepAwakeFlag() {
        Settings settings = SettingsDatabase.loadSettings();
        boolean keepMyScreenOn = TextUtils.equals(settings.getStayAwake(), "awake_yes");
        if (keepMyScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The seek bar runs 0 to 30 and stands for font sizes 10 to 40; a stored size of 19 opens at
     * progress 9.
     */
    public void showTextSizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Settings settings = SettingsDatabase.loadSettings();
        int oldTextSize = settings.getFontSize();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_size, null);
        view.findViewById(R.id.linearLayoutPitchSpeedDialog).setPadding(25, 20, 25, 20);
        final SeekBar seekBar = view.findViewById(R.id.seekBarPitchSpeed);
        final TextView textViewSize = view.findViewById(R.id.textViewPreview);
        seekBar.setMax(30);
        builder.setTitle("Text Size!");
        builder.setCancelable(true);
        // The preview starts at the stored size and is only resized when the user lets go of the
        // thumb, not on every step.
        textViewSize.setTextSize(oldTextSize);
        final int oldProgress = oldTextSize - 10;
        seekBar.setProgress(oldProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSizeValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int v = 10 + textSizeValue;
                textViewSize.setTextSize(v);
            }
        });
        builder.setView(view);
        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int progress = seekBar.getProgress();
                // Saving with the thumb back at its starting position writes nothing and leaves
                // settingsChanged untouched.
                if (progress != oldProgress) {
                    settings.setFontSize(10 + progress);
                    settingsChanged = true;
                    SettingsDatabase.updateSettings(settings);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Default writes 19 directly, with no check against the current size, so it always counts
        // as a change.
        builder.setNeutralButton("Default", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settings.setFontSize(19);
                SettingsDatabase.updateSettings(settings);
                settingsChanged = true;
            }
        });
        builder.create().show();
    }

    /**
     * The engine initialises asynchronously, so locales is filled later on the callback, not when
     * this method returns.
     */
    private void initTts() {
        locales.clear();
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // API 21 and later can ask the engine for its language set; older versions
                    // probe every locale the JVM knows.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        locales = getAvailableLanguages();
                    } else {
                        locales = getAvailableLocalesLegacy();
                    }
                    // Sorted by display language, compared case-insensitively, so the dialog lists
                    // languages alphabetically in the device's language.
                    Collections.sort(locales, new Comparator<Locale>() {
                        @Override
                        public int compare(Locale o1, Locale o2) {
                            return o1.getDisplayLanguage().compareToIgnoreCase(o2.getDisplayLanguage());
                        }
                    });

                } else {
                    // On failure locales stays empty and the system screen for installing speech
                    // data is started.
                    Log.e("TTS", "Initialization Failed!");
                    // ask the system to install TTS data
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            }
        });
    }

    /**
     * Probes each locale from Locale.getAvailableLocales() with isLanguageAvailable and keeps only
     * those the engine supports at the locale's own level of detail.
     */
    private ArrayList<Locale> getAvailableLocalesLegacy() {
        ArrayList<Locale> localeArrayList = new ArrayList<>();
        if (tts != null) {
            Locale[] locales = Locale.getAvailableLocales();
            for (Locale locale : locales) {
                try {
                    int res = tts.isLanguageAvailable(locale);
                    boolean variantAvailable = locale.getVariant() != null && locale.getVariant().length() > 0;
                    boolean countryAvailable = locale.getCountry() != null && locale.getCountry().length() > 0;

                    // A language-only locale needs result 0, a locale with a country but no
                    // variant needs 1, and any locale passes with 2; for example "en_US" returning
                    // 0 means only English matched, so it is dropped.
                    boolean supported = (!variantAvailable && !countryAvailable && res == 0)
                            || (!variantAvailable && countryAvailable && res == 1)
                            || res == 2;
                    /**
                     * isLanguageAvailable()
                     * Queries the TextToSpeech Engine for a given language.
                     Returns: Code indicating the support status for the locale.

                     LANG_AVAILABLE = 0;
                     LANG_COUNTRY_AVAILABLE = 1;
                     LANG_COUNTRY_VAR_AVAILABLE = 2;
                     LANG_MISSING_DATA = -1;
                     LANG_NOT_SUPPORTED = -2
                     */
                    Log.d(logTag, "TextToSpeech Engine isLanguageAvailable " + locale + " (supported="
                            + supported + ",res=" + res + ", country=" + locale.getCountry() + ", variant=" + locale.getVariant() + ")");
                    if (supported) {
                        localeArrayList.add(locale);
                    }
                } catch (Exception e) {
                    // A failing probe is logged and skipped, so one bad locale does not stop the
                    // rest of the scan.
                    Log.e(logTag, "Error checking if language is available for TTS (locale=" + locale + "): " + e.getClass().getSimpleName() + "-" + e.getMessage());
                }
            }
        }
        return localeArrayList;
    }

    /**
     * Only called behind the SDK check in initTts, which is why the lint warning is suppressed
     * here.
     */
    @SuppressLint("NewApi")
    private ArrayList<Locale> getAvailableLanguages() {
        ArrayList<Locale> localeArrayList = new ArrayList<>();
        if (tts != null) {
            localeArrayList.addAll(tts.getAvailableLanguages());
        }
        return localeArrayList;
    }

    /**
     * Item ids double as the keys handleSettingItem switches on; id 2 is not used.
     */
    private void populateSettingsList() {
        Settings settings = SettingsDatabase.loadSettings();
        String awake = settings.getStayAwake();
        String mode = settings.getMode();

        // Only the keep-awake row reflects a stored state; modeNight is computed but no row uses
        // it.
        boolean keepAwake = awake.equals("awake_yes");
        boolean modeNight = mode.equals("mode_yes");

        ArrayList<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem(1, "Keep Awake", "Prevent Android device from sleeping", keepAwake));
        list.add(new SettingItem(3, "Text Size", "Change the size of text to display.", false));
        list.add(new SettingItem(4, "Language", "Select the language to listen.", false));
        list.add(new SettingItem(5, "Pitch", "Change the pitch of the Speech.", false));
        list.add(new SettingItem(6, "Speed", "Change the speed of the Speech.", false));
        list.add(new SettingItem(7, "TTS Settings", "View system settings related to the Text-To-Speech engine.", false));
        list.add(new SettingItem(8, "System Settings", "View system settings of " + getString(R.string.app_name) + " app.", false));
        // The activity is passed as the SwitchListener, so row taps come back into onItemSwitch.
        SettingsAdapter adapter = new SettingsAdapter(this, this, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * - 1. Keep Awake Settings
     * - 3. Text Size
     * - 4. Language Settings
     * - 5. Pitch Settings
     * - 6. Speed Settings
     * - 7. TTS Engine
     * - 8. App Settings
     */
    @Override
    public void onItemSwitch(View section, SettingItem settingItem, Switch mySwitch) {
        handleSettingItem(section, settingItem, mySwitch);
    }

    /**
     * Ids with no case fall through and do nothing.
     */
    private void handleSettingItem(View section, SettingItem settingItem, Switch mySwitch) {
        int settingId = settingItem.getId();
        switch (settingId) {
            case 1:
                toggleKeepAwake(mySwitch);
                break;
            case 3:
                showTextSizeDialog();
                break;
            case 4:
                showLanguageDialog();
                break;
            case 5:
                openPitchSetting();
                break;
            case 6:
                openSpeedSetting();
                break;
            case 7:
                openTtsSettings();
                break;
            case 8:
                openAppDetails();
                break;
        }
    }

    /**
     * Reads AppConstants.lastIndex: zero shows the in-app speed dialog, any other value sends the
     * user to the system TTS settings.
     */
    private void openSpeedSetting() {
        int selectedEngineIndex = AppConstants.lastIndex;
        if (selectedEngineIndex == 0) {
            showPitchSpeedDialog("Speed");
        } else {
            openTtsSettings();
        }
    }

    /**
     * Reads AppConstants.selectedIndex: zero shows the in-app pitch dialog, any other value opens
     * the system TTS settings.
     */
    private void openPitchSetting() {
        int selectedEngineIndex = AppConstants.selectedIndex;
        if (selectedEngineIndex == 0) {
            showPitchSpeedDialog("Pitch");
        } else {
            openTtsSettings();
        }
    }

    public void openTtsSettings() {
        Intent intent = new Intent();
        // Uses the settings action string directly; startActivity throws if no activity handles
        // it.
        intent.setAction("com.android.settings.TTS_SETTINGS");
        startActivity(intent);
    }

    /**
     * Opens the system details screen for this package in a new task that is kept out of history
     * and recents.
     */
    private void openAppDetails() {
        Intent appDetailsIntent = new Intent();
        appDetailsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDetailsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appDetailsIntent.setData(Uri.parse("package:" + getPackageName()));
        appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(appDetailsIntent);
    }

    /**
     * One dialog serves both pitch and speed; the title string picks the labels and which Settings
     * field is read and written.
     */
    private void showPitchSpeedDialog(final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pitch_speed, null);
        final SeekBar seekBar = view.findViewById(R.id.seekBarPitchSpeed);
        TextView txtLowPitchSpeed = view.findViewById(R.id.textViewMinPitchSpeed);
        TextView txtNormalPitchSpeed = view.findViewById(R.id.textViewNormalPitchSpeed);
        TextView txtMaxPitchSpeed = view.findViewById(R.id.textViewMaxPitchSpeed);
        // Eight steps of 0.25 cover multipliers up to 2.0, with progress 4 as normal speed.
        seekBar.setMax(8);
        final Settings settings = SettingsDatabase.loadSettings();
        final int oldProgress;
        if (title.equals("Pitch")) {
            builder.setTitle("Pitch!");
            txtLowPitchSpeed.setText("Low");
            txtNormalPitchSpeed.setText("Normal");
            txtMaxPitchSpeed.setText("High");
            oldProgress = valueToProgress(settings.getPitch());
        } else {
            builder.setTitle("Speed!");
            txtLowPitchSpeed.setText("Slow");
            txtNormalPitchSpeed.setText("Normal");
            txtMaxPitchSpeed.setText("Fast");
            oldProgress = valueToProgress(settings.getSpeed());
        }

        seekBar.setProgress(oldProgress);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int progress = seekBar.getProgress();
                if (progress != oldProgress) {
                    float v = progressToValue(progress);
                    // Reloads settings at save time so the write is based on the current stored
                    // values rather than the copy loaded when the dialog opened.
                    Settings settings = SettingsDatabase.loadSettings();
                    if (title.equals("Pitch")) {
                        settings.setPitch(v);
                    } else {
                        settings.setSpeed(v);
                    }
                    settingsChanged = true;
                    SettingsDatabase.updateSettings(settings);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Default uses the copy loaded when the dialog opened and resets only the chosen field to
        // 1.0.
        builder.setNeutralButton("Default", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (title.equals("Pitch")) {
                    settings.setPitch(1.0f);
                } else {
                    settings.setSpeed(1.0f);
                }
                SettingsDatabase.updateSettings(settings);
                settingsChanged = true;
            }
        });
        builder.create().show();
    }

    /**
     * Flips both the switch and the stored value, then reapplies the window flag so the change
     * takes effect at once.
     */
    private void toggleKeepAwake(Switch mySwitch) {
        Settings settings = SettingsDatabase.loadSettings();
        if (mySwitch.isChecked()) {
            mySwitch.setChecked(false);
            settings.setStayAwake("awake_no");
        } else {
            mySwitch.setChecked(true);
            settings.setStayAwake("awake_yes");
        }
        SettingsDatabase.updateSettings(settings);
        settingsChanged = true;
        applyKeepAwakeFlag();
    }

    /**
     * Builds one row per entry in locales and pre-checks the row whose "language-country" key (or
     * language alone when there is no country) equals the stored language.
     */
    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select language!");
        builder.setCancelable(true);
        final Settings settings = SettingsDatabase.loadSettings();
        final String oldLang = settings.getLanguage();
        ArrayList<String> strings = new ArrayList<>();
        int checkedIndex = -1;
        for (int i = 0; i < locales.size(); i++) {
            Locale locale = locales.get(i);
            String lang = locale.getLanguage();
            String country = locale.getCountry();
            String display = locale.getDisplayLanguage();
            String displayCountry = locale.getDisplayCountry();
            Log.e(logTag, (i + 1) + ", " + display + ", " + lang + ", " + displayCountry + ", " + country);
            // The visible label adds the country name in brackets, e.g. "English (United States)",
            // while the key compared is "en-US".
            if (!displayCountry.isEmpty()) {
                display += " (" + displayCountry + ")";
            }
            if (!country.isEmpty()) {
                lang += "-" + country;
            }
            if (oldLang.equals(lang)) {
                checkedIndex = i;
            }
            strings.add(display);
        }
        // Reset after the loop so the pre-checked row does not count as a choice; pressing Save
        // without tapping a row writes nothing.
        languageIndex = -1;
        final CharSequence[] languages = new CharSequence[strings.size()];
        strings.toArray(languages);
        builder.setSingleChoiceItems(languages, checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // languageIndex holds the last row tapped in this dialog; -1 until one is tapped.
                languageIndex = which;
            }
        });
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (languageIndex >= 0) {
                    Locale locale = locales.get(languageIndex);
                    String country = locale.getCountry();
                    String language = locale.getLanguage();
                    // Builds the same key format used for matching above, so the saved language is
                    // pre-checked next time.
                    String languageKey = country.isEmpty() ? language : language + "-" + country;
                    settings.setLanguage(languageKey);
                    SettingsDatabase.updateSettings(settings);
                    settingsChanged = true;
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Default stores "en-US" without regard to whether that locale is in the list.
        builder.setNeutralButton("Default", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settings.setLanguage("en-US");
                SettingsDatabase.updateSettings(settings);
                settingsChanged = true;
            }
        });
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        // Releases the engine bound in initTts when the activity goes away.
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(this.settingsChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
        ActivityCompat.finishAfterTransition(this);
    }
}
