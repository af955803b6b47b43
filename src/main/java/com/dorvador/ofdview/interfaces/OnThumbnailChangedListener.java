/*
 * Parameterless notice about thumbnail changes; it carries no page or image.
 */
package com.dorvador.ofdview.interfaces;

public interface OnThumbnailChangedListener {
    void onThumnailChanged();
}
