/*
 * Plays one audio source at a time from a path inside a bound service and reports its state to a
 * single SpeechListener. A client binds, gets the instance through LocalBinder, sets the listener,
 * then calls play, after which pause, resume, seek and stop act on the current player. The
 * MediaPlayer field and the "pref_is_playing" preference are shared state, and each method that
 * starts or halts playback writes that flag. updateProgress drives repeated progress callbacks
 * through the handler while the player runs.
 */
package com.belneren.texttospeech.mediaplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.belneren.texttospeech.listener.SpeechListener;
import com.belneren.texttospeech.database.SettingsDatabase;

public class MediaPlayerService extends Service {
    private MediaPlayer mediaPlayer;
    private SharedPreferences preferences;
    private final IBinder binder = new LocalBinder();

    /**
     * Uses the looper of the thread that constructs the service, so the progress runnables run on
     * that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Only one listener is held and setListener replaces it; every callback checks it for null
     * because it may never be set.
     */
    private SpeechListener listener;

    private void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The flag is written only when a pause actually happens; the paused player is kept so
            // resumePlayback can start it again.
            preferences.edit().putBoolean("pref_is_playing", false).apply();
        }
    }

    public void seekToPercent(int percent) {
        if (mediaPlayer != null) {
            int mediaDuration = mediaPlayer.getDuration();
            // Dividing before multiplying truncates, e.g. 12345 ms at 50 percent gives 123 * 50 =
            // 6150 ms rather than 6172.
            int newDuration = mediaDuration / 100 * percent;
            mediaPlayer.seekTo(newDuration);
            // Pushes the new position to the listener at once, and starts a refresh chain if the
            // player is running.
            updateProgress();
        }
    }

    public void setListener(final SpeechListener listener) {
        this.listener = listener;
    }

    public void play(String path) {

        if (listener != null)
            listener.onTextChanged("Retrieving data ...");

        try {
            // Any previous player is stopped, reset and released before a new one is built, so
            // only one instance holds media resources.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();

                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            // Preparation runs in the background and play returns before the source is loaded;
            // playback starts only from onPrepared.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (listener != null)
                        listener.onSpeak("Prepared", true);

                    // Checks the field because stopPlayback may have set it to null before
                    // preparation finished.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        if (listener != null)
                            listener.onSpeakingChanged(false);

                        updateProgress();
                        preferences.edit().putBoolean("pref_is_playing", true).apply();
                    }
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        // Rewinds instead of releasing, so resumePlayback can replay from the
                        // start.
                        mediaPlayer.seekTo(0);
                        if (listener != null) {
                            listener.onSpeakingChanged(true);
                            listener.onFinish();
                        }
                        preferences.edit().putBoolean("pref_is_playing", false).apply();
                    }
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (listener != null) {
                        // Position and duration are in milliseconds, alongside the buffered
                        // percentage.
                        listener.onHighlight(mp.getCurrentPosition(), mp.getDuration(), percent);
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        stopPlayback();
                    }

                    if (listener != null) {
                        listener.onSpeakingChanged(true);
                        listener.onFinish();
                        // The toast is shown only when a listener is set.
                        showToast(MediaPlayerService.this, "Error-2! Failed to play the speech.");
                    }
                    preferences.edit().putBoolean("pref_is_playing", false).apply();

                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
        } catch (Exception e) {
            // Reached when building or configuring the player throws, e.g. setDataSource rejecting
            // the path; the listener then gets the same finish sequence as on completion.
            Log.e("MediaPlayerService", "play > " + e.toString());
            showToast(MediaPlayerService.this, "Error-3! Failed to play the speech.");
            if (listener != null) {
                listener.onSpeakingChanged(true);
                listener.onFinish();
            }
        }
    }

    public void resumePlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            updateProgress();
            preferences.edit().putBoolean("pref_is_playing", true).apply();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // stop is called only while playing; release runs in any state, and nulling the field
            // makes later calls no-ops until play runs again.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            preferences.edit().putBoolean("pref_is_playing", false).apply();
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    // Reports progress in seconds and repeats every 500 ms while playing.
    public void updateProgress() {
        try {
            if (mediaPlayer != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                int mediaDuration = mediaPlayer.getDuration();

                if (listener != null)
                    listener.onProgress(currentPosition / 1000, mediaDuration / 1000);

                // The chain ends once the player is paused, stopped or completed, because no
                // further runnable is posted.
                if (mediaPlayer.isPlaying()) {
                    Runnable notification = new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    };
                    handler.postDelayed(notification, 500);
                }
            }
        } catch (IllegalStateException e) {
            // Player calls in an invalid state throw IllegalStateException; it is logged and the
            // chain ends here.
            Log.e("MediaPlayerService", "updateProgress > " + e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        if (!SettingsDatabase.isOpen()) {
            SettingsDatabase.open(getApplicationContext());
        }

        // Every flag write depends on this assignment, which the service lifecycle runs before any
        // client can bind.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // START_STICKY below asks the system to recreate the service after it is killed, and the
        // restart delivers a null intent, which is the case logged here.
        if (intent == null) {
            Log.e("MediaPlayerService", "Error-1! Failed to play the speech.");
        }
        return START_STICKY;
    }

    /**
     * Same-process binder that returns the service instance itself, so clients call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }
}
