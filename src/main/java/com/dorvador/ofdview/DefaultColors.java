package com.dorvador.ofdview;

/**
 * Default ink colours of the pens that have no colour set yet.
 */
public class DefaultColors {
    /** Graphite grey of the pencil. */
    public static final int PENCIL = 0xFF555555;
    /** Black ink of the brush (water pen). */
    public static final int WATER_PEN = 0xFF000000;
}
