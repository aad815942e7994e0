package com.belneren.texttospeech.model;

import java.io.Serializable;

/**
 * Data model for text item with metadata including name, date and play state
 */
public class TextItem implements Serializable {

    private int index;
    private String name;
    private String date;
    private int state;

    /**
     * Defaults are empty strings rather than null, so toString on a default item never prints
     * null.
     */
    public TextItem() {
        index = 0;
        name = "";
        date = "";
        state = 0;

    }

    public TextItem(int index, String name, String date, int state) {
        this.index = index;
        this.name = name;
        this.date = date;
        this.state = state;
    }

    public int getIndex() {
        return index;
    }

    /**
     * state is the only mutable field. Index, name and date are fixed at construction.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(index)
                .append(", ")
                .append(name)
                .append(", ")
                .append(date)
                .append(", ")
                .append(state);

        return sb.toString();
    }

}
