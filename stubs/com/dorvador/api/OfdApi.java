package com.dorvador.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A plain stand-in for the vendor's native OFD engine, which can't be had. It opens an OFD
 * package (see OfdPackage) from a path, bytes or an OFDStream, answers the page count and page
 * sizes from it, and renders each page as a plain white page of the right size: page contents
 * (text, paths, images) are never drawn, and text selection and search have no layout to work on.
 * Annotations, resources and watermarks are kept in memory for as long as the document is open;
 * bookmarks, metadata and removed pages are kept in the package's XML and written by a save.
 * Whatever only the vendor's renderer and plugins can do (signatures, seals, invoices, export to
 * PDF or images, semantics, media) answers with an error Result rather than made-up data.
 * <p>
 * Pages are 1-based, annotation indexes too. Page boxes are in mm.
 * <p>
 * renderPageBitmap takes Render.RenderPage.Input: Rect is the page region [left, top, right,
 * bottom] in mm (null for the whole page), and the bitmap is that region at Dpi × Scale: each side
 * is round(mm / 25.4 × Dpi × Scale) pixels, at least 1. getBitmapBuffer then gives width × height ×
 * 4 bytes, rows from the top, each pixel in R, G, B, A byte order: the layout that
 * Bitmap.copyPixelsFromBuffer expects for an ARGB_8888 bitmap, which is how
 * CommonUtils.createBitmap(byte[], w, h) turns it into a Bitmap.
 */
public class OfdApi {
	private static final float MM_PER_INCH = 25.4f;
	private static final AtomicLong handles = new AtomicLong();
	private static final Map<Long, byte[]> bitmaps = new ConcurrentHashMap<>();
	private static final Map<Long, Integer> bitmapWidths = new ConcurrentHashMap<>();
	private static final String NO_ENGINE = " needs the vendor's OFD engine, which this stand-in does not have";

	private long apiCtx = handles.incrementAndGet();
	private OfdPackage pkg;
	private String filePath;
	private int errorCode;
	private long lastAnnotId;
	/** Annotations by page; each is the OFDAnnotation JSON it was given, with its Id. */
	private final Map<OfdPackage.Page, List<JsonObject>> annots = new ConcurrentHashMap<>();
	private final Map<Long, byte[]> resources = new LinkedHashMap<>();

	/** The e-seal plugin is only noted: the stand-in loads none, so signing stays unavailable. */
	private static String oesPluginPath;

	public long getApiCtx() {
		return apiCtx;
	}

	public void close() {
		pkg = null;
		annots.clear();
		resources.clear();
		apiCtx = 0;
	}

	public static void Dispose() {
		bitmaps.clear();
		bitmapWidths.clear();
		oesPluginPath = null;
	}

	public static void addOesPluginPath(String so, String version) {
		oesPluginPath = so;
	}

	public int getErrorCode() {
		return errorCode;
	}

	// ---- open, create, save, export

	public Result openFile(String path, String typeJson) {
		try (InputStream in = new FileInputStream(path)) {
			return open(OfdPackage.readAll(in), typeJson, path);
		} catch (IOException e) {
			return Results.error(e.toString());
		}
	}

	public Result openFile(byte[] buffer, String typeJson) {
		return open(buffer, typeJson, null);
	}

	public Result openFile(OFDStream stream, String typeJson) {
		try {
			stream.seek(0);
			ByteBuffer buffer = ByteBuffer.allocate((int) stream.size());
			while (buffer.hasRemaining() && stream.read(buffer) > 0) {
				// reads until the buffer holds the whole stream
			}
			return open(buffer.array(), typeJson, null);
		} catch (IOException | RuntimeException e) {
			return Results.error(e.toString());
		}
	}

	private Result open(byte[] data, String typeJson, String path) {
		if (typeJson != null && !"OFD".equalsIgnoreCase(json(typeJson).get("FileType").getAsString())) {
			return Results.error("Opening " + typeJson + NO_ENGINE);
		}
		try {
			pkg = OfdPackage.read(data);
			filePath = path;
			return Results.ok(null);
		} catch (Exception e) {
			pkg = null;
			return Results.error("Not an OFD package: " + e);
		}
	}

