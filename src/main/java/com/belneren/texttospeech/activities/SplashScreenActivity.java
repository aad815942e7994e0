/*
 * Opens the settings database on a worker thread and checks that the stored settings count equals
 * MainMenu's default count. On a mismatch it wipes and re-seeds the settings and checks the count
 * again. When the counts match it starts MainActivity with an animation; otherwise it shows an
 * error toast and finishes. Back presses are ignored.
 */
package com.belneren.texttospeech.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.belneren.texttospeech.R;
import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.menu.MainMenu;
import com.belneren.texttospeech.util.ActivityLauncher;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = "SplashScreenActivity";

    private CoordinatorLayout mainContent;

    private void initDatabaseAndStart() {
        // The work runs off the UI thread because it opens the database and sleeps. The sleeps
        // give the splash a minimum length: 3 s on the normal path, or about 4 s plus seeding when
        // re-seeding.
        new Thread() {
            @Override
            public void run() {
                try {
                    SettingsDatabase.open(SplashScreenActivity.this
                            .getApplicationContext());
                    int totalRecords = MainMenu.getDefaultSettingsCount();
                    int noOfRecords = SettingsDatabase.countSettings();
                    // The stored settings count must equal the default count. Otherwise the
                    // settings are wiped and re-seeded, and the count is checked again.
                    if (noOfRecords == totalRecords) {
                        sleep(3000);
                        openMainActivity();
                    } else {
                        SettingsDatabase.deleteAllSettings();
                        sleep(1000);
                        seedDatabase();
                        sleep(2000);
                        noOfRecords = SettingsDatabase.countSettings();
                        sleep(1000);
                        if (noOfRecords == totalRecords) {
                            openMainActivity();
                        } else {
                            // Error 1 means re-seeding did not produce the expected count; error 2
                            // means an exception was thrown.
                            showErrorAndExit("Error:1! Database is not available");
                        }
                    }
                } catch (Exception ex) {
                    Log.e("SplashScreen", "initDatabase > Exception: " + ex.toString());
                    showErrorAndExit("Error:2! Database is not available");
                }
            }
        }.start();
    }

    /**
     * Called from the worker thread, so the toast itself is posted to the UI thread in showToast.
     */
    private void showErrorAndExit(String message) {
        showToast(message);
        finish();
    }

    private void seedDatabase() {
        MainMenu.insertDefaultSettings("");
    }

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openMainActivity() {
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        // mainContent is the view handed to the launch animation, and the splash finishes so back
        // does not return to it.
        ActivityLauncher.startActivityWithAnimation(this, intent, 0, mainContent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mainContent = findViewById(R.id.main_content);

        setTitle("Talk");

        initDatabaseAndStart();
    }

    /**
     * Back is ignored so the splash cannot be dismissed while the startup thread is still running.
     */
    @Override
    public void onBackPressed() {

    }
}
