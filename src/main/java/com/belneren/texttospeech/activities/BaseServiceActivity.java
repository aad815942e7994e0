/*
 * Binds the activity to MediaPlayerService and exposes null-guarded playback wrappers to
 * subclasses. The ServiceConnection stores the service reference on connect and registers this
 * activity as its SpeechListener, so the service's callbacks reach whichever subclass overrides
 * the empty listener methods. Until the connection arrives, every wrapper does nothing and
 * isPlaying reports false. Binding is requested in onCreate and again in onResume, and the
 * activity unbinds in onDestroy.
 */
package com.belneren.texttospeech.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belneren.texttospeech.base.BaseActivity;
import com.belneren.texttospeech.listener.SpeechListener;
import com.belneren.texttospeech.mediaplayer.MediaPlayerService;
import com.belneren.texttospeech.model.PlaybackSettings;

public class BaseServiceActivity extends BaseActivity
        implements SpeechListener {
    /**
     * Static, so it outlives individual activities; only the first onCreate in the process creates
     * it.
     */
    private static PlaybackSettings sharedSettings;
    private MediaPlayerService mediaService;
    private boolean isServiceBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast requires the binder to be the service's LocalBinder; any other IBinder
            // would throw ClassCastException here.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) iBinder;
            mediaService = binder.getService();
            if (mediaService != null) {
                mediaService.setListener(BaseServiceActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Playback is stopped through the old reference before it is dropped, because the
            // wrappers can no longer reach the service once it is null.
            if (mediaService != null) {
                mediaService.stopPlayback();
            }
            mediaService = null;
        }
    };

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(int currentDuration, int totalDuration) {

    }

    @Override
    public void onHighlight(int currentDuration, int totalDuration, int progress) {

    }

    @Override
    public void onTextChanged(String text) {

    }

    @Override
    public void onSpeak(String text, boolean created) {

    }

    @Override
    public void onSpeakingChanged(boolean isStopped) {

    }

    @Override
    public void showHint(int code) {

    }

    /**
     * Like the other wrappers, this swallows and logs any exception, so a failed call leaves the
     * caller's UI state unchanged.
     */
    protected void playFile(String filePath) {
        try {
            if (mediaService != null) {
                mediaService.play(filePath);
            }
        } catch (Exception ex) {
            Log.e("BaseActivity", ex.toString());
        }
    }

    protected boolean isPlaying() {
        boolean result = false;
        if (mediaService != null) {
            result = mediaService.isPlaying();
        }
        return result;
    }

    protected void pausePlayback() {
        try {
            if (mediaService != null) {
                mediaService.pausePlayback();
            }
        } catch (Exception ex) {
            Log.e("BaseActivity", ex.toString());
        }
    }

    /**
     * The value is passed on as a percentage. Unlike the other wrappers it has no try block, so
     * exceptions reach the caller.
     */
    protected void seekTo(int index) {
        if (mediaService != null) {
            mediaService.seekToPercent(index);
        }
    }

    protected void startPlayback() {
        try {
            if (mediaService != null) {
                mediaService.resumePlayback();
            }
        } catch (Exception ex) {
            Log.e("BaseActivity", ex.toString());
        }
    }

    protected void stopPlayback() {
        try {
            if (mediaService != null) {
                mediaService.stopPlayback();
            }
        } catch (Exception ex) {
            Log.e("BaseActivity", ex.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sharedSettings == null) {
            sharedSettings = new PlaybackSettings();
            // -1 for id, position and duration marks that no media is recorded yet.
            sharedSettings.setMediaId(-1);
            sharedSettings.setPosition(-1);
            sharedSettings.setDuration(-1);
        }

        bindMediaService();
    }

    private void bindMediaService() {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // unbindMediaService checks this flag so unbindService runs only after a bind was
        // requested.
        isServiceBound = true;
    }

    private void unbindMediaService() {
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
    }

    @Override
    public void onDestroy() {
        // Unbinding comes before super.onDestroy, while the connection object is still registered
        // for this activity.
        unbindMediaService();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindMediaService();

        // When the service is already connected, the listener is re-registered directly; otherwise
        // onServiceConnected does it when the connection arrives.
        if (mediaService != null) {
            mediaService.setListener(BaseServiceActivity.this);
        }
    }
}
