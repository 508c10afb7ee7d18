/*
 * Covers the grid of saved collages and the paging viewer over PNG files written into
 * Cut&Paste/My_Creations. The grid passes the tapped position to the viewer, which the tests open
 * directly with a position extra. picture finds the page currently on screen and waits until its
 * TouchImageView has a drawable. Touches go to the ViewPager itself, so its swipe interception
 * meets TouchImageView's canScrollHorizontally and its requests not to be intercepted, just as on
 * a device.
 */
package com.landavo.cutandpaste.easyimageditor.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.landavo.cutandpaste.easyimageditor.MyUtils.TouchImageView;
import com.landavo.cutandpaste.easyimageditor.R;
import com.landavo.cutandpaste.easyimageditor.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static com.landavo.cutandpaste.easyimageditor.TestHost.answer;
import static com.landavo.cutandpaste.easyimageditor.TestHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 to J14: browsing, viewing, sharing and deleting saved collages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationsTest {

    /**
     * Nothing creates this folder until saved or a test does, which lets
     * gridClosesWithoutCreations see it missing.
     */
    private final File creations = new File(Environment.getExternalStorageDirectory(), "Cut&Paste/My_Creations");
    private MyCreationsDisplayActivity viewer;
    private ViewPager pager;

    @After
    public void forgetLoader() {
        TestHost.forgetLoader();
    }

    /** Saves collages of different colours and lists them in the order both screens list them. */
    private File[] saved(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            // << binds tighter than |, so the colours are 0xFF00003F for i = 0, 0xFF003F00 for i =
            // 1 and 0xFF3F0000 for i = 2; at most three are used.
            TestHost.photo(new File(creations, "Creation_" + i + ".png"), 60, 40, 0xFF000000 | 0x3F << 8 * i);
        }
        return creations.listFiles();
    }

    private void openViewer(int position) {
        // The position extra picks which creation the pager opens on.
        viewer = Robolectric.buildActivity(MyCreationsDisplayActivity.class,
                new Intent().putExtra("position", position)).setup().get();
        pager = (ViewPager) viewer.findViewById(R.id.pager);
    }

    /** The picture on the page that the pager shows. */
    private TouchImageView picture() throws InterruptedException {
        View page = null;
        // The pager keeps neighbouring pages as children too; only the one whose left edge equals
        // the scroll offset is on screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        TouchImageView picture = (TouchImageView) page.findViewById(R.id.image_viewer);
        // The picture loads after the page is built, so the drawable is awaited.
        TestHost.waitFor(() -> picture.getDrawable() != null);
        return picture;
    }

    private float scaleOf(TouchImageView picture) {
        // The scale on x alone is enough, since the picture is never rotated.
        float[] values = new float[9];
        picture.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void swipe(float fromX, float toX) {
        // Ten equal moves at height 100, then the lift; from x + 60 to x - 60 each step is 12 px.
        touch(pager, MotionEvent.ACTION_DOWN, fromX, 100);
        for (int i = 1; i <= 10; i++) {
            touch(pager, MotionEvent.ACTION_MOVE, fromX + i * (toX - fromX) / 10, 100);
        }
        touch(pager, MotionEvent.ACTION_UP, toX, 100);
    }

    @Test
    public void gridListsTheCreationsAndOpensOne() throws Exception {
        File[] files = saved(2);
        MyCreationsActivity grid = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        GridView photos = (GridView) grid.findViewById(R.id.detail_photo_grid);
        assertEquals(2, photos.getAdapter().getCount());
        // The adapter's items are the files' absolute paths, in listFiles order.
        assertEquals(files[1].getAbsolutePath(), photos.getAdapter().getItem(1));
        photos.performItemClick(null, 1, 1);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(MyCreationsDisplayActivity.class.getName(), open.getComponent().getClassName());
        // The tapped position travels to the viewer as the position extra.
        assertEquals(1, open.getIntExtra("position", -1));
    }

    @Test
    public void gridClosesWithoutCreations() {
        MyCreationsActivity grid = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        // With no folder at all the grid toasts and finishes; with an empty one it gives a
        // different toast and still finishes.
        assertEquals("Storage not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(grid.isFinishing());

        creations.mkdirs();
        grid = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        assertEquals("No cropped image found.", ShadowToast.getTextOfLatestToast());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void viewerOpensAtThePositionZoomsAndSwipes() throws Exception {
        saved(3);
        openViewer(1);
        assertEquals(1, pager.getCurrentItem());
        TouchImageView picture = picture();
        // fitted is the FIT_CENTER scale, the floor that zooming out can return to.
        float fitted = scaleOf(picture), x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;

        // The span grows from 180 to 300, a zoom of about 1.67, above the 1.2 checked.
        TestHost.pinch(pager, x, y, 180, 300, 0);
        assertTrue(scaleOf(picture) > fitted * 1.2f);
        // Zoomed in, one finger pans the picture and the page stays.
        float[] before = new float[9], after = new float[9];
        picture.getImageMatrix().getValues(before);
        // While zoomed, the one-finger move pans the picture left and canScrollHorizontally keeps
        // the pager from turning the page.
        swipe(x + 60, x - 60);
        picture.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MTRANS_X] < before[Matrix.MTRANS_X]);
        assertEquals(1, pager.getCurrentItem());

        // Shrinking from 300 to 180 multiplies by 0.6 and brings the zoom back to about 1;
        // keepInView then snaps it to exactly 1 and restores FIT_CENTER, so the scale matches
        // fitted.
        TestHost.pinch(pager, x, y, 300, 180, 0);
        assertEquals(fitted, scaleOf(picture), 0.001f);
        // No longer zoomed, the picture leaves horizontal swipes to the pager, which moves on to
        // page 2.
        swipe(x + 100, x - 100);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void shareSendsTheShownCreation() throws Exception {
        File[] files = saved(2);
        openViewer(1);
        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(files[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheShownCreationOnYes() throws Exception {
        File[] files = saved(2);
        openViewer(1);
        viewer.findViewById(R.id.delete).performClick();
        // No leaves the file in place.
        assertEquals("Confirm deletion?", shadowOf(answer(AlertDialog.BUTTON_NEGATIVE)).getMessage());
        assertTrue(files[1].exists());

        viewer.findViewById(R.id.delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Yes deletes the shown file and the pager drops to one page while the viewer stays open.
        assertFalse(files[1].exists());
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.delete).performClick();
        // Deleting the last creation finishes the viewer.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(files[0].exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void backHidesAShownBubbleFirst() throws Exception {
        saved(1);
        openViewer(0);
        viewer.findViewById(R.id.share).performClick();
        // After the share press, the first back is used up without finishing; only the second back
        // leaves.
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }
}
