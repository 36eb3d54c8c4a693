/*
 * Binds PhotoGallery items to grid cells showing a cover image, the gallery title and its picture
 * count. The constructor builds one set of image options shared by every cell. It also initialises
 * the shared ImageLoader if needed and empties its disc and memory caches. getView reuses cells
 * through a RecordHolder kept in the view tag and asks the loader for each cover.
 */
package com.ixsaren.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.utils.FooteoFontsUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PhotosGridAdapter extends ArrayAdapter<PhotoGallery> {

	Context context;
	int layoutResourceId;
	/**
	 * The list this adapter was built with; its screen adds later pages to it.
	 */
	public ArrayList<PhotoGallery> items = new ArrayList<PhotoGallery>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public PhotosGridAdapter(Context context, int layoutResourceId,
			ArrayList<PhotoGallery> data) {

		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		items = data;
		// RGB_565 stores two bytes per pixel instead of four, and EXACTLY scales each decoded
		// cover to the target view size, which keeps many grid images small in memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo)
				.showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
				.build();

		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Both caches are emptied every time an adapter is built, so covers shown before are
		// fetched again rather than read from cache.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			// The context passed in must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecordHolder();
			holder.image = (ImageView) row.findViewById(R.id.galleryImage);
			holder.numberOfPhotos = (TextView) row.findViewById(R.id.numberPhotos);
			holder.galleryName = (TextView) row.findViewById(R.id.galleryName);


			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		PhotoGallery item = items.get(position);
		// The picture count is shown as a bare number.
		String number=""+item.getPictures();
		holder.numberOfPhotos.setText(number);
		holder.galleryName.setText(item.getTitle());
		holder.galleryName.setTypeface(FooteoFontsUtility.FONT_REGULAR);

		/* Load the gallery cover image */
		imageLoader.displayImage(item.getPhotoUrl(), holder.image, options);

		return row;

	}

	static class RecordHolder {
		TextView numberOfPhotos;
		TextView galleryName;
		ImageView image;

	}
}
