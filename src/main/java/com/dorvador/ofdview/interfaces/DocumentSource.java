/*
 * Abstracts where a document comes from; failures to open reach the caller as IOException.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.document.Document;

import java.io.IOException;

public interface DocumentSource {
    /** Opens the source as a Document; DocumentLoadTask calls it off the UI thread. */
    Document createDocument() throws IOException;
}
