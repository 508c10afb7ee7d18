package com.landavo.cutandpaste.easyimageditor.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.landavo.cutandpaste.easyimageditor.R;

/**
 * The home screen. Cut Photo and Paste Photo pick a photo from the gallery and hand it to
 * PhotoActivity or CreateCollageActivity; My Creations opens the saved collages.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private static final int REQUEST_CUT_PHOTO = 1;
    private static final int REQUEST_PASTE_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_cut_photo).setOnClickListener(this);
        findViewById(R.id.btn_paste_photo).setOnClickListener(this);
        findViewById(R.id.btn_my_creations).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_my_creations) {
            startActivity(new Intent(this, MyCreationsActivity.class));
        } else {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick,
                    view.getId() == R.id.btn_cut_photo ? REQUEST_CUT_PHOTO : REQUEST_PASTE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Intent intent;
        if (requestCode == REQUEST_CUT_PHOTO) {
            // PhotoActivity reads the gallery URI itself.
            intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("uri", data.getData().toString());
        } else {
            // CreateCollageActivity loads the background from the photo's file path.
            intent = new Intent(this, CreateCollageActivity.class);
            intent.putExtra("paste_photo", true);
            intent.putExtra("uri", PhotoActivity.getRealPathFromURI(this, data.getData()));
        }
        startActivity(intent);
    }
}
