/*
 * Immutable holder for the magnifier's two settings: both values are fixed by the constructor and
 * only read back through the getters.
 */
package com.dorvador.ofdview.models;

/**
 * The magnifier shown while writing or selecting: its radius in pixels and how much it enlarges.
 */
public class MagnifierModel {
    private final float radius;
    private final float scale;

    public MagnifierModel(float radius, float scale) {
        this.radius = radius;
        this.scale = scale;
    }

    public float getRadius() {
        return radius;
    }

    public float getScale() {
        return scale;
    }
}
