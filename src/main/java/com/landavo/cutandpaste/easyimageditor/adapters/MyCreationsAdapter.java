/*
 * Feeds a grid from a list of image file paths, one cell per path. Each cell's image is loaded
 * asynchronously by the shared Universal Image Loader singleton, with a fade-in and with neither
 * memory nor disc caching. Cells are recycled through a ViewHolder stored in the view's tag, so
 * findViewById runs only when a cell is first inflated.
 */
package com.landavo.cutandpaste.easyimageditor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landavo.cutandpaste.easyimageditor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MyCreationsAdapter extends BaseAdapter {

	boolean isFavDesignShowing = false;
	private ArrayList<String> mCreations;
	private LayoutInflater gridInflater;
	ImageLoader imageLoader;
	private String uri;

	static class ViewHolder {
		ImageView img;
	}

	public MyCreationsAdapter(Context context, ArrayList<String> myCreation) {
		gridInflater = LayoutInflater.from(context);
		this.mCreations = myCreation;
		imageLoader = ImageLoader.getInstance();
		// The loader is configured here so that it is ready before the first getView call asks it
		// to display anything.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return mCreations.size();
	}

	@Override
	public Object getItem(int position) {
		return mCreations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means there is nothing to recycle, so a cell is inflated and its holder
		// attached. Otherwise the holder is read back from the tag of the reused view.
		if (view == null) {
			view = gridInflater.inflate(R.layout.my_creations_adapter_layout, null);

			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.photos);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// An empty URI or a failed load shows the square drawable instead. With caching off, every
		// scroll back to a cell reads its file again.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.square)
				.showImageOnFail(R.drawable.square)
				.cacheOnDisc(false)
				.cacheInMemory(false)
				.displayer(new FadeInBitmapDisplayer(500))
				.build();

		uri = "file:///"+mCreations.get(position);
		imageLoader.displayImage(uri, holder.img, option);
		
		return view;
	}
}
