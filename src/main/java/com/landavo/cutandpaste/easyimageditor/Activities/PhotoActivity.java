package com.landavo.cutandpaste.easyimageditor.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.landavo.cutandpaste.easyimageditor.CustomView;
import com.landavo.cutandpaste.easyimageditor.R;
import com.appnext.appnextsdk.Appnext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows the image from the "uri" extra in a CustomView. When the user closes a path, it crops that
 * area from the full-size source, previews it in a dialog, and saves a PNG on confirm.
 */
public class PhotoActivity extends Activity implements CustomView.ActionListener{

    String TAG="PhotoActivity";

    Appnext appnext;
    /**
     * Static, so it is shared by every instance. It is reassigned from the intent on each resume.
     */
    public static Uri uri ;
    private Point screen;
    private int angle = 0;
    private CustomView mCustomView;
    private Bitmap mCroppedBitmap;
    private int mImagesize = 0;
    private String filePath = "";
    private boolean isAlreadyOpened;
    Intent intent;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set. Here setContentView only
        // happens later, in onResume.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        appnext = new Appnext(this);
        /*===== set screen size =====*/

        screen = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());




    }
    private void showAppNextAd() {
        appnext.setAppID("YOUR_APPNEXT_PLACEMENT_ID"); // Here you must set the placement ID
        appnext.showBubble();

    }

    @Override
    protected void onResume() {
        super.onResume();



        // getting uri from intent
        intent = getIntent();
        // The "uri" string extra must be present, because Uri.parse does not accept null.
        uri = Uri.parse(intent.getStringExtra("uri"));

        /*===== initialize customView for handling touch events =====*/

        mCustomView = new CustomView(this);
        setContentView(mCustomView);
        mCustomView.setOnActionListener(this);
    }

    @Override
    public void onCutActionListener(RectF bound, Path mPath,ArrayList points) {
        // try statement just in case

        try
        {
            // function to display confirmation dilog box of cropped image.
            displayConfirmationDilog(bound, mPath);
        }
        catch(Exception e)
        {
            // A failure while cropping or building the dialog is logged and shown. The drawing view
            // is left as it is.
            Log.e(TAG,"displayConfirmationDialog(rectf, path)");
            Toast.makeText(PhotoActivity.this, "Unable to cut this photo.", Toast.LENGTH_LONG).show();
        }
        return;

    }
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display d) {
        final Point p = new Point();
        // Display.getSize exists only from API 13. Older platforms throw NoSuchMethodError and
        // fall back to getWidth/getHeight.
        try {
            d.getSize(p);
            // for Display.getSize()
        }
        catch (final NoSuchMethodError ignore) {
          p.x = d.getWidth();
          p.y = d.getHeight();
        }
        return p;
    }

    // code for real path for photo
    public static String getRealPathFromURI(Context context, Uri contentURI) {
        String result;
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null,
                null);
        final String DATA = "_data";
        // Only the first row is read. Its "_data" column is taken as the file path.
        if (cursor == null) { // Source is Dropbox or other similar local file
            // path
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }



    @SuppressLint("NewApi")
    private void cutAndSave(RectF bound, Path mPath, boolean isOutput) throws IOException {

        // The angle is read once, and every rotation step below uses this value.
        angle = mCustomView.getAngle();


                /*===== First you create an InputStream from uri  =====*/
             InputStream imageSource = getContentResolver().openInputStream(uri);



        /*===== decode bounds =====*/

        final BitmapFactory.Options option = new BitmapFactory.Options();
        // Only outWidth/outHeight are filled and no pixels are allocated. These full-size
        // dimensions drive the scale and the clamping below.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getRealPathFromURI(this, uri), option);

        /*===== decode region =====*/
        final BitmapRegionDecoder decoder = BitmapRegionDecoder
                .newInstance(imageSource, false);
        // The decoder holds its own copy of the data, so the stream is no longer needed.
        imageSource.close();

        // modify rotated-bound
        final RectF rBound = new RectF(bound);
        // The bound comes in view coordinates. Subtracting dest's top-left makes it relative to
        // the displayed image.
        rBound.offset(-mCustomView.dest.left, -mCustomView.dest.top);
        // modify rotated path
        final Path rPath = new Path(mPath);
        // The path is moved so the bound's top-left is its origin. It stays in on-screen
        // orientation because it is applied after the region is rotated back.
        rPath.offset(-bound.left, -bound.top);

        float scale;

        // At 90 or 270 degrees, the displayed height runs along the source width.
        boolean isRotated = (angle == 270 || angle == 90);

        if (isRotated) {
            // Source pixels per view pixel. A 4000 px wide source shown 1000 px tall at 90 degrees
            // gives 4.0.
            scale = (float) option.outWidth / (float) mCustomView.dest.height();
        } else {
            scale = (float) option.outWidth / (float) mCustomView.dest.width();
        }
        /*===== return new rect shifted for getting region of original image =====*/
        bound = getRotatedRect(rBound, angle, mCustomView.dest.width(),
                mCustomView.dest.height());
        /*===== for decoder.... image will be zoomed or narrow down =====*/
        final Matrix matrix = new Matrix();
        /*===== apply scale for calculation =====*/

        matrix.postScale(scale, scale);
        /*===== create New RectF for showing the result bound=====*/
        final RectF rect = new RectF();

        /*===== The bound from view can be lager than original image size. =====*/

        matrix.mapRect(rect, new RectF(bound));
        /*===== round bound =====*/

        Rect roundRect = new Rect();
        // roundOut rounds outward so the integer region still covers the whole selection.
        rect.roundOut(roundRect);
        /*===== if bound is out of original image, set it to original image =====*/
        int left = (roundRect.left < 0) ? 0 : roundRect.left;

        int top = (roundRect.top < 0) ? 0 : roundRect.top;

        int right = (roundRect.right <= option.outWidth) ? roundRect.right
                : option.outWidth;

        int bottom = (roundRect.bottom <= option.outHeight) ? roundRect.bottom
                : option.outHeight;

        // Clamped to the source image. A selection lying outside it can leave zero or negative
        // width or height.
        roundRect.set(left, top, right, bottom);
        // if bounds is zero, it means images size is too small to cut
        if (roundRect.width() <= 0 || roundRect.height() <= 0) {
            // A null bitmap and mImagesize 0 tell displayConfirmationDilog not to open the
            // preview.
            mCroppedBitmap = null;
            mImagesize = 0;
            decoder.recycle();
            Toast.makeText(
                    PhotoActivity.this,
                    "Unable to cut the selected Area. Please Select large area to Cut.",
                    Toast.LENGTH_LONG).show();
        } else {
            /*===== cut a part of image by bound =====*/
            option.inJustDecodeBounds = false;
            float sampleScale = 1.0f;
            // halve large images while decoding
            if (option.outWidth >= 2000 || option.outHeight >= 2000) {
                // Halves each dimension of the decoded region. sampleScale records this so the
                // path zoom below matches, for example a 1200 px wide region decodes to 600.
                option.inSampleSize = 2;
                sampleScale = 2.0f;
            }
            Bitmap temp = decoder.decodeRegion(roundRect, option);
            decoder.recycle();
            // Cleared until this region gives a crop, so an earlier crop does not open the preview.
            mImagesize = 0;

            /*===== apply angle to just cut image =====*/
            matrix.reset();
            // Rotating by the view angle returns the source-oriented region to on-screen
            // orientation.
            matrix.postRotate(angle);

            /*===== skip if the region could not be decoded =====*/
            if (temp != null && temp.getWidth() > 0 && temp.getHeight() > 0) {
                /*===== Rotate Image fro Position View display. In this final Rotate we dont use Scaling factor =====*/
                temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
                        temp.getHeight(), matrix, true);
                /*===== Create new Bitmap for display at Position View =====*/
                Bitmap canvasBitmap = Bitmap.createBitmap(temp.getWidth(),
                        temp.getHeight(), Bitmap.Config.ARGB_8888);

                /*===== apply magnification according to ratio of image / view =====*/
                Matrix zoom = new Matrix();
                // Maps the path from view units to decoded pixels. A scale of 4 with sampleScale 2
                // enlarges the path by 2.
                zoom.setScale(scale / sampleScale, scale / sampleScale);
                rPath.transform(zoom);
                Canvas canvas = new Canvas(canvasBitmap);

                Paint paint = new Paint();

                /*===== clip image for clip mPath(any arbitrary Path) =====*/
                canvas.save();

                // A new ARGB_8888 bitmap starts fully transparent, so everything outside the path
                // stays transparent in the result.
                canvas.clipPath(rPath);

                /*===== temp is primary Cutted bitmap from Original Image source through Decoder =====*/
                canvas.drawBitmap(temp, 0, 0, paint);
                canvas.restore();


                // Marks that a usable crop exists.
                mImagesize = 1;
                mCroppedBitmap = canvasBitmap;
                // Only the confirm path writes the file and closes the activity.
                if (isOutput) {
                    saveOutput(canvasBitmap);
                    Toast.makeText(
                            PhotoActivity.this,
                            "Cut Photo Saved Successfully. You can Paste it on another photo using Paste Tool.",Toast.LENGTH_LONG)
                            .show();
                    finish();

                }
            }

        }

    }


    /**
     * Maps a rect given in the displayed, rotated image back to the unrotated source. Width and
     * height are the displayed sizes. For 180 degrees with width 100 and height 50, (10,5,30,15)
     * becomes (70,35,90,45). Angles other than 0, 90, 180 or 270 return the rect unchanged.
     */
    private RectF getRotatedRect(RectF rect, int rotation, int width, int height) {
        switch (rotation) {
            case 0:
                break;
            case 90:
                rect = new RectF(rect.top,
                        width - rect.right, rect.top + rect.height(),
                        width - rect.right + rect.width());
                break;

            case 180:
                rect = new RectF(width - rect.right, height
                        - rect.bottom, width - rect.left, height
                        - rect.top);
                break;

            case 270:
                rect = new RectF(height - rect.bottom,
                        rect.left, height - rect.top, rect.right);
                break;
        }
        return rect;
    }

    // displays cropped dialogue

    private void displayConfirmationDilog (final RectF bound, final Path mPath) throws IOException {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirmation_dialogue);

        ImageView done_image_view = (ImageView) dialog.findViewById(R.id.button_done);
        ImageView close_image_view = (ImageView) dialog.findViewById(R.id.button_close);
        ImageView cropped_image_view = (ImageView) dialog.findViewById(R.id.imageView_cropped);


        // The crop runs before the dialog appears to fill the preview. The dialog shows only when
        // a crop was produced and no dialog is already open.
        cutAndSave(bound, mPath,false);
        // isAlreadyOpened blocks a second dialog until Close resets it.
        if (mImagesize != 0 && !isAlreadyOpened) {
            dialog.show();
            isAlreadyOpened = true;
        }

        cropped_image_view.setImageBitmap(mCroppedBitmap);




