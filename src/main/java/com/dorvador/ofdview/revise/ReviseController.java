/*
 * Draws and drives the revision bar for OFDView. loadReviseAnnotations rebuilds the card list from
 * the visible pages; draw lays the cards out in fixed-height rows shifted by reviseOffsetY;
 * onTouchEvent turns vertical drags into that offset and short taps into selections. The selection
 * is held as a page and id pair plus an optional connectModel, and both decide which card and line
 * are highlighted. open switches revise mode, while slide only shows or hides the bar while that
 * mode is on. Every state change ends in ofdView.invalidate so the view redraws.
 */
package com.dorvador.ofdview.revise;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.task.PenDrawTask;
import com.dorvador.ofdview.tools.CommonUtils;
import com.dorvador.ofdview.tools.DataWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The revision bar: a strip at the right of the view that lists the revisions (revise
 * annotations) of the visible pages as cards, each tied to its annotation by a line. A tap on a
 * card selects its revision, a second tap opens the remark dialog; a drag scrolls the cards.
 */
public class ReviseController {
    /**
     * Each row is one card plus padding. At density 2 that is (64 + 8) × 2 = 144 px, the step that
     * cardStep returns.
     */
    private static final float CARD_HEIGHT_DP = 64;
    private static final float PADDING_DP = 8;

    private final OFDView ofdView;
    private final float density;
    private final Paint backgroundPaint = new Paint();
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indexed by isActive: slot 1 is for the selected revision and slot 0 for all the others.
     */
    private final Paint[] linePaints = new Paint[2];
    private final Paint[] triaPaints = new Paint[2];

    private int viewWidth;
    private int viewHeight;
    private float reviseWidth;
    /**
     * open records whether revise mode is on. viewOpen records whether the bar is actually
     * showing, which slide can switch off while open stays true.
     */
    private boolean open;
    private boolean viewOpen;
    private boolean scaling;
    private boolean dialogShowing;
    /**
     * Scroll offsets of the bar in pixels: X shifts the whole bar sideways, and Y shifts the card
     * rows up or down.
     */
    private float reviseOffsetX;
    private float reviseOffsetY;
    /**
     * Read together with currentId as the selected revision; setCurrentRevise always replaces both
     * at once.
     */
    private int currentPage = -1;
    private long currentId;
    private AnnotationModel connectModel;
    /**
     * Replaced wholesale by loadReviseAnnotations and never edited in place;
     * getReviseAnnotationList hands out this same list object.
     */
    private List<AnnotationModel> reviseAnnotations = new ArrayList<>();
    /**
     * downY is where the touch began, used to tell a tap from a drag; lastY is the previous
     * position, the base for each drag delta.
     */
    private float downY;
    private float lastY;

    public ReviseController(OFDView ofdView) {
        this.ofdView = ofdView;
        // Sizes are given in dp and multiplied by density, so the bar keeps the same physical size
        // on any screen.
        density = ofdView.getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(0xFFF2F2F2);
        cardPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(14 * density);
        for (int i = 0; i < 2; i++) {
            int color = i == 1 ? Color.RED : Color.GRAY;
            linePaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaints[i].setStyle(Paint.Style.STROKE);
            linePaints[i].setStrokeWidth(density);
            linePaints[i].setColor(color);
            triaPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            triaPaints[i].setColor(color);
        }
        // Only the inactive line is dashed: 4 dp on, 4 dp off.
        linePaints[0].setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // A width already set is kept unless it is not positive or no longer fits. Otherwise the
        // bar defaults to a third of the view; w 1080 gives 360.
        if (reviseWidth <= 0 || reviseWidth > w) {
            reviseWidth = w / 3f;
        }
    }

    /** Where the bar is on the view; empty while it is hidden. */
    public RectF getReviseViewRect() {
        if (!viewOpen) {
            return new RectF();
        }
        // At reviseOffsetX 0, with view width 1080 and bar width 360, the bar spans x 720 to 1080
        // over the full height.
        return new RectF(viewWidth - reviseWidth + reviseOffsetX, 0, viewWidth + reviseOffsetX, viewHeight);
    }

