package com.dorvador.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Part of the plain stand-in for the vendor's native OFD engine, which can't be had: an OFD
 * package (a zip whose OFD.xml leads to Document.xml and its pages) held in memory. It reads the
 * page list and the page sizes (PhysicalBox and ContentBox, in mm, from the page's Area or the
 * document's PageArea), and keeps bookmarks, metadata and removed pages in the package's own XML,
 * so that a save writes them back. Page contents are never read or drawn.
 */
final class OfdPackage {
	static final String NS = "http://www.ofdspec.org/2016";
	/** An OFD page without any PhysicalBox is taken as A4. */
	private static final float[] A4 = {0, 0, 210, 297};
	/** Document.xml children that come after Bookmarks, in schema order. */
	private static final List<String> AFTER_BOOKMARKS = Arrays.asList("Attachments", "Annotations", "CustomTags", "Extensions");

	final Map<String, byte[]> entries;
	final Document ofdXml;
	final Document docXml;
	final String docPath;
	final List<Page> pages = new ArrayList<>();

	static final class Page {
		final Element element;
		/** x, y, width, height in mm. */
		final float[] physicalBox;
		final float[] contentBox;

		Page(Element element, float[] physicalBox, float[] contentBox) {
			this.element = element;
			this.physicalBox = physicalBox;
			this.contentBox = contentBox;
		}
	}

	static OfdPackage read(byte[] zip) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (!e.isDirectory()) {
					entries.put(resolve("", e.getName()), readAll(in));
				}
			}
		}
		return new OfdPackage(entries);
	}

	/** A new package of count blank pages, width by height mm each. */
	static OfdPackage create(int count, float width, float height) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		String ns = " xmlns:ofd=\"" + NS + "\"";
		entries.put("OFD.xml", (head + "<ofd:OFD" + ns + " DocType=\"OFD\" Version=\"1.0\"><ofd:DocBody><ofd:DocInfo>"
				+ "<ofd:DocID>" + java.util.UUID.randomUUID().toString().replace("-", "") + "</ofd:DocID>"
				+ "<ofd:CreationDate>" + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date())
				+ "</ofd:CreationDate></ofd:DocInfo><ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>")
				.getBytes(StandardCharsets.UTF_8));
		StringBuilder doc = new StringBuilder(head).append("<ofd:Document").append(ns).append("><ofd:CommonData><ofd:MaxUnitID>")
				.append(count).append("</ofd:MaxUnitID><ofd:PageArea><ofd:PhysicalBox>0 0 ").append(width).append(' ').append(height)
				.append("</ofd:PhysicalBox></ofd:PageArea></ofd:CommonData><ofd:Pages>");
		for (int i = 0; i < count; i++) {
			doc.append("<ofd:Page ID=\"").append(i + 1).append("\" BaseLoc=\"Pages/Page_").append(i).append("/Content.xml\"/>");
			entries.put("Doc_0/Pages/Page_" + i + "/Content.xml", (head + "<ofd:Page" + ns + "/>").getBytes(StandardCharsets.UTF_8));
		}
		entries.put("Doc_0/Document.xml", doc.append("</ofd:Pages></ofd:Document>").toString().getBytes(StandardCharsets.UTF_8));
		return new OfdPackage(entries);
	}

	private OfdPackage(Map<String, byte[]> entries) throws Exception {
		this.entries = entries;
		ofdXml = parse("OFD.xml");
		Element docRoot = first(ofdXml, "DocRoot");
		if (docRoot == null) {
			throw new IOException("OFD.xml names no DocRoot");
		}
		docPath = resolve("", docRoot.getTextContent().trim());
		docXml = parse(docPath);
		Element pageArea = first(docXml, "PageArea");
		float[] defaultBox = box(pageArea, "PhysicalBox", A4);
		float[] defaultContent = box(pageArea, "ContentBox", defaultBox);
		for (Element page : elements(docXml, "Page")) {
			String loc = resolve(dir(docPath), page.getAttribute("BaseLoc"));
			Element area = entries.containsKey(loc) ? first(parse(loc), "Area") : null;
			float[] physical = box(area, "PhysicalBox", defaultBox);
			pages.add(new Page(page, physical, box(area, "ContentBox", area == null ? defaultContent : physical)));
		}
	}

	/** The package as an OFD zip, with the XML it changed. */
	byte[] toZip() throws Exception {
		entries.put("OFD.xml", serialize(ofdXml));
		entries.put(docPath, serialize(docXml));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(e.getKey()));
				out.write(e.getValue());
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** Removes a page from the list and from Document.xml. */
	void removePage(Page page) {
		pages.remove(page);
		page.element.getParentNode().removeChild(page.element);
	}

	/** The 1-based index of the page with this ID, or 0. */
	int pageIndexById(String id) {
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).element.getAttribute("ID").equals(id)) {
				return i + 1;
			}
		}
		return 0;
	}

	/** The Bookmarks element of Document.xml, made in its schema place when missing. */
	Element bookmarks() {
		Element root = docXml.getDocumentElement();
		Element bookmarks = child(root, "Bookmarks");
		if (bookmarks == null) {
			bookmarks = docXml.createElementNS(NS, "ofd:Bookmarks");
			Node before = null;
			for (Node n = root.getFirstChild(); n != null && before == null; n = n.getNextSibling()) {
				before = AFTER_BOOKMARKS.contains(n.getLocalName()) ? n : null;
			}
			root.insertBefore(bookmarks, before);
		}
		return bookmarks;
	}

	/** The DocInfo element of OFD.xml. */
	Element docInfo() {
		return first(ofdXml, "DocInfo");
	}

	/** The parsed XML a DocBody or Document.xml element names by path, or null. */
	Document linked(Document from, String from_path, String name) throws Exception {
		Element link = first(from, name);
		String loc = link == null ? null : resolve(dir(from_path), link.getTextContent().trim());
		return loc != null && entries.containsKey(loc) ? parse(loc) : null;
	}

	Document parse(String path) throws Exception {
		byte[] data = entries.get(path);
		if (data == null) {
			throw new IOException("no " + path + " in the package");
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
	}

	static byte[] serialize(Document xml) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xml), new StreamResult(out));
		return out.toByteArray();
	}

	static Element first(Document xml, String localName) {
		NodeList list = xml.getElementsByTagNameNS("*", localName);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	static List<Element> elements(Document xml, String localName) {
		NodeList list = xml.getElementsByTagNameNS("*", localName);
		List<Element> result = new ArrayList<>();
		for (int i = 0; i < list.getLength(); i++) {
			result.add((Element) list.item(i));
		}
		return result;
	}

	/** The direct child elements of parent with this local name (all of them for null). */
	static List<Element> children(Element parent, String localName) {
		List<Element> result = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				result.add((Element) n);
			}
		}
		return result;
	}

	static Element child(Element parent, String localName) {
		List<Element> list = children(parent, localName);
		return list.isEmpty() ? null : list.get(0);
	}

	/** A box "x y w h" under parent, or the fallback. */
	private static float[] box(Element parent, String name, float[] fallback) {
		Element box = child(parent, name);
		if (box == null) {
			return fallback;
		}
		String[] v = box.getTextContent().trim().split("\\s+");
		return new float[]{Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3])};
	}

	static String dir(String path) {
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	/** A package path: absolute locations start at the root, others at baseDir; "." and ".." are resolved. */
	static String resolve(String baseDir, String loc) {
		List<String> parts = new ArrayList<>();
		for (String part : ((loc.startsWith("/") ? "" : baseDir) + loc).split("/")) {
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (!part.isEmpty() && !part.equals(".")) {
				parts.add(part);
			}
		}
		return String.join("/", parts);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