//           If Button dones is clicked saved cropped Image at SdCard
        done_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppNextAd();

                // The preview bitmap is released before cutting again. cutAndSave decodes a new
                // one.
                if (mCroppedBitmap != null) {
                    // Cleanup
                    mCroppedBitmap.recycle();
                    mCroppedBitmap = null;
                }
                try {
                    cutAndSave(bound, mPath, true);
                } catch (Exception e) {
                    Log.e(TAG,"cutAndSave(bounds, mPath, true)");
                    Toast.makeText(PhotoActivity.this, "Saving failed. Please try again.", Toast.LENGTH_LONG).show();
                }
                // The activity stays open when the save failed, so a new selection may open the
                // preview again.
                isAlreadyOpened = false;
                dialog.dismiss();

            }
        });




// If Button Close is clicked close Dilog box and clears path
        close_image_view .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppNextAd();

                if (mCroppedBitmap != null) {
                    // Cleanup

                    mCroppedBitmap.recycle();
                    mCroppedBitmap = null;
                }
                isAlreadyOpened = false;
                // Clearing the path lets the user draw a new selection.
                mCustomView.clearPath();
                dialog.dismiss();

            }
        });


    }

    private void saveOutput(Bitmap croppedImage) throws IOException {
        Log.e(TAG,"saving output");

        filePath = Environment.getExternalStorageDirectory().toString() + "/Cut&Paste/Cut_Photos";


        // If the folder already exists, mkdirs simply returns false and the save goes ahead.
        new File(filePath).mkdirs();

        filePath = filePath + File.separator + System.currentTimeMillis()
                + ".png";

        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless and keeps the transparency. The quality value 100 is ignored for
            // this format.
            croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (IOException e) {
            // A failed write is passed on, so cutAndSave shows no success toast and stays open.
            Log.e(TAG,"Exception while saving picture: ", e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }

    }

    @Override
    public void onBackPressed()
    {
        // The first back press only hides the bubble. Otherwise the activity leaves, and the
        // bubble is requested as it goes.
        if(appnext.isBubbleVisible()){
            appnext.hideBubble();

        }
        else{
            super.onBackPressed();
            showAppNextAd();
        }
    }




}
