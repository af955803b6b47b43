/*
 * Runs OFDView end to end on a three-page OFD zip written to the cache folder. Before each test,
 * the static Document.inited flag is set by reflection and the view is laid out at 1080 by 1920.
 * The file is then loaded with vertical swiping and zoom on. Loading finishes after load()
 * returns, so waitFor idles the main looper until getDocument gives a document. After each test
 * the view is recycled and the flag is cleared, so the next test starts from the unset state.
 */
package com.dorvador.ofdview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.office.key.HostRunner;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.interfaces.OnPageChangeListener;
import com.dorvador.ofdview.models.PagePart;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OFDView over a small OFD package (two A4 pages and an A5 one), from behind the licence check:
 * the test leaves Document in the state a passed check leaves it in.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OFDViewTest {

	/**
	 * With 1080 px across, a 210 mm A4 page maps at 1080/210, about 5.14 px per mm.
	 */
	private static final int W = 1080;
	private static final int H = 1920;

	private OFDView view;
	/**
	 * Every page number OFDView reports through onPageChanged, in order.
	 */
	private final List<Integer> pageChanges = new ArrayList<>();

	@Before
	public void openBehindLicence() throws Exception {
		setLicensed(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new OFDView(activity);
		// The view is sized before load, and the page fitting below depends on its 1080 width.
		view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, W, H);
		view.fromFile(writeOfd(activity.getCacheDir()), null).defaultPage(0).swipeVertical(true).enabledScale(true)
				.onPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageChanged(int page, int pageCount) {
						pageChanges.add(page);
					}
				}).load();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getDocument() != null;
			}
		});
	}

	@After
	public void restoreLicenceCheck() throws Exception {
		view.recycle();
		// Cleared so the state set here doesn't carry into other tests.
		setLicensed(false);
	}

	@Test
	public void laysOutAndRendersPages() throws Exception {
		assertEquals(3, view.getPageCount());
		// Pages are fitted to the view width: A4 210×297 gives 1080 × 1527.4, and the A5 page, 148
		// mm of 210, gives 761.1 wide.
		float[] a4 = view.getMapOptimalPagesWH().get(0);
		float[] a5 = view.getMapOptimalPagesWH().get(2);
		assertEquals(W, a4[0], 0.5f);
		assertEquals(W * 297f / 210, a4[1], 0.5f);
		assertEquals(W * 148f / 210, a5[0], 0.5f);
		// The narrower A5 page is centred, with a gap of (1080 − 761.1) / 2, about 159.4 px on
		// each side.
		assertEquals((W - a5[0]) / 2, view.calculateGabW(2, true), 0.5f);
		// Vertical tops stack each page's height plus one divider, so page 2 starts after two A4
		// heights and two dividers.
		assertEquals(2 * (a4[1] + view.getDivider()), view.getVerticalPageTop(2), 0.5f);

		// Rendering finishes later: wait until page 0 has a thumbnail as its first part and at
		// least one more part.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<PagePart> parts = view.getCacheManager().getPageParts(0);
				return parts.size() > 1 && parts.get(0).isThumbnail();
			}
		});
		PagePart part = view.getCacheManager().getPageParts(0).get(1);
		// A part's bitmap width is its share of the page width times 1080, within 2 px for
		// rounding.
		assertEquals(part.getPageRelativeBounds().width() * W, part.getContentBitmap().getWidth(), 2);
		Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// 100 px down lies inside page 0, drawn white; the middle of the divider after it is drawn
		// light grey.
		assertEquals(Color.WHITE, screen.getPixel(W / 2, 100));
		assertEquals(Color.LTGRAY, screen.getPixel(W / 2, (int) (a4[1] + view.getDivider() / 2)));
	}

	@Test
	public void scrollsAndZooms() {
		// Scrolling down means a negative y offset; moving to minus page 1's top makes page 1
		// current and notifies the listener.
		view.moveTo(0, -view.getVerticalPageTop(1), false);
		assertEquals(1, view.getCurrentPage());
		assertEquals(Integer.valueOf(1), pageChanges.get(pageChanges.size() - 1));

		float before = view.getCurrentYOffset();
		// The finger moves 1000 px up, and the y offset must become more than 500 lower.
		drag(W / 2, 1500, W / 2, 500);
		assertTrue(view.getCurrentYOffset() < before - 500);

		// The page point under the screen centre must stay there when zooming to 2, within half a
		// unit.
		float[] centre = view.getRealXYPage(W / 2f, H / 2f);
		view.zoomTo(2f, false);
		assertEquals(2f, view.getZoom(), 0.001f);
		float[] after = view.getRealXYPage(W / 2f, H / 2f);
		assertEquals(centre[0], after[0], 0.5f);
		assertEquals(centre[1], after[1], 0.5f);
		// Zoom requests are clamped: 100 gives getMaxZoom and 0.01 gives getMinZoom.
		view.zoomTo(100f, false);
		assertEquals(view.getMaxZoom(), view.getZoom(), 0.001f);
		view.zoomTo(0.01f, false);
		assertEquals(view.getMinZoom(), view.getZoom(), 0.001f);

		// An offset far past the end is clamped so the last page's bottom meets the view's bottom:
		// offset = 1920 − top(2) − height(2).
		view.moveTo(0, -1e7f, false);
		assertEquals(2, view.getCurrentPage());
		assertEquals(H - view.getVerticalPageTop(2) - view.getMapOptimalPagesWH().get(2)[1], view.getCurrentYOffset(), 0.5f);
	}

	@Test
	public void reloadKeepsThePage() {
		view.jumpTo(2, false);
		// After the reload the layout is read horizontally: page 1 starts at least one view width
		// in, and the x offset sits at minus page 2's left.
		view.reload(view.getCurrentPage(), false, true);
		assertEquals(2, view.getCurrentPage());
		assertTrue(view.getHorizontalPageLeft(1) >= W);
		assertEquals(-view.getHorizontalPageLeft(2), view.getCurrentXOffset(), 0.5f);
	}

	@Test
	public void drawsARectangleAnnotationAndSelectsIt() {
		// Rectangle mode turns the next drag into an annotation and then falls back to MODE_NONE.
		view.setMode(OFDView.MODE_RECTANGLE);
		drag(200, 300, 600, 700);
		assertEquals(OFDView.MODE_NONE, view.getMode());
		List<OFDAnnotation> saved = view.getOFDAnnotationByPage(0);
		assertEquals(1, saved.size());
		OFDAnnotation rectangle = saved.get(0);
		assertEquals(OFDAnnotation.SUBTYPE_RECTANGLE, rectangle.getSubtype());
		// Boundaries are in page millimetres: with 210 mm over 1080 px, x 200 px is about 38.9 mm
		// and y 700 px about 136.1 mm.
		float mm = 210f / W;
		assertEquals(200 * mm, rectangle.getBoundary().left, 0.5f);
		assertEquals(700 * mm, rectangle.getBoundary().bottom, 0.5f);

		long t = SystemClock.uptimeMillis();
		// A tap at (400, 500), the rectangle's centre; idling a second lets any delayed tap
		// handling run before the selection is read.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 500, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 500, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(rectangle.getId(), view.getAnnotationModel().getId());
	}

	/**
	 * Sends a down, then five evenly spaced moves 100 ms apart, then an up 2 s after the down, all
	 * sharing the down time t.
	 */
	private void drag(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			view.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		view.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * Polls every 10 ms for up to 10 s, idling the main looper so posted callbacks run, then
	 * asserts once more so a timeout fails.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/**
	 * The field is static, so null is passed as the target.
	 */
	private static void setLicensed(boolean inited) throws Exception {
		Field field = Document.class.getDeclaredField("inited");
		field.setAccessible(true);
		field.set(null, inited);
	}

	/**
	 * OFD.xml points at Doc_0/Document.xml, whose common page area gives all three pages 210 by
	 * 297; only page 2 has a content file, and its own 148 by 210 box replaces that size.
	 */
	private static File writeOfd(File dir) throws Exception {
		String ns = "xmlns:ofd=\"http://www.ofdspec.org/2016\"";
		File file = new File(dir, "three.ofd");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			put(zip, "OFD.xml", "<ofd:OFD " + ns + " DocType=\"OFD\"><ofd:DocBody>"
					+ "<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>");
			put(zip, "Doc_0/Document.xml", "<ofd:Document " + ns + "><ofd:CommonData><ofd:PageArea>"
					+ "<ofd:PhysicalBox>0 0 210 297</ofd:PhysicalBox></ofd:PageArea></ofd:CommonData><ofd:Pages>"
					+ "<ofd:Page ID=\"1\" BaseLoc=\"Pages/Page_0/Content.xml\"/>"
					+ "<ofd:Page ID=\"2\" BaseLoc=\"Pages/Page_1/Content.xml\"/>"
					+ "<ofd:Page ID=\"3\" BaseLoc=\"Pages/Page_2/Content.xml\"/></ofd:Pages></ofd:Document>");
			put(zip, "Doc_0/Pages/Page_2/Content.xml", "<ofd:Page " + ns + "><ofd:Area>"
					+ "<ofd:PhysicalBox>0 0 148 210</ofd:PhysicalBox></ofd:Area></ofd:Page>");
		}
		return file;
	}

	private static void put(ZipOutputStream zip, String name, String xml) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(xml.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
