/*
 * Text graphic that fixes its type to TEXT and holds styling plus a list of positioned text runs.
 * Fill starts true and HScale starts at 1.0, and both font names start as the same default face
 * name. Stroke, italic, bold, size, weight and the two directions start false or zero. Each
 * TextCode run carries its text, an X and Y position and offsets kept as unparsed strings. Setters
 * store values as given, including list references, without checks.
 */
package com.dorvador.ofdview.document.models.graphic;

import com.dorvador.ofdview.document.models.OFDColor;

import java.io.Serializable;
import java.util.List;

public class OFDTextbox extends GraphicUnit implements Serializable {

    /**
     * Directions are plain ints, and the setters accept any value, not just 0, 90 or 270.
     */
    private int CharDirection;      // 成对出现的属性  字符排列方向 0或90或270
    private int ReadDirection;      // 成对出现的属性  文字方向 0或90或270
    private boolean Stroke;         // 成对出现的属性  描边
    private boolean Fill = true;    // 成对出现的属性  填充

    protected OFDColor FillColor;   // 成对出现的属性  填充色
    protected OFDColor StrokeColor; // 成对出现的属性  描边色

    /**
     * Zero until setFontSize is called; nothing here falls back to another size.
     */
    private float FontSize;         // 成对出现的属性  字号
    private float HScale = 1.0f;    // 成对出现的属性  缩放比例
    private String FontName = "宋体";  // 成对出现的属性  字体名称
    private String FamilyName = "宋体";// 成对出现的属性  字体
    private boolean Italic;         // 成对出现的属性  只支持倾斜，无法设置字体倾斜
    /**
     * Weight and Bold are independent: setting Bold does not change Weight, and a Weight of 700
     * does not set Bold, so readers may need to check both.
     */
    private int Weight;             // 成对出现的属性  加权值，400是普通字体，700是加粗字体
    private boolean Bold;

    /**
     * The field shares the nested class's name; in the type argument, TextCode means the class.
     */
    private List<TextCode> TextCode;// 成对出现的属性

    public OFDTextbox() {
        super(TEXT);
    }
    public int getCharDirection() {
        return CharDirection;
    }
    public int getReadDirection() {
        return ReadDirection;
    }
    public boolean isStroke() {
        return Stroke;
    }
    public boolean isFill() {
        return Fill;
    }
    public OFDColor getFillColor() {
        return FillColor;
    }
    public OFDColor getStrokeColor() {
        return StrokeColor;
    }
    public float getHScale() {
        return HScale;
    }
    public boolean isItalic() {
        return Italic;
    }
    public int getWeight() {
        return Weight;
    }
    public List<TextCode> getTextCode() {
        return TextCode;
    }
    public void setCharDirection(int charDirection) {
        CharDirection = charDirection;
    }
    public void setReadDirection(int readDirection) {
        ReadDirection = readDirection;
    }
    public void setStroke(boolean stroke) {
        Stroke = stroke;
    }
    public void setFill(boolean fill) {
        Fill = fill;
    }
    public void setFillColor(OFDColor fillColor) {
        FillColor = fillColor;
    }
    public boolean isBold() {
        return Bold;
    }
    public void setBold(boolean bold) {
        Bold = bold;
    }
    public void setStrokeColor(OFDColor strokeColor) {
        StrokeColor = strokeColor;
    }
    public float getFontSize() {
        return FontSize;
    }
    public void setFontSize(float fontSize) {
        FontSize = fontSize;
    }
    public String getFontName() {
        return FontName;
    }
    public void setFontName(String fontName) {
        FontName = fontName;
    }
    public String getFamilyName() {
        return FamilyName;
    }
    public void setFamilyName(String familyName) {
        FamilyName = familyName;
    }
    public void setHScale(float HScale) {
        this.HScale = HScale;
    }
    public void setItalic(boolean italic) {
        Italic = italic;
    }
    public void setWeight(int weight) {
        Weight = weight;
    }
    /**
     * Keeps the caller's list, so later edits to that list show here.
     */
    public void setTextCode(List<TextCode> textCode) {
        TextCode = textCode;
    }
    public static class TextCode implements Serializable {
        private String Text;    // 成对出现的属性
        /**
         * Run coordinates, stored as floats with no unit conversion here.
         */
        private float X;        // 成对出现的属性
        private float Y;        // 成对出现的属性
        /**
         * Offsets stay as raw text; nothing in this class splits or converts them.
         */
        private String DeltaX;  // Gs字符编码中指定
        private String DeltaY;

        public String getText() {
            return Text;
        }
        public void setText(String text) {
            Text = text;
        }
        public float getX() {
            return X;
        }
        public void setX(float x) {
            X = x;
        }
        public float getY() {
            return Y;
        }
        public void setY(float y) {
            Y = y;
        }
        public String getDeltaX() {
            return DeltaX;
        }
        public void setDeltaX(String deltaX) {
            DeltaX = deltaX;
        }
        public String getDeltaY() {
            return DeltaY;
        }
        public void setDeltaY(String deltaY) {
            DeltaY = deltaY;
        }
    }

}
