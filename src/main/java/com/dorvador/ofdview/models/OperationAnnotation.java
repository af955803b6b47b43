/*
 * Records one undoable edit. The constructor fixes what kind of step it is and what it changed.
 * The setters fill in only the payload that kind uses, and the other fields stay null.
 */
package com.dorvador.ofdview.models;

import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.pen.OneStroke;

import java.util.List;

/**
 * One step of the undo history. modifyType is OFDView.ANNOT_ADD, ANNOT_DELETE or ANNOT_MODIFY;
 * annotType tells what changed: TYPE_ANNOT a document annotation (pre and after are its states
 * before and after the step), TYPE_PEN pen strokes (prePaths erased, afterPaths written),
 * TYPE_EBEN one Ebensz pen stroke.
 */
public class OperationAnnotation {
    public static final int TYPE_ANNOT = 0;
    public static final int TYPE_PEN = 1;
    public static final int TYPE_EBEN = 2;

    /**
     * Both are final, so a step's kind and target can never change; only the before and after
     * payload can be set later.
     */
    private final int modifyType;
    private final int annotType;
    /**
     * For TYPE_ANNOT steps: an ADD step would leave preAnnot null, a DELETE step afterAnnot,
     * unless a caller sets both.
     */
    private OFDAnnotation preAnnot;
    private OFDAnnotation afterAnnot;
    /**
     * The lists are stored as passed, not copied, so later changes to a caller's list also change
     * this history step.
     */
    private List<OneStroke> prePaths;
    private List<OneStroke> afterPaths;
    /**
     * Used by TYPE_EBEN steps; it stays null until setEbenStroke is called.
     */
    private EbenStroke ebenStroke;

    public OperationAnnotation(int modifyType, int annotType) {
        this.modifyType = modifyType;
        this.annotType = annotType;
    }

    public int getModifyType() {
        return modifyType;
    }

    public int getAnnotType() {
        return annotType;
    }

    public OFDAnnotation getPreAnnot() {
        return preAnnot;
    }

    public void setPreAnnot(OFDAnnotation preAnnot) {
        this.preAnnot = preAnnot;
    }

    public OFDAnnotation getAfterAnnot() {
        return afterAnnot;
    }

    public void setAfterAnnot(OFDAnnotation afterAnnot) {
        this.afterAnnot = afterAnnot;
    }

    public List<OneStroke> getPrePaths() {
        return prePaths;
    }

    public void setPrePaths(List<OneStroke> prePaths) {
        this.prePaths = prePaths;
    }

    public List<OneStroke> getAfterPaths() {
        return afterPaths;
    }

    public void setAfterPaths(List<OneStroke> afterPaths) {
        this.afterPaths = afterPaths;
    }

    public EbenStroke getEbenStroke() {
        return ebenStroke;
    }

    public void setEbenStroke(EbenStroke ebenStroke) {
        this.ebenStroke = ebenStroke;
    }
}
