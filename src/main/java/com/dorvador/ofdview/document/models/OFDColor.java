/*
 * Holds a packed ARGB int; toString writes eight uppercase hex digits, so 0xFFFF0000 gives
 * "#FFFF0000" and 0 gives "#00000000".
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

/**
 * A colour as GsonUtil stores it: one "#AARRGGBB" string, which Color.parseColor reads back.
 */
public class OFDColor implements Serializable {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return String.format("#%08X", color);
    }
}
