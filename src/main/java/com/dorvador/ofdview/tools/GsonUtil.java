/*
 * Builds one shared Gson instance in a static initializer and exposes static helpers that turn
 * objects into JSON and JSON text back into beans, lists and maps. Parse failures are caught and
 * returned as null. The instance carries custom adapters for rectangles, colours, actions and
 * graphic units. The action and graphic-unit adapters read a "Type" member and hand the JSON back
 * to toBean with a concrete class, so parsing re-enters the same Gson. Extra adapters can be added
 * at run time through put, which fills a map that the first registered factory consults.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDImage;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.document.models.graphic.OFDVideo;
import com.dorvador.ofdview.document.util.Types;
import com.dorvador.ofdview.models.EbenStroke;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtil {
    public static final String TAG = "GsonUtil";
    /**
     * Assigned once in the static block below, so every helper's null check passes once the class
     * is loaded.
     */
    private static Gson gson = null;
    /**
     * Keyed by the exact java.lang.reflect.Type an adapter handles; put fills it and the factory
     * registered in the static block reads it.
     */
    private static Map<Type, TypeAdapter<?>> typeAdapters = new HashMap<>();

    static {
        GsonBuilder gb = new GsonBuilder()
                .registerTypeAdapterFactory(new TypeAdapterFactory() {
                    @Override
                    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                        // A lookup miss returns null, which tells Gson this factory does not
                        // handle the type, so the other registered adapters and Gson's defaults
                        // still apply.
                        return (TypeAdapter<T>) typeAdapters.get(type.getType());
                    }
                })
                .registerTypeAdapter(OFDColor.class, new ColorAdapter())
                .registerTypeAdapter(OFDRectF.class, new OFDRectFAdapter())
                .registerTypeAdapter(RectF.class, new RectFAdapter())
                .registerTypeAdapter(GraphicUnit.class, new GraphicUnitAdapter())
                .registerTypeAdapter(OFDAction.class, new OFDActionAdapter());

        gson = gb.create();
    }

    private GsonUtil() {
    }

    /**
     * Keys the adapter by the first Type that Types.findPzdType returns for the adapter's class. A
     * null argument is ignored, and a second adapter with the same key replaces the first.
     */
    public static void put(TypeAdapter<?> ta) {
        if (ta != null) {
            Type[] ts = Types.findPzdType(ta.getClass());
            typeAdapters.put(ts[0], ta);
        }
    }

    /**
     * 将object对象转成json字符串
     */
    public static String toJson(Object object) {
        String gsonString = null;
        if (gson != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 将gsonString转成泛型bean
     */
    public static <T> T toBean(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {
            try {
                // Any parse or mapping exception is printed and swallowed, so callers get null
                // both for bad JSON and for input that Gson itself maps to null, and cannot tell
                // the two apart.
                t = gson.fromJson(gsonString, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * 转成list
     * Elements are read as cls, not left as generic maps.
     */
    public static <T> List<T> toList(String gsonString, Class<T> cls) {
        List<T> list = null;
        if (gson != null) {
            try {
                // getParameterized builds List<cls> at run time; for example, "[1,2]" with
                // Integer.class yields a List<Integer> holding 1 and 2.
                list = gson.fromJson(gsonString, TypeToken.getParameterized(List.class, cls).getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Parses into a typed array and wraps it, so the caller passes the array class, such as
     * Float[].class; a failed parse yields null rather than an empty list.
     */
    public static <T> List<T> toArrayList(String gsonString, Class<T[]> cls) {
        T[] arr = null;
        if (gson != null) {
            try {
                arr = gson.fromJson(gsonString, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Arrays.asList returns a fixed-size view backed by the array, so add or remove on the
        // result throw UnsupportedOperationException.
        return arr == null ? null : Arrays.asList(arr);
    }

    /**
     * 转成list中有map的
     */
    public static <T> List<Map<String, T>> toListMaps(String gsonString) {
        List<Map<String, T>> list = null;
        if (gson != null) {
            try {
                // T is a type variable inside this token, so parsed values are not converted to
                // any caller-chosen class and the element type of the result is unchecked.
                list = gson.fromJson(gsonString,
                        new TypeToken<List<Map<String, T>>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 转成map的
     */
    public static <T> Map<String, T> toMaps(String gsonString) {
        Map<String, T> map = null;
        if (gson != null) {
            try {
                // Uses the raw Map class, so values take Gson's default mapping for untyped JSON
                // rather than T, and the assignment to Map<String, T> is unchecked.
                map = gson.fromJson(gsonString, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 转成Integer为键的map
     */
    public static Map<Integer, EbenStroke[]> toIntegerMaps(String gsonString) {
        Map<Integer, EbenStroke[]> map = null;
        if (gson != null) {
            try {
                // Gson converts each JSON object key to Integer, so {"3":[...]} yields key 3
                // mapped to an EbenStroke array; a non-numeric key makes the parse fail and the
                // method return null.
                map = gson.fromJson(gsonString, new TypeToken<Map<Integer, EbenStroke[]>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Wraps a file type in a one-member JSON object, so "pdf" becomes {"FileType":"pdf"}; a null
     * or empty argument returns null.
     */
    public static String getFileTypeJson(String fileType) {
        String typeJson = null;
        if (!TextUtils.isEmpty(fileType)) {
            JSONObject object = new JSONObject();
            try {
                object.put("FileType", fileType);
                typeJson = object.toString();
            } catch (JSONException e) {
            }
        }
        return typeJson;
    }

    /**
     * Maps an Android RectF to and from a four-number JSON array of left, top, width and height,
     * while the RectF itself stores right and bottom edges.
     */
    public static class RectFAdapter implements JsonSerializer<RectF>, JsonDeserializer<RectF> {

        @Override
        public RectF deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Re-parses the element's text through the shared Gson; if that text does not parse as
            // a float array, the result is null and a null rectangle is returned.
            List<Float> floats = toArrayList(json.toString(), Float[].class);
            RectF rect = null;
            if (floats != null) {
                // Expects at least four numbers; for example, [10, 20, 30, 40] gives left 10, top
                // 20, right 40 and bottom 60.
                float l = floats.get(0), t = floats.get(1), ow = floats.get(2), oh = floats.get(3);
                float r = l + ow, b = t + oh;
                rect = new RectF(l, t, r, b);
            }
            return rect;
        }

        @Override
        public JsonElement serialize(RectF src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray array = null;
            if (src != null) {
                array = new JsonArray();
                array.add(src.left);
                array.add(src.top);
                // Writing width and height rather than right and bottom keeps output symmetric
                // with deserialize, which adds them back to left and top.
                array.add(src.width());
                array.add(src.height());
            }
            return array;
        }
    }

    /**
     * Same array layout as RectFAdapter but for OFDRectF: JSON [left, top, width, height] against
     * stored left, top, right and bottom.
     */
    public static class OFDRectFAdapter implements JsonSerializer<OFDRectF>, JsonDeserializer<OFDRectF> {

        @Override
        public OFDRectF deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            List<Float> floats = toArrayList(json.toString(), Float[].class);
            OFDRectF rect = null;
            if (floats != null) {
                float l = floats.get(0), t = floats.get(1), ow = floats.get(2), oh = floats.get(3);
                // For example, [0, 0, 100, 50] yields right 100 and bottom 50.
                float r = l + ow, b = t + oh;
                rect = new OFDRectF(l, t, r, b);
            }
            return rect;
        }

        @Override
        public JsonElement serialize(OFDRectF src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray array = null;
            if (src != null) {
                array = new JsonArray();
                array.add(src.left);
                array.add(src.top);
                array.add(src.width());
                array.add(src.height());
            }
            return array;
        }
    }

    /**
     * Reads a colour from a JSON string through Color.parseColor and writes it back through
     * OFDColor.toString.
     */
    public static class ColorAdapter implements JsonSerializer<OFDColor>, JsonDeserializer<OFDColor> {

        @Override
        public OFDColor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Created before parsing, so a null element or an unparseable string still yields a
            // non-null OFDColor carrying its default value.
            OFDColor ofdColor = new OFDColor();
            if (json != null) {
                try {
                    String s = json.getAsString();
                    int color = Color.parseColor(s);
                    ofdColor.setColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ofdColor;
        }

        @Override
        public JsonElement serialize(OFDColor src, Type typeOfSrc, JsonSerializationContext context) {
            // The written text is whatever OFDColor.toString returns; reading it back works only
            // if Color.parseColor accepts that form.
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * Builds an OFDAction from an object with Type, Action, Event and Region members; the Type
     * string picks the concrete class the Action member is parsed into.
     */
    public static class OFDActionAdapter implements JsonDeserializer<OFDAction> {

        @Override
        public OFDAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                // Converts the Gson tree to an org.json object; a JSONException from any step is
                // printed and the method returns null.
                JSONObject jsonObject = new JSONObject(json.toString());
                String type = null;
                // isNull is true for both a missing key and an explicit JSON null, so absent
                // members leave the matching value null.
                if (!jsonObject.isNull("Type")) {
                    type = jsonObject.getString("Type");
                }
                OFDAction.Action action = null;
                if (!jsonObject.isNull("Action")) {
                    // getString yields a nested object as its JSON text, which toBean then parses
                    // again as the chosen subclass.
                    String actionStr = jsonObject.getString("Action");
                    // GOTO, URI, SOUND and MOVIE each map to one subclass; GOTOA and any other
                    // value leave action null, while Event and Region are still copied.
                    if ("GOTO".equals(type)) {
                        action = GsonUtil.toBean(actionStr, OFDAction.GoTo.class);
                    } else if ("URI".equals(type)) {
                        action = GsonUtil.toBean(actionStr, OFDAction.OFDURI.class);
                    } else if ("SOUND".equals(type)) {
                        action = GsonUtil.toBean(actionStr, OFDAction.OFDSound.class);
                    } else if ("MOVIE".equals(type)) {
                        action = GsonUtil.toBean(actionStr, OFDAction.OFDMovie.class);
                    } else if ("GOTOA".equals(type)) {

                    }
                }
                String event = null;
                if (!jsonObject.isNull("Event")) {
                    event = jsonObject.getString("Event");
                }
                String region = null;
                if (!jsonObject.isNull("Region")) {
                    region = jsonObject.getString("Region");
                }
                OFDAction ofdAction = new OFDAction();
                ofdAction.setType(type);
                ofdAction.setAction(action);
                ofdAction.setEvent(event);
                ofdAction.setRegion(region);
                return ofdAction;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads a graphic unit by its Type member and delegates to the matching concrete class;
     * writing delegates to the serialization context.
     */
    public static class GraphicUnitAdapter implements JsonSerializer<GraphicUnit>, JsonDeserializer<GraphicUnit> {

        @Override
        public GraphicUnit deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                JSONObject jsonObject = new JSONObject(json.toString());
                Iterator<String> it = jsonObject.keys();
                String type = null;
                // Stops at the first key equal to "Type"; a missing key or an empty value makes
                // the method return null.
                while (it.hasNext()) {
                    String key = it.next();
                    if (!TextUtils.isEmpty(key) && key.equals("Type")) {
                        type = jsonObject.getString(key);
                        break;
                    }
                }
                if (TextUtils.isEmpty(type)) {
                    return null;
                }
                // For example, {"Type":"ImageObject",...} is parsed as OFDImage; an unlisted Type
                // falls through to the final return null.
                if (type.equals("PathObject")) {
                    // toBean asks Gson for the concrete class, and this adapter is registered for
                    // GraphicUnit only, so parsing the subclass does not come back here.
                    return GsonUtil.toBean(json.toString(), OFDPath.class);
                } else if (type.equals("ImageObject")) {
                    return GsonUtil.toBean(json.toString(), OFDImage.class);
                } else if (type.equals("TextObject")) {
                    return GsonUtil.toBean(json.toString(), OFDTextbox.class);
                } else if (type.equals("VideoObject")) {
                    return GsonUtil.toBean(json.toString(), OFDVideo.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public JsonElement serialize(GraphicUnit src, Type typeOfSrc, JsonSerializationContext context) {
            // context.serialize(Object) uses the object's runtime class, so a subclass instance is
            // written with its own fields.
            return context.serialize(src);
        }
    }

    /**
     * Base for adapters that only produce JSON; read is final and always throws, so subclasses
     * implement only write.
     */
    public static abstract class WriteOnlyTypeAdapter<T> extends TypeAdapter<T> {

        @Override
        public final T read(JsonReader in) throws IOException {
            throw new UnsupportedOperationException("Only can write");
        }
    }
}
