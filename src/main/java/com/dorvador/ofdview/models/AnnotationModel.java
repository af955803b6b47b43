/*
 * Holds one annotation on a document page: its geometry (boundary, note box points, rotation
 * centre and angle), its styling, and a list of text fragments, each tagged with an owner string.
 * The owner-based text and signature accessors follow one pattern: an empty owner reads the first
 * fragment or writes every fragment, while a non-empty owner is matched with
 * CommonUtils.isSameOwner; the no-argument overloads pass curOwner. Reads fall back to a
 * model-level field or a fixed default when nothing matches. openTemp copies the live geometry
 * into the temp fields and exitTemp writes the temp fields back, so the two are used as a pair.
 * Instances order by page, then key point y, then x, and are equal when page and Id match.
 */
package com.dorvador.ofdview.models;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.tools.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * OFD批注图层
 */
public class AnnotationModel implements Comparable<AnnotationModel> {

    /**
     * None of these constants is read inside this class; they are public values shared with
     * callers.
     */
    public static final int DASH_RECT_EQUAL_RATIO_ZOOM = 7;
    public static final int DASH_RECT_FIX = 0;
    public static final int DASH_RECT_LINE = 2;
    public static final int DASH_RECT_NOTE_BOX = 6;
    public static final int DASH_RECT_RATIO_ZOOM = 3;
    public static final int DASH_RECT_SELECT_TEXT = 5;
    public static final int DASH_RECT_ZOOM = 4;
    public static final int DASH_RECT_ZOOM_ROTATE = 1;
    public static final int TEXT_AREA_AUTO = 1;
    public static final int TEXT_AREA_TEXT_AUTO = 2;
    public static final String TEXT_BOTTOM = "Bottom";
    public static final String TEXT_CENTER = "Center";
    public static final int TEXT_FREEDOM = 0;
    public static final String TEXT_LEFT = "Left";
    public static final String TEXT_MIDDLE = "Middle";
    public static final String TEXT_RIGHT = "Right";
    public static final String TEXT_TOP = "Top";

    /**
     * Page number; compareTo uses it as its first key, and equals and hashCode combine it with Id.
     */
    private int page;
    /**
     * Compared in modifySignName against the OFDView text and note-box modes to decide whether
     * sign name, image and time are filled in.
     */
    private int mode;
    private int color;
    private float width;
    private float radio;
    private String creator;
    private String userId;//用户Id
    private String dataTag;//业务相关字段
    private String stampType;//印章类型
    private int stampIndex;//印章在印章图层清单的索引


    /**
     * Together with page, this forms the identity used by equals and hashCode, so changing it
     * while the model sits in a hash-based collection moves its hash bucket.
     */
    private long Id;// 标注id
    private long resourceId;// 元素资源id
    private String Type;//批注标记
    private String oesName;
    private String sealId;
    private String password;
    private float[] dashPath;
    /**
     * Starts at 1 and is multiplied by the factor passed to setTextScale.
     */
    private float textPadding = 1;//文本框在元素内部的padding

    private OFDRectF boundary;// 标注边界
    private float zoom;//标注所在page面的缩放尺寸
    private float pointX;//印章、附件、笔、消笔图层在OFD XY坐标系的X值
    private float pointY;//印章、附件、笔、消笔图层在OFD XY坐标系的Y值
    /**
     * Starts true for a new model; modifySignName sets it back to true after every call.
     */
    private boolean modify = true;//批注是否改变
    private boolean visible = true;//批注是否可见
    /**
     * -1 until a caller assigns a position.
     */
    private  int index = -1;//批注在批注图层清单索引
    private boolean isLock;
    private long connectID = 0;//连接批注id
    private boolean drawBox;//是否绘制包围盒
    private boolean changeBoundary;//边界是否发生了改变
    private int opacity = 100;//透明度
    private OFDRectF noteBoundary;//批注虚框

    public boolean isNoSave() {
        return noSave;
    }

    public void setNoSave(boolean noSave) {
        this.noSave = noSave;
    }

    /**
     * Starts true for a newly built model; only the setter above changes it.
     */
    private boolean noSave = true;//新创建的批注：true,还没保存


    /**
     * Live operation points; openTemp copies these references into tempListOperationPoints, and
     * the getter hands out this same list.
     */
    private List<RectF> listOperationPoints=new ArrayList<>();//批注操作节点

    private OFDAction ofdAction;
    private String curOwner;

    private List<Integer> pages;//水印的页码
    private String fontName;
    /**
     * Core text storage; stays null until a setter fills it, and every owner-based accessor scans
     * it in list order, so the first matching fragment wins on reads.
     */
    private List<TextFragment> fragments;
    /**
     * Appended to by setOwnerTextContentMulti and never cleared in this class, so repeated calls
     * for one owner add further entries.
     */
    private List<SignText> signTexts=new ArrayList<>();//主对象的编辑对象的文本原数据
    private String horizontAlalignment;
    private String verticalAlignment;
    /**
     * Opaque black in ARGB; used as the fallback for getFontColor when no fragment matches.
     */
    private int fontColor=  0xff000000;//目前是自由文本对应值
    /**
     * Fallback returned by getFontSize when no fragment matches; setFontSize and the text setters
     * overwrite it.
     */
    private float fontSize=  5.56f;//目前是自由文本对应值
    private boolean isBold;
    private boolean isUnderLine;
    private boolean isItalic;

    /**
     * Plain int with no check in this class against the DASH_RECT values.
     */
    private int dashFlag=0;//批注标记虚线框标记
    private String lastModDate;//最后修改时间
    private boolean horizontalRotate;
    private float framewidth;
    private int frameColor;
    public PointF getNoteBoxStart() {
        return noteBoxStart;
    }

    public void setNoteBoxStart(PointF noteBoxStart) {
        this.noteBoxStart = noteBoxStart;
    }

    public PointF getNoteBoxCenter() {
        return noteBoxCenter;
    }

