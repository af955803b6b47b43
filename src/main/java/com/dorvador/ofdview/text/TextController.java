/*
 * Draws a text panel across the bottom of the view and loads its text lazily. draw calls loadText
 * for the current page. loadText asks the Document for lines only when the page number changed,
 * groups them into paragraphs with DataWrapper, and caches the strings. Two flags control
 * visibility: open for text mode and viewOpen for the panel itself. slide can show the panel only
 * while open is true.
 */
package com.dorvador.ofdview.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The text panel: a strip along the bottom of the view that shows the text of the current page,
 * a paragraph per line, in the chosen typeface. open switches text mode on or off; slide shows or
 * hides the panel while it is on.
 */
public class TextController {
    private static final int SELECT_LINES = 1;

    private final OFDView ofdView;
    private final float density;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewWidth;
    private int viewHeight;
    private float textHeight;
    private boolean open;
    private boolean viewOpen;
    private boolean showText = true;
    /**
     * -1 matches no page, so the first draw loads text. The field is never reset, so the same page
     * number keeps the cached paragraphs.
     */
    private int loadedPage = -1;
    private List<String> paragraphs = new ArrayList<>();

    public TextController(OFDView ofdView) {
        this.ofdView = ofdView;
        density = ofdView.getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(0xF0FFFFFF);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(16 * density);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // Keeps the current height unless it is unset or no longer fits; then it becomes a third
        // of the view, for example 400 for a 1200-pixel view.
        if (textHeight <= 0 || textHeight > h) {
            textHeight = h / 3f;
        }
    }

    public void draw(Canvas canvas) {
        if (!viewOpen) {
            return;
        }
        RectF panel = new RectF(0, viewHeight - textHeight, viewWidth, viewHeight);
        canvas.drawRect(panel, backgroundPaint);
        if (!showText) {
            return;
        }
        loadText(ofdView.getCurrentPage());
        float pad = 8 * density;
        // ascent is negative, so subtracting it puts the first baseline one ascent below the
        // padded top.
        float y = panel.top + pad - textPaint.ascent();
        canvas.save();
        canvas.clipRect(panel);
        for (String paragraph : paragraphs) {
            int start = 0;
            // The loop stops once the baseline passes the panel bottom. breakText counts the
            // characters that fit in the padded width, and Math.max(1, ...) ensures progress when
            // not even one fits, so the loop cannot stall.
            while (start < paragraph.length() && y < panel.bottom) {
                int n = Math.max(1, textPaint.breakText(paragraph, start, paragraph.length(), true,
                        panel.width() - 2 * pad, null));
                canvas.drawText(paragraph, start, start + n, pad, y, textPaint);
                start += n;
                y += textPaint.getFontSpacing();
            }
        }
        canvas.restore();
    }

    private void loadText(int page) {
        if (page == loadedPage || ofdView.getDocument() == null) {
            return;
        }
        loadedPage = page;
        paragraphs = new ArrayList<>();
        List<OFDText> lines = ofdView.getDocument().getDocumentTextInfo(page, null, SELECT_LINES);
        // A null answer leaves this page marked as loaded with no paragraphs; it is not asked for
        // again until the page changes.
        if (lines == null) {
            return;
        }
        for (List<OFDText> group : DataWrapper.paragraphOFDTextLine(lines)) {
            StringBuilder sb = new StringBuilder();
            for (OFDText line : group) {
                sb.append(line.getText() == null ? "" : line.getText());
            }
            if (sb.length() > 0) {
                paragraphs.add(sb.toString());
            }
        }
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isTextViewOpen() {
        return viewOpen;
    }

    public void open(boolean show, AnimationListener listener) {
        open = show;
        slide(show, listener);
    }

    public void slide(boolean show, AnimationListener listener) {
        // slide(true) while open is false still hides the panel. The listener is called at once,
        // since nothing is animated.
        viewOpen = open && show;
        ofdView.invalidate();
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    public void slide(AnimationListener listener) {
        slide(!viewOpen, listener);
    }

    /** Whether the panel shows the page's text (true) or stays blank. */
    public void setTextMode(boolean showText) {
        this.showText = showText;
        ofdView.invalidate();
    }

    /** Uses the font file at path; a file that is no font keeps the current typeface. */
    public void setTypeface(String path) {
        try {
            textPaint.setTypeface(Typeface.createFromFile(path));
            ofdView.invalidate();
        } catch (RuntimeException e) {
            Logger.error("TextController", "setTypeface: " + e);
        }
    }

    public void setTextHeight(float height) {
        textHeight = height;
        ofdView.invalidate();
    }

    public float getTextHeight() {
        return textHeight;
    }
}
