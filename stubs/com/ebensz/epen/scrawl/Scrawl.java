package com.ebensz.epen.scrawl;

import android.view.MotionEvent;

import com.ebensz.epen.StrokesRenderer;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: the handwriting events an InkView reports.
 */
public class Scrawl {

    public interface HandwritingEventListener {
        int onStrokeStart(MotionEvent event);

        int onPenMove(MotionEvent event);

        int onStrokeEnd(StrokesRenderer renderer);
    }
}
