/*
 * Holds a block of text with an index, an icon resource id and a list of item strings, all
 * changeable through setters. Both constructors go through the setters. The list is stored and
 * returned by reference, so a caller's later changes to the list passed in, or to the list from
 * getItems, show up in the record.
 */
package com.belneren.texttospeech.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data model for text record containing text content and metadata
 */
public class TextRecord implements Serializable {

    private int index;
    private String text;
    private int iconResId;
    private ArrayList<String> items;

    /**
     * A default record has zero index and icon, empty text and a new empty item list.
     */
    public TextRecord() {
        // The new list is created for each default record, so default records never share one
        // list.
        this(0, "", 0, new ArrayList<String>());
    }

    public TextRecord(int index, String text, int iconResId, ArrayList<String> items) {
        this.setIndex(index);
        this.setText(text);
        this.setIconResId(iconResId);
        this.setItems(items);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public String getText() {
        return text;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    /**
     * Calls items.toString, so items must hold a list rather than null when this runs.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(index)
                .append(", ")
                .append(text)
                .append(", ")
                .append(iconResId)
                .append(", ")
                .append(items.toString());

        return sb.toString();
    }
}
