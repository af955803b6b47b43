package com.ebensz.cache;

import android.graphics.Matrix;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: the transform an InkView draws its nodes with.
 */
public class Transform {
    private final Matrix matrix;

    public Transform(Matrix matrix) {
        this.matrix = new Matrix(matrix);
    }

    public Matrix getMatrix() {
        return new Matrix(matrix);
    }
}
