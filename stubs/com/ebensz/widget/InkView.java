package com.ebensz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ebensz.cache.Transform;
import com.ebensz.eink.data.GraphicsNodeFactory;
import com.ebensz.eink.data.StrokesNode;
import com.ebensz.eink.style.ForegroundColor;
import com.ebensz.eink.style.StrokeWidth;
import com.ebensz.epen.Strokes;
import com.ebensz.epen.StrokesRenderer;
import com.ebensz.epen.scrawl.Scrawl;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: a canvas for pen strokes. Each
 * stroke drawn on it is kept as a StrokesNode (its Strokes, colour and width), beside the images
 * and text blocks inserted into it. It draws its nodes through its transform, erases the strokes
 * under the eraser, lets the strokes under a touch be selected and dragged in selection mode, and
 * exports its nodes as bitmaps or ExportData. Nodes are in canvas coordinates, which the transform
 * maps to the view; the stroke handed to the HandwritingEventListener is in view coordinates.
 */
public class InkView extends View {
    private static final String KEY_STROKE_COLOR = "KEY_STROKE_COLOR";
    private static final String KEY_STROKE_WIDTH = "KEY_STROKE_WIDTH";

    private final List<Object> nodes = new ArrayList<>();
    private final Attributes attributes = new Attributes();
    private final Matrix transform = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scrawl.HandwritingEventListener listener;
    private boolean selectedMode;
    private boolean earseMode;
    private boolean sideKeyEnable;
    private boolean dataModified;
    private Object[] selection = new Object[0];
    /** The stroke being drawn, in view coordinates: x, y and pressure of each point, and its time. */
    private final List<float[]> current = new ArrayList<>();
    private final List<Long> currentTimes = new ArrayList<>();
    private float[] lastPoint;

    public InkView(Context context) {
        this(context, null);
    }

    public InkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getStrokeColor() {
        return attributes.getInt(KEY_STROKE_COLOR, Color.BLACK);
    }

    public void setStrokeColor(int color) {
        attributes.putValue(KEY_STROKE_COLOR, color);
    }

    public float getStrokeWidth() {
        return attributes.getFloat(KEY_STROKE_WIDTH, 3f);
    }

    public void setStrokeWidth(float width) {
        attributes.putValue(KEY_STROKE_WIDTH, width);
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void clear() {
        nodes.clear();
        selection = new Object[0];
        dataModified = false;
        invalidate();
    }

    public boolean isSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
        if (!selectedMode) {
            selection = new Object[0];
        }
    }

    public boolean isEarseMode() {
        return earseMode;
    }

    public void setEarseMode(boolean earseMode) {
        this.earseMode = earseMode;
    }

    public boolean isSideKeyEnable() {
        return sideKeyEnable;
    }

    /** With the side key enabled, a stylus with its side button pressed erases. */
    public void setSideKeyEnable(boolean sideKeyEnable) {
        this.sideKeyEnable = sideKeyEnable;
    }

    /** Whether a node was drawn or added since the last clear. */
    public boolean isDataModeifed() {
        return dataModified;
    }

    public Object[] getCanvasGraphicsNodeData() {
        return nodes.toArray();
    }

    public void append(Object node) {
        nodes.add(node);
        dataModified = true;
        invalidate();
    }

    public void insertImage(float x, float y, Bitmap bitmap) {
        append(new ImageNode(new RectF(x, y, x + bitmap.getWidth(), y + bitmap.getHeight()), bitmap));
    }

    public void insertTextBlock(RectF rect) {
        insertTextBlock(rect, "");
    }

    public void insertTextBlock(RectF rect, String text) {
        append(new TextNode(new RectF(rect), text));
    }

    public Transform getTransform() {
        return new Transform(transform);
    }

    public void setTransform(Matrix matrix) {
        transform.set(matrix);
        invalidate();
    }

