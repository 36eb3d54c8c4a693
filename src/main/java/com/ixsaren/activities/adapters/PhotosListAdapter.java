/*
 * Binds PhotoGallery items to rows showing a thumbnail, the title, a line with picture count and
 * date, and a date header. The header appears only where a row's date differs from the row above.
 * The constructor builds the image options, then restarts the shared ImageLoader singleton with
 * the activity's default configuration. getView inflates a row only when none is recycled, looks
 * up the child views on every bind, and passes the header to setNewsDay.
 */
package com.ixsaren.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.persistency.CustomColor;
import com.ixsaren.persistency.PhotoGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PhotosListAdapter extends ArrayAdapter {

	/**
	 * Holds the date of the row above the one being bound, so a header appears only when a row's
	 * date differs from the row above it, whatever order the rows are bound in.
	 */
	String previousDate = "";
	private final int resourceId;


	private final ArrayList<PhotoGallery> items;
	private CustomColor colr;
	private Context context;
	private Activity activity;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public PhotosListAdapter(Context context, int textViewResourceId, ArrayList<PhotoGallery> items, CustomColor col,Activity act) {
		super(context, textViewResourceId, items);
		this.resourceId = textViewResourceId;
		this.items = items;
		colr = col;
		this.context = context;
		activity = act;
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_logo)
		.showImageForEmptyUri(R.drawable.no_logo)
		.showImageOnFail(R.drawable.no_logo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		// destroy leaves the singleton uninitialised, so the check below reinitialises it from
		// this activity. Because getInstance returns the same object everywhere, the reset reaches
		// every user of the loader.
		imageLoader.destroy();
		
		imageLoader =ImageLoader.getInstance(); 
		
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(act));
		

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, parent, false);

		}
		
		PhotoGallery o = items.get(position);

		// A fresh holder is made on each bind and never stored in the tag, so every bind repeats
		// the view lookups.
		ViewHolder holder = new ViewHolder();

		holder.date = (TextView) convertView.findViewById(R.id.textnewsday);
		holder.image = (ImageView) convertView.findViewById(R.id.logoImage);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.author = (TextView) convertView.findViewById(R.id.author);

		setNewsDay(holder, position);

		if (o != null) {

			holder.name.setText(o.getTitle());
			// For getPictures 12 the subtitle reads "12 photos | " followed by the date as
			// dd/MM/yyyy.
			Format formatter = new SimpleDateFormat("dd/MM/yyyy");
			String s = formatter.format(o.getDate());
			holder.author.setText(o.getPictures()+" photos | "+s);
			// With no URL, the pending load is cancelled and the image cleared, so a recycled row
			// neither keeps nor later receives an earlier gallery's thumbnail.
			if(o.getPhotoUrl()!=null)
				imageLoader.displayImage(items.get(position).getPhotoUrl(), holder.image, options,animateFirstListener);
			else {
				imageLoader.cancelDisplayTask(holder.image);
				holder.image.setImageDrawable(null);
			}
		}
		return convertView;
	}

	
	
	/**
	 * Header dates use the full French-locale form, so two galleries on the same day compare equal
	 * as strings. Row 0, and any row whose predecessor is null, compares against an empty string
	 * and therefore always shows a header.
	 */
	private void setNewsDay(ViewHolder view, int position) {
		if (items.get(position) != null) {
			DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.FULL, Locale.FRANCE);
			String dateOut = dateFormatter.format(items.get(position).getDate());
			try {
				 // A null colour set or an unparsable colour string is swallowed here, leaving the
				 // header's current background.
				 view.date.setBackgroundColor(Color.parseColor(colr.getTitleTextBackground()));
			} catch (Exception e) {

			}
			previousDate = position > 0 && items.get(position - 1) != null ? dateFormatter.format(items.get(position - 1).getDate()) : "";
			if (previousDate.compareTo(dateOut) != 0) {
				view.date.setText(dateOut);
				view.date.setVisibility(TextView.VISIBLE);
				previousDate = dateOut;
			} else {
				view.date.setVisibility(TextView.GONE);
			}
		} else {
			view.date.setVisibility(TextView.GONE);
		}
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	private class ViewHolder {

		public TextView date;
		public ImageView image;
		public TextView name;
		public TextView author;
		
		}

}
