package com.belneren.texttospeech.listener;

/**
 * Interface for listening to speech events and updates
 */
public interface SpeechListener {
    /**
     * Implementers must handle all six callbacks, since the interface has no default methods.
     */
    void onSpeak(String text, boolean isReplay);
    void onProgress(int index, int length);
    void onHighlight(int position, int length, int speed);
    void onFinish();
    void onSpeakingChanged(boolean reading);
    void onTextChanged(String text);
}