    public void setNoteBoxCenter(PointF noteBoxCenter) {
        this.noteBoxCenter = noteBoxCenter;
    }
    /**
     * openTemp copies these two points into tempNoteBoxStart and tempNoteBoxCenter as new PointF
     * objects, and exitTemp copies them back.
     */
    private PointF noteBoxStart;
    private PointF noteBoxCenter;
    private PointF noteTriPointf1;
    private PointF noteTriPointf2;
    private PointF tempNoteBoxStart;
    private PointF tempNoteBoxCenter;
    //多线
    private float linespacing;

    private String nameID;

    private boolean isSignPicSingleLine;
    private String remark;
    private HashMap<String,String> parameters;

    private boolean hide;//是否包含隐藏文本框
    /**
     * True between openTemp and exitTemp; exitTemp does nothing while it is false.
     */
    private boolean isTempChange=false;//是否修改临时修改
    private List<RectF> tempListOperationPoints=new ArrayList<>();//临时的批注操作节点
    private OFDRectF temBoundary;// 临时标注边界
    private OFDRectF temNoteBoundary;//临时批注虚框
    /**
     * -1 outside a temp session; openTemp stores the caller's operation point and exitTemp resets
     * it to -1.
     */
    private int tempOperationPoint=-1;//临时的操作节点
    private float temPointX;//印章、附件、笔、消笔图层在OFD XY坐标系的X值
    private float temPointY;//印章、附件、笔、消笔图层在OFD XY坐标系的Y值
    private boolean verticalRotate;//竖排
    private List<GraphicUnit> appearance;//箭头外观流
    private double theta;//矢量图形旋转角度
    private double tempTheta;
    private float rotateCenterX;//箭头等元素开起临时旋转时旋转中心x
    private float rotateCenterY;//箭头等元素开起临时旋转时旋转中心y
    private float tempRotateCenterX;//箭头等元素开起临时旋转时旋转中心x
    private float tempRotateCenterY;//箭头等元素开起临时旋转时旋转中心y
    private int arrowType;
    /**
     * setBitmap and free pass the held bitmap to CommonUtils.recycle, so a reference obtained from
     * getBitmap can be recycled under the caller.
     */
    private Bitmap bitmap;//图像批注图片，需释放时机
    private Bitmap signPic;//原数据保存印章图片
    private boolean isPathFill;//笔迹图层是否填充
    private boolean isPathStrock;//笔迹图层是否描边
    private View mView;//包含图层
    private List<Integer> signsid;//验证过的印章id

    private List<OFDText> ofdTexts;
    private int multiLine;//竖排多行

    private int textMode;//在生成OFD的时候区分自由文本和文本框对应不同的mode

    private int signatureId;//签名的Id
    private boolean isConnecting;

    public AnnotationModel(int page, int mode, int color, float width, float radio, String username, String userId,
                           String dataTag) {
        this.page = page;
        this.mode = mode;
        this.color = color;
        this.width = width;
        this.radio = radio;
        this.creator = username;
        this.userId = userId;
        this.dataTag = dataTag;
    }

    public int getMultiLine() {
        return multiLine;
    }

