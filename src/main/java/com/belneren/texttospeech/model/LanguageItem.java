/*
 * Holds one language choice for display: its index, name, code and icon resource id. The values
 * are fixed at construction because there are no setters. Only name and icon id have getters, so
 * index and code appear only in toString. toString joins all four with commas; for example, the
 * default object prints "0, , , 0".
 */
package com.belneren.texttospeech.model;

import java.io.Serializable;

/**
 * Data model for a language item with name, code and icon
 */
public class LanguageItem implements Serializable {

    private int index;
    private String name;
    private String code;
    private int iconResId;

    public LanguageItem() {
        index = 0;
        name = "";
        code = "";
        iconResId = 0;

    }

    public LanguageItem(int index, String name, String code, int iconResId) {
        this.index = index;
        this.name = name;
        this.code = code;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }



    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(index)
                .append(", ")
                .append(name)
                .append(", ")
                .append(code)
                .append(", ")
                .append(iconResId);

        return sb.toString();
    }
}
