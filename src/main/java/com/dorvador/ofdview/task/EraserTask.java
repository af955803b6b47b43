/*
 * Reuses RenderingTask's queue and render loop and changes only where results go. Each finished
 * PagePart goes to onBitmapEraserAnnot, and is skipped once the view is recycled. Update requests
 * get no separate routing here.
 */
package com.dorvador.ofdview.task;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.models.PagePart;

/**
 * Renders pages for the eraser of saved pen annotations: the controller queues RenderingTask
 * requests (usually without annotations, which it then draws itself so the eraser can cut into
 * them), and each part goes to OFDView.onBitmapEraserAnnot instead of the page cache.
 */
public class EraserTask extends RenderingTask {

    private final OFDView ofdView;

    public EraserTask(OFDView ofdView) {
        super(ofdView);
        this.ofdView = ofdView;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (!ofdView.isRecycled()) {
            ofdView.onBitmapEraserAnnot((PagePart) values[0]);
        }
    }
}
