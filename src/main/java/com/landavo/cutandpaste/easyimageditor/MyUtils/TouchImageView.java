package com.landavo.cutandpaste.easyimageditor.MyUtils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that first shows its picture whole, fitted to the view. A pinch zooms it in and
 * back out, never below that fitted size; while zoomed in, one finger pans it. While it is not
 * zoomed it lets the parent ViewPager take horizontal swipes.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/** The zoom relative to the fitted size; 1 while fitted. */
	private float zoom = 1;
	private float lastX, lastY;
	private int lastPointerCount;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Starts from the fitted matrix that FIT_CENTER drew with.
						if (getScaleType() != ScaleType.MATRIX) {
							matrix.set(getImageMatrix());
							setScaleType(ScaleType.MATRIX);
						}
						float factor = Math.max(detector.getScaleFactor(), 1 / zoom);
						zoom *= factor;
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						keepInView();
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			// A pinch belongs to this view, not to the pager's swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Pans only when the previous event had one finger too, so lifting a pinch's finger does
		// not jump the picture.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& lastPointerCount == 1 && zoom > 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			keepInView();
		}
		lastX = event.getX();
		lastY = event.getY();
		lastPointerCount = event.getPointerCount();
		return true;
	}

	/** The ViewPager swipes only when the zoomed picture has no more room to pan that way. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (zoom <= 1) {
			return false;
		}
		RectF shown = shownRect();
		return direction < 0 ? shown.left < 0 : shown.right > getWidth();
	}

	private RectF shownRect() {
		RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(),
				getDrawable().getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** Centres an axis the picture doesn't fill, and keeps the view covered on an axis it fills. */
	private void keepInView() {
		if (zoom <= 1.001f) {
			zoom = 1;
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		RectF shown = shownRect();
		matrix.postTranslate(shift(shown.left, shown.right, getWidth()),
				shift(shown.top, shown.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - start - end) / 2;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
