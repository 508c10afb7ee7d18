/*
 * Drives the cut screen, whose content is a CustomView showing a photo that was passed as a Uri
 * string, as the home screen passes it. open writes a 300x200 photo in four colours and serves it
 * with a given orientation; show builds the activity and renders once, then keeps view.dest in
 * shown, the frame every trace is placed in. A traced outline opens a dialog with the cropped
 * preview; Done writes a PNG into Cut&Paste/Cut_Photos, and a null listFiles there means nothing
 * was saved.
 */
package com.landavo.cutandpaste.easyimageditor.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landavo.cutandpaste.easyimageditor.CustomView;
import com.landavo.cutandpaste.easyimageditor.R;
import com.landavo.cutandpaste.easyimageditor.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.landavo.cutandpaste.easyimageditor.TestHost.same;
import static com.landavo.cutandpaste.easyimageditor.TestHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2: cutting a traced shape out of a gallery photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {

    /**
     * Opaque ARGB colours; the test that samples the photo's top-left quarter expects red there.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;
    private final File cuts = new File(Environment.getExternalStorageDirectory(), "Cut&Paste/Cut_Photos");
    private PhotoActivity activity;
    private CustomView view;
    private Rect shown;

    /** Opens the cut screen on a 300x200 photo of four colours, as the home screen does. */
    private void open(int orientation) throws IOException {
        File file = TestHost.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/p.png"), 300, 200,
                RED, GREEN, BLUE, YELLOW);
        show(TestHost.serve(file, orientation));
    }

    private void show(Uri uri) {
        activity = Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("uri", uri.toString())).setup().get();
        // The CustomView is the first child of the content frame.
        view = (CustomView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TestHost.render(view);
        shown = view.dest;
    }

    /** A finger traces a diamond of half-width r about (x, y) and lifts. */
    private void trace(float x, float y, float r) {
        // Corners top, right, bottom, left and top again; the twenty moves cover five per edge, so
        // (i - 1) / 5 picks the edge and t runs 0.2 to 1.0 along it. For i = 7, the edge runs from
        // right to bottom, at t = 0.4.
        float[][] corners = {{x, y - r}, {x + r, y}, {x, y + r}, {x - r, y}, {x, y - r}};
        touch(view, ACTION_DOWN, x, y - r);
        for (int i = 1; i <= 20; i++) {
            float[] from = corners[(i - 1) / 5], to = corners[(i - 1) / 5 + 1];
            float t = ((i - 1) % 5 + 1) / 5f;
            touch(view, ACTION_MOVE, from[0] + t * (to[0] - from[0]), from[1] + t * (to[1] - from[1]));
        }
        touch(view, ACTION_UP, x, y - r);
    }

    private Bitmap preview() {
        // The cropped preview bitmap from the dialog the trace opened.
        ImageView cropped = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView_cropped);
        return ((BitmapDrawable) cropped.getDrawable()).getBitmap();
    }

    @Test
    public void tracedShapeIsCutAndSaved() throws Exception {
        open(0);
        // A quarter of the way into the photo from its top-left corner, where the red quarter
        // lies.
        float x = shown.left + shown.width() / 4f, y = shown.top + shown.height() / 4f;
        touch(view, ACTION_DOWN, x, y);
        touch(view, ACTION_MOVE, x + 5, y);
        Bitmap magnified = TestHost.render(view);
        // The magnifier in the top-right corner shows the photo under the finger.
        assertTrue(same(RED, magnified.getPixel(view.getWidth() - 100, 100)));

        // A closed trace opens the preview dialog; Done saves the cut and shuts the screen.
        trace(x, y, 30);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_done).performClick();

        File[] saved = cuts.listFiles();
        assertEquals(1, saved.length);
        Bitmap cut = BitmapFactory.decodeFile(saved[0].getPath());
        // The inside of the outline keeps the photo's colour.
        assertTrue(same(RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)));
        // >>> 24 takes the alpha byte: at (1, 1), outside the diamond, the cut is fully
        // transparent.
        assertEquals(0, cut.getPixel(1, 1) >>> 24);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cut Photo Saved Successfully."));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeClearsTheOutlineForANewTry() throws Exception {
        open(0);
        Bitmap before = TestHost.render(view);
        // Close dismisses the dialog, clears the outline so the view renders as before, and writes
        // nothing.
        trace(shown.centerX(), shown.centerY(), 30);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.button_close).performClick();
        assertFalse(first.isShowing());
        assertTrue(before.sameAs(TestHost.render(view)));
        assertNull(cuts.listFiles());

        trace(shown.centerX(), shown.centerY(), 30);
        // A second trace builds a new dialog instead of reusing the first.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void outlineOffThePhotoCutsNothing() throws Exception {
        open(0);
        // Centred midway between the view's top and the photo's top, the diamond lies off the
        // photo, so only a toast appears and no dialog.
        trace(shown.centerX(), shown.top / 2f, 20);
        assertEquals("Unable to cut the selected Area. Please Select large area to Cut.",
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void turnedPhotosCutTheTracedAreaAsShown() throws Exception {
        // Points 10 px up-left and down-right of the centre sit at (40 - 10) / 80 = 3/8 and (40 +
        // 10) / 80 = 5/8 across the 80 px diamond's box, so the cut must show what the screen
        // showed there. The two cut pixels must also differ, so a cut that ignored the turn would
        // be caught.
        for (int orientation : new int[]{90, 180}) {
            open(orientation);
            Bitmap screen = TestHost.render(view);
            int r = 40, x = shown.centerX(), y = shown.centerY();
            trace(x, y, r);
            Bitmap cut = preview();
            int w = cut.getWidth(), h = cut.getHeight();
            assertTrue(same(screen.getPixel(x - r / 4, y - r / 4), cut.getPixel(w * 3 / 8, h * 3 / 8)));
            assertTrue(same(screen.getPixel(x + r / 4, y + r / 4), cut.getPixel(w * 5 / 8, h * 5 / 8)));
            assertFalse(same(cut.getPixel(w * 3 / 8, h * 3 / 8), cut.getPixel(w * 5 / 8, h * 5 / 8)));
        }
    }

    @Test
    public void doneThatCannotWriteSaysSoAndStays() throws Exception {
        open(0);
        // A file where the folder should be: the cut cannot be written.
        TestHost.photo(new File(Environment.getExternalStorageDirectory(), "Cut&Paste"), 2, 2, RED);
        trace(shown.centerX(), shown.centerY(), 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
        // The write failure shows this toast and the screen stays open for another try.
        assertEquals("Saving failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void photoOutsideTheGalleryLoadsAndAnUnreadableOneDoesNotCrash() throws Exception {
        // A file address has no gallery row to give its orientation.
        show(Uri.fromFile(TestHost.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/f.png"), 30, 20, RED)));
        // A file Uri still loads; the bitmap itself is checked, not a render.
        assertTrue(same(RED, view.getBitmap().getPixel(5, 5)));

        show(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/none.png")));
        // With a missing file, touching and drawing must not throw, and nothing is saved.
        touch(view, ACTION_DOWN, 50, 50);
        touch(view, ACTION_MOVE, 60, 50);
        TestHost.render(view);
        touch(view, ACTION_UP, 60, 50);
        assertNull(cuts.listFiles());
    }
}
