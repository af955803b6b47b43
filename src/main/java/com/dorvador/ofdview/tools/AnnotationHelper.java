/*
 * Static converters between engine annotations and viewer models. findTexts asks the Document for
 * the text lines inside an annotation's boundary. populateModel copies style from the first
 * graphic unit of the appearance. The two create methods build appearances whose units are
 * positioned relative to the annotation boundary, with the origin at its top-left.
 */
package com.dorvador.ofdview.tools;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDImage;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Moves between annotations as the engine stores them (a boundary in page units and an
 * appearance whose graphic units are placed relative to that boundary) and the viewer's models.
 */
public class AnnotationHelper {
    /** Selection mode of Document.getDocumentTextInfo that answers whole lines. */
    private static final int SELECT_LINES = 1;

    /**
     * The text lines under a text-markup annotation (highlight, underline, strikeout...).
     */
    public static List<OFDText> findTexts(Document document, OFDAnnotation annotation) {
        // A missing document or boundary gives an empty, mutable list instead of null; annotation
        // itself must not be null.
        if (document == null || annotation.getBoundary() == null) {
            return new ArrayList<>();
        }
        return document.getDocumentTextInfo(annotation.getPage(), annotation.getBoundary(), SELECT_LINES);
    }

    /**
     * Fills the model's appearance-derived fields: the appearance itself and, from its first
     * graphic unit, opacity and the colour, line width, fill and stroke of a path, the resource
     * of an image, or the font and colours of a text.
     */
    public static void populateModel(OFDAnnotation annotation, AnnotationModel model) {
        List<GraphicUnit> appearance = annotation.getAppearance();
        model.setAppearance(appearance);
        // The appearance is stored even when null or empty; in that case the other style fields of
        // the model keep whatever they held.
        if (appearance == null || appearance.isEmpty()) {
            return;
        }
        GraphicUnit unit = appearance.get(0);
        // Alpha 0..255 becomes a percentage: 128 gives round(50.2) = 50.
        model.setOpacity(Math.round(unit.getAlpha() * 100 / 255f));
        if (unit instanceof OFDPath) {
            OFDPath path = (OFDPath) unit;
            model.setWidth(path.getLineWidth());
            model.setPathFill(path.isFill());
            model.setPathStrock(path.isStroke());
            // The fill colour is used when the path is filled and has one, otherwise the stroke
            // colour; when neither exists the model's colour is left unchanged.
            OFDColor color = path.isFill() && path.getFillColor() != null ? path.getFillColor() : path.getStrokeColor();
            if (color != null) {
                model.setColor(color.getColor());
            }
        } else if (unit instanceof OFDImage) {
            model.setResourceId(((OFDImage) unit).getResourceID());
        } else if (unit instanceof OFDTextbox) {
            OFDTextbox text = (OFDTextbox) unit;
            model.setFontName(text.getFontName());
            model.setBold(text.isBold());
            model.setItalic(text.isItalic());
            if (text.getFillColor() != null) {
                model.setFontColor(text.getFillColor().getColor());
            }
        }
    }

    /**
     * An appearance that shows resource resId (an image added with Document.addResource) over the
     * whole boundary. OFD draws an image into the unit square, so its CTM scales it to the size.
     */
    public static ArrayList<GraphicUnit> createImageAppearance(OFDRectF boundary, int resId) {
        OFDImage image = new OFDImage();
        image.setResourceID(resId);
        // The boundary starts at 0,0 because units are relative to the annotation boundary. The
        // CTM maps the unit square onto it, so a 40 by 20 boundary scales by 40 horizontally and
        // 20 vertically.
        image.setBoundary(new OFDRectF(0, 0, boundary.width(), boundary.height()));
        image.setCTM(new float[]{boundary.width(), 0, 0, boundary.height(), 0, 0});
        ArrayList<GraphicUnit> units = new ArrayList<>();
        units.add(image);
        return units;
    }

    /**
     * One round-capped path per stroke through the centres of its page-unit circles (getCircles,
     * as CommonUtils.processStrokes leaves them), as wide as their mean diameter. boundary is set
     * to the union of all circles, and the paths are placed relative to it. Returns null when no
     * stroke has a circle.
     */
    public static ArrayList<GraphicUnit> createAppearance(List<OneStroke> strokes, OFDRectF boundary) {
        // First pass: the union of every circle's bounding square. A circle at 5,5 with radius 2
        // adds 3,3 to 7,7.
        OFDRectF union = null;
        for (OneStroke s : strokes) {
            for (Circle c : s.getCircles()) {
                union = CommonUtils.unionRect(union, new OFDRectF(c.x - c.r, c.y - c.r, c.x + c.r, c.y + c.r));
            }
        }
        if (union == null) {
            return null;
        }
        // The caller's boundary object is overwritten in place as an output; it is left untouched
        // when null is returned.
        boundary.left = union.left;
        boundary.top = union.top;
        boundary.right = union.right;
        boundary.bottom = union.bottom;
        ArrayList<GraphicUnit> units = new ArrayList<>();
        for (OneStroke s : strokes) {
            List<Circle> circles = s.getCircles();
            if (circles.isEmpty()) {
                continue;
            }
            StringBuilder data = new StringBuilder();
            float radii = 0;
            for (int i = 0; i < circles.size(); i++) {
                Circle c = circles.get(i);
                // Points are made relative to the new boundary and written with three decimals
                // under Locale.US, so the separator is a dot. A centre at 12.5,30 with boundary
                // left 10 and top 20 gives "M 2.500 10.000".
                data.append(String.format(Locale.US, i == 0 ? "M %.3f %.3f" : " L %.3f %.3f",
                        c.x - boundary.left, c.y - boundary.top));
                radii += c.r;
            }
            OFDPath path = new OFDPath();
            path.setBoundary(new OFDRectF(0, 0, boundary.width(), boundary.height()));
            path.setPathData(data.toString());
            // The line width is twice the mean radius; radii 2, 3 and 4 give 6.
            path.setLineWidth(2 * radii / circles.size());
            path.setStroke(true);
            path.setFill(false);
            OFDColor color = new OFDColor();
            color.setColor(s.getPenColor());
            path.setStrokeColor(color);
            path.setCap(OFDPath.Cap.ROUND);
            path.setJoin(OFDPath.Join.ROUND);
            units.add(path);
        }
        return units;
    }
}
