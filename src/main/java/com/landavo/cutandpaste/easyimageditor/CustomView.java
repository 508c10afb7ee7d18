package com.landavo.cutandpaste.easyimageditor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.landavo.cutandpaste.easyimageditor.Activities.PhotoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A view that shows the picked image fitted inside itself and lets the user trace a freehand
 * closed outline with a dashed line. While a finger is down it shows a round magnifier. When the
 * finger lifts, it reports the outline's bounds, path and points to the ActionListener.
 */
public class CustomView extends View {
	/** The listener interface for receiving cut events. It is registered
	 * with the view through setOnActionListener and is notified when the
	 * user finishes tracing a path. */
	public static interface ActionListener {

		/**
		 * On cut action listener.
		 * 
		 * @param rectBounds the rect bounds
		 * @param path the path
		 * @param points the traced points
		 */
		public void onCutActionListener(RectF rectBounds, Path path,
				ArrayList points);
	}

	/** The background color for the magnifier */
	private static final int MAGNIFY_GLASS_BG_COLOR = Color
			.parseColor("#37343b");
	/** The angle of the photo */
	private int angle;
	/** The bitmap the magnifier content is drawn into */
	private Bitmap bitmapMagnifier;
	/** Bitmap that contains the magnify icon */
	private Bitmap mBitmapMagnify;
	/** Icon that is normally displayed in the crop button */
	private Bitmap mBmpCutNormal;
	/** Icon that is normally displayed in the close button */
	private Bitmap mBmpCloseNormal;
	/** Icon that is displayed in the crop button, when pressed */
	private Bitmap mBmpCutSelected;
	/** Icon that is displayed in the close button, when pressed */
	private Bitmap mBmpCloseSelected;
	/** The canvas drawing into the magnifier bitmap */
	private Canvas mCanvasClip;
	/** Aspect ratio that is initially set */
	private float mInitialAspectRatio;
	/** Used to check for the move events */
	private float mLastX;
	/** The m last y. */
	private float mLastY;
	/** the main listener */
	private ActionListener mListener;
	/** Whether to maintain aspect ratio while cropping or not */
	private boolean mMaintainAspectRatio;
	/** The m motion edge. */
	private int mMotionEdge;
	/** Paint object use to draw the circle */
	private Paint mPaintCircle;
	/** Paint object for clipping */
	private Paint mPaintClip;
	/** Paint object for Zooming */
	private Paint mPaintZoom;
	/** The use to draw the track of the finger */
	private Path mPath;
	private Path mPath2Magnifier;
	/** The Rect destination */
	private Rect mRectDestClip;
	/** Measured screen data */
	private int mScreenHeight;
	private int mScreenWidth;
	/** Last point added to the traced path */
	private float mX, mY;
	/** Mode object to tell the current motion */
	private Object mode;
	/** New touch points according to the destination rectangle and src rect */
	private float newX1, newY1;
	/** Ratio in terms of the source bitmap */
	private float ratio;
	/** Rectangles to store the source and destination rectangle */
	private Rect rectDest;
	private Rect rectSrc;
	/** Actual touch points */
	private float x1, y1;
	private Context context;
	private Paint mPaint;
	/** The image Gap */
	public RectF gapRect;
	/** The dest */
	public Rect dest;
	private ArrayList mPoints;
	private Paint mDrawPaint;
	PointF last, start;
	private RectF bounds;
	private boolean isZooming, isTopCircle;
	private Bitmap mbitmap;
	private float mLineWidth;
	Uri image_uri;
	private int dashLineColor;

	/**
	 * Sets the on action listener.
	 * 
	 * @param actionlistener the new on action listener
	 */
	public void setOnActionListener(ActionListener actionlistener) {
		mListener = actionlistener;
	}

