/*
 * Checks that Utility.init puts the shared static editor fields back to their start values, and
 * that setDefaultFont builds its typeface from the app's asset rather than handing back the
 * platform default; Robolectric supplies the bitmaps and the application context.
 */
package com.landavo.cutandpaste.easyimageditor.MyUtils;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/** J15: the editor state and the default font. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void initRestoresEveryField() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Utility.text = "x";
        Utility.BITMAP = bitmap;
        Utility.BITMAP2 = bitmap;
        Utility.ISCHANGE = true;
        Utility.IMG2 = Utility.SELECTED_PROFILE = 3;
        // Every field gets a nonzero value first, so the checks below pass only if init resets
        // them.
        Utility.CX = Utility.CY = Utility.SX = Utility.SY = Utility.ANG = 1;
        Utility.init();
        assertEquals("", Utility.text);
        assertNull(Utility.BITMAP);
        assertNull(Utility.BITMAP2);
        assertNull(Utility.IMG);
        assertFalse(Utility.ISCHANGE);
        assertEquals(-1, Utility.IMG2);
        assertEquals(-1, Utility.SELECTED_PROFILE);
        // The third argument is a zero delta, so the sum must equal zero exactly.
        assertEquals(0, Utility.CX + Utility.CY + Utility.SX + Utility.SY + Utility.ANG, 0);
    }

    @Test
    public void defaultFontComesFromTheAsset() {
        Typeface font = new Utility(RuntimeEnvironment.getApplication()).setDefaultFont();
        assertNotNull(font);
        // Identity compare: falling back to Typeface.DEFAULT fails here.
        assertNotSame(Typeface.DEFAULT, font);
    }
}
