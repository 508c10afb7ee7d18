/*
 * Pages through a list of image file paths for a ViewPager, one TouchImageView per page, filled
 * asynchronously by the shared image loader. instantiateItem inflates a page, adds it to the
 * container and returns that same view as the page key. isViewFromObject compares against that
 * key, and destroyItem removes it. setCreationsList swaps the list, and since getItemPosition
 * always returns POSITION_NONE, the pager then rebuilds every page.
 */
package com.landavo.cutandpaste.easyimageditor.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landavo.cutandpaste.easyimageditor.MyUtils.TouchImageView;
import com.landavo.cutandpaste.easyimageditor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MyCreationsDisplayerAdapter extends PagerAdapter {


    ImageLoader imageLoader;
    private ArrayList<String> myCreations;
    private Context mContext;
    private LayoutInflater inflater;
    private String uri;

    public MyCreationsDisplayerAdapter(Context context, ArrayList<String> creation) {
        this.mContext = context;
        imageLoader = ImageLoader.getInstance();
        this.myCreations = creation;
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        return myCreations.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the root views returned by instantiateItem().
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated with attachToRoot false because addView below attaches it.
        // Attaching it twice would fail.
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.full_screen_photo_displayer_adapter, container,
                false);

        TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.image_viewer);

        // A missing path or failed load shows the collage placeholder instead. With caching off,
        // each re-created page reads its file again.
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.create_collage_7)
                .showImageOnFail(R.drawable.create_collage_7)
                .cacheOnDisc(false)
                .cacheInMemory(false)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();

        uri = "file://" + myCreations.get(position);

        imageLoader.displayImage(uri, imgDisplay, option);

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);

    }

    public void setCreationsList(ArrayList<String> creationList) {
        this.myCreations = creationList;
        notifyDataSetChanged();
    }
    /**
     * Reporting every page as gone makes the pager destroy and re-instantiate pages after
     * notifyDataSetChanged, rather than keeping images from the old list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
