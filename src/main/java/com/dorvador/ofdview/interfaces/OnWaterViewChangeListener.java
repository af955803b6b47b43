/*
 * Single parameterless callback that fires when a view finishes loading.
 */
package com.dorvador.ofdview.interfaces;

public interface OnWaterViewChangeListener {
    void onViewLoadComplete();
}
