/*
 * Interface with a single stroke-writing callback that carries one flag.
 */
package com.dorvador.ofdview.interfaces;

public interface OnWriteListener {
    /** Called after a stroke; noSave tells that written strokes are not saved yet. */
    void onWrite(boolean noSave);
}
