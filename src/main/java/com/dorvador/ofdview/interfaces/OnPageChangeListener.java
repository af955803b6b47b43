/*
 * Reports the new page together with the total page count.
 */
package com.dorvador.ofdview.interfaces;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
