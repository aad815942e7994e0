/*
 * Exercises MediaPlayerService directly, using the instance that prepareDevice created and bound.
 * A listener records speak, finish and text-change events in order. The shadow media player knows
 * only /speech.wav, 12345 ms long, so any other path fails to load. Playback state is checked both
 * on the service and in the pref_is_playing shared preference, and the two must agree after each
 * call.
 */
package com.belneren.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belneren.texttospeech.listener.SpeechListener;
import com.belneren.texttospeech.mediaplayer.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    private MediaPlayerService service;
    /**
     * Event log shared by the listener callbacks; a text change is logged as its text followed by
     * a space.
     */
    private final StringBuilder events = new StringBuilder();
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice();
        service = AppLauncher.mediaService;
        service.setListener(new SpeechListener() {
            public void onSpeak(String text, boolean isReplay) {
                events.append("speak ");
            }

            public void onProgress(int currentDuration, int totalDuration) {
            }

            public void onHighlight(int currentDuration, int totalDuration, int progress) {
            }

            public void onFinish() {
                events.append("finish ");
            }

            public void onSpeakingChanged(boolean isStopped) {
            }

            public void onTextChanged(String text) {
                events.append(text).append(' ');
            }
        });
        // Registers the one playable source: 12345 ms long and prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/speech.wav"), new ShadowMediaPlayer.MediaInfo(12345, 0));
    }

    private boolean flag() {
        return preferences.getBoolean("pref_is_playing", false);
    }

    @Test
    public void playPauseResumeAndStop() {
        // Preparation completes only when the main looper runs, so the service is not yet playing;
        // then "Retrieving data ..." arrives as a text change before onSpeak.
        service.play("/speech.wav");
        assertFalse(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Retrieving data ... speak ", events.toString());
        // The preference flag must follow the player state through pause, resume and stop.
        assertTrue(service.isPlaying() && flag());

        service.pausePlayback();
        assertFalse(service.isPlaying() || flag());
        service.resumePlayback();
        assertTrue(service.isPlaying() && flag());
        service.stopPlayback();
        assertFalse(service.isPlaying() || flag());
    }

    @Test
    public void seekToPercentRoundsDownToWholeHundredths() {
        service.play("/speech.wav");
        shadowOf(Looper.getMainLooper()).idle();
        // The expected 6150 is 50 times 123, the whole hundredths in 12345, rather than the exact
        // 6172.5.
        service.seekToPercent(50);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertEquals(6150, player.getCurrentPosition());
    }

    @Test
    public void unreadablePathEndsInFinish() {
        // /missing.wav was never registered, so preparation fails; the listener sees the
        // retrieving text and then onFinish, with no onSpeak between them.
        service.play("/missing.wav");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Retrieving data ... finish ", events.toString());
        assertFalse(service.isPlaying());
    }
}
