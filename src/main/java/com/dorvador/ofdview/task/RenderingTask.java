/*
 * Runs a producer-consumer loop over a list of Request objects guarded by its own monitor.
 * addRenderingTask appends unless an equal plain request is already waiting. doInBackground takes
 * the oldest request, renders it through the view's Document, and publishes the PagePart with its
 * Request. onProgressUpdate sends repaints to setUpdatePagePart and plain renders to
 * onBitmapRendered. stop and removeRenderingTasks touch only the waiting list, never a render in
 * progress.
 */
package com.dorvador.ofdview.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tools.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The page renderer that runs for the whole life of a loaded document: it takes render requests
 * from a queue, renders one at a time through the document, and hands each part to the view on
 * the UI thread. Update requests repaint a changed region of a page after an annotation change.
 */
public class RenderingTask extends AsyncTask<Void, Object, Void> {

    private static final String TAG = "RenderingTask";

    private final OFDView ofdView;
    private final List<Request> requests = new ArrayList<>();

    public RenderingTask(OFDView ofdView) {
        this.ofdView = ofdView;
    }

    /**
     * A render of one part of a page: region in page units, drawn at scale (1 gives the page's
     * size at the view's dpi), covering bounds as fractions of the page.
     */
    public static class Request {
        final int page;
        final OFDRectF region;
        final float scale;
        final OFDRectF bounds;
        final boolean thumbnail;
        final int cacheOrder;
        final boolean annotation;
        final String bgColor;
        /**
         * Set after construction by asUpdate. onProgressUpdate reads these fields on the UI thread
         * to place a repainted region; renderType also goes into the PagePart.
         */
        boolean update;
        boolean addAnnotation;
        OFDRectF updateRect;
        List<Integer> pages;
        int renderType;

        public Request(int page, OFDRectF region, float scale, OFDRectF bounds, boolean thumbnail,
                       int cacheOrder, boolean annotation, String bgColor) {
            this.page = page;
            this.region = region;
            this.scale = scale;
            this.bounds = bounds;
            this.thumbnail = thumbnail;
            this.cacheOrder = cacheOrder;
            this.annotation = annotation;
            this.bgColor = bgColor;
        }

        /**
         * Marks the request as the repaint of rect (page units) after an annotation change;
         * pages and renderType travel with the last repaint of a batch.
         */
        public Request asUpdate(boolean addAnnotation, OFDRectF rect, List<Integer> pages, int renderType) {
            this.update = true;
            this.addAnnotation = addAnnotation;
            this.updateRect = rect;
            this.pages = pages;
            this.renderType = renderType;
            return this;
        }

        /**
         * A repaint never matches anything, because update must be equal on both sides and false.
         * Two plain requests match on page, thumbnail flag and exact bounds. Region, scale and
         * cacheOrder are not compared, so a later request that differs only in scale is dropped
         * while the first one waits.
         */
        boolean samePart(Request o) {
            return page == o.page && thumbnail == o.thumbnail && update == o.update && !update
                    && bounds.left == o.bounds.left && bounds.top == o.bounds.top
                    && bounds.right == o.bounds.right && bounds.bottom == o.bounds.bottom;
        }
    }

    public void addRenderingTask(Request request) {
        synchronized (requests) {
            // The linear scan runs under the lock; a duplicate is dropped without notice, and the
            // queued request keeps its own cacheOrder.
            for (Request r : requests) {
                if (r.samePart(request)) {
                    return;
                }
            }
            requests.add(request);
            requests.notify();
        }
    }

    /**
     * Drops the queued plain renders, keeping the repaints: the view asks again for what it shows.
     */
    public void removeRenderingTasks() {
        synchronized (requests) {
            // Walking from the end keeps the remaining indices valid while removing.
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (!requests.get(i).update) {
                    requests.remove(i);
                }
            }
        }
    }

    public void stop() {
        // The notify wakes a loop blocked in wait, so it rechecks isCancelled and leaves.
        cancel(true);
        synchronized (requests) {
            requests.clear();
            requests.notify();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (!isCancelled()) {
            Request request;
            synchronized (requests) {
                if (requests.isEmpty()) {
                    try {
                        requests.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                // Oldest first. The render runs after the lock is released, so callers of
                // addRenderingTask are not held up during a render.
                request = requests.remove(0);
            }
            PagePart part = render(request);
            // A part that finishes rendering after cancellation is not published.
            if (part != null && !isCancelled()) {
                publishProgress(part, request);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        PagePart part = (PagePart) values[0];
        Request request = (Request) values[1];
        if (ofdView.isRecycled()) {
            return;
        }
        if (request.update) {
            ofdView.setUpdatePagePart(part, request.addAnnotation, request.updateRect, request.pages, request.renderType);
        } else {
            ofdView.onBitmapRendered(part);
        }
    }

    private PagePart render(Request request) {
        Document document = ofdView.getDocument();
        // A closed or absent document yields null, so requests queued before a document change are
        // consumed without output.
        if (document == null || !document.isOpen()) {
            return null;
        }
        try {
            // Repaints and plain renders differ only in the Document method called. The dpi is
            // read from the view at render time, not stored in the request.
            Bitmap bitmap = request.update
                    ? document.renderUpdatePageBitmap(request.page, request.region, ofdView.getDpi(),
                    request.scale, null, request.bgColor, request.annotation)
                    : document.renderPageBitmap(request.page, request.region, ofdView.getDpi(),
                    request.scale, null, request.bgColor, request.annotation);
            if (bitmap == null) {
                return null;
            }
            return new PagePart(request.page, bitmap, null, request.bounds, request.thumbnail,
                    request.cacheOrder, request.renderType);
        } catch (Throwable t) {
            Logger.error(TAG, "render page " + request.page + ": " + t);
            return null;
        }
    }
}
