package com.landavo.cutandpaste.easyimageditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * The collage surface. It draws the pasted shapes in order, the last one on top. One finger drags
 * the topmost shape under it; with a second finger down, that shape scales and turns about its
 * centre. A tap on a shape reports it to the onImageTouchListener.
 */
public class PhotoSortrView extends View {

	/** The listener interface for receiving taps on a pasted shape. */
	public interface onImageTouchListener {
		void onImageTouch(Img image);
	}

	/** One pasted shape: its bitmap, its centre in the view, its scale and its angle in degrees. */
	public static class Img {
		private final Bitmap bitmap;
		private float centerX, centerY;
		private float scale = 1;
		private float angle;

		Img(Bitmap bitmap, float centerX, float centerY) {
			this.bitmap = bitmap;
			this.centerX = centerX;
			this.centerY = centerY;
		}

		/** Turns the view point back into the bitmap's own frame and tests it against the bitmap. */
		boolean contains(float x, float y) {
			double rad = Math.toRadians(-angle);
			float dx = x - centerX;
			float dy = y - centerY;
			double localX = (dx * Math.cos(rad) - dy * Math.sin(rad)) / scale;
			double localY = (dx * Math.sin(rad) + dy * Math.cos(rad)) / scale;
			return Math.abs(localX) <= bitmap.getWidth() / 2f
					&& Math.abs(localY) <= bitmap.getHeight() / 2f;
		}

		void draw(Canvas canvas) {
			canvas.save();
			canvas.translate(centerX, centerY);
			canvas.rotate(angle);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
			canvas.restore();
		}
	}

	private final ArrayList<Img> images = new ArrayList<Img>();
	private onImageTouchListener listener;
	private final int touchSlop;
	/** The shape under the first finger of the current touch. */
	private Img touched;
	private float downX, downY, lastX, lastY;
	/** Set once the touch is no longer a tap: it moved past the touch slop or became a pinch. */
	private boolean moved;
	/** The fingers' span and angle, and the shape's scale and angle, when the pinch began. */
	private float startSpan, startFingerAngle, startScale, startAngle;

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setonShowDialog(onImageTouchListener listener) {
		this.listener = listener;
	}

	/** Adds the bitmap as a new shape above the others, centred in the view. */
	public void loadImages(Context context, Bitmap bitmap, int type, int i) {
		images.add(new Img(bitmap, getWidth() / 2f, getHeight() / 2f));
		invalidate();
	}

	public void deletObject(Img img) {
		images.remove(img);
		invalidate();
	}

	public void objectMoveToFront(Img img) {
		images.remove(img);
		images.add(img);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Img img : images) {
			img.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = null;
			for (int i = images.size() - 1; i >= 0 && touched == null; i--) {
				if (images.get(i).contains(event.getX(), event.getY())) {
					touched = images.get(i);
				}
			}
			downX = event.getX();
			downY = event.getY();
			moved = false;
			// A touch on no shape is not followed, so it changes nothing.
			if (touched == null) {
				return false;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				startSpan = span(event);
				startFingerAngle = fingerAngle(event);
				startScale = touched.scale;
				startAngle = touched.angle;
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				touched.scale = startScale * span(event) / startSpan;
				touched.angle = startAngle + fingerAngle(event) - startFingerAngle;
			} else {
				touched.centerX += event.getX() - lastX;
				touched.centerY += event.getY() - lastY;
				if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
					moved = true;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				listener.onImageTouch(touched);
			}
			break;
		}
		// When the first finger of a pinch lifts, the drag goes on from the finger that stays.
		int kept = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
				&& event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(kept);
		lastY = event.getY(kept);
		return true;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float fingerAngle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
	}
}
