/*
 * Static helpers that turn parsed document data into view data. paragraphOFDTextLine groups text
 * lines into paragraph lists by comparing each line's left and right edges with the extremes over
 * all lines. getAnnotationModel maps an annotation's type and subtype to a view mode, reads its
 * extended parameters and builds an AnnotationModel; when a view is given it also fills the page
 * ratio and a rotate centre in zoomed page coordinates.
 */
package com.dorvador.ofdview.tools;

import android.graphics.PointF;
import android.text.TextUtils;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.AnnotationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataWrapper {

    /**
     * Expects lines in reading order; returns an empty list for empty input, and the result can
     * end with an empty group when the last line falls short on the right. Example with min left
     * 10 and max right 100: lines (left,right) (10,100), (20,100), (10,60), (10,100) give
     * [[L0],[L1,L2],[L3]], since L1 is indented and L2 ends short.
     */
    public static List<List<OFDText>> paragraphOFDTextLine(List<OFDText> lines) {

        List<List<OFDText>> data = new ArrayList<>();

        // -1 marks an extreme not yet set; the first loop finds the smallest left and the largest
        // right over all lines.
        float lineMin = -1;
        float lineMax = -1;

        for (int i = 0; i < lines.size(); i++) {
            OFDText text = lines.get(i);

            OFDRectF rect = text.getBoundary();
            if (lineMin == -1)
                lineMin = rect.left;
            else if (lineMin > rect.left)
                lineMin = rect.left;
            if (lineMax == -1)
                lineMax = rect.right;
            else if (lineMax < rect.right)
                lineMax = rect.right;
        }

        for (int i = 0; i < lines.size(); i++) {

            OFDRectF rect = lines.get(i).getBoundary();
            // A left edge more than 5 units right of the minimum counts as an indent and opens a
            // new paragraph.
            if (rect.left - lineMin > 5) {

                // A trailing empty group left by a previous short line is dropped, so it does not
                // stay empty in the result.
                if (data.size() > 0 && data.get(data.size() - 1).size() == 0)
                    data.remove(data.size() - 1);

                List<OFDText> newList = new ArrayList<>();
                newList.add(lines.get(i));
                data.add(newList);

                // A right edge more than 5 units short of the maximum ends the paragraph; the
                // empty group appended here receives the next unindented line.
                if (lineMax - rect.right > 5) {
                    List<OFDText> nextGroup = new ArrayList<>();
                    data.add(nextGroup);
                }
            } else {
                // Unindented lines join the last group, or start the first group when none exists
                // yet.
                if (data.size() == 0) {
                    List<OFDText> newList = new ArrayList<>();
                    newList.add(lines.get(i));
                    data.add(newList);
                } else {
                    data.get(data.size() - 1).add(lines.get(i));
                }

                if (lineMax - rect.right > 5) {
                    List<OFDText> newList = new ArrayList<>();
                    data.add(newList);
                }
            }
        }

        return data;
    }

    /**
     * Convenience overload that reads the annotation against the view's current document; the view
     * must be non-null here.
     */
    public static AnnotationModel getAnnotationModel(OFDView ofdView, OFDAnnotation annotation) {
        return getAnnotationModel(ofdView, ofdView.getDocument(), annotation);
    }

    /**
     * Returns null for Link annotations. ofdView may be null, in which case pageRatio stays 0 and
     * no rotate centre is set; document is only used to find the text objects covered by text
     * markups.
     */
    public static AnnotationModel getAnnotationModel(OFDView ofdView, Document document, OFDAnnotation annotation) {
        // type stays MODE_NONE for the Presal, Seal and Pencil host tags and for any subtype not
        // listed below, unless the parameters later override it.
        int type = OFDView.MODE_NONE;
        int page;
        float pageRatio = 0;
        String stampType = "";
        int stampIndex = 0;
        PointF keyPoint = null;
        String creator;
        String nameID = null;
        boolean islock = false;
        // 1 by default; becomes 2 only when the annotation is recognised as area text below.
        int textMode = 1;
        int arrowType = 0;
        int signatureId = 0;//签章id
        String hostTag = annotation.getType();
        String subTag = annotation.getSubtype();
        boolean isVisible = annotation.isVisible();
        boolean flipVertical = false;
        boolean flipHorizontal = false;
        String remark = annotation.getRemark();
        String signsid = null;
        String userID = null;
        String dataTag = null;

        boolean signPicSingleLine = false;
        boolean hide = false;
        double theta = 0;
        float linespacing = 0;
        List<OFDText> textObjs = null;
        int frameColor = 0;
        float frameWidth = 0;
        boolean outline = false;
        int index = -1;

        String horizontAlalignment = "";
        String verticalAlignment = "";

        // hostTag must be non-null, since a switch on a null String throws NullPointerException.
        switch (hostTag) {
            case "Stamp":
                if ("Picture".equals(subTag)) {
                    type = OFDView.MODE_INSERT_PIC;
                } else if ("SignName".equals(subTag)) {
                    type = OFDView.MODE_SIGN_NAME;
                } else if ("Chapter".equals(subTag)) {
                    type = OFDView.MODE_STAMP;
                } else if ("FreeText".equals(subTag)) {
                    type = OFDView.MODE_INSERT_TEXT;
                } else if ("NoteBox".equals(subTag)) {
                    type = OFDView.MODE_NOTE_BOX;
                } else if ("Pencil".equals(subTag)) {
                    type = OFDView.MODE_PEN;
                } else if ("Tablet".equals(subTag)) {
                    type = OFDView.MODE_PEN;
                } else if ("Stamp".equals(subTag)) {
                    type = OFDView.MODE_STAMP_PIC;
                }
                break;
            case "Link":
                return null;
            case "Presal":

                break;
            case "Watermark":
                if ("Purpose".equals(subTag)) {
                    type = OFDView.MODE_PURPOSE;
                } else {
                    type = OFDView.MODE_WATER_MARK;
                }
                break;
            case "Highlight":
                if ("Highlight".equals(subTag)) {
                    type = OFDView.MODE_HIGH_LIGHT;
                } else if ("AddRevisions".equals(subTag)) {
                    type = OFDView.MODE_REVISE_HIGH_LIGHT;
                } else if ("RectHighlight".equals(subTag)) {
                    type = OFDView.MODE_REVISE_RECT_HIGH_LIGHT;
                }
                // Highlight and Strikeout look up covered texts whatever their subtype; Underline
                // and Squiggly do so only for their own subtype, and Path only for Movedout.
                textObjs = AnnotationHelper.findTexts(document, annotation);
                break;
            case "Underline":
                if ("Underline".equals(subTag)) {
                    type = OFDView.MODE_UNDER_LINE;
                    textObjs = AnnotationHelper.findTexts(document, annotation);
                }
                break;
            case "Strikeout":
                if ("Strikeout".equals(subTag)) {
                    type = OFDView.MODE_DELETE_LINE;
                } else if ("DelRevisions".equals(subTag)) {
                    type = OFDView.MODE_REVISE_DELETE_LINE;
                } else if ("Replace".equals(subTag)) {
                    type = OFDView.MODE_REVISE_REPLACE;
                } else if ("RectHighlight".equals(subTag)) {
                    type = OFDView.MODE_REVISE_RECT_HIGH_LIGHT;
                }
                textObjs = AnnotationHelper.findTexts(document, annotation);
                break;
            case "Squiggly":
                if ("Squiggly".equals(subTag)) {
                    type = OFDView.MODE_WAVE_LINE;
                    textObjs = AnnotationHelper.findTexts(document, annotation);
                }
                break;
            case "Seal":
                break;
            case "Path":
                if ("Rectangle".equals(subTag)) {
                    type = OFDView.MODE_RECTANGLE;
                } else if ("Oval".equals(subTag)) {
                    type = OFDView.MODE_OVAL;
                } else if ("Line".equals(subTag)) {
                    type = OFDView.MODE_LINE;
                } else if ("Arrow".equals(subTag)) {
                    type = OFDView.MODE_ARROW;
                } else if ("Pencil".equals(subTag)) {
                    type = OFDView.MODE_PEN_SVG;
                } else if ("Tablet".equals(subTag)) {
                    type = OFDView.MODE_PEN_SVG;
                } else if ("InsertLine".equals(subTag)) {
                    type = OFDView.MODE_REVISE_INSERT;
                } else if ("Movedout".equals(subTag)) {
                    type = OFDView.MODE_REVISE_MOVE_OUT;
                    textObjs = AnnotationHelper.findTexts(document, annotation);
                } else if ("MovedIn".equals(subTag)) {
                    type = OFDView.MODE_REVISE_MOVE_IN;
                }
                break;

            case "Pencil":

                break;
            case "SignaturePen":
                type = OFDView.MODE_PEN;
                break;
        }
        // 解析扩展参数
        try {
            // Any exception while reading parameters, such as a NumberFormatException from
            // keyPoint or fixsize, is caught below; values read before the failure are kept and
            // the rest keep their defaults.
            Map<String, String> parameter = annotation.getParameters();
            if (parameter != null) {
                nameID = CommonUtils.getParamString(parameter, "name");
                String hideValue = CommonUtils.getParamString(parameter, "hide");
                // hide and locked are set only by the exact string true.
                if (!TextUtils.isEmpty(hideValue) && hideValue.equals("true")) {
                    hide = true;
                }
                index = CommonUtils.getParamInt(parameter, "index");
                String fixsize = CommonUtils.getParamString(parameter, "fixsize");
                String fixposition = CommonUtils.getParamString(parameter, "fixposition");
                String multisign = CommonUtils.getParamString(parameter, "multisign");
                theta = CommonUtils.getParamDouble(parameter, "theta");
                flipHorizontal = CommonUtils.getParamBoolean(parameter, "flipHorizontal");
                flipVertical = CommonUtils.getParamBoolean(parameter, "flipVertical");

                horizontAlalignment = CommonUtils.getParamString(parameter, "horizontalalignment");
                verticalAlignment = CommonUtils.getParamString(parameter, "verticalalignment");

                arrowType = CommonUtils.getParamInt(parameter, "arrowType");
                outline = CommonUtils.getParamBoolean(parameter, "stroke");
                CommonUtils.getParamInt(parameter, "framestyle");
                frameColor = CommonUtils.getParamColor(parameter, "framecolor");
                frameWidth = CommonUtils.getParamFloat(parameter, "framewidth");

                linespacing = CommonUtils.getParamFloat(parameter, "linespacing");
                CommonUtils.getParamColor(parameter, "fillcolor");
                signPicSingleLine = CommonUtils.getParamBoolean(parameter, "signpicSingleline");
                userID = CommonUtils.getParamString(parameter, "userinfo.userid");
                // The nested userinfo key is preferred; the flat key is the fallback when it is
                // missing or empty, and dataTag follows the same rule.
                if (TextUtils.isEmpty(userID)) {
                    userID = CommonUtils.getParamString(parameter, "userID");
                }
                dataTag = CommonUtils.getParamString(parameter, "userinfo.datatag");
                if (TextUtils.isEmpty(dataTag)) {
                    dataTag = CommonUtils.getParamString(parameter, "dataTag");
                }
                // A textmode of scaleText overrides whatever type the switch chose.
                if (!TextUtils.isEmpty(parameter.get("textmode"))) {
                    String model = parameter.get("textmode");
                    if ("scaleText".equals(model))
                        type = OFDView.MODE_EQUAL_SCALE_TEXT;
                }

                if ("true".equals(parameter.get("locked")))//是否锁定
                    islock = true;
                stampType = CommonUtils.getParamString(parameter, "stampType");
                stampIndex = CommonUtils.getParamInt(parameter, "stampIndex");
                //keyPoint
                if (!TextUtils.isEmpty(parameter.get("keyPoint"))) {
                    // keyPoint is two numbers separated by one space, e.g. "12.5 30" gives
                    // PointF(12.5, 30); any other token count leaves keyPoint null.
                    String[] keyPointXY = parameter.get("keyPoint").split(" ");
                    if (keyPointXY.length == 2) {
                        float keyX = Float.parseFloat(keyPointXY[0]);
                        float keyY = Float.parseFloat(keyPointXY[1]);
                        keyPoint = new PointF(keyX, keyY);
                    }
                }
                // This runs after the textmode check, so type 33 wins over 39.
                if (!TextUtils.isEmpty(fixposition) && !TextUtils.isEmpty(fixsize)) {
                    // signsid is read whenever both fixsize and fixposition are present; only when
                    // both parse to 1 does the annotation become area text with textMode 2.
                    int signPictureSize = Integer.parseInt(fixsize);
                    int pictureposition = Integer.parseInt(fixposition);
                    signsid = CommonUtils.getParamString(parameter, "signsid");
                    if (signPictureSize == 1 && pictureposition == 1) {
                        type = OFDView.MODE_AREA_TEXT;
                        textMode = 2;
                    }
                }

                // SignRef is read last, so a parse failure earlier in this block leaves
                // signatureId at 0.
                signatureId = CommonUtils.getParamInt(parameter, "SignRef");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // page and creator are read outside the try, so they are set even when parameter parsing
        // fails.
        page = annotation.getPage();
        creator = annotation.getCreator();

        if (ofdView != null)
            pageRatio = ofdView.getPageRadio(page);
        OFDRectF boundary = CommonUtils.getBoundary(annotation);
        AnnotationModel annotationModel = new AnnotationModel(
                page, type, 0, 0, pageRatio, creator, userID, dataTag);
        // populateModel fills the model from the annotation before the explicit setters below run.
        AnnotationHelper.populateModel(annotation, annotationModel);
        annotationModel.setId(annotation.getId());//id
        annotationModel.setOfdTexts(textObjs);
        annotationModel.setType(annotation.getType());//注释大类
        annotationModel.setSignsid(signsid);
        annotationModel.setCreator(annotation.getCreator());
        annotationModel.setLock(islock);
        annotationModel.setParameters(annotation.getParameters());//拓展参数
        annotationModel.setIndex(index);
        annotationModel.setVisible(isVisible);
        annotationModel.setSignPicSingleLine(signPicSingleLine);
        annotationModel.setHide(hide);
        annotationModel.setLinespacing(linespacing);
        annotationModel.setRemark(remark);
        annotationModel.setTheta(theta);
        annotationModel.setKeyPoint(keyPoint);
        annotationModel.setFrameColor(frameColor);
        annotationModel.setFramewidth(frameWidth);
        annotationModel.setNameID(nameID);
        annotationModel.setLastModDate(annotation.getLastModDate());
        annotationModel.setArrowType(arrowType);
        annotationModel.setVerticalRotate(flipVertical);
        annotationModel.setHorizontalRotate(flipHorizontal);
        annotationModel.setTextStroke(outline);
        annotationModel.setTextMode(textMode);
        annotationModel.setStampType(stampType);
        annotationModel.setStampIndex(stampIndex);
        annotationModel.setSignatureId(signatureId);
        annotationModel.setHorizontAlalignment(horizontAlalignment);
        annotationModel.setVerticalAlignment(verticalAlignment);

        if (ofdView != null) {
            // The boundary is copied so the content-box shift below affects only the rotate
            // centre, not the boundary stored on the model.
            OFDRectF ofdRectF = new OFDRectF(boundary);
            if (ofdView.isContentBox()) {
                // When page info is missing, the centre is taken without the content-box shift.
                // Example: boundary (10,20)-(30,60) with content box left 5, top 10 becomes
                // (5,10)-(25,50), so centre (15,30) goes to getZoomXYPage.
                PageWH pageInfo = ofdView.getPageInfoMap().get(page);
                if (pageInfo != null)
                    ofdRectF.offset(-pageInfo.getContentBox().left, -pageInfo.getContentBox().top);
            }
            float[] xy = ofdView.getZoomXYPage(page, ofdRectF.centerX(), ofdRectF.centerY());
            annotationModel.setRotateCenterX(xy[0]);
            annotationModel.setRotateCenterY(xy[1]);
        }
        annotationModel.setPage(page);//页码索引
        // Every model built here starts as not modified, with noSave false and drawBox true.
        annotationModel.setModify(false);
        annotationModel.setBoundary(boundary);

        annotationModel.setNoSave(false);
        annotationModel.setDrawBox(true);
        return annotationModel;
    }
}
