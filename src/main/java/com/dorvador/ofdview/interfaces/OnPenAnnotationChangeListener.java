/*
 * Two callbacks: deleteAnnot gets the annotation, and modifyAnnot also gets a long id.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.document.models.OFDAnnotation;

public interface OnPenAnnotationChangeListener {
    void deleteAnnot(OFDAnnotation annotation);

    void modifyAnnot(long id, OFDAnnotation annotation);
}
