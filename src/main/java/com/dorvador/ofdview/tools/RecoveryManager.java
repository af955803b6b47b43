/*
 * Keeps two stacks of OperationAnnotation steps with the newest at the end. Undo pops from
 * undoList, applies the step backwards and pushes it onto redoList; redo does the reverse.
 * Annotation steps act on the Document and refresh the view, pen steps add or remove OneStroke
 * paths on the view, and Ebensz steps go to an EbenWriteView when that writer is shown. Ids stored
 * in the steps follow the document: re-adding an annotation rewrites its id in both stacks, and
 * locking one removes its steps. No lock is held, so calls from several threads need outside
 * ordering.
 */
package com.dorvador.ofdview.tools;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.models.OperationAnnotation;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.widgets.eben.EbenWriteView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The undo and redo history of an OFDView: annotations added, deleted or modified in the
 * document, and the unsaved strokes of the pen writers. A new step clears the redo history.
 * Every change is reported to the view's OnRecoveryChangeListener.
 */
public class RecoveryManager {
    private final OFDView ofdView;
    /**
     * The last element is the newest step and the first one undo takes; redoList likewise keeps
     * the last undone step at its end.
     */
    private final List<OperationAnnotation> undoList = new ArrayList<>();
    private final List<OperationAnnotation> redoList = new ArrayList<>();

    public RecoveryManager(OFDView ofdView) {
        this.ofdView = ofdView;
    }

    /**
     * The immersive writer keeps its own history, so the page writer's stroke steps are dropped
     * before it opens.
     */
    public void prepareImmerseWrite() {
        // Both kinds of stroke step are removed; annotation steps stay.
        clearPenPath();
        clearRecords();
    }

    public void reset() {
        undoList.clear();
        redoList.clear();
        notifyChange();
    }

    /**
     * Records an annotation step: pre is the annotation before it (null for an add), after the
     * annotation after it (null for a delete); action is OFDView.ANNOT_ADD, ANNOT_DELETE or
     * ANNOT_MODIFY.
     */
    public void addOperation(OFDAnnotation pre, OFDAnnotation after, int action) {
        OperationAnnotation op = new OperationAnnotation(action, OperationAnnotation.TYPE_ANNOT);
        // Stores what copy() returns rather than the live annotation, so later edits to the
        // annotation do not change the recorded states.
        op.setPreAnnot(pre == null ? null : pre.copy());
        op.setAfterAnnot(after == null ? null : after.copy());
        push(op);
    }

    /**
     * Records strokes of the default writer: written (ANNOT_ADD, after) or erased (ANNOT_DELETE,
     * pre).
     */
    public void addPenOperation(List<OneStroke> pre, List<OneStroke> after, int action) {
        OperationAnnotation op = new OperationAnnotation(action, OperationAnnotation.TYPE_PEN);
        // The stroke lists are stored as given, without copying.
        op.setPrePaths(pre);
        op.setAfterPaths(after);
        push(op);
    }

    /**
     * Records a stroke of the Ebensz writer: 1 written, 2 erased.
     */
    public void addEbenStroke(EbenStroke stroke, int action) {
        OperationAnnotation op = new OperationAnnotation(action, OperationAnnotation.TYPE_EBEN);
        op.setEbenStroke(stroke);
        push(op);
    }

    public void addEbenStrokeRecord(EbenStroke stroke, int action) {
        addEbenStroke(stroke, action);
    }

    /**
     * A locked annotation can no longer be changed, so the steps that touch it leave the history.
     */
    public void onAnnotationLocked(long id) {
        for (List<OperationAnnotation> list : lists()) {
            Iterator<OperationAnnotation> it = list.iterator();
            while (it.hasNext()) {
                OperationAnnotation op = it.next();
                // A step is removed when either side has the id, including a modify step whose
                // other side does not.
                if (hasId(op.getPreAnnot(), id) || hasId(op.getAfterAnnot(), id)) {
                    it.remove();
                }
            }
        }
        notifyChange();
    }

    public void undo() {
        if (!undoList.isEmpty()) {
            // The newest step is taken back first and then kept for redo, even when applying it
            // changed nothing.
            OperationAnnotation op = undoList.remove(undoList.size() - 1);
            apply(op, true);
            redoList.add(op);
            notifyChange();
        }
    }

    public void redo() {
        if (!redoList.isEmpty()) {
            OperationAnnotation op = redoList.remove(redoList.size() - 1);
            apply(op, false);
            undoList.add(op);
            notifyChange();
        }
    }

    public void undoAll() {
        while (!undoList.isEmpty()) {
            // Each undo notifies the listener, so it fires once per step.
            undo();
        }
    }

    /** Drops the default writer's stroke steps, e.g. once its strokes are saved or cleared. */
    public void clearPenPath() {
        removeType(OperationAnnotation.TYPE_PEN);
    }

    /** Drops the Ebensz writer's stroke steps. */
    public void clearRecords() {
        removeType(OperationAnnotation.TYPE_EBEN);
    }

    public void onAnnotationModelChanged() {
        notifyChange();
    }

    public boolean isUndoEmpty() {
        return undoList.isEmpty();
    }

    public boolean isRedoEmpty() {
        return redoList.isEmpty();
    }

