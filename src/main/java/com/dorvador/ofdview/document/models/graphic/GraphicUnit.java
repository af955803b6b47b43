/*
 * Base for page graphic objects. The subclasses here each pass one of the type constants to the
 * constructor, so Type tells text, path, image and video apart, though setType can overwrite it
 * with any string. Shared state covers an id, a transform matrix, an alpha that starts at 255, a
 * bounding rectangle, a blend mode name and a lazily created list of actions. The matrix,
 * rectangle and list are held by reference, so a caller that changes them after setting them also
 * changes this object.
 */
package com.dorvador.ofdview.document.models.graphic;

import com.google.gson.annotations.SerializedName;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDRectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphicUnit implements Serializable {
    /**
     * Values the subclasses here pass to the constructor as Type.
     */
    public final static String TEXT = "TextObject";
    public final static String PATH = "PathObject";
    public final static String IMAGE = "ImageObject";
    public final static String VIDEO = "VideoObject";

    /**
     * Gson reads and writes this field under the key ObjectID rather than id.
     */
    @SerializedName("ObjectID")
    protected long id;
    protected String Type;
    /**
     * Transform matrix array, null until setCTM is called. It is stored and returned by reference,
     * and its length is not checked.
     */
    private float[] CTM;

    /**
     * Starts at 255; setAlpha stores any int without clamping it.
     */
    private int Alpha = 255;    // 透明度，范围：0~255。
    private OFDRectF Boundary;
    private String BlendMode;   // 混合模式
    private List<OFDAction> Actions;

    /**
     * This is the only constructor, so every subclass must name a type when it calls super.
     */
    public GraphicUnit(String Type) {
        this.Type = Type;
    }

    public String getBlendMode() {
        return BlendMode;
    }
    public void setBlendMode(String blendMode) {
        BlendMode = blendMode;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getType() {
        return Type;
    }
    public void setType(String type) {
        Type = type;
    }
    public float[] getCTM() {
        return CTM;
    }
    public void setCTM(float[] CTM) {
        this.CTM = CTM;
    }
    public int getAlpha() {
        return Alpha;
    }
    public void setAlpha(int alpha) {
        Alpha = alpha;
    }
    public OFDRectF getBoundary() {
        return Boundary;
    }

    public void setBoundary(OFDRectF Boundary) {
        this.Boundary = Boundary;
    }

    /**
     * 添加事件动作
     */
    public void addAction(OFDAction action) {
        // Created on first use, so getActions returns null until an action is added.
        if (Actions == null) {
            Actions = new ArrayList<>();
        }
        // Duplicates and nulls are appended as given, in call order.
        Actions.add(action);
    }

    /**
     * Returns the live list, not a copy, so callers can add or remove actions directly.
     */
    public List<OFDAction> getActions() {
        return Actions;
    }

    // 混合模式
    public static class BlendMode {
        /**
         * Each constant's value equals its name. setBlendMode takes any string, and nothing here
         * checks it against this list.
         */
        public final static String NORMAL = "NORMAL"; //正常模式	下层颜色被上层颜色覆盖
        public final static String MULTIPLY = "MULTIPLY"; //正片叠底模式上下层颜色叠合
        public final static String SCREEN = "SCREEN";   //屏幕模式	图像的图素值对单色的倒影进行逐位相乘，这将导致更亮的颜色
        public final static String OVERLAY = "OVERLAY";   //叠加模式	效果类似于 HARDLIGHT
        public final static String DARKEN = "DARKEN"; //变暗模式	用颜色分量的较小值创建结果像素
        public final static String LIGHTEN = "LIGHTEN";  //变亮模式 用颜色分量的较大值创建结果像素
        public final static String COLORDODGE = "COLORDODGE"; //颜色减淡模式	加亮底层颜色以反映上层颜色
        public final static String COLORBURN = "COLORBURN";   //颜色加深模式	加深颜色暗区来反映混合色，如果上层颜色为白色则不产生变化
        public final static String HARDLIGHT = "HARDLIGHT"; //强光模式	比 OVERLAY 模式更为强烈
        public final static String SOFTLIGHT = "SOFTLIGHT"; //柔光模式	实现背景图片的强光效果
        public final static String DIFFERENCE = "DIFFERENCE"; //差值模式	用基色减去混合色，或者用混合色减去基色，具体取决于基色和混合色的亮度值
        public final static String EXCLUSION = "EXCLUSION";  //排除模式	创建与差值模式相似但对比度更低的效果
        public final static String HSBMIX = "HSBMIX";   //色彩模式	基色的亮度和饱和度与混合色的色相混合
        public final static String COLOROR = "COLOROR";    //颜色模式	基色的亮度与混合色的色相和饱和度混合，这样可以保留图像中的灰阶
        public final static String COLORAND = "COLORAND";   //亮度模式	基色的色相和饱和度与混合色的亮度混合。此模式创建亮度像素，创建的效果与颜色模式相反
        public final static String CONTRAST = "CONTRAST"; //对比模式	选择底色或混合色，哪个有最大的亮度/对比度，以此作为结果色
        public final static String COLORXOR = "COLORXOR";   //映射模式	像素的颜色值求反，以此类推，这将导致饱和颜色的属性值求反，但中间调颜色不发生变化
        public final static String ADD = "ADD";   //添加模式	像素颜色的简单求和，以此类推。用于两个相互淡出的动画之间的特殊效果
        public final static String SUB = "SUB";    //减去模式	从像素中减去下一个像素，然后求差。此求和模式由用于两个相互淡入的动画之间的特殊效果
        public final static String XOR = "XOR";      //异或模式	结果中，如果不是对应的图素同时是1或0，则取突出显示颜色1，否则取0
        public final static String SRCOVER = "SRCOVER"; //源位于目标之上	绘制源图像，但 Porter-Duff Alpha 混合在源和目标之间完成，使源看上去像在目标上。
        public final static String SRCIN = "SRCIN"; //源位于目标之内	只绘制位于目标显示区域内的源图像，目标被清除。
        public final static String SRCOUT = "SRCOUT";   //源位于目标之外	只绘制位于目标显示区域外的源图像，目标被清除。
        public final static String SRCATOP = "SRCATOP";  //源位于目标之外顶	绘制目标，但 Porter-Duff Alpha 混合在源和目标之间完成，使源看上去像在目标之上。创建的效果类似于 SRC_OVER，但不影响背景
        public final static String DST = "DST";
        public final static String DSTOVER = "DSTOVER"; //目标位于源之上	与 SRC_OVER 正好相反，目标像素看上去像在源上。此模式创建的效果通常类似于 SRC_OUT 模式创建的效果
        public final static String DSTIN = "DSTIN";   //目标位于源之内	与 SRC_IN 正好相反，目标像素看上去像在源内。此模式创建的效果类似于 SRC_IN 模式创建的效果。
        public final static String DSTOUT = "DSTOUT";  //目标位于源之外	与 SRC_OUT 正好相反，目标像素看上去像在源外。此模式创建的效果类似于 SRC 模式创建的效果。
        public final static String DSTATOP = "DSTATOP"; //目标位于源顶	与 SRC_ATOP 正好相反，目标像素看上去像在源顶。创建的效果类似于 DST_OVER，但不影响该图像上方的区域。
        public final static String CLEAR = "CLEAR";   //清除模式	完全清除目标显示区域。源被忽略，不绘制任何内容
        public final static String SRC = "SRC";
    }
}
