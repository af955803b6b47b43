/*
 * Runs one DocumentSource.createDocument call on the AsyncTask background thread. It keeps the
 * resulting Document or Throwable in fields that onPostExecute or onCancelled read on the UI
 * thread afterwards. The view is held only weakly.
 */
package com.dorvador.ofdview.task;

import android.os.AsyncTask;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.interfaces.DocumentSource;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;

import java.lang.ref.WeakReference;

/**
 * Opens a document source off the UI thread and reports the document, or the error that stopped
 * it, back on the UI thread. A cancelled task reports nothing and closes what it opened.
 */
public class DocumentLoadTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<OFDView> viewRef;
    private final DocumentSource source;
    private final OnOpenCompleteListener completeListener;
    private final OnOpenErrorListener errorListener;
    private Document document;
    private Throwable error;

    public DocumentLoadTask(OFDView ofdView, DocumentSource source,
                            OnOpenCompleteListener completeListener, OnOpenErrorListener errorListener) {
        this.viewRef = new WeakReference<>(ofdView);
        this.source = source;
        this.completeListener = completeListener;
        this.errorListener = errorListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            document = source.createDocument();
        } catch (Throwable t) {
            error = t;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (error != null) {
            if (errorListener != null) {
                errorListener.onError(error);
            }
        } else if (viewRef.get() != null && completeListener != null) {
            completeListener.openComplete(document);
        }
    }

    @Override
    protected void onCancelled() {
        if (document != null) {
            document.close();
        }
    }
}
