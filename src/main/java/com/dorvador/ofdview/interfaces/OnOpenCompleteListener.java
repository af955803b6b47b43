/*
 * Hands the opened Document to the listener once opening completes.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.document.Document;

public interface OnOpenCompleteListener {
    void openComplete(Document document);
}
