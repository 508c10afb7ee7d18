/*
 * Runs the collage screen: a background image fills one view, cut photos saved earlier are placed
 * on a PhotoSortrView layered over it, and the framed result can be saved as a PNG. The background
 * comes from an intent path loaded by Universal Image Loader, or else from a bundled drawable
 * decoded at reduced size. Two buttons toggle a horizontal strip of either bundled backgrounds or
 * thumbnails of cut photos. A tap on a strip card goes through Image_Alltypes to change the
 * background or add the photo, and touching a placed photo calls back into onImageTouch for a
 * delete or move-to-front dialog. Saving snapshots the frame on the UI thread and writes it in an
 * AsyncTask, while banner, interstitial and Appnext ads are shown around the save and exit flows,
 * with the state flag limiting interstitial loading to resumes before the first display.
 */
package com.landavo.cutandpaste.easyimageditor.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.landavo.cutandpaste.easyimageditor.MyUtils.Utility;
import com.landavo.cutandpaste.easyimageditor.PhotoSortrView;
import com.landavo.cutandpaste.easyimageditor.PhotoSortrView.Img;
import com.landavo.cutandpaste.easyimageditor.R;
import com.appnext.appnextsdk.Appnext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateCollageActivity extends Activity implements
        PhotoSortrView.onImageTouchListener {
    String TAG = "CreateCollageActivity";
    public ImageView background_image_view;
    protected PhotoSortrView photoSorter;
    /**
     * Starts at 0; displayInterstitial sets it to 1 and nothing here sets it back.
     */
    private int state = 0; // flag used for interstitial ads , if show or not
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    private LinearLayout adLayout;
    private Button btn_save_collage;
    /**
     * Which strip is open: 3 for backgrounds, 2 for gallery thumbnails, -1 for none. Tapping the
     * button of the open strip sets it back to -1, so the strip stays hidden after
     * changeButtonsState.
     */
    private int mSelected = -1;
    private LinearLayout LLViews;
    AlertDialog alertsave, alertshare;
    Appnext appnext;
    Button btn_backgrounds_controller, btn_gallery_controller;
    private File imageDir;
    private ImageLoader imageLoader;
    private File[] mediaFiles;
    private CountDownTimer mCountDownTimer;
    private String backGroundImageUri;
    /**
     * Set in onCreate and returned by getInstance, so it holds the most recently created instance.
     */
    static CreateCollageActivity create_collage_activity;
    private ProgressDialog pDialog;
    /**
     * Same activity as create_collage_activity, used as the context for the save dialog.
     */
    static Context context;
    ScrollView sv;
    /**
     * Reset to 0 in init together with Utility.IMG2; this class does not otherwise change it.
     */
    public static int counter;
    /**
     * Thumbnails shown in the backgrounds strip. Entry i pairs with entry i of backgroundId, so
     * both arrays must keep the same order and backgroundId must be at least as long.
     */
    public int[] backgroundsThumb = new int[]{R.drawable.thumb_create_collage_1, R.drawable.thumb_create_collage_2, R.drawable.thumb_create_collage_3, R.drawable.thumb_create_collage_4, R.drawable.thumb_create_collage_5, R.drawable.thumb_create_collage_6, R.drawable.thumb_create_collage_7
    };
    /**
     * Full-size backgrounds decoded through decodeSampledBitmapFromResource; index 2 is the start
     * background and index 3 the fallback when the intent image fails to load.
     */
    public int[] backgroundId = new int[]{R.drawable.create_collage_1, R.drawable.create_collage_2, R.drawable.create_collage_3, R.drawable.create_collage_4, R.drawable.create_collage_5, R.drawable.create_collage_6, R.drawable.create_collage_7
    };


    /**
     * Called by PhotoSortrView once init has registered this activity with setonShowDialog.
     */
    @Override
    public void onImageTouch(PhotoSortrView.Img image) {
        onDialogAlert(image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_collage);
        appnext = new Appnext(CreateCollageActivity.this);
        context = this;
        create_collage_activity = this;
        // Cut photos are looked for in this folder under external storage; loadGalleryImages lists
        // it each time the gallery strip opens.
        imageDir = new File(Environment.getExternalStorageDirectory().toString() + "/Cut&Paste/Cut_Photos");
        imageLoader = ImageLoader.getInstance();
        // The loader is initialised here, before any loadImage call below or in loadGalleryImages.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));


        LLViews = (LinearLayout) findViewById(R.id.LLViews);
        // The strip starts hidden until one of the buttons fills it.
        LLViews.setVisibility(View.GONE);
        sv = (ScrollView) findViewById(R.id.sv);
        btn_backgrounds_controller = (Button) findViewById(R.id.btn_backgrounds);
        btn_gallery_controller = (Button) findViewById(R.id.btn_gallery);
        btn_gallery_controller.bringToFront();

        btn_save_collage = (Button) findViewById(R.id.btn_save_collage);
        background_image_view = (ImageView) findViewById(R.id.background_image_view);

        // a background image was passed in with the intent: load it onto the view
        if (getIntent().hasExtra("paste_photo")) {
            Log.e(TAG, "hasExtras executed.");
            // Only the "uri" extra is read; "paste_photo" just selects this branch.
            backGroundImageUri = getIntent().getStringExtra("uri");
            // With an image passed in, the backgrounds button is hidden; it only comes back if
            // loading fails.
            btn_backgrounds_controller.setVisibility(View.GONE);

            String path = "file:///" + backGroundImageUri;
            // Empty URIs and failed decodes show the create_collage_4 drawable and EXIF
            // orientation is applied; results are cached in memory and on disc.
            DisplayImageOptions option = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.create_collage_4)
                    .considerExifParams(true)
                    .showImageOnFail(R.drawable.create_collage_4).cacheOnDisc(true)
                    .cacheInMemory(true).displayer(new FadeInBitmapDisplayer(500))
                    .build();

            // loadImage is asynchronous, so the view keeps whatever it had until onLoadingComplete
            // runs.
            imageLoader.loadImage(path, option, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    background_image_view.setImageBitmap(loadedImage);
                    Log.e(TAG, "loaded image: " + loadedImage.toString());
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.e(TAG, "onLoadingFailed()");
                    super.onLoadingFailed(imageUri, view, failReason);
                    Toast.makeText(getApplicationContext(), "Loading images failed. Please try again.", Toast.LENGTH_LONG).show();
                    // Falls back to backgroundId index 3, decoded at reduced size, and shows the
                    // backgrounds button so another can be chosen.
                    background_image_view.setScaleType(ScaleType.FIT_XY);
                    background_image_view.setImageBitmap(getBitmap(3, backgroundId));
                    btn_backgrounds_controller.setVisibility(View.VISIBLE);
                }

            });
        } else // no image passed: use a default background
        {
            Log.e(TAG, "else part executed");

            background_image_view.setScaleType(ScaleType.FIT_XY);
            // Index 2 of backgroundId is the start background when no image was passed.
            background_image_view.setImageBitmap(getBitmap(2, backgroundId));
        }
        // init must run before photos can be added, since BitmapImage checks photoSorter and
        // onImageTouch relies on the registration done there.
        init();

        btn_backgrounds_controller.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.e(TAG, "btn_backgrounds_controller is clicked.");
                // The open strip is always hidden first; it reopens only if a different strip was
                // selected.
                changeButtonsState();

                if (mSelected == 3) {
                    mSelected = -1;
                } else {
                    mSelected = 3;
                    // Type 1 makes each thumbnail tap change the background.
                    addViewsScrollView(backgroundsThumb, backgroundId, 1);
                }
            }
        });

        btn_gallery_controller.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeButtonsState();
                if (mSelected == 2) {
                    Log.e(TAG, "in if of gallery clicked.");
                    mSelected = -1;
                } else {
                    mSelected = 2;
                    loadGalleryImages();
                }
            }
        });

        btn_save_collage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveDialog(context);
            }

        });

        // Banner setup also creates a first InterstitialAd, so displayInterstitial has an object
        // to check even when onResume keeps the existing one.
        showAdmob();
    }

    /**
     * Requests a banner for adView and reveals adLayout only once an ad arrives; a failed load
     * leaves the layout as it was. The emulator is registered as a test device.
     */
    private void showAdmob() {
        // onResume replaces this object with one that has an ad unit set, as long as state is
        // still 0.
        mInterstitialAd = new InterstitialAd(this);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }
        });

    }

    /**
     * Called from both save-dialog buttons; onBackPressed hides the bubble if it is still visible.
     */
    private void showAppNextAd() {
        appnext.setAppID("YOUR_APPNEXT_APP_ID");
        appnext.showBubble();
    }


    // adds the selected cut image to the collage
    protected void BitmapImage(Bitmap bit, int type, int i) {
        // Does nothing while photoSorter is null, as it is before init runs.
        if (photoSorter != null) {
            photoSorter.loadImages(CreateCollageActivity.this, bit, type, i);
        }
    }

    /**
     * Thin wrapper over decodeSampledBitmapFromResource; position indexes the given array.
     */
    private Bitmap getBitmap(int position, int[] backgroundId) {

        return decodeSampledBitmapFromResource(position, backgroundId);
    }

    /**
     * Finds the largest power of two that keeps half the raw size above the request on both sides.
     * For an image 800 wide and 1200 high with 300 by 300 requested: halves are 400 and 600; with
     * 1 both exceed 300 so it becomes 2; then 600/2 is 300, not above it, so 2 is returned and the
     * image decodes at 400 by 600. An image already within the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Calculate ratios of height and width to requested height and width
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both height and width larger than the requested height and
            // width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the drawable at index in resourceIds, which must be within the array bounds. The
     * first pass reads only the dimensions; the second decodes at the reduced size.
     */
    public Bitmap decodeSampledBitmapFromResource(int index,
                                                  int[] resourceIds) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resourceIds[index],
                options);

        // Both sides target 300 pixels; whenever sampling applies, both decoded sides stay above
        // 300.
        int sizeOfBG = 300;
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, sizeOfBG, sizeOfBG);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
      // inJustDecodeBounds was cleared just before, since with it set this call would again return
      // no pixels.
      return  BitmapFactory.decodeResource(getResources(), resourceIds[index],
                options);
    }

    /**
     * Rebuilds the strip from scratch, one card per thumbnail, each tagged with its index so the
     * listener can look up the matching entry in array.
     */
    private void addViewsScrollView(int[] backgroundsThumb, int[] array, int img_type) {

        LLViews.removeAllViews();
        sv.setVisibility(View.VISIBLE);
        LLViews.setVisibility(View.VISIBLE);
        for (int i = 0; i < backgroundsThumb.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.item_card, null);
            ImageView iv = (ImageView) item.findViewById(R.id.iv);
            iv.setBackgroundResource(backgroundsThumb[i]);
            iv.setScaleType(ScaleType.FIT_XY);
            iv.setTag(i);
            iv.setOnClickListener(new Image_Alltypes(array, img_type));
            LLViews.addView(item);
        }
    }

    /**
     * Click handler shared by strip cards. Type 1 uses the tapped view's tag as an index into
     * resourceIds to set the background; type 2 adds its own bitmap to the collage. Each instance
     * holds only one of the two sources, the other being null.
     */
    class Image_Alltypes implements OnClickListener {
        private final int[] resourceIds;
        private final int imageType;
        private final Bitmap imageBitmap;

        Image_Alltypes(int[] resourceIds, int imageType) {
            this.resourceIds = resourceIds;
            this.imageType = imageType;
            imageBitmap = null;
        }

        Image_Alltypes(Bitmap imageBitmap, int imageType) {
            this.imageBitmap = imageBitmap;
            this.imageType = imageType;
            resourceIds = null;

        }

        @Override
        public void onClick(View v) {
            // The tag must be set before any click, since a null tag throws here; gallery cards
            // get their tag and listener in the same callback.
            int position = Integer.valueOf(v.getTag().toString());
            if (imageType == 1) {
                background_image_view.setScaleType(ScaleType.FIT_XY);
              background_image_view.setImageBitmap(getBitmap(position,
                        resourceIds));
                background_image_view.setBackgroundColor(Color.TRANSPARENT);

            } else if (imageType == 2) {
                if (imageBitmap != null) {
                    // A recycled bitmap can no longer be drawn, so taps on such a card do nothing;
                    // the index -1 is passed on to loadImages as is.
                    if (!imageBitmap.isRecycled()) {
                        BitmapImage(imageBitmap, imageType, -1);
                    }
                }
            }
        }
    }

    /**
     * Closes the strip and resets both buttons to their idle drawables; every strip button tap and
     * a confirmed save call it first.
     */
    private void changeButtonsState() {
        LLViews.setVisibility(View.GONE);
        sv.setVisibility(View.GONE);
        btn_backgrounds_controller.setBackgroundResource(R.drawable.sticker);
        btn_gallery_controller.setBackgroundResource(R.drawable.ic_gallery);
    }

    /**
     * Both answers show the Appnext bubble and try the interstitial; only Yes hides the strip and
     * saves. The dialog cannot be dismissed without choosing.
     */
    public void saveDialog(Context context) {
        alertsave = new AlertDialog.Builder(context).setCancelable(false)
                .setMessage("Do you want to save?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        changeButtonsState();
                        showAppNextAd();
                        displayInterstitial();
                        saveImageInBackGround();

                    }

                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        showAppNextAd();
                        displayInterstitial();
                    }

                }).show();

    }

    /**
     * Copies the frame's drawing cache into a new bitmap, then writes it off the UI thread and
     * reports the result in a toast.
     */
    public void saveImageInBackGround() {
        // The snapshot is taken here, on the UI thread, because views may only be drawn there.
        FrameLayout layout = (FrameLayout) findViewById(R.id.framely);
        layout.setDrawingCacheEnabled(true);
        // The copy is needed because turning the cache off on the next line releases the cached
        // bitmap.
        final Bitmap bitmap1 = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        // onPreExecute and onPostExecute run on the UI thread around doInBackground, so the
        // progress dialog is shown before the write and dismissed after it.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(CreateCollageActivity.this);
                pDialog.setCancelable(false);
                pDialog.setMessage("Saving Please wait....");
                pDialog.show();

            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // createImage gives null when nothing was written.
                return createImage(bitmap1) != null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The dialog is dismissed only if it is still showing.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), aBoolean ? "Saved In My Creations"
                        : "Saving failed. Please try again.", Toast.LENGTH_SHORT).show();

            }
        }.execute();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns the activity stored by the latest onCreate, or null if none has run yet.
     */
    public static CreateCollageActivity getInstance() {
        return create_collage_activity;
    }

    /**
     * Resets Utility.IMG2 and counter for a new collage and registers this activity as
     * PhotoSortrView's touch listener.
     */
    private void init() {
        Utility.IMG2 = 0;
        counter = 0;
        photoSorter = (PhotoSortrView) findViewById(R.id.surface);
        photoSorter.setonShowDialog(this);
    }

    /**
     * Writes bm as a PNG into My_Creations, creating the folder when absent. The name uses the
     * current time in milliseconds, so a save at ctime 12345 yields Creation_12345.png. Returns
     * that file, or null when opening, flushing or closing fails.
     */
    public File createImage(Bitmap bm) {
        long ctime = System.currentTimeMillis();
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/Cut&Paste/My_Creations");
                if (!file.exists()) {
                    file.mkdirs();
                }

                File f = new File(file.getAbsolutePath() + File.separator
                        + "Creation_" + ctime + ".png");


                FileOutputStream ostream1 = null;
                try {
                    ostream1 = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.PNG, 10, ostream1);
                } catch (FileNotFoundException e) {
                    Log.e("CreateCollageActivity", "FileNotFoundException: " + e.toString());
                    return null;
                }

                // Closing is kept apart from opening. A failed open or close returns null, as
                // nothing was written.
                try {
                    ostream1.flush();
                    ostream1.close();
                } catch (IOException e) {
                    Log.e("CreateCollageActivity", "IOException: " + e.toString());
                    return null;
                }
        return f;
    }

    /**
     * Lists imageDir and adds one card per file, each loaded asynchronously. A missing folder
     * gives null from listFiles and an empty one a zero-length array; both show the same toast and
     * leave the opened strip empty.
     */
    private void loadGalleryImages() {
        LLViews.removeAllViews();
        sv.setVisibility(View.VISIBLE);
        LLViews.setVisibility(View.VISIBLE);

        mediaFiles = imageDir.listFiles();
        if (mediaFiles == null) {
            Toast.makeText(getApplicationContext(), "No image found. Cut image firstly.", Toast.LENGTH_LONG).show();
            return;
        } else if (mediaFiles.length == 0) {
            Toast.makeText(getApplicationContext(), "No image found. Cut image firstly.", Toast.LENGTH_LONG).show();
            return;

        } else {
            for (int count = 0; count < mediaFiles.length; count++) {
                final File file = mediaFiles[count];

                View item = getLayoutInflater().inflate(R.layout.item_card, null);
                final ImageView iv = (ImageView) item.findViewById(R.id.iv);

                // The index is copied to a final local so the callback can tag the card with it.
                final int finalCount = count;
                String uri = "file:///" + file.getAbsolutePath();
                imageLoader.loadImage(uri, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        // Until this callback runs the card has no image, tag or click listener,
                        // so tapping it does nothing; a failed load leaves it that way.
                        iv.setImageBitmap(loadedImage);
                        iv.setScaleType(ScaleType.FIT_XY);
                        iv.setTag(finalCount);
                        iv.setOnClickListener(new Image_Alltypes(loadedImage, 2));
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        Toast.makeText(getApplicationContext(), "Unable to Load Image From Gallery Please Try again", Toast.LENGTH_LONG).show();

                    }

                });

                // Cards are added in listing order right away, not in load-completion order.
                LLViews.addView(item);
            }
        }
    }

    /**
     * Opens a custom dialog for the touched image with delete and move-to-front buttons; a touch
     * outside closes it.
     */
    public void onDialogAlert(Img img) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog);
        // The title divider is looked up by name; when the platform has none, no view is found and
        // the null check skips it.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // A transparent window background leaves only the custom layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);
        View rem = dialog.findViewById(R.id.button_delet);
        rem.setOnClickListener(new DeleteImage(dialog, img));

        View first = dialog.findViewById(R.id.button_movetofront);
        first.setOnClickListener(new MoveTOFirst(dialog, img));
        dialog.show();
    }

    /**
     * Closes the dialog, sets Utility.IMG2 to -1 and then removes the image from photoSorter.
     */
    class DeleteImage implements OnClickListener {
        private final Dialog dialog;
        private final Img img;

        DeleteImage(Dialog dialog, Img img) {
            this.dialog = dialog;
            this.img = img;
        }

        @Override
        public void onClick(View arg0) {
            dialog.cancel();
            Utility.IMG2 = -1;
            photoSorter.deletObject(img);
        }

    }

    /**
     * Closes the dialog and asks photoSorter to bring the image to the front.
     */
    class MoveTOFirst implements OnClickListener {
        private final Dialog dialog;
        private final Img img;

        MoveTOFirst(Dialog dialog, Img img) {
            this.dialog = dialog;
            this.img = img;
        }

        @Override
        public void onClick(View arg0) {
            dialog.cancel();
            photoSorter.objectMoveToFront(img);
        }
    }

    /**
     * Back never exits directly; it hides the Appnext bubble if shown and asks for confirmation.
     */
    @Override
    public void onBackPressed() {
        if (appnext.isBubbleVisible()) {
            appnext.hideBubble();
        }
        exitByBackKey(CreateCollageActivity.this);
    }

    public void exitByBackKey(Context context) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // Only this activity is finished.
                        CreateCollageActivity.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                })
                .show();

    }
    /**
     * The timer is created once per instance. While state is 0, each resume builds and loads a new
     * interstitial with the ad unit from resources and starts the timer; after displayInterstitial
     * sets state to 1, both are skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mCountDownTimer == null) {
            initTimer();
        }
        if (state == 0) {
            mInterstitialAd = new InterstitialAd(CreateCollageActivity.this);

            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialAdRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("onAdFailedToLoad: ", "onAdLoaded() Successful");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("onAdFailedToLoad: ", "onAdFailedToLoad" + errorCode);

                }
            });
            mCountDownTimer.start();
        }
    }

    /**
     * Cancels the timer so no ticks arrive after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Releases the banner, so it does not hold on to the destroyed activity.
        adView.destroy();
    }

    /**
     * Counts down 10 seconds in 1 second steps, only logging the remaining seconds and the finish.
     */
    private void initTimer() {
        mCountDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUnitFinished) {
                // Integer division truncates, so 9500 ms left logs 9.
                Log.e("seconds remaining: ", "" + millisUnitFinished / 1000);
            }

            @Override
            public void onFinish() {
                Log.e("CreateCollageActivity", "onFinish()");
            }
        };
    }

    /**
     * Sets state to 1 before checking, so even an ad that has not loaded stops later resumes from
     * requesting new ones. Shows the interstitial only if it has finished loading, otherwise just
     * logs.
     */
    public void displayInterstitial() {
        state = 1;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.e("onAdFailedToLoad: ", "onAdFailedToLoad" + mInterstitialAd.hashCode());
        }
    }


}
