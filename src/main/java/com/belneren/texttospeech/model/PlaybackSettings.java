package com.belneren.texttospeech.model;

import java.io.Serializable;

/**
 * Data model for the playback state: media id, position and duration
 */
public class PlaybackSettings implements Serializable {

    private int mediaId;
    private int position;
    private int duration;

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
