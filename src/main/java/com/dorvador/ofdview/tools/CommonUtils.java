/*
 * Static helpers with no shared state, used by the view, its renderers and its annotation tools.
 * The bitmap helpers may return a different bitmap than they were given: setBackgroundColor
 * recycles its input, and setTextColor copies an immutable one. Callers must therefore always use
 * the returned bitmap. The parameter readers turn an OFDAnnotation's string map into numbers,
 * booleans and colours, and give 0 or false for a missing or unreadable value instead of throwing.
 * canOperate and fillAnnotationInfo read and write the same userinfo.userid parameter, which ties
 * an annotation to the user who stamped it.
 */
package com.dorvador.ofdview.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers of the viewer: dates, files, bitmaps, colours, annotation ownership and the
 * typed reading of annotation parameters.
 */
public class CommonUtils {

    /**
     * The tag of the log lines written here.
     */
    private static final String TAG = "CommonUtils";

    /**
     * The time of a date string in the given pattern; 0 when it does not parse, so a bad date
     * counts as long past.
     */
    public static long parseDate(String date, String format) {
        try {
            // A new SimpleDateFormat is made on each call, because the class keeps parsing state
            // and cannot be shared between threads. parse also accepts a string with extra text
            // after a matching start.
            Date d = new SimpleDateFormat(format, Locale.getDefault()).parse(date);
            return d == null ? 0 : d.getTime();
        } catch (Exception e) {
            Logger.error(TAG, "parseDate: " + e.getMessage());
            return 0;
        }
    }

