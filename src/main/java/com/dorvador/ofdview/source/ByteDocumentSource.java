/*
 * Supplies a document from a byte array and a file-type string; each createDocument call passes
 * both to Document.open, so every call opens a new Document over the same array.
 */
package com.dorvador.ofdview.source;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.interfaces.DocumentSource;

import java.io.IOException;

/**
 * A document held in memory.
 */
public class ByteDocumentSource implements DocumentSource {

    private final byte[] data;
    private final String fileType;

    public ByteDocumentSource(byte[] data, String fileType) {
        this.data = data;
        this.fileType = fileType;
    }

    @Override
    public Document createDocument() throws IOException {
        return Document.open(data, fileType);
    }
}
