/*
 * Drives the collage screen under Robolectric with native graphics, so shapes and backgrounds are
 * checked by reading real pixels. Each test first calls open, which builds the activity and
 * records the centre of the collage view in x and y; every later touch and pixel read is placed
 * relative to that centre. Shapes are pasted as one-colour bitmaps straight through the activity's
 * BitmapImage, and touches are sent to the frame that holds the collage view.
 * TestHost.forgetLoader runs after every test, and tests that depend on loading poll with
 * TestHost.waitFor before they assert.
 */
package com.landavo.cutandpaste.easyimageditor.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.landavo.cutandpaste.easyimageditor.R;
import com.landavo.cutandpaste.easyimageditor.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.landavo.cutandpaste.easyimageditor.TestHost.answer;
import static com.landavo.cutandpaste.easyimageditor.TestHost.render;
import static com.landavo.cutandpaste.easyimageditor.TestHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 to J9: the collage screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateCollageActivityTest {

    /**
     * Opaque ARGB colours; where no shape covers a pixel of the rendered collage view, the tests
     * expect to read 0 instead.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, MAGENTA = 0xFFFF00FF;
    /**
     * The external storage root: test photos go under DCIM, and the screen's own folders sit under
     * Cut&Paste.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private CreateCollageActivity activity;
    /**
     * The collage view's centre, set by open; loadImages centres every new shape here, so a
     * freshly pasted shape covers (x, y).
     */
    private int x, y;

    @After
    public void forgetLoader() {
        TestHost.forgetLoader();
    }

    /**
     * setup takes the activity through to resumed and visible, so the views are laid out and
     * photoSorter already has the size that x and y are taken from.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(CreateCollageActivity.class, intent).setup().get();
        x = activity.photoSorter.getWidth() / 2;
        y = activity.photoSorter.getHeight() / 2;
    }

    /**
     * The same extras MainActivity sends for Paste Photo: the flag plus a file path, not a content
     * Uri.
     */
    private Intent pasteOn(String path) {
        return new Intent().putExtra("paste_photo", true).putExtra("uri", path);
    }

    /**
     * Reads pixel (1, 1) of the background bitmap; this only works while the drawable is a
     * BitmapDrawable, since the cast throws otherwise.
     */
    private int background() {
        return ((BitmapDrawable) activity.background_image_view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    /**
     * Decodes a resource and reads the same pixel, so comparing it with background() tells which
     * bundled picture is showing.
     */
    private int colorOf(int drawable) {
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(1, 1);
    }

    /** Pastes a shape of one colour, as a tap in the gallery strip does. */
    private void paste(int color, int width, int height) {
        Bitmap shape = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shape.eraseColor(color);
        activity.BitmapImage(shape, 2, -1);
    }

    /** Touches reach the collage view through its frame, as they do on the screen. */
    private void touchFrame(int action, int atX, int atY) {
        // Sending touches through the frame means they reach PhotoSortrView by normal dispatch, as
        // they would on screen, instead of through a direct call.
        touch(activity.findViewById(R.id.framely), action, atX, atY);
    }

    private int shown(int atX, int atY) {
        // Renders only the collage view, not the background, so uncovered pixels read 0.
        return render(activity.photoSorter).getPixel(atX, atY);
    }

    /**
     * Down and up at one point with no move leaves PhotoSortrView's moved flag false, so the up
     * reports the shape under the finger to its listener.
     */
    private void tap(int atX, int atY) {
        touchFrame(ACTION_DOWN, atX, atY);
        touchFrame(ACTION_UP, atX, atY);
    }

    @Test
    public void backgroundIsThePassedPhotoOrAFallback() throws Exception {
        File photo = TestHost.photo(new File(storage, "DCIM/b.png"), 40, 40, MAGENTA);
        // A photo that exists becomes the background, and the backgrounds button is then hidden.
        open(pasteOn(photo.getPath()));
        TestHost.waitFor(() -> activity.background_image_view.getDrawable() != null);
        assertEquals(MAGENTA, background());
        assertEquals(View.GONE, activity.btn_backgrounds_controller.getVisibility());

        // A path with no file behind it shows the load-failure toast, falls back to
        // create_collage_4 and leaves the backgrounds button visible.
        open(pasteOn(new File(storage, "DCIM/none.png").getPath()));
        TestHost.waitFor(() -> activity.background_image_view.getDrawable() != null);
        assertEquals("Loading images failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(colorOf(R.drawable.create_collage_4), background());
        assertEquals(View.VISIBLE, activity.btn_backgrounds_controller.getVisibility());

        // With no extras the default create_collage_3 appears without any wait.
        open(new Intent());
        assertEquals(colorOf(R.drawable.create_collage_3), background());
    }

    @Test
    public void backgroundsStripSetsTheBackground() {
        open(new Intent());
        activity.btn_backgrounds_controller.performClick();
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.LLViews);
        // The strip holds seven backgrounds; the child at index 4 is expected to set
        // create_collage_5.
        assertEquals(7, strip.getChildCount());
        strip.getChildAt(4).findViewById(R.id.iv).performClick();
        assertEquals(colorOf(R.drawable.create_collage_5), background());
        // A second press on the same button hides the scroll view sv again.
        activity.btn_backgrounds_controller.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.sv).getVisibility());
    }

    @Test
    public void galleryStripPastesACutShape() throws Exception {
        open(new Intent());
        activity.btn_gallery_controller.performClick();
        // With no cut photos on storage, the first press only toasts.
        assertEquals("No image found. Cut image firstly.", ShadowToast.getTextOfLatestToast());
        activity.btn_gallery_controller.performClick();

        // One file in Cut_Photos gives exactly one strip entry.
        TestHost.photo(new File(storage, "Cut&Paste/Cut_Photos/1.png"), 40, 40, BLUE);
        activity.btn_gallery_controller.performClick();
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.LLViews);
        assertEquals(1, strip.getChildCount());
        View item = strip.getChildAt(0).findViewById(R.id.iv);
        // The entry's click listener is attached only some time after the strip is built, so the
        // test waits for it before clicking.
        TestHost.waitFor(item::hasOnClickListeners);
        item.performClick();
        // The pasted shape is centred in the view, so its colour appears at (x, y).
        assertEquals(BLUE, shown(x, y));
    }

    @Test
    public void shapesAreDraggedPinchedAndTapped() {
        open(new Intent());
        paste(RED, 60, 20);
        Bitmap before = render(activity.photoSorter);
        // (5, 5) lies outside the 60x20 shape centred at (x, y), so PhotoSortrView returns false
        // on the down, never sees the move, and the render stays identical.
        touchFrame(ACTION_DOWN, 5, 5);
        touchFrame(ACTION_MOVE, x, y);
        assertTrue(before.sameAs(render(activity.photoSorter)));

        // Dragged 60 px right, the shape spans x + 30 to x + 90, so (x, y) is bare; the drag
        // passes the touch slop, so no dialog opens on the up.
        touchFrame(ACTION_DOWN, x, y);
        touchFrame(ACTION_MOVE, x + 60, y);
        touchFrame(ACTION_UP, x + 60, y);
        assertEquals(0, shown(x, y));
        assertEquals(RED, shown(x + 60, y));
        assertNull(ShadowDialog.getLatestDialog());

        // Twice the size, turned upright: 40 wide and 120 tall.
        TestHost.pinch(activity.findViewById(R.id.framely), x + 60, y, 40, 80, 90);
        // At scale 2 and turned 90 degrees, the half-height is 60 and the half-width 20: 50 px
        // above the centre is inside, 30 px right of it is outside. A pinch marks the touch as
        // moved, so again no dialog opens.
        assertEquals(RED, shown(x + 60, y - 50));
        assertEquals(0, shown(x + 90, y));
        assertNull(ShadowDialog.getLatestDialog());

        // A still tap on the shape opens its dialog.
        tap(x + 60, y);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialogDeletesAShapeOrBringsItToFront() {
        open(new Intent());
        // Red 80x80 is pasted first and blue 20x20 on top of it, both centred; blue spans x - 10
        // to x + 10, so a tap at x + 30 hits only red.
        paste(RED, 80, 80);
        paste(BLUE, 20, 20);
        tap(x + 30, y);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Moving red to the front draws it over blue, so the centre turns red and the dialog
        // closes.
        dialog.findViewById(R.id.button_movetofront).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(RED, shown(x, y));

        // The centre tap now hits red first, since hit testing runs from the topmost shape down;
        // deleting red uncovers blue and empties x + 30.
        tap(x, y);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_delet).performClick();
        assertEquals(BLUE, shown(x, y));
        assertEquals(0, shown(x + 30, y));
    }

    @Test
    public void saveWritesTheCollageOnYesOnly() throws Exception {
        open(new Intent());
        paste(RED, 40, 40);
        File creations = new File(storage, "Cut&Paste/My_Creations");
        activity.findViewById(R.id.btn_save_collage).performClick();
        // Answering No writes nothing, so the My_Creations folder is never created.
        assertEquals("Do you want to save?", shadowOf(answer(AlertDialog.BUTTON_NEGATIVE)).getMessage());
        assertFalse(creations.exists());

        activity.findViewById(R.id.btn_save_collage).performClick();
        // Yes writes one file; the test expects the pasted shape at the view's centre coordinates
        // and the default background at (2, 2).
        answer(AlertDialog.BUTTON_POSITIVE);
        TestHost.waitFor(() -> "Saved In My Creations".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = creations.listFiles();
        assertEquals(1, saved.length);
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(RED, collage.getPixel(x, y));
        assertEquals(colorOf(R.drawable.create_collage_3), collage.getPixel(2, 2));
    }

    @Test
    public void saveThatCannotWriteSaysSo() throws Exception {
        open(new Intent());
        // A file where the folder should be: the collage cannot be written.
        TestHost.photo(new File(storage, "Cut&Paste"), 2, 2, RED);
        activity.findViewById(R.id.btn_save_collage).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The failed write is reported only through this toast, which arrives later, hence the
        // wait.
        TestHost.waitFor(() -> "Saving failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backAsksBeforeLeaving() {
        open(new Intent());
        activity.onBackPressed();
        // No keeps the screen open; Yes finishes the activity.
        assertEquals("Do you want to exit?", shadowOf(answer(AlertDialog.BUTTON_NEGATIVE)).getMessage());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundsDecodeAtHalvesAboveTheirShownSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1200;
        options.outHeight = 900;
        // A 1200x900 image asked for at 300x300 is expected to decode at a sample size of 2, and a
        // 300x200 one at 1, since it is no larger than that in either side.
        assertEquals(2, CreateCollageActivity.calculateInSampleSize(options, 300, 300));
        options.outWidth = 300;
        options.outHeight = 200;
        assertEquals(1, CreateCollageActivity.calculateInSampleSize(options, 300, 300));
    }
}
