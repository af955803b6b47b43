/*
 * Delivers recognised stroke content to the listener as one string.
 */
package com.dorvador.ofdview.interfaces;

public interface OnEbenStrokeRecognizerListener {
    void onRecognizerContent(String content);
}
