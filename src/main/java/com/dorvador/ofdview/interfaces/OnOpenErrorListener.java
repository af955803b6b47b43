/*
 * Receives the Throwable that stopped a document from opening.
 */
package com.dorvador.ofdview.interfaces;

public interface OnOpenErrorListener {
    void onError(Throwable t);
}
