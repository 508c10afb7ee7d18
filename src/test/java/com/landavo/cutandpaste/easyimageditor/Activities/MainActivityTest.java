/*
 * Checks the home screen: the three button labels, and that Cut Photo and Paste Photo each start a
 * gallery pick and then open the right screen with the right extras once Robolectric hands the
 * pick's result back. ShadowActivity.getNextStartedActivity pops started intents in order, so each
 * step reads exactly the intent its own click or result produced.
 */
package com.landavo.cutandpaste.easyimageditor.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;

import com.landavo.cutandpaste.easyimageditor.R;
import com.landavo.cutandpaste.easyimageditor.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the home screen's three entries, and a photo picked from the gallery handed on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own freshly
     * set-up home screen.
     */
    private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(home);

    /** Presses the entry and hands back the gallery's answer to the pick it starts. */
    private Intent pick(int entry, int result, Uri photo) {
        // The click starts the gallery pick; receiveResult then feeds the answer to
        // onActivityResult under the request code that pick was started with, and the intent
        // returned is whatever that started, or null.
        home.findViewById(entry).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadow.receiveResult(pick, result, new Intent().setData(photo));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        assertEquals("Cut Photo", ((Button) home.findViewById(R.id.btn_cut_photo)).getText().toString());
        assertEquals("Paste Photo", ((Button) home.findViewById(R.id.btn_paste_photo)).getText().toString());
        assertEquals("My Creations", ((Button) home.findViewById(R.id.btn_my_creations)).getText().toString());

        File file = TestHost.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/a.png"), 4, 4, 0xFFFF0000);
        // TestHost.serve gives back the Uri that the gallery pick returns for this file.
        Uri photo = TestHost.serve(file, 0);

        Intent cut = pick(R.id.btn_cut_photo, Activity.RESULT_OK, photo);
        assertEquals(PhotoActivity.class.getName(), cut.getComponent().getClassName());
        // Cut passes the Uri string on unchanged, because PhotoActivity resolves it itself.
        assertEquals(photo.toString(), cut.getStringExtra("uri"));

        Intent paste = pick(R.id.btn_paste_photo, Activity.RESULT_OK, photo);
        assertEquals(CreateCollageActivity.class.getName(), paste.getComponent().getClassName());
        assertTrue(paste.hasExtra("paste_photo"));
        // Paste passes the file's path instead, because MainActivity resolves the Uri through
        // PhotoActivity.getRealPathFromURI first.
        assertEquals(file.getPath(), paste.getStringExtra("uri"));

        // A cancelled pick makes onActivityResult return early, so nothing is started and the
        // helper returns null.
        assertNull(pick(R.id.btn_cut_photo, Activity.RESULT_CANCELED, null));

        // My Creations opens its screen directly, with no pick in between.
        home.findViewById(R.id.btn_my_creations).performClick();
        assertEquals(MyCreationsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
