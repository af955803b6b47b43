/*
 * Takes any Throwable, so both exceptions and errors can be reported.
 */
package com.dorvador.ofdview.interfaces;

public interface OnErrorListener {
    void onError(Throwable t);
}