    /** The view area the nodes cover, written into bounds. */
    public Rect computeBounds(Rect bounds) {
        RectF union = null;
        for (Object node : nodes) {
            RectF r = bounds(node);
            transform.mapRect(r);
            if (union == null) {
                union = r;
            } else {
                union.union(r);
            }
        }
        Rect result = bounds == null ? new Rect() : bounds;
        if (union == null) {
            result.setEmpty();
        } else {
            union.roundOut(result);
        }
        return result;
    }

    public Bitmap exportBitmap() {
        return exportBitmap(getWidth(), getHeight());
    }

    public Bitmap exportBitmap(int width, int height) {
        return exportBitmap(new Rect(0, 0, getWidth(), getHeight()), width, height);
    }

    /** The view area src, drawn into a bitmap of the given size. */
    public Bitmap exportBitmap(Rect src, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(width / (float) Math.max(1, src.width()), height / (float) Math.max(1, src.height()));
        canvas.translate(-src.left, -src.top);
        canvas.concat(transform);
        drawNodes(canvas);
        return bitmap;
    }

    /** The strokes whose points meet bounds (every stroke for null), each as a copy. */
    public ExportData[] exportData(RectF bounds) {
        List<ExportData> data = new ArrayList<>();
        for (Object node : bounds == null ? nodes : matching(bounds, 0)) {
            if (node instanceof StrokesNode) {
                StrokesNode stroke = (StrokesNode) node;
                Strokes s = stroke.getStrokeData();
                data.add(new ExportData(new Strokes(s.getPoints().clone(), s.getPressures().clone(), s.getEventTimes().clone()),
                        stroke.getColor(), stroke.getWidth()));
            }
        }
        return data.toArray(new ExportData[0]);
    }

    /**
     * Selects the strokes with a point in bounds (mode 0) or with most of their points in it
     * (mode 1), in canvas coordinates.
     */
    public Object[] select(RectF bounds, int mode) {
        selection = matching(bounds, mode).toArray();
        return selection;
    }

    private List<Object> matching(RectF bounds, int mode) {
        List<Object> selected = new ArrayList<>();
        for (Object node : nodes) {
            if (node instanceof StrokesNode) {
                float[] points = ((StrokesNode) node).getStrokeData().getPoints();
                int inside = 0;
                for (int i = 0; i < points.length; i += 2) {
                    inside += bounds.contains(points[i], points[i + 1]) ? 1 : 0;
                }
                if (mode == 0 ? inside > 0 : inside * 4 > points.length) {
                    selected.add(node);
                }
            }
        }
        return selected;
    }

    public boolean isSelectedStrokesNode() {
        return selectedMode && selection.length > 0;
    }

    public void setSelectionItemVisible(boolean first, boolean second, boolean third, boolean fourth) {
        // the stand-in shows no menu over a selection, so there are no items to show or hide
    }

    public void setHandwritingEventListener(Scrawl.HandwritingEventListener listener) {
        this.listener = listener;
    }

