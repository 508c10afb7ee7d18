package com.landavo.cutandpaste.easyimageditor;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests take from the host: a gallery, photo files, touches and time to finish work. */
public class TestHost {

    /**
     * Stand-in for the host's gallery, the MediaStore provider (authority "media"): it serves one
     * photo file, its bytes and its "_data" and "orientation" columns.
     */
    public static class Gallery extends ContentProvider {
        private static File photo;
        private static int orientation;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[]{"_data", "orientation"};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals("_data") ? photo.getPath() : (Object) orientation;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts the photo in the gallery and returns its URI, as a gallery pick hands it back. */
    public static Uri serve(File file, int orientation) {
        Gallery.photo = file;
        Gallery.orientation = orientation;
        Robolectric.setupContentProvider(Gallery.class, "media");
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }

    /** Writes a PNG whose quarters, top-left, top-right, bottom-left, bottom-right, take the colours. */
    public static File photo(File file, int width, int height, int... colors) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 4; i++) {
            canvas.save();
            canvas.clipRect(i % 2 * width / 2, i / 2 * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2);
            canvas.drawColor(colors[i % colors.length]);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the work of other threads (image loading, saving) is done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Presses a button of the latest alert dialog and lets its click run. */
    public static AlertDialog answer(int button) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ask;
    }

    /** Universal Image Loader is a process-wide singleton: a next test's init takes effect only after this. */
    public static void forgetLoader() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Draws the view as the screen would and returns its pixels. */
    public static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Two fingers about (x, y) move from one span apart to another, turning from level by the degrees; then a frame. */
    public static void pinch(View view, float x, float y, float fromSpan, float toSpan, float turn) {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        float[] steps = {0, 0, 0.5f, 1, 1, 1};
        for (int e = 0; e < actions.length; e++) {
            int count = e == 0 || e == 5 ? 1 : 2;
            double half = (fromSpan + steps[e] * (toSpan - fromSpan)) / 2, angle = Math.toRadians(steps[e] * turn);
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                props[p] = new MotionEvent.PointerProperties();
                props[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = (float) (x + (p == 0 ? -half : half) * Math.cos(angle));
                coords[p].y = (float) (y + (p == 0 ? -half : half) * Math.sin(angle));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis() + e * 20L, actions[e], count,
                    props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean same(int color, int other) {
        return Math.abs(Color.red(color) - Color.red(other)) < 8 && Math.abs(Color.green(color) - Color.green(other)) < 8
                && Math.abs(Color.blue(color) - Color.blue(other)) < 8 && Color.alpha(color) == Color.alpha(other);
    }
}