    public void setMultiLine(int multiLine) {
        this.multiLine = multiLine;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    public OFDAction getOfdAction() {
        return ofdAction;
    }

    public void setOfdAction(OFDAction ofdAction) {
        this.ofdAction = ofdAction;
    }

    public PointF getKeyPoint() {
        return keyPoint;
    }

    public void setKeyPoint(PointF keyPoint) {
        this.keyPoint = keyPoint;
    }

    /**
     * compareTo returns 0 for any pair where either side's key point is null.
     */
    private PointF keyPoint;//用于排序判别的关键点

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<Integer> getSignsid() {
        return signsid;
    }

    public void setSignsid(List<Integer> signsid) {
        this.signsid = signsid;
    }

    /**
     * Parses a comma-separated list of integers into signsid, replacing its old contents. Null or
     * empty input leaves the list as it was. For example "3,7" yields [3, 7]. Entries must be bare
     * integers: Integer.parseInt does not trim, so "3, 7" adds 3 and then throws on " 7". The
     * catch below ends the loop quietly, keeping the ids parsed before the failure.
     */
    public void setSignsid(String strSignsid) {
        try {
            if(!TextUtils.isEmpty(strSignsid)){
                if(signsid == null){
                    signsid = new ArrayList<>();
                }
                // Cleared before refilling so ids from an earlier call do not survive.
                signsid.clear();
                String[] ids = strSignsid.split(",");
                if(ids!=null && ids.length>0){
                    for(int i=0;i<ids.length;i++){
                        int id = Integer.parseInt(ids[i]);
                        signsid.add(id);
                    }
                }
            }

        } catch (Exception e) {
        }

    }

    public float getTemPointX() {
        return temPointX;
    }

    public void setTemPointX(float temPointX) {
        this.temPointX = temPointX;
    }

    public float getTemPointY() {
        return temPointY;
    }

    public void setTemPointY(float temPointY) {
        this.temPointY = temPointY;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDataTag() {
        return dataTag;
    }

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDashFlag() {
        return dashFlag;
    }

    public void setDashFlag(int dashFlag) {
        this.dashFlag = dashFlag;
    }

    public View getView() {
        return mView;
    }

    public String getNameID() {
        return nameID;
    }

    public void setNameID(String nameID) {
        this.nameID = nameID;
    }

    public List<TextFragment> getFragments() {
        return fragments;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getConnectID() {
        return connectID;
    }

    public void setConnectID(long connectID) {
        this.connectID = connectID;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public PointF getNoteTriPointf1() {
        return noteTriPointf1;
    }

    public void setNoteTriPointf1(PointF noteTriPointf1) {
        this.noteTriPointf1 = noteTriPointf1;
    }

    public PointF getNoteTriPointf2() {
        return noteTriPointf2;
    }

    public void setNoteTriPointf2(PointF noteTriPointf2) {
        this.noteTriPointf2 = noteTriPointf2;
    }

    public float getTextPadding() {
        return textPadding;
    }

    public void setTextPadding(float textPadding) {
        this.textPadding = textPadding;
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
    }

    public float getFramewidth() {
        return framewidth;
    }

    public void setFramewidth(float framewidth) {
        this.framewidth = framewidth;
    }

    public String getHorizontAlalignment() {
        return horizontAlalignment;
    }

    public void setHorizontAlalignment(String horizontAlalignment) {
        this.horizontAlalignment = horizontAlalignment;
    }

    public String getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(String verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    /**
     * Groups fragments by their exact owner value in first-seen order: owners A, B, A give {A:
     * [first, third], B: [second]}. Keys are matched with map equality, not
     * CommonUtils.isSameOwner, so two owners that isSameOwner treats as the same can still land in
     * separate groups. Returns null, not an empty map, when there are no fragments.
     */
    public LinkedHashMap<String,List<TextFragment>> getSortFragments(){
        LinkedHashMap<String,List<TextFragment>> mapFragments=null;
        if(fragments!=null&&fragments.size()>0){
            mapFragments=new LinkedHashMap<String,List<TextFragment>>();
            for (TextFragment textFragment : fragments) {
                List<TextFragment> textFragments = mapFragments.get(textFragment.getOwner());
                if(textFragments==null){
                    textFragments=new ArrayList<>();
                }
                textFragments.add(textFragment);
                // Putting the list back is needed only for a newly created list; for an existing
                // one it stores the same reference again.
                mapFragments.put(textFragment.getOwner(),textFragments);
            }
        }
        return mapFragments;

    }

    /**
     * Returns a fresh list of the fragments matching owner through CommonUtils.isSameOwner, in
     * list order; the result is empty rather than null when fragments is null or nothing matches.
     */
    public List<TextFragment> getOwnerFragements(String owner){
        List<TextFragment> ownerList=new ArrayList<>();
        if(fragments!=null){
            for (TextFragment fragment : fragments) {
                if (CommonUtils.isSameOwner(fragment.getOwner(),owner)) {
                    ownerList.add(fragment);
                }
            }
        }
        return ownerList;
    }



    public float getLinespacing() {
        return linespacing;
    }

    public void setLinespacing(float linespacing) {
        this.linespacing = linespacing;
    }

    public boolean isSignPicSingleLine() {
        return isSignPicSingleLine;
    }

    public void setSignPicSingleLine(boolean signPicSingleLine) {
        isSignPicSingleLine = signPicSingleLine;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setFragments(List<TextFragment> fragments) {
        this.fragments = fragments;
    }

    public void setView(View view) {
        mView = view;
    }

    public void setCurOwner(String curOwner) {
        this.curOwner = curOwner;
    }

    public String getCurOwner() {
        return curOwner;
    }


    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public long getId() {
        return Id;
    }

    public int getArrowType() {
        return arrowType;
    }

    public List<GraphicUnit> getAppearance() {
        return appearance;
    }

    public boolean isHorizontalRotate() {
        return horizontalRotate;
    }

    public void setHorizontalRotate(boolean horizontalRotate) {
        this.horizontalRotate = horizontalRotate;
    }


    public PointF getTempNoteBoxStart() {
        return tempNoteBoxStart;
    }

    public void setTempNoteBoxStart(PointF tempNoteBoxStart) {
        this.tempNoteBoxStart = tempNoteBoxStart;
    }

    public PointF getTempNoteBoxCenter() {
        return tempNoteBoxCenter;
    }

    public void setTempNoteBoxCenter(PointF tempNoteBoxCenter) {
        this.tempNoteBoxCenter = tempNoteBoxCenter;
    }

    public String getStampType() {
        return stampType;
    }

    public void setStampType(String stampType) {
        this.stampType = stampType;
    }

    public int getStampIndex() {
        return stampIndex;
    }

    public void setStampIndex(int stampIndex) {
        this.stampIndex = stampIndex;
    }
    public long getSignResId() {
        return getSignResId(curOwner);
    }

    /**
     * With an empty owner, returns the first fragment's sign resource id; otherwise returns the
     * first matching fragment's id. Returns 0 when fragments is null or nothing matches.
     */
    public long getSignResId(String owner) {
       if(fragments!=null){
           for (TextFragment fragment : fragments) {
               if(TextUtils.isEmpty(owner)){
                   return fragment.getSignResourceId();
               }
               if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                   return fragment.getSignResourceId();
               }
           }
       }
       return 0;
    }

    public void setSignResId(long signResId) {
        setSignResId(signResId,curOwner);
    }

    /**
     * An empty owner writes the id to every fragment; otherwise only fragments that match through
     * CommonUtils.isSameOwner are changed. Does nothing when there are no fragments.
     */
    public void setSignResId(long signResId,String owner) {

        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setSignResourceId(signResId);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setSignResourceId(signResId);
                    }
                }
            }
        }
    }

    /**
     * Same write rule as setSignResId: an empty owner sets every fragment, otherwise only the
     * matching ones.
     */
    public void setSignType(String signType,String owner){
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setSignType(signType);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setSignType(signType);
                    }
                }
            }
        }
    }

    public String getSignType(){
        return getOwnerSignType(curOwner);
    }

    /**
     * Returns null when there are no fragments or no fragment matches; getSignInfo treats that
     * null as "no sign text".
     */
    public String getOwnerSignType(String owner){
        if(fragments!=null){
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getSignType();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getSignType();
                }
            }
        }
        return null;
    }

    public float getSignFontSize(){
        return getSignFontSize(curOwner);
    }

    /**
     * Returns 5.56 when no fragment matches, the same number as the model's default fontSize
     * field.
     */
    public float getSignFontSize(String owner){
        if(fragments!=null){
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getSignFontSize();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getSignFontSize();
                }
            }
        }
        return 5.56f;
    }

    public void setSignFontSize(float signFontSize,String owner){
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setSignFontSize(signFontSize);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setSignFontSize(signFontSize);
                    }
                }
            }
        }
    }


    public RectF getSignRectF(){
        return getSignRectF(curOwner);
    }

    /**
     * Returns the sign image boundary held by the fragment, or null when none matches;
     * setTextScale uses a null result to skip rescaling the rectangle.
     */
    public RectF getSignRectF(String owner){
        if(fragments!=null){
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getSignImageBoundary();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getSignImageBoundary();
                }
            }
        }
        return null;
    }

    /**
     * Stores the same RectF reference in each selected fragment, so with an empty owner every
     * fragment shares one rectangle object.
     */
    public void setSignRectF(RectF signRectF,String owner){

        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setSignImageBoundary(signRectF);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setSignImageBoundary(signRectF);
                    }
                }
            }
        }


    }

    /**
     * Returns null when no fragment matches.
     */
    public String getSignName(String owner){
        if(fragments!=null){
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getSignName();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getSignName();
                }
            }
        }
        return null;
    }

    public void setSignName(String signName,String owner){
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setSignName(signName);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setSignName(signName);
                    }
                }
            }
        }
    }

    /**
     * Returns null when no fragment matches; getSignInfo joins this value into the text shown for
     * the "Text" type.
     */
    public String getSignTime(String owner){
        if(fragments!=null){
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getSignTime();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getSignTime();
                }
            }
        }
        return null;
    }

    public void setSignTime(String signTime,String owner){
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setSignTime(signTime);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setSignTime(signTime);
                    }
                }
            }
        }
    }

    public String getSignInfo() {
        return getSignInfo(curOwner);
    }

    /**
     * Builds the sign caption from the owner's sign type. With name N and time T: "Text" gives "N
     * T"; "Image" and "Time" give "T"; "TextWithoutTime" gives "N". "ImageWithoutTime", an empty
     * type and any other value give null. Each branch calls getOwnerSignType again, so the
     * fragments are scanned once per test.
     */
    public String getSignInfo(String owner) {
        String endString=null;
        if(TextUtils.isEmpty(getOwnerSignType(owner))){
            endString=null;
        }else if (getOwnerSignType(owner).equals("Text")) {
            endString= getSignName(owner) + " " + getSignTime(owner);
        } else if (getOwnerSignType(owner).equals("Image")) {
            endString= getSignTime(owner);
        } else if (getOwnerSignType(owner).equals("TextWithoutTime")) {
            endString= getSignName(owner);
        }else if (getOwnerSignType(owner).equals("ImageWithoutTime")) {

        }else if (getOwnerSignType(owner).equals("Time")) {
            endString=getSignTime(owner);
        }
        return endString;
    }

    public boolean isVerticalRotate() {
        return verticalRotate;
    }

    public void setVerticalRotate(boolean verticalRotate) {
        this.verticalRotate = verticalRotate;
    }

    public void setAppearance(List<GraphicUnit> appearance) {
        this.appearance = appearance;
    }

    public void setArrowType(int arrowType) {
        this.arrowType = arrowType;
    }

    public void setId(long id) {
        Id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getMode() {
        return mode;
    }


    /**
     * Uses curOwner, so an empty curOwner returns the text of all fragments.
     */
    public String getTextContent() {
        return getTextContent(curOwner);
    }

    /**
     *
     * @param owner  null则返回所有内容
     * @return
     */
    public String getTextContent(String owner) {
        // Joins fragment contents with "\n". With an empty owner all fragments are joined, so "a"
        // and "b" give "a\nb". With an owner, only matching fragments are joined, and null is
        // returned when none match. Null is also returned when fragments is null or empty.
        String text = null;
        if (fragments != null && fragments.size() > 0) {

            if (TextUtils.isEmpty(owner)) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < fragments.size(); i++) {
                    sb.append(fragments.get(i).getContent());
                    if (i < fragments.size() - 1) {
                        sb.append("\n");
                    }
                }
                text = sb.toString();
            } else {
                StringBuffer sb = null;
                for (int i = 0; i < fragments.size(); i++) {
                    if (CommonUtils.isSameOwner(fragments.get(i).getOwner(), owner)) {
                        // The buffer is created lazily so that null still means "no match", which
                        // stays distinct from a matching fragment whose content is empty.
                        if (sb == null) {
                            sb = new StringBuffer();
                            sb.append(fragments.get(i).getContent());
                        } else {
                            sb.append("\n");
                            sb.append(fragments.get(i).getContent());
                        }
                    }
                }

                if (sb != null) {
                    text = sb.toString();
                }

            }

        }
        return text;
    }

    /**
     * Rebuilds the fragments from new text while keeping the old style and sign settings. The
     * style comes only from the first fragment and is applied to every new line. The sign fields
     * are read before the rebuild because the new TextFragment objects start without them; they
     * are then written back through curOwner. Does nothing when there are no fragments.
     */
    public void setTextContent(String textContent) {
        if(fragments!=null&&fragments.size()>0){
            TextFragment frg = fragments.get(0);
            String signName = frg.getSignName();
            String signTime = frg.getSignTime();
            long  signReourceId = frg.getSignResourceId();
            RectF signRect = frg.getSignImageBoundary();
            float  signFontSize = frg.getSignFontSize();
            int signFontColor = frg.getSignFontColor();
            String signType = frg.getSignType();

            setTextContent(textContent,frg.getFontName(),frg.getFontSize(),frg.getFontColor(),
                    frg.getBackgroundColor(),frg.isStorke(),frg.isFontItalic(),frg.isFontBold(),frg.isFontUnderline());

            setSignName(signName,curOwner);
            setSignTime(signTime,curOwner);
            setSignType(signType,curOwner);
            setSignFontSize(signFontSize,curOwner);
            setSignFontColor(signFontColor,curOwner);
            setSignResId(signReourceId);
            setSignRectF(signRect,curOwner);
        }
    }
    /**
     * Splits the text on "\n" into one fragment per line, with blockIndex 0, 1, and so on. The new
     * list replaces fragments as a whole and carries no owner. String.split drops trailing empty
     * strings, so "ab\ncd\n" gives two fragments. For empty text the model-level style fields are
     * still updated, but fragments are left unchanged.
     */
    public void setTextContent(String textContent, String fontName, float fontSize, int fontColor,
                               int bgColor,boolean isStroke, boolean italic, boolean isBold, boolean isUnderLine) {
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.fontColor = fontColor;
        this.isBold = isBold;
        this.isUnderLine = isUnderLine;
        this.isItalic = italic;
        if (!TextUtils.isEmpty(textContent)) {
            String[] textStrs = textContent.split("\n");
            List<TextFragment> fragments = new ArrayList<>();

            for (int i = 0; i < textStrs.length; i++) {
                TextFragment textFragment = new TextFragment();
                textFragment.setContent(textStrs[i]);
                textFragment.setFontSize(fontSize);
                textFragment.setFontBold(isBold);
                textFragment.setBlockIndex(i);
                textFragment.setFontUnderline(isUnderLine);
                textFragment.setFontItalic(italic);
                textFragment.setFontColor(fontColor);
                textFragment.setStorke(isStroke);
                textFragment.setBackgroundColor(bgColor);
                textFragment.setFontName(fontName);
                fragments.add(textFragment);
            }
            this.fragments = fragments;
        }
    }

    /**
     * Replaces only this owner's fragments and keeps everyone else's. The new lines are inserted
     * where the owner's first fragment was: [A0, B0, A1] with new text "x" for A becomes [x, B0].
     * An owner that had no fragments gets its lines at the front, because firstIndex stays 0.
     * Empty text simply removes the owner's fragments.
     */
    public void setOwnerTextContent(String owner, String textContent, String fontName, float fontSize, int fontColor,
                               int bgColor,boolean isStroke, boolean italic, boolean isBold, boolean isUnderLine) {
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.fontColor = fontColor;

        this.isUnderLine = isUnderLine;
        this.isItalic = italic;
        List<TextFragment> newfragments = new ArrayList<>();
        if (!TextUtils.isEmpty(textContent)) {
            String[] textStrs = textContent.split("\n");


            for (int i = 0; i < textStrs.length; i++) {
                TextFragment textFragment = new TextFragment();
                textFragment.setOwner(owner);
                textFragment.setContent(textStrs[i]);
                textFragment.setFontSize(fontSize);
                textFragment.setFontBold(isBold);
                textFragment.setBlockIndex(i);
                textFragment.setFontUnderline(isUnderLine);
                textFragment.setFontItalic(italic);
                textFragment.setFontColor(fontColor);
                textFragment.setStorke(isStroke);
                textFragment.setBackgroundColor(bgColor);
                textFragment.setFontName(fontName);
                newfragments.add(textFragment);
            }

        }

        if(this.fragments!=null&&this.fragments.size()!=0){
            // firstIndex is the position of the first fragment removed, so nothing before it is
            // removed and it still points at the same slot after removeAll.
            int firstIndex=0;
            boolean isFirstIndex=true;
            List<TextFragment> deletefragments=new ArrayList<>();
            for(int i=0;i<this.fragments.size();i++){
                if (CommonUtils.isSameOwner( this.fragments.get(i).getOwner(),owner)) {
                    deletefragments.add( this.fragments.get(i));
                    if(isFirstIndex){
                        firstIndex=i;
                        isFirstIndex=false;
                    }
                }
            }
            this.fragments.removeAll(deletefragments);
            if(newfragments.size()>0)
                this.fragments.addAll(firstIndex,newfragments);
        }else this.fragments = newfragments;

    }

    /**
     * Builds owner-tagged fragments the same way as setOwnerTextContent and also marks each one as
     * a "TextWithoutTime" sign, using the owner as the sign name and the font size and colour as
     * the sign style. The result goes into a new SignText appended to signTexts; the main
     * fragments list is not touched. Empty text still appends a SignText with an empty list.
     */
    public void setOwnerTextContentMulti(String owner, String textContent, String fontName, float fontSize, int fontColor,
                                    int bgColor,boolean isStroke, boolean italic, boolean isBold, boolean isUnderLine) {
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.fontColor = fontColor;

        this.isUnderLine = isUnderLine;
        this.isItalic = italic;
        List<TextFragment> newfragments = new ArrayList<>();
        if (!TextUtils.isEmpty(textContent)) {
            String[] textStrs = textContent.split("\n");


            for (int i = 0; i < textStrs.length; i++) {
                TextFragment textFragment = new TextFragment();
                textFragment.setOwner(owner);
                textFragment.setContent(textStrs[i]);
                textFragment.setFontSize(fontSize);
                textFragment.setFontBold(isBold);
                textFragment.setBlockIndex(i);
                textFragment.setFontUnderline(isUnderLine);
                textFragment.setFontItalic(italic);
                textFragment.setFontColor(fontColor);
                textFragment.setStorke(isStroke);
                textFragment.setBackgroundColor(bgColor);
                textFragment.setFontName(fontName);
                textFragment.setSignType("TextWithoutTime");//修改signType

                textFragment.setSignFontSize(fontSize);
                textFragment.setSignName(owner);
                textFragment.setSignFontColor(fontColor);
                newfragments.add(textFragment);
            }

        }
        SignText signText=new SignText();
        signText.setSign(owner);
        signText.setTextFragments(newfragments);
        signTexts.add(signText);

    }

    public List<SignText> getSignTexts() {
        return signTexts;
    }

    public void setItalic(boolean italic) {
        setItalic(italic,curOwner);
    }

    /**
     * The model-level flag is set even when no fragment is changed, so isItalic falls back to it
     * when nothing matches.
     */
    public void setItalic(boolean italic,String owner) {
        this.isItalic = italic;
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setFontItalic(italic);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setFontItalic(italic);
                    }
                }
            }

        }
    }

    public boolean isItalic() {
       return isItalic(curOwner);
    }

    /**
     * Returns the first matching fragment's italic flag, or the model-level isItalic field when
     * there are no fragments or no match.
     */
    public boolean isItalic(String owner) {
        if (fragments != null) {
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.isFontItalic();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.isFontItalic();
                }
            }
        }
        return isItalic;
    }

    public boolean isStroke() {
        return isStroke(curOwner);
    }

    /**
     * No model-level stroke field exists, so this returns false when no fragment matches.
     */
    public boolean isStroke(String owner) {
        if (fragments != null) {
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.isStorke();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.isStorke();
                }
            }
        }
        return false;
    }

    public void setTextStroke(boolean stroke) {
        setTextStroke(stroke,curOwner);
    }

    /**
     * Only fragments hold the stroke flag, so with no fragments the value is lost.
     */
    public void setTextStroke(boolean stroke,String owner) {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setStorke(stroke);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setStorke(stroke);
                    }
                }
            }

        }

    }

    public boolean isBold() {
        return isBold(curOwner);
    }

    /**
     * Falls back to the model-level isBold field, which setBold and the whole-text setter keep
     * updated.
     */
    public boolean isBold(String owner) {
        if (fragments != null) {
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.isFontBold();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.isFontBold();
                }
            }
        }
        return isBold;
    }

    public void setBold(boolean bold) {
        setBold(bold,curOwner);
    }

    /**
     * Stores the model-level flag first, then applies the owner write rule to the fragments.
     */
    public void setBold(boolean bold,String owner) {
        this.isBold = bold;
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setFontBold(bold);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setFontBold(bold);
                    }
                }
            }

        }
    }

    public float getFontSize() {

        return getFontSize(curOwner);
    }

    /**
     * Falls back to the model-level fontSize field, which defaults to 5.56.
     */
    public float getFontSize(String owner) {
        if (fragments != null) {
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getFontSize();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getFontSize();
                }
            }
        }
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        setFontSize(fontSize,curOwner);
    }

    /**
     * Updates the model-level fallback as well as the selected fragments; setTextScale relies on
     * this to scale the stored size.
     */
    public void setFontSize(float fontSize,String owner) {
        this.fontSize = fontSize;
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setFontSize(fontSize);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setFontSize(fontSize);
                    }
                }
            }
        }
    }

    public boolean isUnderline() {
        return isUnderline(curOwner);
    }

    /**
     * Falls back to the model-level isUnderLine field when no fragment matches.
     */
    public boolean isUnderline(String owner) {
        if (fragments != null) {
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.isFontUnderline();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.isFontUnderline();
                }
            }
        }
        return isUnderLine;
    }

    public void setUnderline(boolean underline) {
        setUnderline(underline,curOwner);
    }

    public void setUnderline(boolean underline,String owner) {
        this.isUnderLine = underline;

        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setFontUnderline(underline);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setFontUnderline(underline);
                    }
                }
            }
        }
    }


    public String getFontName() {
        return getFontName(curOwner);
    }

    /**
     * Falls back to the model-level fontName, which stays null until a text or font setter runs.
     */
    public String getFontName(String owner) {
        if (fragments != null) {
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getFontName();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getFontName();
                }
            }
        }
        return fontName;
    }

    public void setFontName(String fontName) {
        setFontName(fontName,curOwner);
    }

    public void setFontName(String fontName,String owner) {
        this.fontName = fontName;

        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setFontName(fontName);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setFontName(fontName);
                    }
                }
            }
        }
    }

    public int getFontColor() {
        return getFontColor(curOwner);
    }

    public int getSignFontColor() {
        return getSignFontColor(curOwner);
    }

    /**
     * Falls back to the model-level fontColor, which defaults to opaque black.
     */
    public int getFontColor(String owner) {
        if (fragments != null) {
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getFontColor();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getFontColor();
                }
            }
        }
        return fontColor;
    }

    /**
     * Returns opaque black 0xff000000 when no fragment matches; no model-level sign colour field
     * exists.
     */
    public int getSignFontColor(String owner) {
        if(fragments!=null){
            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getSignFontColor();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getSignFontColor();
                }
            }
        }
        return 0xff000000;
    }

    public void setFontColor(int fontColor) {
        setFontColor(fontColor,curOwner);
    }

    public void setFontColor(int fontColor,String owner) {
        this.fontColor = fontColor;
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setFontColor(fontColor);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setFontColor(fontColor);
                    }
                }
            }
        }
    }

    public void setSignFontColor(int fontColor) {
        setSignFontColor(fontColor,curOwner);
    }

    /**
     * Unlike setFontColor, this writes only to fragments and stores no model-level copy.
     */
    public void setSignFontColor(int fontColor,String owner) {

        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setSignFontColor(fontColor);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setSignFontColor(fontColor);
                    }
                }
            }
        }
    }



    public int getBgColor() {
       return getBgColor(curOwner);
    }

    /**
     * Returns 0, fully transparent in ARGB, when no fragment matches.
     */
    public int getBgColor(String owner) {
        if (fragments != null) {

            for (TextFragment fragment : fragments) {
                if(TextUtils.isEmpty(owner)){
                    return fragment.getBackgroundColor();
                }
                if(CommonUtils.isSameOwner(fragment.getOwner(),owner)){
                    return fragment.getBackgroundColor();
                }
            }
        }
        return 0x00000000;
    }

    public void setBgColor(int bgColor) {
        setBgColor(bgColor,curOwner);
    }

    /**
     * Only fragments hold a background colour, so with no fragments the value is discarded.
     */
    public void setBgColor(int bgColor,String owner) {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if(TextUtils.isEmpty(owner)){
                    fragments.get(i).setBackgroundColor(bgColor);
                }else {
                    if(CommonUtils.isSameOwner(fragments.get(i).getOwner(),owner)){
                        fragments.get(i).setBackgroundColor(bgColor);
                    }
                }
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isPathFill() {
        return isPathFill;
    }

    public void setPathFill(boolean pathFill) {
        isPathFill = pathFill;
    }

    public boolean isPathStrock() {
        return isPathStrock;
    }

    public void setPathStrock(boolean pathStrock) {
        isPathStrock = pathStrock;
    }

    public Bitmap getSignPic() {
        return signPic;
    }

    public void setSignPic(Bitmap signPic) {
        this.signPic = signPic;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getOesName() {
        return oesName;
    }

    public void setOesName(String oesName) {
        this.oesName = oesName;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public float[] getDashPath() {
        return dashPath;
    }

    public void setDashPath(float[] dashPath) {
        this.dashPath = dashPath;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getRadio() {
        return radio;
    }

    public void setRadio(float radio) {
        this.radio = radio;
    }

    public OFDRectF getBoundary() {
        return boundary;
    }

    public void setBoundary(OFDRectF boundary) {
        this.boundary = boundary;
    }

    public OFDRectF getNoteBoundary() {
        return noteBoundary;
    }

    public void setNoteBoundary(OFDRectF noteBoundary) {
        this.noteBoundary = noteBoundary;
    }

    public float getPointX() {
        return pointX;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }

    public int getTextMode() {
        return textMode;
    }

    public void setTextMode(int textMode) {
        this.textMode = textMode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The previous bitmap is recycled before the new reference is stored, so anything still
     * drawing the old one must have released it first.
     */
    public void setBitmap(Bitmap bitmap) {
        CommonUtils.recycle(this.bitmap);
        this.bitmap = bitmap;
    }

    public boolean isDrawBox() {
        return drawBox;
    }

    public void setDrawBox(boolean drawBox) {
        this.drawBox = drawBox;
    }

    public boolean isChangeBoundary() {
        return changeBoundary;
    }

    public void setChangeBoundary(boolean changeBoundary) {
        this.changeBoundary = changeBoundary;
    }


    public float getRotateCenterX() {
        return rotateCenterX;
    }

    public void setRotateCenterX(float rotateCenterX) {
        this.rotateCenterX = rotateCenterX;
    }

    public float getRotateCenterY() {
        return rotateCenterY;
    }

    public void setRotateCenterY(float rotateCenterY) {
        this.rotateCenterY = rotateCenterY;
    }

    public float getTempRotateCenterX() {
        return tempRotateCenterX;
    }

    public void setTempRotateCenterX(float tempRotateCenterX) {
        this.tempRotateCenterX = tempRotateCenterX;
    }

    public float getTempRotateCenterY() {
        return tempRotateCenterY;
    }

    public void setTempRotateCenterY(float tempRotateCenterY) {
        this.tempRotateCenterY = tempRotateCenterY;
    }

    public double getTheta() {
        return theta;
    }

    public void setTheta(double theta) {
        this.theta = theta;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public List<Integer> getPages() {
        return pages;
    }

    public void setPages(List<Integer> pages) {
        this.pages = pages;
    }

    public List<RectF> getListOperationPoints() {
        return listOperationPoints;
    }

    public List<OFDText> getOfdTexts() {
        return ofdTexts;
    }

    public void setOfdTexts(List<OFDText> ofdTexts) {
        this.ofdTexts = ofdTexts;
    }
    public boolean isTempChange() {
        return isTempChange;
    }

    public List<RectF> getTempListOperationPoints() {
        return tempListOperationPoints;
    }

    public OFDRectF getTemBoundary() {
        return temBoundary;
    }

    public void setTemBoundary(OFDRectF temBoundary) {
        this.temBoundary = temBoundary;
    }

    public OFDRectF getTemNoteBoundary() {
        return temNoteBoundary;
    }

    public void setTemNoteBoundary(OFDRectF temNoteBoundary) {
        this.temNoteBoundary = temNoteBoundary;
    }
    /**
     * Scales every text measure by radio; with radio 2, a font size of 5.56 becomes 11.12 and a
     * padding of 1 becomes 2. The sizes and the sign rectangle are read through curOwner. The sign
     * rectangle and sign font size are then written to every fragment through a null owner. Each
     * call multiplies the current values again, so two calls with 2 scale by 4 overall.
     */
    public void setTextScale(float radio){
         float fontSize= getFontSize()*radio;
         float  signFontSize=getSignFontSize()*radio;
         if(getSignRectF()!=null){
             // Every edge is multiplied, so the rectangle's position scales along with its size,
             // relative to the origin.
             RectF signRectf=new RectF(getSignRectF().left*radio,getSignRectF().top*radio,getSignRectF().right*radio,getSignRectF().bottom*radio);
             setSignRectF(signRectf,null);
         }
        setFontSize(fontSize);
        setSignFontSize(signFontSize,null);
        textPadding*=radio;
        setLinespacing(linespacing*radio);

    }


    public int getTempOperationPoint() {
        return tempOperationPoint;
    }

    public double getTempTheta() {
        return tempTheta;
    }

    public void setTempTheta(double tempTheta) {
        this.tempTheta = tempTheta;
    }

    public int getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(int signatureId) {
        this.signatureId = signatureId;
    }

    /**
     * Starts a temp session: records the operation point and copies boundary, note boundary,
     * operation points, rotation angle and centre, point and note box points into the temp fields.
     * The operation point list gets the same RectF references. noteBoundary, noteBoxStart and
     * noteBoxCenter are copied only when non-null; otherwise their temp fields keep whatever they
     * last held.
     */
    public void openTemp(int operationPoint){
        isTempChange=true;
        tempOperationPoint=operationPoint;
        temBoundary = new OFDRectF(boundary);
        tempListOperationPoints.clear();
        tempListOperationPoints.addAll(listOperationPoints);
        tempTheta=theta;
        tempRotateCenterX=rotateCenterX;
        tempRotateCenterY=rotateCenterY;
        if(noteBoundary!=null) {
            temNoteBoundary = new OFDRectF(noteBoundary);
        }
        temPointX=pointX;
        temPointY=pointY;
        if(noteBoxStart!=null){
            tempNoteBoxStart=new PointF(noteBoxStart.x,noteBoxStart.y);
        }
        if(noteBoxCenter!=null){
            tempNoteBoxCenter=new PointF(noteBoxCenter.x,noteBoxCenter.y);
        }
    }

    /**
     * Ends a temp session by writing the temp geometry back into the live fields and clearing the
     * session state. Without a preceding openTemp it does nothing. listOperationPoints itself is
     * not touched; only its temp copy is emptied.
     */
    public void exitTemp(){
        if(isTempChange){
            if(temBoundary!=null) {
                boundary = new OFDRectF(temBoundary);
            }

            theta=tempTheta ;

            isTempChange=false;
            tempOperationPoint=-1;
            temBoundary=null;
            tempListOperationPoints.clear();
            rotateCenterX=tempRotateCenterX;
            rotateCenterY=tempRotateCenterY;
            // temNoteBoundary and the temp note box points are not reset here, so the next
            // exitTemp can write them again if openTemp skipped them as null.
            if(temNoteBoundary!=null) {
                noteBoundary = new OFDRectF(temNoteBoundary);
            }
            pointX=temPointX;
            pointY=temPointY;
            if(tempNoteBoxStart!=null){
                noteBoxStart=new PointF(tempNoteBoxStart.x,tempNoteBoxStart.y);
            }
            if(tempNoteBoxCenter!=null){
                noteBoxCenter=new PointF(tempNoteBoxCenter.x,tempNoteBoxCenter.y);
            }
        }
    }

    /**
     * 修改图层名称
     *
     * @param SignType
     * @param SignFontColor
     * @param SignName
     * @param SignBitmap
     * @param imageRect
     * @param Sign_Format
     * @param textOwner
     */
    public void modifySignName(String SignType, int SignFontColor, String SignName, Bitmap SignBitmap, RectF imageRect, String Sign_Format,String textOwner) {
        // Sign type and sign font colour are set for every mode. The name, image and time are
        // filled in only for the four text and note-box modes, and only when SignType is
        // non-empty.
        setSignType(SignType,textOwner);
        setSignFontColor(SignFontColor,textOwner);
        if ((mode == OFDView.MODE_INSERT_TEXT || mode == OFDView.MODE_AREA_TEXT
            || mode == OFDView.MODE_NOTE_BOX||mode == OFDView.MODE_EQUAL_SCALE_TEXT) && !TextUtils.isEmpty(SignType)) {
            if (("Text".equals(SignType)) || "TextWithoutTime".equals(SignType) || "Time".equals(SignType)) {
                setSignName(SignName,textOwner);
            } else if ("Image".equals(SignType) || "ImageWithoutTime".equals(SignType)) {

                setSignName(SignName,textOwner);
                if (SignBitmap != null && !SignBitmap.isRecycled()) {
                    if (imageRect != null) {
                        // 按图片宽高比适配到给定区域内
                        int w = SignBitmap.getWidth();
                        int h = SignBitmap.getHeight();
                        // Fits the bitmap inside imageRect and keeps its aspect ratio. A 200×100
                        // bitmap (ratio 2) in a 100×100 rect (ratio 1) takes the first branch:
                        // width 100, height 100/2 = 50, giving RectF(0, 0, 100, 50). Only the size
                        // is kept, since the rect is anchored at the origin. A rect with zero
                        // height ends with a width and height of 0.
                        float WH = w * 1.0f / h;
                        float WH_rect =  imageRect.width() / imageRect.height();

                        float tempW = 0f, tempH = 0f;
                        if (WH > WH_rect) {
                            tempW = imageRect.width();
                            tempH = tempW / WH;
                        } else if (WH == WH_rect) {
                            tempW = imageRect.width();
                            tempH = imageRect.height();
                        } else if (WH < WH_rect) {
                            tempW = imageRect.height() * WH;
                            tempH = imageRect.height();
                        }
                        RectF signRectF = new RectF(0, 0, tempW, tempH);
                        // The sign picture and its rectangle are stored only when the bitmap is
                        // present and not recycled and imageRect is non-null; otherwise the
                        // earlier picture stays.
                        setSignPic(SignBitmap);
                        setSignRectF(signRectF,textOwner);

                    }
                }

            }

            // The current time is formatted with Sign_Format for every type other than the two
            // "WithoutTime" types, including "Image" and unrecognised values.
            if (!"TextWithoutTime".equals(SignType)
                    && !"ImageWithoutTime".equals(SignType)) {
                SimpleDateFormat formatter = new SimpleDateFormat(Sign_Format);
                Date curDate = new Date(System.currentTimeMillis());
                setSignTime(formatter.format(curDate),textOwner);
            }
        }
        setModify(true);

    }

    /**
     * Orders by page, then by key point y, then by x; on one page, key points (10, 5) and (20, 5)
     * compare as -1. A missing key point on either side returns 0. compareTo can therefore return
     * 0 for models that equals treats as different, such as the same page and key point with
     * different Ids.
     */
    @Override
    public int compareTo(@NonNull AnnotationModel o) {
        if(keyPoint==null||o==null||o.getKeyPoint()==null)
            return 0;
        if(page>o.getPage()) return 1;
        if(page<o.getPage()) return -1;
        else {
            PointF pointF = o.getKeyPoint();
            if(keyPoint.y>pointF.y) return 1;
            else if(keyPoint.y<pointF.y) return -1;
            else if(keyPoint.y==pointF.y) {
                if(keyPoint.x>pointF.x) return 1;
                else if(keyPoint.x==pointF.x) return 0;
                else if(keyPoint.x<pointF.x) return -1;
            }
        }

        return 0;
    }

    /**
     * Identity is page plus Id only, and this matches hashCode; styling, text and geometry are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnnotationModel that = (AnnotationModel) o;
        return page == that.page && Id == that.Id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(page, Id);
    }

    /**
     * Recycles only bitmap; signPic is left alone, and the bitmap field keeps its reference after
     * recycling.
     */
    public void free() {
        CommonUtils.recycle(bitmap);
    }
}
