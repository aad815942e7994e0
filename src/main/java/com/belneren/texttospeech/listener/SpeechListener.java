package com.belneren.texttospeech.listener;

/**
 * Interface for listening to speech events and updates
 */
public interface SpeechListener {
    /**
     * Implementers must handle all six callbacks, since the interface has no default methods.
     */
    void onSpeak(String text, boolean isReplay);
    void onProgress(int currentDuration, int totalDuration);
    void onHighlight(int currentDuration, int totalDuration, int progress);
    void onFinish();
    void onSpeakingChanged(boolean isStopped);
    void onTextChanged(String text);
}