    public static long parseTime(String time, String format) {
        return parseDate(time, format);
    }

    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void writeFile(String content, String dir, String fileName) {
        File folder = new File(dir);
        // mkdirs also creates missing parents; when the folder cannot be made, nothing is written.
        if (!folder.exists() && !folder.mkdirs()) {
            Logger.error(TAG, "writeFile: cannot create " + dir);
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            // A null content still creates an empty file. FileOutputStream truncates, so any
            // earlier file with that name is replaced.
            out.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.error(TAG, "writeFile: " + e.getMessage());
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // listFiles gives null for a plain file or a missing path, so only a directory recurses.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because delete fails on a directory that is not
                // empty.
                deleteFile(child.getAbsolutePath());
            }
        }
        // The result of delete is ignored, so a file that cannot be removed stays in place without
        // any log line.
        file.delete();
    }

    /**
     * Builds a bitmap from the engine's buffer: four bytes per pixel in R, G, B, A order, rows
     * from the top.
     */
    public static Bitmap createBitmap(byte[] data, int width, int height) {
        // Needs at least width times height times 4 bytes: a 2 by 3 bitmap needs 24, and any extra
        // bytes at the end are ignored.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 4) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An ARGB_8888 bitmap keeps its pixels in memory as R, G, B, A bytes, so the engine buffer
        // copies over without reordering.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, width * height * 4));
        return bitmap;
    }

    /**
     * Lays the page over the given colour, so transparent parts show it. An empty colour keeps
     * the bitmap.
     */
    public static Bitmap setBackgroundColor(Bitmap bitmap, String color) {
        if (bitmap == null || TextUtils.isEmpty(color)) {
            return bitmap;
        }
        // A new bitmap of the same size: the colour is painted first and the page is drawn over it
        // with source-over blending.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor(color));
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The input is recycled, so from here on the caller may only use the returned bitmap.
        recycle(bitmap);
        return result;
    }

    /**
     * Recolours the dark pixels (text and lines) in the given colour, keeping their alpha. An
     * empty colour keeps the bitmap.
     */
    public static Bitmap setTextColor(Bitmap bitmap, String color) {
        if (bitmap == null || TextUtils.isEmpty(color)) {
            return bitmap;
        }
        // Only the RGB part of the colour is used; each pixel keeps its own alpha.
        int rgb = Color.parseColor(color) & 0xFFFFFF;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Brightness weighted 0.299, 0.587 and 0.114, in integer thousandths. Pure red (255,
            // 0, 0) gives 76 and is recoloured; mid grey (128, 128, 128) gives 128 and is kept.
            int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            // Fully transparent pixels are skipped, so the background stays transparent.
            if (Color.alpha(p) != 0 && luminance < 128) {
                pixels[i] = (p & 0xFF000000) | rgb;
            }
        }
        // An immutable input is copied and left unchanged; a mutable one is changed in place and
        // returned.
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * "#RRGGBB", or "#AARRGGBB" when the colour is not opaque.
     */
    public static String toHexColor(int color) {
        if (Color.alpha(color) == 0xFF) {
            // 0xFF336699 gives "#336699", while 0x80FF0000 keeps its alpha and gives "#80FF0000".
            return String.format("#%06X", color & 0xFFFFFF);
        }
        return String.format("#%08X", color);
    }

    public static void recycle(Bitmap bitmap) {
        // Skipping a bitmap that is already recycled lets this be called twice on the same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        recycle(bitmap);
    }

    public static boolean isTouchInside(MotionEvent event, RectF rect) {
        return event != null && rect != null && rect.contains(event.getX(), event.getY());
    }

    /**
     * A transparent bitmap of the given size with the text tiled over it, rotated by degree, one
     * copy every text width plus space.
     */
    public static Bitmap createWaterMarkBitmap(Context context, int width, int height, String text,
                                               int color, float size, float space, float degree) {
        // Bitmap.createBitmap rejects a zero size, so the bitmap is at least 1 by 1. When there is
        // no text, it is returned empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (TextUtils.isEmpty(text)) {
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        // At density 2, with size 16 dp, space 8 dp and text 100 px wide, the copies are 116 px
        // apart across and 48 px apart down.
        float stepX = paint.measureText(text) + dp2px(context, space);
        float stepY = paint.getTextSize() + dp2px(context, space);
        Canvas canvas = new Canvas(bitmap);
        // Rotates about the centre so the tiles turn in place; the loop coordinates below are in
        // the rotated frame.
        canvas.rotate(degree, width / 2f, height / 2f);
        // The rotated canvas must still cover the corners, so the tiles span the diagonal.
        float diagonal = (float) Math.hypot(width, height);
        for (float y = -diagonal; y < diagonal; y += stepY) {
            for (float x = -diagonal; x < diagonal; x += stepX) {
                // y is the text baseline, so the first rows start above the top edge and are
                // partly out of view.
                canvas.drawText(text, x, y, paint);
            }
        }
        return bitmap;
    }

    /**
     * Whether this view's user may change the annotation: always in admin mode, never in
     * read-only mode or on a locked one; otherwise when every user's annotations may be taken or
     * the annotation is the user's own.
     */
    public static boolean canOperate(OFDAnnotation annotation, OFDView ofdView) {
        if (annotation == null || ofdView == null) {
            return false;
        }
        // Admin mode is checked first, so it overrides even read-only mode and locked annotations.
        if (ofdView.isAdminMode()) {
            return true;
        }
        if (ofdView.isReadOnlyMode() || annotation.isReadOnly()) {
            return false;
        }
        Map<String, String> params = annotation.getParameters();
        // Only the exact string "true" locks the annotation here, unlike getParamBoolean, which
        // ignores case.
        if (params != null && "true".equals(params.get("locked"))) {
            return false;
        }
        if (ofdView.isEnabledClickAllUserAnnot()) {
            return true;
        }
        // When both sides have a user id, the ids alone decide; the creator names are compared
        // only when either id is empty.
        String userId = params == null ? null : getParamString(params, "userinfo.userid");
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(ofdView.getUserID())) {
            return userId.equals(ofdView.getUserID());
        }
        // An empty creator or an empty user name on the view allows the change.
        return TextUtils.isEmpty(annotation.getCreator()) || TextUtils.isEmpty(ofdView.getUserName())
                || annotation.getCreator().equals(ofdView.getUserName());
    }

    public static boolean isReviseSubtype(String subtype) {
        return OFDAnnotation.SUBTYPE_REVISETION_ADD.equals(subtype)
                || OFDAnnotation.SUBTYPE_REVISETION_REPLACE.equals(subtype)
                || OFDAnnotation.SUBTYPE_REVISETION_DEL.equals(subtype)
                || OFDAnnotation.SUBTYPE_REVISETION_INSERT.equals(subtype)
                || OFDAnnotation.SUBTYPE_REVISETION_RECT_HIGHLIGHT.equals(subtype)
                || OFDAnnotation.SUBTYPE_REVISETION_MOVE_IN.equals(subtype)
                || OFDAnnotation.SUBTYPE_REVISETION_MOVE_OUT.equals(subtype);
    }

    /**
     * Stamps the annotation with this view's user: the creator when it has none, the modification
     * date, and the user id and data tag parameters that DataWrapper reads back.
     */
    public static void fillAnnotationInfo(OFDView ofdView, OFDAnnotation annotation) {
        if (ofdView == null || annotation == null) {
            return;
        }
        if (TextUtils.isEmpty(annotation.getCreator())) {
            annotation.setCreator(ofdView.getUserName());
        }
        // Local time with no zone, written as yyyy-MM-dd'T'HH:mm:ss.
        annotation.setLastModDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                .format(new Date()));
        HashMap<String, String> params = annotation.getParameters();
        if (params == null) {
            params = new HashMap<>();
            annotation.setParameters(params);
        }
        // Filled only when missing, so a later edit by another user keeps the first user's id.
        if (TextUtils.isEmpty(params.get("userinfo.userid")) && !TextUtils.isEmpty(ofdView.getUserID())) {
            params.put("userinfo.userid", ofdView.getUserID());
        }
        if (TextUtils.isEmpty(params.get("userinfo.datatag")) && !TextUtils.isEmpty(ofdView.getDataTag())) {
            params.put("userinfo.datatag", ofdView.getDataTag());
        }
    }

    public static OFDRectF unionRect(OFDRectF a, OFDRectF b) {
        if (a == null) {
            // Always returns a new OFDRectF rather than one of its arguments, so the caller may
            // change the result.
            return b == null ? null : new OFDRectF(b);
        }
        if (b == null) {
            return new OFDRectF(a);
        }
        // The union of (0, 0, 10, 10) and (5, 5, 20, 8), as left, top, right, bottom, is (0, 0,
        // 20, 10).
        return new OFDRectF(Math.min(a.left, b.left), Math.min(a.top, b.top),
                Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }

    /**
     * A copy of the annotation's boundary, empty when it has none.
     */
    public static OFDRectF getBoundary(OFDAnnotation annotation) {
        OFDRectF boundary = annotation == null ? null : annotation.getBoundary();
        return boundary == null ? new OFDRectF() : new OFDRectF(boundary);
    }

    public static List<Integer> getVisiblePages(OFDView ofdView) {
        return ofdView.getVisiblePages();
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dp2px(Context context, float dp) {
        // At density 2.0, 10 dp gives 20 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String getParamString(Map<String, String> params, String key) {
        return params == null ? null : params.get(key);
    }

    public static int getParamInt(Map<String, String> params, String key) {
        // Truncates toward zero: "3.9" gives 3 and "-2.5" gives -2. Values outside the int range
        // clamp to its limits.
        return (int) getParamDouble(params, key);
    }

    public static double getParamDouble(Map<String, String> params, String key) {
        String value = getParamString(params, key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Spaces around the number are trimmed; any other text, such as "12px", gives 0.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getParamBoolean(Map<String, String> params, String key) {
        // Case is ignored; null or any other text gives false.
        return "true".equalsIgnoreCase(getParamString(params, key));
    }

    /**
     * A colour given as "#RRGGBB" or as OFD's "R G B"; 0 when missing or unreadable.
     */
    public static int getParamColor(Map<String, String> params, String key) {
        String value = getParamString(params, key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Three numbers separated by whitespace are read as red, green and blue, so "255 0 0"
            // gives opaque red. Any other form goes to Color.parseColor.
            String[] rgb = value.trim().split("\\s+");
            if (rgb.length == 3) {
                return Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
            }
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static float getParamFloat(Map<String, String> params, String key) {
        return (float) getParamDouble(params, key);
    }

    /**
     * Writes the bitmap as PNG and returns the path, or null when it could not be written.
     */
    public static String saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is ignored; a parent that cannot be made shows up as the stream
            // below failing.
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? path : null;
        } catch (Exception e) {
            Logger.error(TAG, "saveBitmap: " + e.getMessage());
            return null;
        }
    }

    /**
     * Takes each stroke's sampled points into its circle list, dropping a point that repeats the
     * one before it, so the appearance is built from distinct points.
     */
    public static void processStrokes(List<OneStroke> strokes) {
        if (strokes == null) {
            return;
        }
        for (OneStroke stroke : strokes) {
            List<Circle> circles = stroke.getCircles();
            // The list is cleared first, so calling this again rebuilds it instead of adding
            // duplicates.
            circles.clear();
            Circle last = null;
            for (Circle c : stroke.getOldCircles()) {
                // Each point is compared only with the last kept point: (1,1), (1,1), (2,2), (1,1)
                // keeps (1,1), (2,2), (1,1).
                if (last == null || last.x != c.x || last.y != c.y) {
                    // Each kept point gets a new Circle filled by setValue, rather than the source
                    // object itself.
                    Circle copy = new Circle();
                    copy.setValue(c);
                    circles.add(copy);
                    last = c;
                }
            }
        }
    }

    /**
     * An empty owner matches every owner.
     */
    public static boolean isSameOwner(String owner, String other) {
        // Not symmetric: an empty owner with a non-empty other gives false.
        return TextUtils.isEmpty(other) || other.equals(owner);
    }
}
