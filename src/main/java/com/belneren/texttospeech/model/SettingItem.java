package com.belneren.texttospeech.model;

import java.io.Serializable;

/**
 * Data model for a row of the settings list: id, title, detail and switch state
 */
public class SettingItem implements Serializable {

    private int id;
    private String title;
    private String detail;
    private boolean enabled;

    public SettingItem(int id, String title, String detail, boolean enabled) {
        this.id = id;
        this.title = title;
        this.detail = detail;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