    public boolean isUndoPenEmpty() {
        return !hasStrokes(undoList);
    }

    public boolean isRedoPenEmpty() {
        return !hasStrokes(redoList);
    }

    /** The steps that undo would take back, oldest first. */
    public List<OperationAnnotation> getModifyQueue() {
        return new ArrayList<>(undoList);
    }

    private void push(OperationAnnotation op) {
        undoList.add(op);
        redoList.clear();
        notifyChange();
    }

    /**
     * Takes a step back (undo) or forward again. Adding an annotation again gives it a new id,
     * which replaces the old one in every step of the history.
     */
    private void apply(OperationAnnotation op, boolean undo) {
        int action = op.getModifyType();
        // add is true when the step re-adds something: redoing an add or undoing a delete. Undoing
        // an add or redoing a delete removes. For ANNOT_MODIFY add is false, and the annotation
        // branch handles modify before it looks at add.
        boolean add = action == OFDView.ANNOT_ADD ? !undo : action == OFDView.ANNOT_DELETE && undo;
        switch (op.getAnnotType()) {
            case OperationAnnotation.TYPE_PEN:
                // An add step keeps its strokes in after and a delete step keeps them in pre, so
                // the same list is added or removed in both directions.
                List<OneStroke> paths = action == OFDView.ANNOT_ADD ? op.getAfterPaths() : op.getPrePaths();
                if (add) {
                    ofdView.addPenPaths(paths);
                } else {
                    ofdView.removePenPaths(paths);
                }
                break;
            case OperationAnnotation.TYPE_EBEN:
                // When another writer is shown the step does nothing, but it still moves between
                // the stacks.
                if (ofdView.getPenWriteView() instanceof EbenWriteView) {
                    EbenWriteView eben = (EbenWriteView) ofdView.getPenWriteView();
                    if (add) {
                        eben.addStroke(op.getEbenStroke());
                    } else {
                        eben.removeStroke(op.getEbenStroke());
                    }
                }
                break;
            default:
                Document doc = ofdView.getDocument();
                if (doc == null) {
                    // Without a document the step is not applied, yet undo or redo still moves it
                    // to the other stack.
                    return;
                }
                // Undo restores pre over after, and redo restores after over pre; for an undone
                // modify, target is pre and current is after.
                OFDAnnotation target = undo ? op.getPreAnnot() : op.getAfterAnnot();
                OFDAnnotation current = undo ? op.getAfterAnnot() : op.getPreAnnot();
                if (action == OFDView.ANNOT_MODIFY) {
                    doc.modifyAnnotation(target.getPage(), target);
                    ofdView.onAnnotationChange(target.getPage(), OFDView.ANNOT_MODIFY, target.getId());
                    // The union covers both the old and the new area, so a moved annotation is
                    // redrawn in both places.
                    ofdView.updateBoundary(CommonUtils.unionRect(current.getBoundary(), target.getBoundary()),
                            target.getPage(), false);
                } else if (add) {
                    long oldId = target.getId();
                    // The document gives a new id on each add. 0 means it was not added, and then
                    // neither the history nor the view changes.
                    long id = doc.addAnnotation(target.getPage(), target);
                    if (id != 0) {
                        // The other steps still name the old id, so it is replaced in both stacks
                        // before any of them runs.
                        replaceId(oldId, id);
                        ofdView.onAnnotationChange(target.getPage(), OFDView.ANNOT_ADD, id);
                        ofdView.updateBoundary(target.getBoundary(), target.getPage(), true);
                    }
                } else {
                    // Deletes by the id the annotation has now, which replaceId kept current after
                    // any earlier re-add.
                    ofdView.deleteAnnotationRecover(current.getPage(), current.getId());
                    ofdView.updateBoundary(current.getBoundary(), current.getPage(), false);
                }
        }
    }

    private void replaceId(long oldId, long id) {
        for (List<OperationAnnotation> list : lists()) {
            for (OperationAnnotation op : list) {
                // Both sides are checked; either one may be null in an add or delete step.
                for (OFDAnnotation a : new OFDAnnotation[]{op.getPreAnnot(), op.getAfterAnnot()}) {
                    if (hasId(a, oldId)) {
                        a.setId(id);
                    }
                }
            }
        }
    }

    private void removeType(int type) {
        for (List<OperationAnnotation> list : lists()) {
            Iterator<OperationAnnotation> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().getAnnotType() == type) {
                    it.remove();
                }
            }
        }
        notifyChange();
    }

    private static boolean hasStrokes(List<OperationAnnotation> list) {
        for (OperationAnnotation op : list) {
            // Pen steps and Ebensz steps both count as strokes.
            if (op.getAnnotType() != OperationAnnotation.TYPE_ANNOT) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasId(OFDAnnotation a, long id) {
        return a != null && a.getId() == id;
    }

    @SuppressWarnings("unchecked")
    private List<OperationAnnotation>[] lists() {
        // Java cannot create an array of List<OperationAnnotation>, so a raw array is returned,
        // and the annotation allows the unchecked conversion.
        return new List[]{undoList, redoList};
    }

    private void notifyChange() {
        // With no listener set, changes are not reported.
        if (ofdView.getOnRecoveryChangeListener() != null) {
            ofdView.getOnRecoveryChangeListener().onRecoveryChange();
        }
    }
}
