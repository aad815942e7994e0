package com.belneren.texttospeech.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the storage permission before an action. The action's code is the request code, and
 * showHint receives it once the permission is granted.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Returns true when the storage permission is granted. Otherwise asks for it and returns false.
     */
    protected boolean canPerformAction(int code) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showHint(requestCode);
        }
    }

    /**
     * Left empty for screens to tell the user what to do now that the action is allowed.
     */
    public void showHint(int code) {

    }
}
