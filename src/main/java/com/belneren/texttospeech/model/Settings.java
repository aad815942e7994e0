/*
 * Carries one row of the settings table between SettingsDatabase and its callers. settingId is the
 * row key; fontSize, pitch and speed are the numeric values; language, lastText, stayAwake and
 * mode are stored as text. SettingsDatabase.insertSettings and updateSettings read it through the
 * getters, and loadSettings fills a default instance through the setters. settingId matters only
 * as the match key for an update, since inserts let the database assign it.
 */
package com.belneren.texttospeech.model;

import java.io.Serializable;

/**
 * Data model for application settings including TTS configuration and UI preferences
 */
public class Settings implements Serializable {

    private int settingId;
    private int fontSize;
    private float pitch;
    private float speed;
    private String language;
    private String lastText;
    private String stayAwake;
    private String mode;

    /**
     * loadSettings returns these defaults when the table is empty. The empty strings satisfy the
     * not-null text columns if such an object is saved.
     */
    public Settings() {
        this.settingId = 0;
        this.fontSize = 0;
        this.pitch = 0.0f;
        this.speed = 0.0f;
        this.language = "";
        this.lastText = "";
        this.stayAwake = "";
        this.mode = "";
    }

    public Settings(int settingId, int fontSize, float pitch, float speed, String language, String lastText, String stayAwake, String mode) {
        this.settingId = settingId;
        this.fontSize = fontSize;
        this.pitch = pitch;
        this.speed = speed;
        this.language = language;
        this.lastText = lastText;
        this.stayAwake = stayAwake;
        this.mode = mode;
    }

    public int getSettingId() {
        return settingId;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setSettingId(int settingId) {
        this.settingId = settingId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
    }

    public float getPitch() {
        return this.pitch;
    }

    public void setStayAwake(String stayAwake) {
        this.stayAwake = stayAwake;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getLastText() {
        return this.lastText;
    }

    public String getStayAwake() {
        return this.stayAwake;
    }

    public String getMode() {
        return this.mode;
    }

    /**
     * Lists all eight fields in column order, separated by a comma and a space. For example, a
     * default object prints "0, 0, 0.0, 0.0, , , , ".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(settingId)
                .append(", ")
                .append(fontSize)
                .append(", ")
                .append(pitch)
                .append(", ")
                .append(speed)
                .append(", ")
                .append(language)
                .append(", ")
                .append(lastText)
                .append(", ")
                .append(stayAwake)
                .append(", ")
                .append(mode);

        return sb.toString();
    }
}
