/*
 * Grid adapter that shows each picture in the list as a thumbnail loaded by the shared image
 * loader, reusing recycled cells.
 */
package com.ixsaren.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixsaren.persistency.Picture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * The thumbnails of an album, one square cell per picture.
 */
public class GalleryDetailsImageAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Picture> pictures;
	private final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public GalleryDetailsImageAdapter(Context context, ArrayList<Picture> pictures) {
		this.context = context;
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Picture getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView thumbnail = (ImageView) convertView;
		if (thumbnail == null) {
			thumbnail = new ImageView(context);
			// 100 density-independent pixels converted to device pixels, for example 200 at
			// density 2.0; the cast truncates any fraction.
			int side = (int) (100 * context.getResources().getDisplayMetrics().density);
			thumbnail.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
			// Center crop fills the cell whatever the picture's shape.
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The shared listener fades a url in only the first time the process shows it, so
		// scrolling back shows thumbnails that have already loaded at once.
		ImageLoader.getInstance().displayImage(pictures.get(position).getUrl(), thumbnail, animateFirstListener);
		return thumbnail;
	}
}
