/*
 * Passes scroll offsets as a float array to the listener.
 */
package com.dorvador.ofdview.interfaces;

public interface OnNestedScrollingListener {
    void onNestedScrolling(float[] offsets);
}
