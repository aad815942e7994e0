package com.belneren.texttospeech.model;

import java.io.Serializable;

/**
 * Data model for a language item with name, code and length
 */
public class LanguageItem implements Serializable {

    private int index;
    private String name;
    private String code;
    private int length;

    /**
     * Defaults are empty strings rather than null, so toString on a default item never prints
     * null.
     */
    public LanguageItem() {
        index = 0;
        name = "";
        code = "";
        length = 0;

    }

    /**
     * The class has no setters, so all four fields are fixed at construction.
     */
    public LanguageItem(int index, String name, String code, int length) {
        this.index = index;
        this.name = name;
        this.code = code;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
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
                .append(length);

        return sb.toString();
    }
}
