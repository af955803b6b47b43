/*
 * Lets the host supply a view for an annotation's operations and receive mode, text, seal,
 * revision and action events. The boolean methods hand a flag back to whoever invokes them.
 */
package com.dorvador.ofdview.interfaces;

import android.graphics.RectF;
import android.view.View;

import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.models.AnnotationModel;

public interface OnCustomOperationViewListener {
    View createAnnotOperationView(AnnotationModel model);

    boolean onInterceptModeEvent(int mode, int page, RectF rect, float x, float y);

    boolean onInterceptTextEvent(AnnotationModel model);

    boolean onClickSeal(int page, OFDSignature signature);

    boolean onInterceptRevise(AnnotationModel model);

    boolean onClickAction(OFDAction action);
}
