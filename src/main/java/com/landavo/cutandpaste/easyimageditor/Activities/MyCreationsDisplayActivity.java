/*
 * Shows the My_Creations files one per page in a ViewPager, starting at the "position" extra from
 * the grid, and lets the user share or delete the image on the current page. The position field
 * follows page selection, and both button handlers read myCreationsList at that index, so the
 * list, the adapter and position must stay in step. The list and adapter are built once in
 * onCreate. The interstitial state flag and the countdown follow the same pattern as the grid
 * screen. A delete removes the file first, then the list entry, and closes the screen when no
 * entries remain.
 */
package com.landavo.cutandpaste.easyimageditor.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landavo.cutandpaste.easyimageditor.R;
import com.landavo.cutandpaste.easyimageditor.adapters.MyCreationsDisplayerAdapter;
import com.appnext.appnextsdk.Appnext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class MyCreationsDisplayActivity extends Activity {
    Appnext appnext;

    /**
     * Tag for the log line written when sharing throws.
     */
    String TAG="MyCreationsDisplayActivity";
    private ImageView shareButton, deleteButton;
    private File imageDir;
    private ViewPager viewPager;
    /**
     * Index into myCreationsList of the page on screen; it comes from the extra and is then kept
     * current by onPageSelected.
     */
    private int position=0;
    private Uri uri=null;
    private File [] mediaFiles;



    /**
     * Absolute paths in listFiles order; the adapter receives this list, and the delete handler
     * removes entries from it by index.
     */
    private ArrayList<String> myCreationsList;
    private MyCreationsDisplayerAdapter adapter;


    // for ad view
    private LinearLayout adLayout;
    private AdView adView;

    private CountDownTimer mCountDownTimer;
    private int state = 0;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.creations_display_screen);
        appnext = new Appnext(this);


        /* =====  initialize views and register listeners ===== */

        deleteButton = (ImageView) findViewById(R.id.delete);
        shareButton = (ImageView) findViewById(R.id.share);


        imageDir = new File(Environment.getExternalStorageDirectory().toString() + "/Cut&Paste/My_Creations");

        Intent in=getIntent();
        // Falls back to 0, the first file, when the extra is absent.
        position= in.getIntExtra("position",0);


        // Must exist before loadGalleryImages appends to it and before either button handler
        // indexes it.
        myCreationsList=new ArrayList<String> ();


        viewPager = (ViewPager) findViewById(R.id.pager);


        // Added before the adapter is set; position already holds the extra's value, so it is
        // correct even if no selection callback fires for the first page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int pager_position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pager_position) {
                // Keeps the index used by share and delete equal to the page on screen.
                position=pager_position;


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // May call finish when the folder is unreadable or empty; the code below still runs and
        // sets up the buttons and banner while the screen closes.
        loadGalleryImages();

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad calls run before the share chooser is started.
                showAppNextAd();
                displayInterstitial();

                // The stream is a file URI built from the path at the current index.
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(myCreationsList.get(position))));
                // Any exception from starting the chooser is logged, and the screen stays as it
                // is.
                try {
                    MyCreationsDisplayActivity.this.startActivity(Intent
                            .createChooser(shareIntent, "Share photo"));
                } catch (final Exception e) {
                    Log.e(TAG,"Share button exception: "+e.toString());
                }

            }
        });


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAppNextAd();
                displayInterstitial();

                // Not cancelable, so only Yes or No closes the dialog.
                new AlertDialog.Builder(MyCreationsDisplayActivity.this)
                        .setCancelable(false)
                        .setMessage("Confirm deletion?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // Reads position when Yes is pressed, not when the dialog
                                        // opened.
                                        File file=new File(myCreationsList.get(position));

                                        // The list and pager change only when the file was
                                        // actually removed; a failed delete just closes the
                                        // dialog.
                                        if(file.delete())
                                        {

                                            // position is an int, so this removes by index. For
                                            // example, with three paths and position 2, the third
                                            // path goes and the size becomes 2.
                                            myCreationsList.remove(position);
                                            // With no images left the screen closes; the grid's
                                            // onResume then lists the empty folder, shows its
                                            // toast and finishes as well.
                                            if(myCreationsList.size()<=0)
                                            {
                                                finish();
                                            }
                                            else {
                                                // The same list object is handed back, and
                                                // notifyDataSetChanged makes the pager redraw its
                                                // pages.
                                                adapter.setCreationsList(myCreationsList);
                                                adapter.notifyDataSetChanged();

                                            }
                                        }


                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Only closes the dialog; nothing is deleted.
                                        dialogInterface.dismiss();
                                    }


                                }).show();

            }
        });
        // The banner is set up once, after the buttons are wired.
        showAdmob();

    }



    // for adding ad view
    private void showAdmob() {

        // Replaced by the interstitial that onResume builds while state is 0, before any button
        // press.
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
                // The container becomes visible only after a banner loads.
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

    }
    private void showAppNextAd() {
        appnext.setAppID("YOUR_APPNEXT_PLACEMENT_ID"); // Here you must set the placement ID
        appnext.showBubble();

    }
    // load gallery images in the view pager

    private void loadGalleryImages() {

        // Unlike the grid screen, a null or empty listing closes this screen without a toast.
        mediaFiles = imageDir.listFiles();


        if (mediaFiles == null) {
            finish();
        } else if (mediaFiles.length == 0) {
            finish();
        } else {
            for (File file:mediaFiles
                 ) {

                myCreationsList.add(file.getAbsolutePath());
            }

            adapter = new MyCreationsDisplayerAdapter(MyCreationsDisplayActivity.this, myCreationsList);

            viewPager.setAdapter(adapter);
            // Opens on the tapped image, assuming this listing has the same order as the grid's.
            viewPager.setCurrentItem(position);

        }

    }





    @Override
    public void onBackPressed()
    {
        // A visible bubble is hidden first, and a later press leaves the screen.
        if(appnext.isBubbleVisible()){
            appnext.hideBubble();

        }
        else{
            super.onBackPressed();

        }
    }




    // for resume state of activity

    @Override
    protected void onResume() {

        super.onResume();



        // for showing Ad, initialise timer first;

        if (mCountDownTimer == null) {
            initTimer();
        }
        // After a share or delete has called displayInterstitial, state is 1 and coming back to
        // this screen loads no new ad.
        if (state == 0) {
            mInterstitialAd = new InterstitialAd( this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialAdRequest);
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.e("onAdFailedToLoad: ","onAdLoaded() Successful");


                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    Log.e("onAdFailedToLoad: ","onAdFailedToLoad"+i);
                }
            });
            mCountDownTimer.start();

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against a timer that was never created.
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
                Log.e("MainActivity","onFinish()");

            }
        };

    }


    public void displayInterstitial() {
        // Set even when no ad is ready, which stops onResume from loading another interstitial for
        // this instance.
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
