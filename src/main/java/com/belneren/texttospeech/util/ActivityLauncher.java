/*
 * Starts an activity from a view, with a scale-up transition on API 16 and above and a plain start
 * below that. A positive requestCode selects startActivityForResult, so the caller's
 * onActivityResult receives a reply. Zero or a negative value starts the activity without a
 * result.
 */
package com.belneren.texttospeech.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.view.View;

/**
 * Utility class for launching activities with animations
 */
public class ActivityLauncher {

    /**
     * Launch activity with scale up animation (for Android 4.1+)
     */
    public static void startActivityWithAnimation(Activity activity, Intent intent, int requestCode, View sourceView) {
        // The animation grows from a zero-size rectangle at the view's centre; for example, a 200
        // by 100 view starts it at 100, 50 in the view's own coordinates. sourceView is only read
        // on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Android 4.1+ with scale up animation
            ActivityOptions options = ActivityOptions.makeScaleUpAnimation(
                    sourceView,
                    sourceView.getWidth() / 2,
                    sourceView.getHeight() / 2,
                    0,
                    0
            );
            
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode, options.toBundle());
            } else {
                activity.startActivity(intent, options.toBundle());
            }
        } else {
            // Fallback for older versions
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        }
    }
}
