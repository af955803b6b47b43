/*
 * Opens a document from a File by one of two routes: direct file access, or an OFDStream built
 * from the context and the absolute path. The route is chosen again on every createDocument call.
 */
package com.dorvador.ofdview.source;

import android.content.Context;

import com.dorvador.api.OFDStream;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.interfaces.DocumentSource;
import com.dorvador.ofdview.tools.DocumentsUtils;

import java.io.File;
import java.io.IOException;

/**
 * A document on disk. A file the app cannot read directly but reaches through a granted
 * document tree is opened as a stream over that tree.
 */
public class FileDocumentSource implements DocumentSource {

    private final File file;
    private final String fileType;
    private final Context context;

    public FileDocumentSource(File file, String fileType, Context context) {
        this.file = file;
        this.fileType = fileType;
        this.context = context;
    }

    @Override
    public Document createDocument() throws IOException {
        // The stream route is taken only when the file is unreadable and DocumentsUtils finds a
        // document URI for its path. An unreadable file without such a URI still goes to
        // Document.open(file, fileType).
        if (!file.canRead() && DocumentsUtils.getDocumentFileUri(file.getAbsolutePath(), context) != null) {
            return Document.open(new OFDStream(context, file.getAbsolutePath()), fileType);
        }
        return Document.open(file, fileType);
    }
}