	public Result createDocument(String savePath, String json) {
		JsonObject input = json(json);
		try {
			pkg = OfdPackage.create(input.get("Count").getAsInt(), input.get("Width").getAsFloat(), input.get("Height").getAsFloat());
			filePath = savePath == null || savePath.isEmpty() ? null : savePath;
			return Results.ok(null);
		} catch (Exception e) {
			return Results.error(e.toString());
		}
	}

	public Result save(Object options) {
		return filePath == null ? Results.error("The document has no file to save to") : saveToFile(filePath, options);
	}

	public Result saveToFile(String path, Object options) {
		if (pkg == null) {
			return noDocument();
		}
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(pkg.toZip());
			return Results.ok(null);
		} catch (Exception e) {
			return Results.error(e.toString());
		}
	}

	public Result saveToStream(OFDStream stream, Object options) {
		Result zip = saveToBuffer(options);
		if (zip.isSuccess()) {
			try {
				stream.seek(0);
			} catch (IOException e) {
				return Results.error(e.toString());
			}
			stream.write(ByteBuffer.wrap((byte[]) zip.getResult()));
		}
		return zip;
	}

	public Result saveToBuffer(Object options) {
		if (pkg == null) {
			return noDocument();
		}
		try {
			return Results.ok(pkg.toZip());
		} catch (Exception e) {
			return Results.error(e.toString());
		}
	}

	public Result exportToFile(String path, String fileName, String json) {
		return Results.error("Export to PDF or images" + NO_ENGINE);
	}

	public Result exportToStream(OFDStream stream, Object options) {
		return exportToFile(null, null, null);
	}

	public Result exportToBuffer(String json) {
		return exportToFile(null, null, null);
	}

	public Result insertDocument(String json) {
		return Results.error("Inserting another document" + NO_ENGINE);
	}

	/** Writes the pages in Range ("all" or "1,3,6") to FilePath as a new package. */
	public Result docSplit(String json) {
		if (pkg == null) {
			return noDocument();
		}
		JsonObject input = json(json);
		try {
			OfdPackage copy = OfdPackage.read(pkg.toZip());
			List<Integer> keep = pageRange(input.get("Range").getAsString());
			List<OfdPackage.Page> pages = new ArrayList<>(copy.pages);
			for (int i = 0; i < pages.size(); i++) {
				if (!keep.contains(i + 1)) {
					copy.removePage(pages.get(i));
				}
			}
			try (OutputStream out = new FileOutputStream(input.get("FilePath").getAsString())) {
				out.write(copy.toZip());
			}
			return Results.ok(null);
		} catch (Exception e) {
			return Results.error(e.toString());
		}
	}

	public Result removePages(String range) {
		if (pkg == null) {
			return noDocument();
		}
		List<OfdPackage.Page> remove = new ArrayList<>();
		for (int page : pageRange(range)) {
			remove.add(page(page));
		}
		for (OfdPackage.Page page : remove) {
			pkg.removePage(page);
			annots.remove(page);
		}
		return Results.ok(null);
	}

	// ---- pages and rendering

	public int getPageCount() {
		return pkg == null ? 0 : pkg.pages.size();
	}

	/** PageWH JSON: Width, Height and Rotate, and when asked, the ContentBox from the page's top left. */
	public Result getPageInfo(int page, String json) {
		OfdPackage.Page p = page(page);
		if (p == null) {
			return Results.error("No page " + page);
		}
		JsonObject info = new JsonObject();
		info.addProperty("Width", p.physicalBox[2]);
		info.addProperty("Height", p.physicalBox[3]);
		info.addProperty("Rotate", 0);
		JsonElement contentBox = json == null ? null : json(json).get("ContentBox");
		if (contentBox != null && contentBox.getAsBoolean()) {
			info.add("ContentBox", array(p.contentBox[0] - p.physicalBox[0], p.contentBox[1] - p.physicalBox[1], p.contentBox[2], p.contentBox[3]));
		}
		return Results.ok(info.toString());
	}

	/** Renders the region as a plain white page; answers the bitmap's handle, a Long. */
	public Result renderPageBitmap(String json) {
		JsonObject input = json(json);
		OfdPackage.Page p = page(input.get("PageIndex").getAsInt());
		if (p == null) {
			return Results.error("No page " + input.get("PageIndex"));
		}
		float[] rect = {0, 0, p.physicalBox[2], p.physicalBox[3]};
		JsonElement r = input.get("Rect");
		if (r != null && r.isJsonArray()) {
			for (int i = 0; i < 4; i++) {
				rect[i] = r.getAsJsonArray().get(i).getAsFloat();
			}
		}
		float pixelsPerMm = input.get("Dpi").getAsFloat() * input.get("Scale").getAsFloat() / MM_PER_INCH;
		int width = Math.max(1, Math.round((rect[2] - rect[0]) * pixelsPerMm));
		int height = Math.max(1, Math.round((rect[3] - rect[1]) * pixelsPerMm));
		byte[] pixels = new byte[width * height * 4];
		java.util.Arrays.fill(pixels, (byte) 0xFF);
		long handle = handles.incrementAndGet();
		bitmaps.put(handle, pixels);
		bitmapWidths.put(handle, width);
		return Results.ok(handle);
	}

	public int getBitmapWidth(long bitmap) {
		Integer width = bitmapWidths.get(bitmap);
		return width == null ? 0 : width;
	}

	public int getBitmapHeight(long bitmap) {
		byte[] pixels = bitmaps.get(bitmap);
		return pixels == null ? 0 : pixels.length / 4 / getBitmapWidth(bitmap);
	}

	public Result getBitmapBuffer(long bitmap) {
		byte[] pixels = bitmaps.get(bitmap);
		return pixels == null ? Results.error("No bitmap " + bitmap) : Results.ok(pixels);
	}

	public void bitmapDestroy(long bitmap) {
		bitmaps.remove(bitmap);
		bitmapWidths.remove(bitmap);
	}

	/** The 1-based index of the page with this ID, or 0. */
	public int getPageIndexByPageID(int pageId) {
		return pkg == null ? 0 : pkg.pageIndexById(String.valueOf(pageId));
	}

	// ---- text

	public Result selectText(String json) {
		return Results.error("Text layout" + NO_ENGINE);
	}

	public Result searchText(String json) {
		return selectText(json);
	}

	public void stopSearchText() {
		// searches answer at once, so none is ever running
	}

	// ---- annotations

	/** Adds the annotation JSON to the page at the 1-based index (appended for -1); answers its new Id, or 0. */
	public long insertAnnot(int page, int index, String json) {
		OfdPackage.Page p = page(page);
		errorCode = p == null ? Results.ERROR : 0;
		if (p == null) {
			return 0;
		}
		JsonObject annot = json(json);
		annot.addProperty("Id", ++lastAnnotId);
		List<JsonObject> list = annotList(p);
		list.add(index < 1 || index > list.size() ? list.size() : index - 1, annot);
		return lastAnnotId;
	}

	public void setAnnotByID(int page, int id, String json) {
		JsonObject annot = annot(page, id);
		if (annot != null) {
			List<JsonObject> list = annotList(page(page));
			JsonObject replaced = json(json);
			replaced.addProperty("Id", id);
			list.set(list.indexOf(annot), replaced);
		}
	}

	public void setAnnotPropertiesByID(int page, long id, String json) {
		JsonObject annot = annot(page, id);
		if (annot != null) {
			for (Map.Entry<String, JsonElement> e : json(json).entrySet()) {
				annot.add(e.getKey(), e.getValue());
			}
		}
	}

	/** Moves the Boundary by the matrix "a b c d e f" (x' = a x + c y + e, y' = b x + d y + f). */
	public void transformAnnotByID(int page, long id, String matrix) {
		JsonObject annot = annot(page, id);
		if (annot == null || !annot.has("Boundary")) {
			return;
		}
		String[] m = matrix.trim().split("\\s+");
		float[] v = new float[6];
		for (int i = 0; i < 6; i++) {
			v[i] = Float.parseFloat(m[i]);
		}
		JsonArray b = annot.getAsJsonArray("Boundary");
		float x = b.get(0).getAsFloat(), y = b.get(1).getAsFloat(), w = b.get(2).getAsFloat(), h = b.get(3).getAsFloat();
		float[] xs = new float[4], ys = new float[4];
		for (int i = 0; i < 4; i++) {
			float cx = x + (i % 2) * w, cy = y + (i / 2) * h;
			xs[i] = v[0] * cx + v[2] * cy + v[4];
			ys[i] = v[1] * cx + v[3] * cy + v[5];
		}
		float left = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
		float top = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
		float right = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
		float bottom = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
		annot.add("Boundary", array(left, top, right - left, bottom - top));
	}

	public void setAnnotAppearanceByID(int page, long id, String json) {
		JsonObject annot = annot(page, id);
		if (annot != null) {
			annot.add("Appearance", JsonParser.parseString(json));
		}
	}

	public void setAnnotParamsByID(int page, long id, String json) {
		JsonObject annot = annot(page, id);
		if (annot != null) {
			annot.add("AnnotParameters", JsonParser.parseString(json));
		}
	}

	public int getAnnotCount(int page) {
		OfdPackage.Page p = page(page);
		return p == null ? 0 : annotList(p).size();
	}

	public Result getAnnotByIndex(int page, int index) {
		OfdPackage.Page p = page(page);
		List<JsonObject> list = p == null ? null : annotList(p);
		return list == null || index < 1 || index > list.size()
				? Results.error("No annotation " + index + " on page " + page) : Results.ok(list.get(index - 1).toString());
	}

	public Result getAnnotByID(int page, long id) {
		JsonObject annot = annot(page, id);
		return annot == null ? Results.error("No annotation " + id + " on page " + page) : Results.ok(annot.toString());
	}

	public void removeAnnotByID(int page, long id) {
		JsonObject annot = annot(page, id);
		if (annot != null) {
			annotList(page(page)).remove(annot);
		}
	}

	public Result getAVIActions(int page) {
		return Results.error("Page media" + NO_ENGINE);
	}

	/** The parameters of every Purpose annotation, each as its JSON text. */
	public Result getPurposeAnnotParams() {
		JsonArray params = new JsonArray();
		for (List<JsonObject> list : annots.values()) {
			for (JsonObject annot : list) {
				if (annot.has("Subtype") && "Purpose".equals(annot.get("Subtype").getAsString()) && annot.has("AnnotParameters")) {
					params.add(annot.get("AnnotParameters").toString());
				}
			}
		}
		JsonObject output = new JsonObject();
		output.addProperty("AnnotCount", params.size());
		output.add("AnnotParameters", params);
		return Results.ok(output.toString());
	}

	/** Adds the Watermark of the input to each page of its PageRange as a Watermark annotation. */
	public Result addWatermark(String json) {
		if (pkg == null) {
			return noDocument();
		}
		JsonObject input = json(json);
		JsonObject mark = input.getAsJsonObject("Watermark");
		JsonObject params = new JsonObject();
		for (Map.Entry<String, JsonElement> e : mark.entrySet()) {
			params.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
		}
		JsonObject annot = new JsonObject();
		annot.addProperty("Type", "Watermark");
		annot.add("Boundary", array(number(mark, "X"), number(mark, "Y"), number(mark, "Width"), number(mark, "Height")));
		annot.add("AnnotParameters", params);
		for (int page : pageRange(input.get("PageRange").getAsString())) {
			insertAnnot(page, -1, annot.toString());
		}
		return Results.ok(null);
	}

	// ---- resources

	/** Keeps the file named by FilePath; answers its id, an Integer. */
	public Result addResource(String json) {
		try (InputStream in = new FileInputStream(json(json).get("FilePath").getAsString())) {
			int id = resources.size() + 1;
			resources.put((long) id, OfdPackage.readAll(in));
			return Results.ok(id);
		} catch (IOException e) {
			return Results.error(e.toString());
		}
	}

	public Result getMediaResource(long id) {
		byte[] data = resources.get(id);
		return data == null ? Results.error("No resource " + id) : Results.ok(data);
	}

	public Result resetMediaResource(long id, String path, String json) {
		if (!resources.containsKey(id)) {
			return Results.error("No resource " + id);
		}
		try (InputStream in = new FileInputStream(path)) {
			resources.put(id, OfdPackage.readAll(in));
			return Results.ok(null);
		} catch (IOException e) {
			return Results.error(e.toString());
		}
	}

	// ---- bookmarks, kept in Document.xml

	/** Input {"Bookmarks":[{"Name","PageIndex"}]}: each becomes a Bookmark whose Dest is the page's top left. */
	public Result addBookmark(String json) {
		if (pkg == null) {
			return noDocument();
		}
		for (JsonElement e : json(json).getAsJsonArray("Bookmarks")) {
			JsonObject mark = e.getAsJsonObject();
			OfdPackage.Page p = page(mark.get("PageIndex").getAsInt());
			if (p == null) {
				return Results.error("No page " + mark.get("PageIndex"));
			}
			Element bookmark = pkg.docXml.createElementNS(OfdPackage.NS, "ofd:Bookmark");
			bookmark.setAttribute("Name", mark.get("Name").getAsString());
			Element dest = pkg.docXml.createElementNS(OfdPackage.NS, "ofd:Dest");
			dest.setAttribute("Type", "XYZ");
			dest.setAttribute("PageID", p.element.getAttribute("ID"));
			dest.setAttribute("Left", "0");
			dest.setAttribute("Top", "0");
			bookmark.appendChild(dest);
			pkg.bookmarks().appendChild(bookmark);
		}
		return Results.ok(null);
	}

	/** Output {"Bookmarks":[{"Name","Index","PageIndex","Dest"}]}, Index and PageIndex 1-based. */
	public Result getBookmark(String json) {
		if (pkg == null) {
			return noDocument();
		}
		JsonArray list = new JsonArray();
		for (Element bookmark : OfdPackage.elements(pkg.docXml, "Bookmark")) {
			JsonObject mark = new JsonObject();
			mark.addProperty("Name", bookmark.getAttribute("Name"));
			mark.addProperty("Index", list.size() + 1);
			Element dest = OfdPackage.child(bookmark, "Dest");
			if (dest != null) {
				JsonObject region = new JsonObject();
				for (String name : new String[]{"Type", "PageID", "Left", "Top", "Right", "Bottom", "Zoom"}) {
					if (dest.hasAttribute(name)) {
						if (name.equals("Type")) {
							region.addProperty(name, dest.getAttribute(name));
						} else {
							region.addProperty(name, name.equals("PageID") ? (Number) (int) number(dest.getAttribute(name)) : number(dest.getAttribute(name)));
						}
					}
				}
				mark.add("Dest", region);
				mark.addProperty("PageIndex", pkg.pageIndexById(dest.getAttribute("PageID")));
			}
			list.add(mark);
		}
		JsonObject output = new JsonObject();
		output.add("Bookmarks", list);
		return Results.ok(output.toString());
	}

	/** Input {"Bookmarks":[{"Name"}]}: removes the bookmarks of those names. */
	public Result removeBookmark(String json) {
		return renameBookmarks(json, true);
	}

	/** Input {"Bookmarks":[{"Name","NewName"}]}. */
	public Result modifyBookmark(String json) {
		return renameBookmarks(json, false);
	}

	private Result renameBookmarks(String json, boolean remove) {
		if (pkg == null) {
			return noDocument();
		}
		int found = 0;
		for (JsonElement e : json(json).getAsJsonArray("Bookmarks")) {
			JsonObject mark = e.getAsJsonObject();
			for (Element bookmark : OfdPackage.elements(pkg.docXml, "Bookmark")) {
				if (bookmark.getAttribute("Name").equals(mark.get("Name").getAsString())) {
					found++;
					if (remove) {
						bookmark.getParentNode().removeChild(bookmark);
					} else {
						bookmark.setAttribute("Name", mark.get("NewName").getAsString());
					}
				}
			}
		}
		return found == 0 ? Results.error("No such bookmark") : Results.ok(null);
	}

	// ---- signatures, seals and invoices: the vendor's engine and e-seal plugin alone do these

	public Result sign(String json) {
		return Results.error("Signing" + NO_ENGINE + (oesPluginPath == null ? "" : " nor its e-seal plugin " + oesPluginPath));
	}

	public Result applySignature(String json) {
		return sign(json);
	}

	public Result verify(String json) {
		return Results.error("Verifying signatures" + NO_ENGINE);
	}

	public Result getSignatureInfo(Object options) {
		return verify(null);
	}

	public Result getSignatureValue(String json) {
		return verify(null);
	}

	public Result getCertificateInfo(int index) {
		return verify(null);
	}

	public Result getOESPlugins() {
		return sign(null);
	}

	public Result getSealList(String json) {
		return sign(null);
	}

	public Result getSealImage(String json) {
		return sign(null);
	}

	public Result getSealInfo(String json) {
		return sign(null);
	}

	public Result getCertList(String json) {
		return sign(null);
	}

	public Result getInvoiceInfo(int index) {
		return Results.error("Reading invoices" + NO_ENGINE);
	}

	/** The number of Signature entries the package's Signatures.xml lists. */
	public int getSignatureCount() {
		try {
			Document signatures = pkg == null ? null : pkg.linked(pkg.ofdXml, "OFD.xml", "Signatures");
			return signatures == null ? 0 : OfdPackage.elements(signatures, "Signature").size();
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- metadata, kept in OFD.xml's DocInfo

	/** DocInfo's entries but CustomDatas, by element name. */
	public Result getStandardMetadata() {
		if (pkg == null) {
			return noDocument();
		}
		return Results.ok(texts(pkg.docInfo(), "CustomDatas").toString());
	}

	public Result getCustomMetadata(Object options) {
		if (pkg == null) {
			return noDocument();
		}
		JsonObject map = new JsonObject();
		for (Element e : OfdPackage.children(OfdPackage.child(pkg.docInfo(), "CustomDatas"), "CustomData")) {
			map.addProperty(e.getAttribute("Name"), e.getTextContent());
		}
		return Results.ok(map.toString());
	}

	public Result getAllMetadata() {
		Result standard = getStandardMetadata();
		if (!standard.isSuccess()) {
			return standard;
		}
		JsonObject map = json((String) standard.getResult());
		for (Map.Entry<String, JsonElement> e : json((String) getCustomMetadata(null).getResult()).entrySet()) {
			map.add(e.getKey(), e.getValue());
		}
		return Results.ok(map.toString());
	}

	/** Input: a map of names to values, each added or replaced. */
	public Result addCustomMetadata(String json) {
		return setCustomData(json(json), false);
	}

	/** Input {"Type":"remove"|"modify","CustomDatas":{name:value}}. */
	public Result processMetadata(String json) {
		JsonObject input = json(json);
		return setCustomData(input.getAsJsonObject("CustomDatas"), "remove".equals(input.get("Type").getAsString()));
	}

	private Result setCustomData(JsonObject data, boolean remove) {
		if (pkg == null) {
			return noDocument();
		}
		Element info = pkg.docInfo();
		Element datas = OfdPackage.child(info, "CustomDatas");
		if (datas == null) {
			datas = (Element) info.appendChild(pkg.ofdXml.createElementNS(OfdPackage.NS, "ofd:CustomDatas"));
		}
		for (Map.Entry<String, JsonElement> e : data.entrySet()) {
			Element item = null;
			for (Element c : OfdPackage.children(datas, "CustomData")) {
				item = c.getAttribute("Name").equals(e.getKey()) ? c : item;
			}
			if (remove) {
				if (item == null) {
					return Results.error("No custom data " + e.getKey());
				}
				datas.removeChild(item);
				continue;
			}
			if (item == null) {
				item = (Element) datas.appendChild(pkg.ofdXml.createElementNS(OfdPackage.NS, "ofd:CustomData"));
				item.setAttribute("Name", e.getKey());
			}
			item.setTextContent(e.getValue().getAsString());
		}
		return Results.ok(null);
	}

	// ---- attachments, read from the package's Attachments.xml

	public int getAttachmentCount() {
		return attachments().size();
	}

	/** Output {"Attachments":[{the Attachment's attributes, "FileLoc"}]}, for a range such as "1,3-4" (null for all). */
	public Result getAttachmentInfo(String range) {
		if (pkg == null) {
			return noDocument();
		}
		List<Element> all = attachments();
		List<Integer> wanted = range == null ? null : numbers(range, all.size());
		JsonArray list = new JsonArray();
		for (int i = 0; i < all.size(); i++) {
			if (wanted == null || wanted.contains(i + 1)) {
				JsonObject item = new JsonObject();
				for (int a = 0; a < all.get(i).getAttributes().getLength(); a++) {
					item.addProperty(all.get(i).getAttributes().item(a).getNodeName(), all.get(i).getAttributes().item(a).getNodeValue());
				}
				Element loc = OfdPackage.child(all.get(i), "FileLoc");
				item.addProperty("FileLoc", loc == null ? null : loc.getTextContent().trim());
				list.add(item);
			}
		}
		JsonObject output = new JsonObject();
		output.add("Attachments", list);
		return Results.ok(output.toString());
	}

	/** Input {"ID","FilePath"}: writes the attachment with that ID (or 1-based index) to FilePath. */
	public Result exportAttachmentToFile(String json) {
		JsonObject input = json(json);
		String id = input.get("ID").getAsString();
		List<Element> all = attachments();
		for (int i = 0; i < all.size(); i++) {
			Element loc = OfdPackage.child(all.get(i), "FileLoc");
			if (loc != null && (id.equals(all.get(i).getAttribute("ID")) || id.equals(String.valueOf(i + 1)))) {
				byte[] data = pkg.entries.get(OfdPackage.resolve(OfdPackage.dir(attachmentsPath()), loc.getTextContent().trim()));
				if (data == null) {
					break;
				}
				try (OutputStream out = new FileOutputStream(input.get("FilePath").getAsString())) {
					out.write(data);
					return Results.ok(null);
				} catch (IOException e) {
					return Results.error(e.toString());
				}
			}
		}
		return Results.error("No attachment " + id);
	}

	private String attachmentsPath() {
		Element link = OfdPackage.first(pkg.docXml, "Attachments");
		return link == null ? null : OfdPackage.resolve(OfdPackage.dir(pkg.docPath), link.getTextContent().trim());
	}

	private List<Element> attachments() {
		try {
			Document xml = pkg == null ? null : pkg.linked(pkg.docXml, pkg.docPath, "Attachments");
			return xml == null ? new ArrayList<Element>() : OfdPackage.elements(xml, "Attachment");
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	// ---- document structure

	public Result getSemantics() {
		return Results.error("Semantics" + NO_ENGINE);
	}

	public Result getSemanticsRects(int page, int id) {
		return getSemantics();
	}

	/** Document.xml's Permissions, by element name (Print by its Printable attribute). */
	public Result getPermissions() {
		if (pkg == null) {
			return noDocument();
		}
		Element permissions = OfdPackage.first(pkg.docXml, "Permissions");
		JsonObject map = texts(permissions, "Print");
		Element print = OfdPackage.child(permissions, "Print");
		if (print != null) {
			map.addProperty("Print", !"false".equals(print.getAttribute("Printable")));
		}
		return Results.ok(map.toString());
	}

	/** Output {"Outlines":[OutLine]} from Document.xml's Outlines, with each entry's Goto actions. */
	public Result getOutline(String json) {
		if (pkg == null) {
			return noDocument();
		}
		JsonObject output = new JsonObject();
		output.add("Outlines", outlines(OfdPackage.first(pkg.docXml, "Outlines")));
		return Results.ok(output.toString());
	}

	private JsonArray outlines(Element parent) {
		JsonArray list = new JsonArray();
		for (Element elem : OfdPackage.children(parent, "OutlineElem")) {
			JsonObject outline = new JsonObject();
			outline.addProperty("Title", elem.getAttribute("Title"));
			outline.addProperty("Expanded", !"false".equals(elem.getAttribute("Expanded")));
			JsonArray actions = new JsonArray();
			for (Element action : OfdPackage.children(OfdPackage.child(elem, "Actions"), "Action")) {
				Element dest = OfdPackage.child(OfdPackage.child(action, "Goto"), "Dest");
				if (dest != null) {
					JsonObject goTo = new JsonObject();
					goTo.addProperty("PageID", (int) number(dest.getAttribute("PageID")));
					goTo.addProperty("PageIndex", pkg.pageIndexById(dest.getAttribute("PageID")));
					goTo.addProperty("Left", number(dest.getAttribute("Left")));
					goTo.addProperty("Top", number(dest.getAttribute("Top")));
					goTo.addProperty("Zoom", number(dest.getAttribute("Zoom")));
					JsonObject ofdAction = new JsonObject();
					ofdAction.addProperty("Type", "GOTO");
					ofdAction.addProperty("Event", action.getAttribute("Event"));
					ofdAction.add("Action", goTo);
					actions.add(ofdAction);
				}
			}
			outline.add("Actions", actions);
			JsonArray child = outlines(elem);
			outline.addProperty("Count", child.size());
			outline.add("Child", child);
			list.add(outline);
		}
		return list;
	}

	// ---- helpers

	private Result noDocument() {
		return Results.error("No document is open");
	}

	/** The page at a 1-based index, or null. */
	private OfdPackage.Page page(int page) {
		return pkg == null || page < 1 || page > pkg.pages.size() ? null : pkg.pages.get(page - 1);
	}

	private List<JsonObject> annotList(OfdPackage.Page page) {
		return annots.computeIfAbsent(page, p -> new CopyOnWriteArrayList<>());
	}

	/** The annotation with this Id on the page, or null; either way sets the error code. */
	private JsonObject annot(int page, long id) {
		OfdPackage.Page p = page(page);
		JsonObject found = null;
		for (JsonObject annot : p == null ? new ArrayList<JsonObject>() : annotList(p)) {
			found = annot.get("Id").getAsLong() == id ? annot : found;
		}
		errorCode = found == null ? Results.ERROR : 0;
		return found;
	}

	/** The 1-based pages of a range such as "1-3,6"; "all", "" and null mean every page. */
	private List<Integer> pageRange(String range) {
		return numbers(range == null || range.isEmpty() || "all".equalsIgnoreCase(range) ? "1-" + getPageCount() : range, getPageCount());
	}

	private static List<Integer> numbers(String range, int max) {
		List<Integer> result = new ArrayList<>();
		for (String part : range.split(",")) {
			String[] ends = part.trim().split("-");
			if (ends[0].isEmpty()) {
				continue;
			}
			int to = Integer.parseInt(ends[ends.length - 1].trim());
			for (int i = Integer.parseInt(ends[0].trim()); i <= to && i <= max; i++) {
				result.add(i);
			}
		}
		return result;
	}

	/** The text of each child element of parent but the one named except, by element name. */
	private static JsonObject texts(Element parent, String except) {
		JsonObject map = new JsonObject();
		for (Element e : OfdPackage.children(parent, null)) {
			if (!e.getLocalName().equals(except)) {
				map.addProperty(e.getLocalName(), e.getTextContent().trim());
			}
		}
		return map;
	}

	private static JsonObject json(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	private static JsonArray array(float... values) {
		JsonArray array = new JsonArray();
		for (float v : values) {
			array.add(v);
		}
		return array;
	}

	private static float number(JsonObject object, String name) {
		JsonElement e = object.get(name);
		return e == null ? 0 : number(e.getAsString());
	}

	private static float number(String text) {
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
