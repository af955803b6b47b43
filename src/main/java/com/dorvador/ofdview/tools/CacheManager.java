/*
 * Keeps every rendered bitmap behind one lock, so the render thread can add parts while the
 * drawing thread takes copies of the lists. A renderer asks upPartIfContained before rendering a
 * part and calls cachePart with the result. The view calls makeANewSet when the zoom changes, then
 * draws getThumbnails and getPageParts. Only thumbnails, active parts and passive parts count
 * toward the budget. Every part removed here has its bitmap recycled, so a caller must stop
 * drawing a part once it leaves the lists.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Bitmap;

import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.PagePart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The rendered bitmaps the view draws: one thumbnail of each whole page, the sharp parts at the
 * current zoom (active) and those left from an earlier zoom (passive, dropped first), and the
 * pen layer parts. Parts are dropped lowest cacheOrder first once they pass the memory budget.
 */
public class CacheManager {

    /**
     * Guards all four lists; the getters return copies taken under it, so callers can iterate
     * without holding it.
     */
    private final Object lock = new Object();
    private final List<PagePart> thumbnails = new ArrayList<>();
    private final List<PagePart> activeParts = new ArrayList<>();
    private final List<PagePart> passiveParts = new ArrayList<>();
    private final List<PagePart> penParts = new ArrayList<>();
    /**
     * A sixth of the heap the VM may grow to: with a 256 MB limit that is about 42.7 MB, room for
     * about ten 1024 by 1024 ARGB parts of 4 MiB each.
     */
    private final long budget = Runtime.getRuntime().maxMemory() / 6;

    /**
     * Thumbnails replace the page's earlier one; other parts join the active set.
     */
    public void cachePart(PagePart part) {
        synchronized (lock) {
            if (part.isThumbnail()) {
                // The page's old thumbnail is recycled before the new one is added, so each page
                // has at most one.
                removeFrom(thumbnails, part.getPage());
                thumbnails.add(part);
            } else {
                activeParts.add(part);
                // Evicts until the total is under budget, but stops when no passive part is left
                // and one active part remains, so a single part larger than the budget is still
                // kept. The part just added may itself be evicted when its cacheOrder is the
                // lowest.
                while (bytes() > budget && !(passiveParts.isEmpty() && activeParts.size() <= 1)) {
                    // Passive parts from an earlier zoom always go before any active part.
                    List<PagePart> from = passiveParts.isEmpty() ? activeParts : passiveParts;
                    PagePart oldest = from.get(0);
                    // A linear scan for the lowest cacheOrder; on a tie the earliest in the list
                    // is chosen, because only a strictly smaller order replaces it.
                    for (PagePart p : from) {
                        if (p.getCacheOrder() < oldest.getCacheOrder()) {
                            oldest = p;
                        }
                    }
                    from.remove(oldest);
                    recycle(oldest);
                }
            }
        }
    }

    /**
     * After a zoom change the active parts no longer match the layout; they stay drawable under
     * the new ones until memory is needed.
     */
    public void makeANewSet() {
        synchronized (lock) {
            passiveParts.addAll(activeParts);
            activeParts.clear();
        }
    }

    /**
     * Whether the active set holds this part; a hit takes the new cacheOrder so it is kept longer.
     */
    public boolean upPartIfContained(int page, OFDRectF bounds, int cacheOrder) {
        synchronized (lock) {
            for (PagePart p : activeParts) {
                // Bounds are floats computed anew on each layout, so they are compared with a
                // tolerance rather than with equals. Passive parts are not searched, so after a
                // zoom change every part is rendered again.
                if (p.getPage() == page && sameBounds(p.getPageRelativeBounds(), bounds)) {
                    p.setCacheOrder(cacheOrder);
                    return true;
                }
            }
            return false;
        }
    }

    public boolean containsThumbnail(int page) {
        synchronized (lock) {
            for (PagePart p : thumbnails) {
                if (p.getPage() == page) {
                    return true;
                }
            }
            return false;
        }
    }

    public List<PagePart> getThumbnails() {
        synchronized (lock) {
            return new ArrayList<>(thumbnails);
        }
    }

