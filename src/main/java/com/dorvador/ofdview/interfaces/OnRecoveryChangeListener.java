/*
 * Parameterless notice of a recovery change; it carries no data.
 */
package com.dorvador.ofdview.interfaces;

public interface OnRecoveryChangeListener {
    void onRecoveryChange();
}
