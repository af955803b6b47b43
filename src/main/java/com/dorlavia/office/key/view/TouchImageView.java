/*
 * Shows a bitmap through one Matrix that maps the drawable into the view. fit resets that matrix
 * to a centred fit whenever the bitmap or the view size changes. Pinches post scales about their
 * focus, and one-finger moves post translations. After each change keepInside posts the shift that
 * keeps the image against the view's edges, or centred where it is smaller than the view.
 */
package com.dorlavia.office.key.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view, zooms it with two fingers (up to MAX_SCALE times
 * the fitted size) and pans it with one, never letting the image leave its edge inside the view.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/**
	 * The only transform of the image; every gesture posts onto it and then hands it to
	 * setImageMatrix.
	 */
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/** Zoom relative to the fitted size. */
	private float scale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Bounds the factor so that scale stays within 1..MAX_SCALE: at scale 3.5
						// a pinch factor of 1.5 is cut to 4 / 3.5 ≈ 1.14, which gives scale 4.
						float factor = Math.max(1f / scale,
								Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
						scale *= factor;
						matrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						keepInside();
						return true;
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0)
			return;
		// CENTER keeps the aspect ratio, so the whole image fits and the spare space on one axis
		// is split evenly; scale restarts at 1 for this fit.
		matrix.setRectToRect(
				new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Defaults to the highest pointer index. lastX/lastY are read from it on every event, so
		// the next move delta starts from where the finger is now and the image does not jump.
		int last = event.getPointerCount() - 1;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays goes on panning from where it is
			last = event.getActionIndex() == 0 ? 1 : 0;
			break;
		}
		lastX = event.getX(last);
		lastY = event.getY(last);
		return true;
	}

	/** Centres the image on an axis where it is smaller than the view, else closes any gap. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()),
				shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/**
	 * Returns the translation for one axis. When the image fits, it centres it: start 10, end 90
	 * and size 200 give 50, so the image moves to 60..140. Otherwise it closes any gap at the
	 * start or end edge.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size)
			return (size - end - start) / 2;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