    /**
     * Passive parts first, so the sharper active parts are drawn over them.
     */
    public List<PagePart> getPageParts() {
        synchronized (lock) {
            List<PagePart> parts = new ArrayList<>(passiveParts);
            parts.addAll(activeParts);
            return parts;
        }
    }

    /**
     * The page's thumbnail (the whole page) first, then its sharp parts.
     */
    public List<PagePart> getPageParts(int page) {
        synchronized (lock) {
            List<PagePart> parts = new ArrayList<>();
            // Thumbnails come first so the page's sharp parts draw over its whole-page image, and
            // passive parts come before active ones for the same reason as in getPageParts().
            for (List<PagePart> list : Arrays.asList(thumbnails, passiveParts, activeParts)) {
                for (PagePart p : list) {
                    if (p.getPage() == page) {
                        parts.add(p);
                    }
                }
            }
            return parts;
        }
    }

    public void clearPageParts() {
        synchronized (lock) {
            clear(activeParts);
            clear(passiveParts);
        }
    }

    /**
     * Drops every part and thumbnail of the pages not listed.
     */
    public void retainPages(List<Integer> pages) {
        synchronized (lock) {
            // pages.contains boxes each page number to an Integer and compares with equals, so a
            // list of Integer page indices matches.
            for (List<PagePart> list : Arrays.asList(thumbnails, activeParts, passiveParts, penParts)) {
                for (Iterator<PagePart> it = list.iterator(); it.hasNext(); ) {
                    PagePart p = it.next();
                    if (!pages.contains(p.getPage())) {
                        it.remove();
                        recycle(p);
                    }
                }
            }
        }
    }

    /**
     * Drops everything held for one page, so it is rendered anew when shown.
     */
    public void removePage(int page) {
        synchronized (lock) {
            // Pen parts are not in this list, so the page's pen layer stays cached.
            for (List<PagePart> list : Arrays.asList(thumbnails, activeParts, passiveParts)) {
                removeFrom(list, page);
            }
        }
    }

    public void cachePenPart(PagePart part) {
        synchronized (lock) {
            penParts.add(part);
        }
    }

    public List<PagePart> getPenParts() {
        synchronized (lock) {
            return new ArrayList<>(penParts);
        }
    }

    public void clearPenParts() {
        synchronized (lock) {
            clear(penParts);
        }
    }

    public void clearPenCache() {
        clearPenParts();
    }

    public void recycle() {
        synchronized (lock) {
            clear(thumbnails);
            clear(activeParts);
            clear(passiveParts);
            clear(penParts);
        }
    }

    /**
     * Called from cachePart with the lock held. Pen parts are not counted, and missing or recycled
     * bitmaps add nothing. getAllocationByteCount is the whole allocation, which can exceed width
     * times height times 4 for a reused bitmap.
     */
    private long bytes() {
        long total = 0;
        for (List<PagePart> list : Arrays.asList(thumbnails, activeParts, passiveParts)) {
            for (PagePart p : list) {
                Bitmap b = p.getContentBitmap();
                if (b != null && !b.isRecycled()) {
                    total += b.getAllocationByteCount();
                }
            }
        }
        return total;
    }

    private static boolean sameBounds(OFDRectF a, OFDRectF b) {
        // One ten-thousandth in page-relative units: a part with left 0.25 matches bounds with
        // left 0.25004 but not with left 0.2502.
        float e = 0.0001f;
        return a != null && b != null && Math.abs(a.left - b.left) < e && Math.abs(a.top - b.top) < e
                && Math.abs(a.right - b.right) < e && Math.abs(a.bottom - b.bottom) < e;
    }

    private static void removeFrom(List<PagePart> list, int page) {
        for (Iterator<PagePart> it = list.iterator(); it.hasNext(); ) {
            PagePart p = it.next();
            if (p.getPage() == page) {
                it.remove();
                recycle(p);
            }
        }
    }

    private static void clear(List<PagePart> list) {
        for (PagePart p : list) {
            recycle(p);
        }
        // The list is emptied only after every bitmap in it has been recycled.
        list.clear();
    }

    private static void recycle(PagePart part) {
        CommonUtils.recycleBitmap(part.getContentBitmap());
    }
}
