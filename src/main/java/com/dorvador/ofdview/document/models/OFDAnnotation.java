/*
 * Models one page annotation as exchanged through Gson. Each serialized field is bound to a
 * capitalized JSON key by @SerializedName, except Boundary, which matches on its own field name.
 * String constants list the type, subtype and shape-code values. The page number is transient, so
 * Gson (by default) and Java serialization both skip it; copy() deep-copies through Java
 * serialization and then puts the page back.
 */
package com.dorvador.ofdview.document.models;

import com.google.gson.annotations.SerializedName;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class OFDAnnotation implements Serializable {
    public static final String TYPE_UNKNOWN = "Unknown";

    /**
     * Link：超链接
     * Path：路径
     */
    public static final String TYPE_LINK = "Link";
    public static final String TYPE_PATH = "Path";
    public static final String TYPE_HIGHLIGHT = "Highlight";
    public static final String TYPE_SQUIGGLY = "Squiggly";
    public static final String TYPE_STRIKEOUT = "Strikeout";
    public static final String TYPE_UNDERLINE = "Underline";

    public static final String TYPE_STAMP = "Stamp";
    public static final String TYPE_PENCIL = "Pencil";
    public static final String TYPE_WATERMARK = "Watermark";
    public static final String TYPE_SIGNATRUEPEN = "SignaturePen";

    public static final String TYPE_SEAL = "Seal";
    /**
     * The stored value is "Presal", so comparisons should go through this constant rather than a
     * retyped literal.
     */
    public static final String TYPE_PRESEAL = "Presal";


    public static final String SUBTYPE_LINE = "Line";
    public static final String SUBTYPE_RECTANGLE = "Rectangle";
    public static final String SUBTYPE_OVAL = "Oval";
    public static final String SUBTYPE_ARROW = "Arrow";
    public static final String SUBTYPE_PICTURE = "Picture";
    public static final String SUBTYPE_STAMP = "Stamp";
    /**
     * The constant name and its value differ: SUBTYPE_PEN_PATH holds "Tablet".
     */
    public static final String SUBTYPE_PEN_PATH = "Tablet";

    public static final String SUBTYPE_PENCIL = "Pencil";
    public static final String SUBTYPE_NONE = "None";


    public static final String SUBTYPE_CHAPTER = "Chapter";
    public static final String SUBTYPE_NOTE_BOX = "NoteBox";
    public static final String SUBTYPE_FREETEXT = "FreeText";
    /**
     * These three subtype values equal the matching TYPE_ values, so the string alone does not
     * show whether it came from Type or Subtype.
     */
    public static final String SUBTYPE_STRIKEOUT = "Strikeout";
    public static final String SUBTYPE_SQUIGGLY = "Squiggly";
    public static final String SUBTYPE_UNDERLINE = "Underline";
    public static final String SUBTYPE_SIGN_NAME = "SignName";
    public static final String SUBTYPE_HIGHLIGHT = "Highlight";

    public static final String SUBTYPE_PURPOSE = "Purpose";

    public static final String SUBTYPE_REVISETION_ADD = "AddRevisions";
    public static final String SUBTYPE_REVISETION_REPLACE = "Replace";
    public static final String SUBTYPE_REVISETION_DEL = "DelRevisions";
    public static final String SUBTYPE_REVISETION_INSERT = "InsertLine";
    public static final String SUBTYPE_REVISETION_RECT_HIGHLIGHT = "RectHighlight";
    public static final String SUBTYPE_REVISETION_MOVE_IN = "MovedIn";
    public static final String SUBTYPE_REVISETION_MOVE_OUT = "Movedout";

    /**
     * Shape codes are numeric strings, not ints, running from "0" for rectangle to "4" for insert.
     */
    public static final String SHAPE_RECTANGLE = "0";
    public static final String SHAPE_OVAL = "1";
    public static final String SHAPE_LINE = "2";
    public static final String SHAPE_ARROW = "3";
    public static final String SHAPE_INSERT = "4";


    @SerializedName(value = "Type")
    private String type;

    /**
     * This initializer, like those of visible, print and zoom, runs when Gson builds the object
     * through the implicit no-arg constructor, so a missing key keeps the default.
     */
    @SerializedName(value = "Subtype")
    private String subtype = SUBTYPE_NONE;

    @SerializedName(value = "Id")
    private long id;

    @SerializedName(value = "Creator")
    private String creator;

    @SerializedName(value = "ModDate")
    private String lastModDate;
    @SerializedName(value = "Visible")
    private boolean visible = true;

    @SerializedName(value = "Remark")
    private String remark;

    @SerializedName(value = "Print")
    private boolean print = true;

    @SerializedName(value = "Zoom")
    private boolean zoom = true;

    @SerializedName(value = "Rotate")
    private boolean rotate;

    @SerializedName(value = "ReadOnly")
    private boolean readOnly;

    @SerializedName(value = "RunTime")
    private boolean runTime;

    private OFDRectF Boundary;

    @SerializedName(value = "AnnotParameters")
    private HashMap<String, String> parameters;

    @SerializedName(value = "Appearance")
    private List<GraphicUnit> appearance;


    /**
     * Transient, so it is neither written nor read by Gson or Java serialization. It stays 0 until
     * setPage is called, which means it must be set again after parsing or copying.
     */
    private transient int page;

    public int getPage() {
        return page;
    }

    public void setPage(int pages) {
        this.page = pages;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getLastModDate() {
        return lastModDate;
    }

    public void setLastModDate(String lastModDate) {
        this.lastModDate = lastModDate;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isPrint() {
        return print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public boolean isZoom() {
        return zoom;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isRunTime() {
        return runTime;
    }

    public void setRunTime(boolean runTime) {
        this.runTime = runTime;
    }

    public OFDRectF getBoundary() {
        return Boundary;
    }

    public void setBoundary(OFDRectF boundary) {
        Boundary = boundary;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public List<GraphicUnit> getAppearance() {
        return appearance;
    }

    public void setAppearance(List<GraphicUnit> appearance) {
        this.appearance = appearance;
    }

    @Override
    public String toString() {
        return "OFDAnnotation{" +
                "page=" + page +
                ", type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", id=" + id +
                ", creator='" + creator + '\'' +
                ", lastModDate='" + lastModDate + '\'' +
                ", visible=" + visible +
                ", print=" + print +
                ", zoom=" + zoom +
                ", rotate=" + rotate +
                ", readOnly=" + readOnly +
                ", runTime=" + runTime +
                ", Boundary=" + Boundary +
                ", parameters=" + parameters +
                ", appearance=" + appearance +
                '}';
    }

    /**
     * Deep-copies by writing this object into an in-memory byte stream and reading it back, so
     * Boundary, parameters and appearance come back as new instances too. Every nested object must
     * be Serializable; otherwise NotSerializableException, an IOException, is caught below.
     */
    public OFDAnnotation copy() {
        OFDAnnotation copy = null;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            copy = (OFDAnnotation) ois.readObject();
            // Needed because deserialization leaves the transient page at 0.
            copy.setPage(page);
        } catch (IOException | ClassNotFoundException e) {
            // On any failure the stack trace is printed and copy stays null, so callers get null
            // rather than an exception.
            e.printStackTrace();
        }
        return copy;
    }
}