    public void onTouchEvent(MotionEvent event) {
        // While the remark dialog is open the bar ignores touches, so no drag or tap can change
        // the cards behind the dialog.
        if (dialogShowing) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down 30 px adds 30 to reviseOffsetY, which shifts every card
                // down by 30.
                reviseOffsetY += event.getY() - lastY;
                lastY = event.getY();
                ofdView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Only a release within the touch slop of the down point counts as a tap. Longer
                // moves were drags and select nothing, though they have already scrolled the
                // cards.
                if (Math.abs(event.getY() - downY) < ViewConfiguration.get(ofdView.getContext()).getScaledTouchSlop()) {
                    tap(event.getY());
                }
                break;
            default:
                break;
        }
    }

    private void tap(float y) {
        // The scroll is undone, then the result is divided by the row height. With offset -100 and
        // step 144, y 200 gives 300 / 144 = 2, the third card.
        int index = (int) ((y - reviseOffsetY) / cardStep());
        if (index < 0 || index >= reviseAnnotations.size()) {
            return;
        }
        AnnotationModel model = reviseAnnotations.get(index);
        // Only a tap on the card that is already selected can open the dialog; a tap on any other
        // card just selects it.
        if (model.getPage() == currentPage && model.getId() == currentId) {
            if (!ofdView.onReviseIntercept(model)) {
                // Set before the dialog opens, so touches stay blocked until
                // setDialogShowing(false) is called; nothing in this class clears the flag.
                dialogShowing = true;
                ofdView.setAnnotationModel(model);
                ofdView.showReviseTextDialog(model);
            }
        } else {
            // Passing isMove true keeps the current list, so the cards do not reorder under the
            // user's finger.
            setCurrentRevise(model.getPage(), model.getId(), true);
        }
    }

    public void draw(Canvas canvas) {
        if (!viewOpen) {
            return;
        }
        RectF bar = getReviseViewRect();
        canvas.drawRect(bar, backgroundPaint);
        float pad = PADDING_DP * density;
        float step = cardStep();
        for (int i = 0; i < reviseAnnotations.size(); i++) {
            AnnotationModel model = reviseAnnotations.get(i);
            // Row i runs from reviseOffsetY + i × step to reviseOffsetY + (i + 1) × step. The card
            // is inset by pad on the left, top and right, so the padding forms the gap above each
            // card.
            RectF card = new RectF(bar.left + pad, reviseOffsetY + i * step + pad, bar.right - pad,
                    reviseOffsetY + (i + 1) * step);
            // Off-screen cards are skipped but keep their index, so rows stay aligned with the
            // index that tap computes.
            if (card.bottom < 0 || card.top > viewHeight) {
                continue;
            }
            // The card is highlighted if it is the selected revision or the connect model;
            // connectModel is compared by reference.
            boolean active = model.getPage() == currentPage && model.getId() == currentId
                    || model == connectModel;
            canvas.drawRoundRect(card, pad / 2, pad / 2, cardPaint);
            // Without a remark, the card falls back to the model's type, turned into text.
            String label = TextUtils.isEmpty(model.getRemark()) ? String.valueOf(model.getType()) : model.getRemark();
            // A creator is shown as a prefix: creator "A" with remark "ok" gives "A: ok".
            label = (model.getCreator() == null ? "" : model.getCreator() + ": ") + label;
            // breakText counts how many characters fit in the card's width less the padding, and
            // the label is cut there with no ellipsis.
            int n = textPaint.breakText(label, true, card.width() - 2 * pad, null);
            // The baseline sits a third of the text size below the card's centre, which roughly
            // centres the glyphs vertically.
            canvas.drawText(label, 0, n, card.left + pad, card.centerY() + textPaint.getTextSize() / 3, textPaint);
            // No lines are drawn while the view zooms, or for models that have no boundary.
            if (!scaling && model.getBoundary() != null) {
                drawConnection(canvas, model, card, active);
            }
        }
    }

    /** A line from the annotation's right edge to the card, ending in a small triangle. */
    private void drawConnection(Canvas canvas, AnnotationModel model, RectF card, boolean active) {
        // Maps the annotation's page-unit point to view pixels with the page matrix from
        // PenDrawTask.
        Matrix toView = PenDrawTask.pageToView(ofdView, model.getPage());
        OFDRectF b = model.getBoundary();
        float[] pt = {b.right, b.centerY()};
        toView.mapPoints(pt);
        // When the annotation's right edge lies to the right of the card's left edge, a line would
        // run back over the card, so none is drawn.
        if (pt[0] > card.left) {
            return;
        }
        float ty = card.centerY();
        canvas.drawLine(pt[0], pt[1], card.left, ty, getReviseLinePaint(active));
        // The triangle's tip touches the card's left edge, and its base lies 2s to the left and is
        // 2s tall; at density 2, s is 8 px.
        float s = 4 * density;
        Path tria = new Path();
        tria.moveTo(card.left, ty);
        tria.lineTo(card.left - 2 * s, ty - s);
        tria.lineTo(card.left - 2 * s, ty + s);
        tria.close();
        canvas.drawPath(tria, getReviseTriaPaint(active));
    }

    private float cardStep() {
        return (CARD_HEIGHT_DP + PADDING_DP) * density;
    }

    /**
     * Selects the revision of annotation id on page. isMove keeps the list as it is (the
     * annotation is being moved); otherwise the list is reloaded first.
     */
    public void setCurrentRevise(int page, long id, boolean isMove) {
        currentPage = page;
        currentId = id;
        if (!isMove) {
            // When not moving, the list is rebuilt so the selection is matched against current
            // data.
            loadReviseAnnotations();
        }
        ofdView.invalidate();
    }

    public void open(boolean show, AnimationListener listener) {
        open = show;
        // Turning revise mode on always shows the bar, and turning it off always hides it.
        viewOpen = show;
        if (show) {
            // The list is loaded only when opening; closing keeps the old list until the next
            // load.
            loadReviseAnnotations();
        }
        // No animation runs here: the listener is told at once that the animation has ended.
        done(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isReviseViewOpen() {
        return viewOpen;
    }

    /** Shows (isLeft, the bar slides in from the right) or hides the bar of an open revise mode. */
    public void slide(boolean isLeft, AnimationListener listener) {
        // With revise mode off, viewOpen stays false whatever isLeft is, so the bar cannot be
        // shown while the mode is off.
        viewOpen = open && isLeft;
        done(listener);
    }

    public void slide(AnimationListener listener) {
        // Toggles the bar: it is shown if hidden and hidden if shown, subject to open.
        slide(!viewOpen, listener);
    }

    private void done(AnimationListener listener) {
        ofdView.invalidate();
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /** Reloads the revisions of the visible pages, in reading order. */
    public void loadReviseAnnotations() {
        List<AnnotationModel> list = new ArrayList<>();
        if (ofdView.getDocument() != null) {
            // Only the pages OFDView reports as visible are read, so revisions on other pages stay
            // off the list until a later load.
            List<OFDAnnotation> annotations = ofdView.getOFDAnnotationByPages(ofdView.getVisiblePages());
            if (annotations != null) {
                for (OFDAnnotation a : annotations) {
                    // Annotations that are not revise subtypes are skipped, and so are any for
                    // which DataWrapper returns null.
                    if (CommonUtils.isReviseSubtype(a.getSubtype())) {
                        AnnotationModel model = DataWrapper.getAnnotationModel(ofdView, a);
                        if (model != null) {
                            list.add(model);
                        }
                    }
                }
            }
        }
        // Uses AnnotationModel's natural ordering, so the card order is exactly what its compareTo
        // defines.
        Collections.sort(list);
        // A new list replaces the old one, so a list fetched earlier through
        // getReviseAnnotationList keeps its old contents.
        reviseAnnotations = list;
        ofdView.invalidate();
    }

    public void setConnectAnnotationModel(AnnotationModel model, boolean isMove) {
        // Passing null clears the connection highlight, because no card model is equal to null.
        connectModel = model;
        if (!isMove) {
            loadReviseAnnotations();
        }
        ofdView.invalidate();
    }

    public AnnotationModel getConnectAnnotationModel() {
        return connectModel;
    }

    public List<AnnotationModel> getReviseAnnotationList() {
        return reviseAnnotations;
    }

    /** The bar's width as a share of OFDView's maximum revise width (1 when none is set). */
    public float getWidthRatio() {
        int max = ofdView.getReviseMaxWidth();
        // For example, max 600 with width 300 gives 0.5, and a bar wider than max still gives 1.
        return max > 0 && reviseWidth > 0 ? Math.min(1f, reviseWidth / max) : 1f;
    }

    /** The document moved by (relX, relY): the bar follows along the swipe direction. */
    public void setOFDViewOffsetXY(float relX, float relY) {
        // Only the axis along which the document swipes is followed; the delta on the other axis
        // is dropped.
        if (ofdView.isSwipeVertical()) {
            reviseOffsetY += relY;
        } else {
            reviseOffsetX += relX;
        }
        ofdView.invalidate();
    }

    public void setReviseOffsetXY(float offsetX, float offsetY) {
        // These offsets are absolute, unlike setOFDViewOffsetXY, which adds deltas.
        reviseOffsetX = offsetX;
        reviseOffsetY = offsetY;
        ofdView.invalidate();
    }

    public void setReviseWidth(float width) {
        // No clamping happens here, so even 0 or a negative width is stored; only onSizeChanged
        // replaces such a value later.
        reviseWidth = width;
        ofdView.invalidate();
    }

    public float getReviseWidth() {
        return reviseWidth;
    }

    /** While the view zooms, the connecting lines are left out. */
    public void setScaling(boolean scaling) {
        // This does not invalidate, so the change shows at the next redraw.
        this.scaling = scaling;
    }

    /** Red and solid for the selected revision, grey and dashed for the others. */
    public Paint getReviseLinePaint(boolean isActive) {
        return linePaints[isActive ? 1 : 0];
    }

    public Paint getReviseTriaPaint(boolean isActive) {
        return triaPaints[isActive ? 1 : 0];
    }

    /** While the remark dialog shows, the bar takes no touches. */
    public void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }
}
