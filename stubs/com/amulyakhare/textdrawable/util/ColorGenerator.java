/*
 * Stand-in for the TextDrawable library's colour generator, which no registry here serves: only
 * what MainListAdapter calls, a palette colour picked by a key.
 */
package com.amulyakhare.textdrawable.util;

/**
 * Picks a colour of its palette from a key's hash, so the same key always gets the same colour.
 */
public class ColorGenerator {
    /**
     * Dark enough material shades for white text to stay readable on them.
     */
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xffd32f2f, 0xffc2185b, 0xff7b1fa2, 0xff512da8, 0xff303f9f,
            0xff1976d2, 0xff0097a7, 0xff00796b, 0xff388e3c, 0xffe64a19});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[(key.hashCode() & Integer.MAX_VALUE) % colors.length];
    }
}
