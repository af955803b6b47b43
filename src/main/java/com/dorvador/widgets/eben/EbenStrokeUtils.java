/*
 * Converts per-page stroke lists into arrays of the pen SDK's export data, and can map those
 * arrays through a matrix. Because createStrokes copies each array, the transform moves only the
 * exported strokes, never the lists they came from.
 */
package com.dorvador.widgets.eben;

import android.graphics.Matrix;

import com.dorvador.ofdview.models.EbenStroke;
import com.ebensz.epen.Strokes;
import com.ebensz.widget.ExportData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the strokes EbenWriteView keeps (in document coordinates) into the pen SDK's data.
 */
public class EbenStrokeUtils {

    /** Each page's strokes as export data with their colour and width. */
    public static Map<Integer, ExportData[]> toExportData(Map<Integer, List<EbenStroke>> strokesByPage) {
        Map<Integer, ExportData[]> map = new HashMap<>();
        for (Map.Entry<Integer, List<EbenStroke>> e : strokesByPage.entrySet()) {
            // One entry per stroke, in list order; a page with no strokes still gets its key, with
            // an empty array.
            ExportData[] data = new ExportData[e.getValue().size()];
            for (int i = 0; i < data.length; i++) {
                EbenStroke s = e.getValue().get(i);
                data[i] = new ExportData(createStrokes(s.getPoints(), s.getPressures(), s.getTimes()),
                        s.getColor(), s.getWidth());
            }
            map.put(e.getKey(), data);
        }
        return map;
    }

    /** Maps the points of every stroke through matrix. */
    public static void transformExportData(ExportData[] data, Matrix matrix) {
        for (ExportData d : data) {
            // Changes each Strokes in place, so the array passed in is mutated rather than copied.
            d.getData().transform(matrix);
        }
    }

    /** Strokes over copies of the arrays, so moving them leaves the originals as they are. */
    public static Strokes createStrokes(float[] points, float[] pressures, long[] times) {
        return new Strokes(points.clone(), pressures.clone(), times.clone());
    }
}
