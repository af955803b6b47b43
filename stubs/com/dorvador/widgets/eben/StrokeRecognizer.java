package com.dorvador.widgets.eben;

import android.content.Context;

import com.ebensz.epen.Strokes;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the Ebensz handwriting recognizer, whose engine can't be had: it gathers
 * the strokes of one request like the real one, but as no engine reads them, every submitted
 * request ends in onCancel and no text is recognized.
 */
public class StrokeRecognizer {

    public interface RecognizerListener {
        void onComplete(int requestId, com.ebensz.recognizer.latest.Result result);

        void onCancel(int requestId);
    }

    private final List<Strokes> strokes = new ArrayList<>();
    private RecognizerListener listener;
    private int requestId;

    public StrokeRecognizer(Context context) {
    }

    public void setRecognizerListener(RecognizerListener listener) {
        this.listener = listener;
    }

    public void clear() {
        strokes.clear();
    }

    public void addStroke(Strokes s) {
        strokes.add(s);
    }

    /** Ends the request; without an engine it is cancelled. */
    public void submit() {
        requestId++;
        strokes.clear();
        if (listener != null) {
            listener.onCancel(requestId);
        }
    }
}
