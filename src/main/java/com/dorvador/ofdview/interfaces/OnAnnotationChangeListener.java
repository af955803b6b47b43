/*
 * Reports an annotation change with its page, action code and annotation id.
 */
package com.dorvador.ofdview.interfaces;

public interface OnAnnotationChangeListener {
    void onChange(int page, int action, long annotId);
}
