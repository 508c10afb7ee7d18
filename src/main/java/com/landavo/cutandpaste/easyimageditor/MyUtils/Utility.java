/*
 * Holds editing state shared across the app in static fields (a text, two bitmaps, an image
 * reference, an index, a selected-profile index, a change flag and five floats), which init()
 * resets together. An instance wraps a Context only to build a typeface.
 */
package com.landavo.cutandpaste.easyimageditor.MyUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;

import com.landavo.cutandpaste.easyimageditor.PhotoSortrView;

public class Utility {

	public Context context;
	public static String text="";
	public static Bitmap BITMAP = null;
	public static boolean ISCHANGE = false;
	public static PhotoSortrView.Img IMG = null;
	public static int IMG2 = -1;
	public static float CX = 0;
	public static float CY = 0;
	public static float SX = 0;
	public static float SY = 0;
	public static float ANG = 0;
	public static Bitmap BITMAP2=null;
	public static int SELECTED_PROFILE=-1;

	public Utility(Context cnt) {
		context = cnt;
	}
	/**
	 * Returns every static field to its declared starting value, because statics outlive the
	 * objects that set them.
	 */
	public static void init()
	{
		text="";
		BITMAP = null;
		ISCHANGE = false;
		IMG = null;
		IMG2 = -1;
		CX = 0;
		CY = 0;
		SX = 0;
		SY = 0;
		ANG = 0;
		BITMAP2=null;
		SELECTED_PROFILE=-1;
	}
	public Typeface setDefaultFont() {
		Typeface currentType;
		// Below API 17 the platform default font is returned. From API 17 on, the font is loaded
		// from the app's assets through the stored context, which must therefore be non-null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			currentType = Typeface.DEFAULT;
		} else {
			currentType = Typeface.createFromAsset(context.getAssets(),
					"jameel.ttf");
		}
		return currentType;
	}
}
