/*
 * Lists the files in the My_Creations folder on external storage, shows their paths in a grid, and
 * opens the single-image screen at the tapped index. onCreate sets up the fullscreen window, the
 * grid, the folder and the banner ad. Each onResume rebuilds the file list and the grid's click
 * listener, and while state is 0 it builds and loads a fresh interstitial and starts a ten-second
 * countdown. A tap shows the bubble, calls displayInterstitial and then passes the grid position
 * to MyCreationsDisplayActivity.
 */
package com.landavo.cutandpaste.easyimageditor.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.landavo.cutandpaste.easyimageditor.R;
import com.landavo.cutandpaste.easyimageditor.adapters.MyCreationsAdapter;
import com.appnext.appnextsdk.Appnext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class MyCreationsActivity extends Activity {



    /**
     * Stays 0 until displayInterstitial sets it to 1; after that, onResume no longer builds or
     * loads interstitials for this activity instance.
     */
    private int state = 0;

    Appnext appnext;

    private GridView photoGrid;
    private File imageDir;


    // for ad view
    private LinearLayout adLayout;
    private AdView adView;
    private CountDownTimer mCountDownTimer;
    private InterstitialAd mInterstitialAd;

    /**
     * Works on the Appnext instance created in onCreate, and onBackPressed hides this bubble
     * before back may close the screen.
     */
    private void showAppNextAd() {
        appnext.setAppID("YOUR_APPNEXT_PLACEMENT_ID"); // Here you must set the placement ID
        appnext.showBubble();

    }



    @SuppressLint({"NewApi", "Recycle"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the window
        // throws, so this has to precede the layout call.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_my_creations);

        appnext = new Appnext(this);


        /*===== initialize views =====*/

        photoGrid = (GridView) findViewById(R.id.detail_photo_grid);
        // MyCreationsDisplayActivity builds the same path, so a grid position indexes the same
        // file there only if both listings come back in the same order.
        imageDir = new File(Environment.getExternalStorageDirectory().toString() + "/Cut&Paste/My_Creations");

        showAdmob();
    }



    // for adding ad view
    private void showAdmob() {
        // This interstitial gets no ad unit ID and is never loaded here; onResume, which always
        // follows onCreate while state is still 0, replaces it before any tap can reach
        // displayInterstitial.
        mInterstitialAd = new InterstitialAd( this);
        // Locate the Banner Ad
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adView = (AdView) findViewById(R.id.adView);

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();

        // Load ads into Banner Ads
        adView.loadAd(adRequest);

        // Set AdListener for the AdView
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad container is shown only once a banner has arrived; on a failed load its
                // visibility is left unchanged.
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

    }

    /**
     * Runs on every resume, and each call replaces the grid's previous item listener rather than
     * adding another.
     */
    private void onClickListeners() {

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                showAppNextAd();
                displayInterstitial();

                Intent i=new Intent(MyCreationsActivity.this,MyCreationsDisplayActivity.class);
                i.putExtra("position",position);
                MyCreationsActivity.this.startActivity(i);

            }

        });

    }


    /**
     * Runs on every resume, so files deleted on the single-image screen drop out of the grid when
     * the user comes back. listFiles gives null when the folder cannot be read or is absent, and
     * an empty array when it holds no files; both cases show a toast and close the screen.
     */
    private void loadGalleryImages() {
        ArrayList<String> myCreationsImagesPath=new ArrayList<String>();
        File[] mediaFiles;

        mediaFiles = imageDir.listFiles();


        if (mediaFiles == null) {

            Toast.makeText(getApplicationContext(),"Storage not available.", Toast.LENGTH_LONG).show();

            finish();
        } else if (mediaFiles.length == 0) {
            Toast.makeText(getApplicationContext(), "No cropped image found.", Toast.LENGTH_LONG).show();

            finish();

        } else {
            for (File file:mediaFiles
                 ) {
                myCreationsImagesPath.add(file.getAbsolutePath());

            }

            // A new adapter is built each time, holding paths in listFiles order, and this is the
            // order the grid position refers to.
            MyCreationsAdapter adapter = new MyCreationsAdapter(MyCreationsActivity.this,myCreationsImagesPath);
            photoGrid.setAdapter(adapter);

        }

    }




    @Override
    public void onBackPressed()
    {
        // Back first closes a visible bubble and only a later press leaves the screen.
        if(appnext.isBubbleVisible()){
            appnext.hideBubble();

        }
        else{
            super.onBackPressed();

        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        // executes method to load all cropped images.
        loadGalleryImages();
        // to load click listeners for cropped images.
        onClickListeners();

        // for showing Ad, initialise timer first;

        if (mCountDownTimer == null) {
            initTimer();
        }
        if (state == 0) {
            mInterstitialAd = new InterstitialAd( this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialAdRequest);
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    Log.e("onAdFailedToLoad: ","onAdFailedToLoad"+i);
                }
            });
            // The countdown only logs the remaining seconds and has no other effect.
            mCountDownTimer.start();

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers a timer that was never created.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        // Releases the banner, so it does not hold on to the destroyed activity.
        adView.destroy();
    }



    private void initTimer() {
        // 10 second countdown, ticking every second.
        mCountDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUnitFinished) {

                Log.e("seconds remaining: ",""+((millisUnitFinished / 1000)));


            }

            @Override
            public void onFinish() {

            }
        };

    }


    public void displayInterstitial() {
        // Set before the loaded check, so even when no ad is ready, later resumes of this instance
        // do not request another interstitial.
        state=1;
        if  (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();

        }
        else
        {
            Log.e("onAdFailedToLoad: ","onAdFailedToLoad"+mInterstitialAd.hashCode());

        }
    }


}
