package com.belneren.texttospeech.model;

import java.io.Serializable;

/**
 * Data model for text item with metadata including name, code, and length
 */
public class TextItem implements Serializable {

    private int index;
    private String name;
    private String code;
    private int length;

    /**
     * Defaults are empty strings rather than null, so toString on a default item never prints
     * null.
     */
    public TextItem() {
        index = 0;
        name = "";
        code = "";
        length = 0;

    }

    public TextItem(int index, String name, String code, int length) {
        this.index = index;
        this.name = name;
        this.code = code;
        this.length = length;
    }

    public int getIndex() {
        return index;
    }

    /**
     * length is the only mutable field. Index, name and code are fixed at construction.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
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
