/*
 * Immutable holder for the rotation step, set once by the constructor and read through
 * getStepDegree.
 */
package com.dorvador.ofdview.models;

/**
 * The rotation steps offered for the selected annotation: it snaps to multiples of stepDegree.
 */
public class RotateDegreeModel {
    private final float stepDegree;

    public RotateDegreeModel(float stepDegree) {
        this.stepDegree = stepDegree;
    }

    public float getStepDegree() {
        return stepDegree;
    }
}