	/**
	 * Instantiates a new custom view.
	 * 
	 * @param context the context
	 */
	public CustomView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		this.context = context;
		mPaint = new Paint();
		gapRect = new RectF();
		mPoints = new ArrayList();
		mDrawPaint = new Paint();
		last = new PointF();
		start = new PointF();
		bounds = new RectF();
		isTopCircle = true;
		mLineWidth = 8;
		dashLineColor = Color.WHITE;
		try {

			image_uri = PhotoActivity.uri; /* get Image URI */
			mbitmap = getBitmap(image_uri); /* Get Bitmap of Image */
			
			ExifInterface exifReader = new ExifInterface(
					PhotoActivity.getRealPathFromURI(context, image_uri));
			int orientation = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			Log.e("SomeView", "orientation: " + orientation);
		

			mbitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);

		} catch (Exception e) {
			Log.e("SomwView", "IOException: " + e.toString());
		}

		init();
	}

	/**
	 * Instantiates a new custom view.
	 * 
	 * @param context the context
	 * @param attrs the attrs
	 */
	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		gapRect = new RectF();
		mPoints = new ArrayList();
		mDrawPaint = new Paint();
		last = new PointF();
		start = new PointF();
		bounds = new RectF();
		isTopCircle = true;
		mLineWidth = 8;
		dashLineColor = Color.WHITE;
		this.context = context;
		init();
	}

	/**
	 * Instantiates a new custom view.
	 * 
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public CustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		gapRect = new RectF();
		mPoints = new ArrayList();
		mDrawPaint = new Paint();
		last = new PointF();
		start = new PointF();
		bounds = new RectF();
		isTopCircle = true;
		mLineWidth = 8;
		dashLineColor = Color.WHITE;
		this.context = context;
		init();
	}

	/**
	 * Touch_move.
	 * 
	 * @param x the x
	 * @param y the y
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Ignores moves under 4 px on both axes. mX/mY change only when a point is kept, so the
		// distance is measured from the last kept point.
		if (dx >= 4 || dy >= 4) {
			mPath.lineTo(x, y);
			mX = x;
			mY = y;
			mPoints.add(new PointF(x, y));
		}
	}

	/**
	 * Touch_start.
	 * 
	 * @param x the x
	 * @param y the y
	 */
	private void touch_start(float x, float y) {
		// The listener receives these same list and path objects, so their contents are replaced
		// when the next trace starts.
		mPoints.clear();
		mPoints.add(new PointF(x, y));
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		start.x = mX;
		start.y = mY;
		mPath2Magnifier.reset();
		mDrawPaint.setColor(dashLineColor);

	}

	/**
	 * Touch_up.
	 * 
	 * @param x the x
	 * @param y the y
	 */
	private void touch_up(float x, float y) {
		last.x = mX;
		last.y = mY;
		mPath.lineTo(x, y);
		// Closes the outline back to its start, so bounds and path describe a closed region.
		mPath.lineTo(start.x, start.y);
		mPath.computeBounds(bounds, false);
		mPath2Magnifier.reset();

	}

	/**
	 * Clear path.
	 */
	public void clearPath() {
		bounds.setEmpty();
		mPath.reset();
		mPoints.clear();
		invalidate();

	}

	/**
	 * Maps the current touch point to bitmap coordinates.
	 */
	private void getExactTouchPoint() {
		// Bitmap pixels per view pixel. A 1264 px bitmap drawn 1080 wide gives about 1.17.
		ratio = mbitmap.getWidth() / (float) dest.width();
		newX1 = this.x1 - dest.left;
		newY1 = this.y1 - dest.top;
		newX1 = newX1 * ratio;
		newY1 = newY1 * ratio;
	}

	/**
	 * Used to determine the type of cropping event to be performed from touch
	 * location.
	 * 
	 * @param x the x
	 * @param y the y
	 * @return the hit
	 */
	public int getHit(float x, float y) {
		// Bit flags: 1 = nothing, 2 = left edge, 4 = right, 8 = top, 16 = bottom. Flags combine at
		// corners, e.g. left+top = 11. The result is 32 only inside the bounds and away from every
		// edge.
		int hit = 1;
		final RectF r = bounds;
		final float hysteresis = 20;
		boolean verticalCheck = (y >= r.top - hysteresis)
				&& (y < r.bottom + hysteresis);
		boolean horizCheck = (x >= r.left - hysteresis)
				&& (x < r.right + hysteresis);
		if (Math.abs(r.left - x) < hysteresis && verticalCheck)
			hit |= 2;
		if (Math.abs(r.right - x) < hysteresis && verticalCheck)
			hit |= 4;
		if (Math.abs(r.top - y) < hysteresis && horizCheck)
			hit |= 8;
		if (Math.abs(r.bottom - y) < hysteresis && horizCheck)
			hit |= 16;
		if (hit == 1 && r.contains((int) x, (int) y))
			hit = 32;
		return hit;
	}

	/**
	 * Gets the bitmap.
	 * 
	 * @param uri the uri
	 * @return the bitmap
	 */
	private Bitmap getBitmap(Uri uri) {
		Bitmap b = null;
		try {
			InputStream is;
			is = context.getContentResolver().openInputStream(uri);
			
			angle = getOrientation(context, image_uri);
			Log.e("SomeView","Orientation = "+angle);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Reads only the image size, so no pixel memory is allocated. This read uses up the
			// stream, which is why it is opened again below.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			is.close();
			int scale = 1;
			int size = o.outWidth * o.outHeight;
			double scalevalue = 1.0 / Math.pow(scale, 2);
			double Fsize = size * scalevalue;
			// Finds the smallest scale where pixels / scale² is at most 1,200,000. For 4000x3000
			// (12,000,000 px), scale 3 gives 1,333,333 and scale 4 gives 750,000, so the loop
			// stops at 4.
			while (Fsize > 1200000) {
				scale = scale + 1;
				scalevalue = 1.0 / Math.pow(scale, 2);
				Fsize = size * scalevalue;
			}

			is = context.getContentResolver().openInputStream(uri);
			if (scale > 1) {
				// Decodes with one step less subsampling, so the result is not below the pixel
				// budget. The resize below then brings it to about 1,200,000 pixels.
				scale--;
				o = new BitmapFactory.Options();
				o.inSampleSize = scale;
				b = BitmapFactory.decodeStream(is, null, o);

				int height = b.getHeight();
				int width = b.getWidth();
				// Keeps the aspect ratio and makes x*y about 1,200,000. For 2000x1500 (ratio
				// 1.333), y = sqrt(900000) ≈ 948 and x ≈ 1264.
				double y = Math.sqrt(1200000 / ((double) width / height));
				double x = (y / height) * width;

				Bitmap b2 = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);

				b.recycle();
				b = b2;

				System.gc();
			} else {
				b = BitmapFactory.decodeStream(is);
			}
			is.close();
			Matrix matrix = new Matrix();
			// Only 90, 180 and 270 change the matrix. Any other value, including -1 when the query
			// finds no row, leaves the image unrotated.
			if (angle == 90)
				matrix.postRotate(90);
			else if (angle == 180)
				matrix.postRotate(180);
			else if (angle == 270)
				matrix.postRotate(-90);
			
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
					matrix, true);
		} catch (IOException e) {
			// Returns null on read failure; onDraw skips the image when mbitmap is null.
			Log.e("", e.getMessage(), e);
			return null;
		}
		return b;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (mbitmap != null) {
			float orgRatio;
			float newRatio;
			float width, height;

			// Fits the bitmap inside the view and centres it. A 1264x948 bitmap in a 1080x1920
			// view is drawn 1080x810 with a top gap of (1920-810)/2 = 555.
			orgRatio = (float) mbitmap.getWidth() / mbitmap.getHeight();

			newRatio = getWidth() / orgRatio;
			height = newRatio;
			width = getWidth();

			gapRect.top = (getHeight() - height) / 2;
			// top and bottom both hold the gap size, not a coordinate; left and right do the same
			// in the branch below.
			gapRect.bottom = (getHeight() - height) / 2;

			// When the bitmap is too tall at full width, it is fitted to the view height and
			// centred horizontally instead.
			if (newRatio > getHeight()) {
				height = getHeight();
				width = getHeight() * orgRatio;
				gapRect.left = (getWidth() - width) / 2;
				gapRect.right = (getWidth() - width) / 2;
				gapRect.top = 0;
				gapRect.bottom = 0;
				Log.e("View", getHeight() + " height : newHeight" + height);

			}
			dest = new Rect((int) gapRect.left, (int) gapRect.top,
					(int) (gapRect.left + width), (int) (gapRect.top + height));
			canvas.drawBitmap(mbitmap, null, dest, null);
			mPaint.setColor(Color.BLUE);
		}

		// The magnifier needs the photo and its dest; with no photo loaded there is nothing to
		// magnify.
		if (isZooming && mbitmap != null) {
			getExactTouchPoint();
			customMagnifyView(canvas);
		}
		canvas.drawPath(mPath, mDrawPaint);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onTouchEvent(MotionEvent event) {
		x1 = event.getX();
		y1 = event.getY();

		invalidate();

		isZooming = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touch_start(x1, y1);
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			touch_move(x1, y1);
			invalidate();

		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isZooming = false;
			touch_up(x1, y1);
			// The listener is called without a null check, so it must be set before the first
			// touch ends.
			mListener.onCutActionListener(bounds, mPath, mPoints);

			invalidate();
		}
		int edge = getHit(event.getX(), event.getY());
		if (edge != 1) {
			this.mMotionEdge = edge;
			this.mLastX = event.getX();
			this.mLastY = event.getY();
			if (edge == 32)
				this.mode = 1;
			else {
				this.mode = 2;
			}
		}
		// mMotionEdge keeps its earlier value when this event hits nothing. The last position is
		// updated afterwards, so each delta is measured from the previous event.
		handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
		mLastX = event.getX();
		mLastY = event.getY();

		return true;
	}

	/**
	 * Handles crop motion according to the motion event.
	 * 
	 * @param edge the edge
	 * @param dx the dx
	 * @param dy the dy
	 */
	public void handleMotion(int edge, float dx, float dy) {
		if (edge == 1)
			return;
		if (edge == 32) {
			moveBy(dx, dy);
		} else {
			// 6 is left|right and 0x18 is top|bottom. An axis with no grabbed edge does not
			// resize.
			if ((edge & 6) == 0) {
				dx = 0;
			}
			if ((edge & 0x18) == 0) {
				dy = 0;
			}
			// Dragging the left or top edge toward negative coordinates must grow the rectangle,
			// so the sign is flipped.
			int xSign = (edge & 2) != 0 ? -1 : 1;
			int ySign = (edge & 8) != 0 ? -1 : 1;
			growBy(xSign * dx, ySign * dy);
		}
	}

	/**
	 * Move by.
	 * 
	 * @param dx the dx
	 * @param dy the dy
	 */
	void moveBy(float dx, float dy) {
		final RectF rect = bounds;
		rect.offset(dx, dy);
		invalidate();
	}

	/**
	 * Grow by.
	 * 
	 * @param dx the dx
	 * @param dy the dy
	 */
	void growBy(float dx, float dy) {
		float MIN_SIZE = 25;
		final RectF r = bounds;

		// A negative inset grows both sides, so dx = 5 widens the rectangle by 10.
		r.inset(-dx, -dy);
		// Keeps at least 25 px by widening equally on both sides.
		if (r.width() < MIN_SIZE) {
			r.inset(-(MIN_SIZE - r.width()) / 2, 0);
		}

		float miniHeight = MIN_SIZE;
		if (mMaintainAspectRatio) {
			miniHeight = MIN_SIZE / mInitialAspectRatio;
		}
		if (r.height() < miniHeight) {
			r.inset(0, -(miniHeight - r.height()) / 2);
		}

		invalidate();
	}

	/**
	 * Draws the magnifier.
	 * 
	 * @param canvas the canvas
	 */
	public void customMagnifyView(Canvas canvas) {
		// rectDest starts at left 0, so the first draw moves it to the top-right corner with a 20
		// px margin.
		if (rectDest.left == 0) {
			rectDest.offsetTo(canvas.getWidth() - (rectDest.width() + 20), 20);
		}
		if (getHeight() / 2 < rectDest.bottom)
			isTopCircle = true;
		else if (getHeight() / 2 > rectDest.top)
			isTopCircle = false;

		// When the finger enters the magnifier, it jumps to the opposite right-hand corner.
		if (rectDest.contains((int) x1, (int) y1) && !isTopCircle) {
			rectDest.offsetTo(
					canvas.getWidth() - (rectDest.width() + 20),
					canvas.getHeight() - (rectDest.height() + 20));
		}
		if (rectDest.contains((int) x1, (int) y1) && isTopCircle) {
			rectDest.offsetTo(canvas.getWidth() - (rectDest.width() + 20), 20);
		}
		// The source square is a quarter of the magnifier width in view pixels. On a 1080 px
		// screen: 540/8 = 67, times 1.17 ≈ 78, so the source is 156 px and ratiomag ≈ 3.46.
		int size = (int) (rectDest.width() / 8 * ratio);
		rectSrc = new Rect((int) this.newX1 - size, (int) this.newY1 - size,
				(int) this.newX1 + size, (int) this.newY1 + size);

		float ratiomag = ((float) rectDest.width()) / (float) rectSrc.width();

		Paint paintCircle = new Paint();
		paintCircle.setAntiAlias(true);
		// Clears the buffer and draws an opaque circle. SRC_IN then keeps only the bitmap pixels
		// that fall inside that circle.
		mCanvasClip.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mCanvasClip.drawCircle(mRectDestClip.centerX(), mRectDestClip.centerY(),
				mRectDestClip.width() / 2, paintCircle);
		paintCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mCanvasClip.drawBitmap(mbitmap, rectSrc, mRectDestClip, paintCircle);

		Paint p = new Paint();
		// Stroke width and dash lengths are scaled by the same factors as the image, so the dashes
		// match the on-screen line.
		p.setStrokeWidth(mLineWidth * ratio * ratiomag);
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		p.setPathEffect(new DashPathEffect(
				new float[] { 20 * ratio * ratiomag, 35 * ratio * ratiomag },
				0));
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		float magX = newX1 * ratiomag;
		float magY = newY1 * ratiomag;
		if (mPath2Magnifier.isEmpty()) {
			Log.e("SomeView", "points = ");
			mPath2Magnifier.moveTo(magX, magY);
		} else
			mPath2Magnifier.lineTo(magX, magY);

		// Center the magnified path on the touch point while drawing, then restore it
		mPath2Magnifier.offset(-magX, -magY);
		mPath2Magnifier.offset(rectDest.width() / 2, rectDest.width() / 2);
		mCanvasClip.drawPath(mPath2Magnifier, p);
		// Undoing the offsets in reverse order returns the stored path to unshifted coordinates,
		// so the next lineTo continues from there.
		mPath2Magnifier.offset(-(rectDest.width() / 2), -(rectDest.width() / 2));
		mPath2Magnifier.offset(magX, magY);

		mCanvasClip.drawBitmap(mBitmapMagnify, null, mRectDestClip, null);
		paintCircle.setXfermode(null);
		paintCircle.setColor(MAGNIFY_GLASS_BG_COLOR);
		canvas.drawCircle(rectDest.centerX(), rectDest.centerY(),
				rectDest.width() / 2, paintCircle);
		canvas.drawBitmap(bitmapMagnifier, null, rectDest, null);
	}

	void init() {
		mScreenWidth = context.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
		mScreenHeight = context.getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		mPaintCircle = new Paint();
		mPaintClip = new Paint();
		mPaintClip.setStyle(Paint.Style.FILL);
		mPaintClip.setColor(Color.BLACK);
		mBitmapMagnify = BitmapFactory.decodeResource(getResources(),
				R.drawable.magnifier);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		rectSrc = new Rect();
		// The magnifier is a square half the screen width. The clip rect is the same size at the
		// origin, for drawing into bitmapMagnifier.
		rectDest = new Rect(0, 0, mScreenWidth / 2, mScreenWidth / 2);
		mRectDestClip = new Rect(0, 0, rectDest.width(), rectDest.height());
		bitmapMagnifier = Bitmap.createBitmap(rectDest.width(),
				rectDest.height(), Bitmap.Config.ARGB_8888);
		mCanvasClip = new Canvas(bitmapMagnifier);

		mInitialAspectRatio = 1f;
		mMaintainAspectRatio = false;

		mPath = new Path();
		mPath2Magnifier = new Path();

		mDrawPaint.setStrokeWidth(mLineWidth);
		mDrawPaint.setColor(Color.WHITE);
		mDrawPaint.setStyle(Paint.Style.STROKE);
		mDrawPaint.setPathEffect(new DashPathEffect(new float[] { 20, 35 }, 0));
		mPaintZoom = new Paint();
		mPaintZoom.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	/**
	 * Get the Orientation of the image.
	 * 
	 * @param context the context
	 * @param photoUri the uri
	 * @return Orientation
	 */
	public int getOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);
		// A file address, or a provider that answers no query, gives no cursor: no orientation.
		if (cursor == null)
			return -1;

		try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return -1;
			}
		} finally {
			// Runs on both return paths, so the cursor is always closed once the query has
			// returned one.
			cursor.close();
		}
	}

	/**
	 * Gets the bitmap.
	 * 
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return mbitmap;
	}

	/**
	 * Gets the angle.
	 * 
	 * @return the angle
	 */
	public int getAngle() {
		return angle;
	}
}
