/*
 * Binds News items to rows showing a title, a summary, an article image and an author block with
 * name, role, photo and date. Images load asynchronously through the shared ImageLoader singleton,
 * which the constructor initialises only if nothing has yet. The display options are built inside
 * getView and kept in a field. Rows are recycled through a ViewHolder in the view tag, but the
 * author views are looked up inside the author block on every bind.
 */
package com.ixsaren.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.persistency.Author;
import com.ixsaren.persistency.CustomColor;
import com.ixsaren.persistency.News;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

	/**
	 * Static, so all instances share one list, and building a new adapter swaps the rows of any
	 * existing one too.
	 */
	public static ArrayList<News> items;

	Activity activity;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Context context;



	private class ViewHolder {

		public View authorLayout;
		public ImageView image;
		public TextView summary;
		public TextView title;
	}

	public NewsListAdapter(Context context, ArrayList<News> items,
			Activity activity, CustomColor col) {

		NewsListAdapter.items = items;
		this.context = context;

		this.activity = activity;

		FooteoFontsUtility.initialiseFonts(activity);

		// The loader is a process-wide singleton, so only the first adapter to find it
		// uninitialised configures it; later adapters keep that configuration.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));

	}

	public int getCount() {

		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.news_item_list, parent, false);

			holder.title = (TextView)convertView.findViewById(R.id.newsTitle);
			holder.image = (ImageView)convertView.findViewById(R.id.newsImage); 
			holder.summary = (TextView)convertView.findViewById(R.id.newsSummary);
			holder.authorLayout = convertView.findViewById(R.id.authorInfo);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder)convertView.getTag();

		}

		// Each item needs a non-null author, because its name, role and photo URL are read without
		// checks.
		News o = items.get(position);
		holder.title.setText(o.getTitle());
		holder.summary.setText(o.getSummary());

		holder.title.setTypeface(FooteoFontsUtility.FONT_BOLD);
		holder.summary.setTypeface(FooteoFontsUtility.FONT_REGULAR);

		Author author = o.getAuthor();
		TextView authorName = (TextView) holder.authorLayout.findViewById(R.id.authorName);
		TextView authorRole = (TextView) holder.authorLayout.findViewById(R.id.authorTitle);

		
		ImageView authorImage = (ImageView) holder.authorLayout.findViewById(R.id.authorImage);
		TextView publishedDate = (TextView) holder.authorLayout.findViewById(R.id.date);

		
		authorName.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		authorRole.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		publishedDate.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		

		
		// options is a field, so the author image below uses whichever options were last built,
		// possibly by an earlier row. A null photo link clears holder.image.
		if( o.getPhotoLink()!=null) {
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.no_logo)
			.showImageForEmptyUri(R.drawable.no_logo)
			.showImageOnFail(R.drawable.no_logo)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			imageLoader.displayImage(o.getPhotoLink(), holder.image, options, animateFirstListener);
		} else {
			// Cancelling the pending load matters for recycled rows, since a download started for
			// an earlier item could otherwise still land in this image view.
			imageLoader.cancelDisplayTask(holder.image);
			holder.image.setImageDrawable(null);
		}



		authorName.setText(author.getName());
		authorRole.setText(author.getRole());
		// The publication date uses the pattern MMM dd, yyyy.
		publishedDate.setText(Utils.formatDateStandard(o.getDate(), "MMM dd, yyyy"));
		
		imageLoader.displayImage(o.getAuthor().getPhotoUrl(), authorImage, options);

		return convertView;
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
