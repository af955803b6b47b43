/*
 * Converts an Android Matrix into the six-number CTM the OFD engine takes.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Matrix;

/**
 * Matrix conversions for the engine.
 */
public class MatrixUtils {

    /**
     * An OFD CTM is "a b c d e f", mapping (x, y) to (a*x + c*y + e, b*x + d*y + f). Android's
     * matrix holds the same affine map as scaleX, skewX, transX / skewY, scaleY, transY.
     */
    public static float[] toCtm(Matrix matrix) {
        // The perspective entries of the 3 by 3 matrix are dropped; a translation by (10, 20)
        // gives {1, 0, 0, 1, 10, 20}.
        float[] v = new float[9];
        matrix.getValues(v);
        return new float[]{v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]};
    }
}
