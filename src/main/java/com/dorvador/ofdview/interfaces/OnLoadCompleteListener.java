/*
 * Parameterless signal that loading has finished; it carries no result.
 */
package com.dorvador.ofdview.interfaces;

public interface OnLoadCompleteListener {
    void loadComplete();
}