    public InkEditor getInkEditor() {
        return new InkEditor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        transform.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float r = getStrokeWidth();
        RectF touched = new RectF(point[0] - r, point[1] - r, point[0] + r, point[1] + r);
        if (selectedMode) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                select(touched, 0);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                for (Object node : selection) {
                    ((StrokesNode) node).getStrokeData().offset(point[0] - lastPoint[0], point[1] - lastPoint[1]);
                }
                dataModified |= selection.length > 0;
            }
            lastPoint = point;
        } else if (earseMode || event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER
                || (sideKeyEnable && (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0)) {
            dataModified |= nodes.removeAll(matching(touched, 0));
        } else {
            draw(event, inverse);
        }
        invalidate();
        return true;
    }

    private void draw(MotionEvent event, Matrix inverse) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            current.clear();
            currentTimes.clear();
        }
        for (int h = 0; h < event.getHistorySize(); h++) {
            current.add(new float[]{event.getHistoricalX(h), event.getHistoricalY(h), event.getHistoricalPressure(h)});
            currentTimes.add(event.getHistoricalEventTime(h));
        }
        current.add(new float[]{event.getX(), event.getY(), event.getPressure()});
        currentTimes.add(event.getEventTime());
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onStrokeStart(event);
        } else if (listener != null && event.getAction() == MotionEvent.ACTION_MOVE) {
            listener.onPenMove(event);
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        float[] points = new float[current.size() * 2];
        float[] pressures = new float[current.size()];
        long[] times = new long[current.size()];
        for (int i = 0; i < current.size(); i++) {
            points[2 * i] = current.get(i)[0];
            points[2 * i + 1] = current.get(i)[1];
            pressures[i] = current.get(i)[2];
            times[i] = currentTimes.get(i);
        }
        current.clear();
        StrokesNode node = GraphicsNodeFactory.newStrokesNode();
        Strokes canvasStrokes = new Strokes(points.clone(), pressures, times);
        canvasStrokes.transform(inverse);
        node.setStrokeData(canvasStrokes);
        node.setAttribute(new ForegroundColor(getStrokeColor()));
        node.setAttribute(new StrokeWidth(getStrokeWidth()));
        append(node);
        if (listener != null) {
            listener.onStrokeEnd(new StrokesRenderer(new Strokes(points, pressures.clone(), times.clone()), getStrokeColor(), getStrokeWidth()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(transform);
        drawNodes(canvas);
        canvas.restore();
        float[] points = new float[current.size() * 2];
        for (int i = 0; i < current.size(); i++) {
            points[2 * i] = current.get(i)[0];
            points[2 * i + 1] = current.get(i)[1];
        }
        drawStroke(canvas, points, getStrokeColor(), getStrokeWidth());
    }

    private void drawNodes(Canvas canvas) {
        for (Object node : nodes) {
            if (node instanceof StrokesNode) {
                StrokesNode stroke = (StrokesNode) node;
                drawStroke(canvas, stroke.getStrokeData().getPoints(), stroke.getColor(), stroke.getWidth());
            } else if (node instanceof ImageNode) {
                canvas.drawBitmap(((ImageNode) node).bitmap, null, ((ImageNode) node).rect, null);
            } else if (node instanceof TextNode) {
                TextNode text = (TextNode) node;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getStrokeColor());
                canvas.drawText(text.text, text.rect.left, text.rect.top - paint.ascent(), paint);
            }
        }
    }

    private void drawStroke(Canvas canvas, float[] points, int color, float width) {
        if (points.length == 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        if (points.length == 2) {
            path.lineTo(points[0], points[1] + 0.01f);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }

    /** The canvas area of a node. */
    private static RectF bounds(Object node) {
        if (node instanceof StrokesNode) {
            StrokesNode stroke = (StrokesNode) node;
            RectF r = stroke.getStrokeData().getBounds();
            r.inset(-stroke.getWidth() / 2, -stroke.getWidth() / 2);
            return r;
        }
        return new RectF(node instanceof ImageNode ? ((ImageNode) node).rect : ((TextNode) node).rect);
    }

    private static final class ImageNode {
        final RectF rect;
        final Bitmap bitmap;

        ImageNode(RectF rect, Bitmap bitmap) {
            this.rect = rect;
            this.bitmap = bitmap;
        }
    }

    private static final class TextNode {
        final RectF rect;
        final String text;

        TextNode(RectF rect, String text) {
            this.rect = rect;
            this.text = text;
        }
    }

    /** The canvas's editor: gives its data. */
    public final class InkEditor {
        public InkData getInkData() {
            return new InkData();
        }
    }

    /** The canvas's data: gives its node sequence. */
    public final class InkData {
        public NodeSequence getNodeSequence() {
            return new NodeSequence();
        }
    }

    /** The canvas's nodes, in drawing order. */
    public final class NodeSequence {
        public int length() {
            return nodes.size();
        }
    }
}
