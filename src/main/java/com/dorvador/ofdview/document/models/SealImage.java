/*
 * Read-only size holder; both values are 0 when never set, and no picture data is kept here.
 */
package com.dorvador.ofdview.document.models;

/**
 * A seal's picture as the e-seal plugin hands it out, with its size in page units.
 */
public class SealImage {
    private float ImageWidth;
    private float ImageHeight;

    public float getImageWidth() {
        return ImageWidth;
    }

    public float getImageHeight() {
        return ImageHeight;
    }
}
