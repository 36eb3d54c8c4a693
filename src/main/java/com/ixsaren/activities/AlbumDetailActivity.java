/*
 * Shows one photo gallery, whose details URL comes from the "url_photo" extra. The loader layout
 * appears first while GePhotosTask fetches the gallery in the background; linkUi then switches to
 * the gallery layout. That layout shows the title, date, photo count, an optional author block,
 * and a grid built from DataCache.photoUrls. Tapping a photo passes its position through a static
 * field to PhotoDetailsActivity. With no URL, ClubDetailsPage is opened instead.
 */
package com.ixsaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixsaren.R;
import com.ixsaren.activities.adapters.AnimateFirstDisplayListener;
import com.ixsaren.activities.adapters.GalleryDetailsImageAdapter;
import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.GridViewWithHeaderAndFooter;
import com.ixsaren.utils.ServerRequestsHandler;
import com.ixsaren.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlbumDetailActivity extends BaseActivity{
	String photoUrl;
	PhotoGallery gallery;
	GridViewWithHeaderAndFooter photosGrid ;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loader);
		getA4S().trackEvent(1000L, "test");

		checkData();
		setTitleBar();
		FooteoFontsUtility.initialiseFonts(this);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			photoUrl = extras.getString("url_photo");
		}
		// Without a URL, ClubDetailsPage is started, but this activity is not finished and the
		// rest of onCreate still runs.
		if(photoUrl!=null)
			new GePhotosTask().execute();
		else{
			Intent intentA = new Intent(this, ClubDetailsPage.class);
			startActivity(intentA);
		}

		// ImageLoader is a process-wide singleton, so it is set up only on first use. This runs in
		// onCreate on the UI thread, before the task's onPostExecute can call displayImage.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}


		FlurryAgent.onPageView();

	}


	private void linkUi() {
		// The content view is replaced here, so the loader views are gone and every findViewById
		// below searches gallery_details.
		setContentView(R.layout.gallery_details);	
		addAddView();

		// The share title bar is set only when the gallery has a share URL.
		if (gallery.getShareUrl() != null) {
			setShareTitleBar(gallery.getTitle(), gallery.getShareUrl());
		}
		setSlidingMenu();
		TextView galleryName =(TextView)findViewById(R.id.galleryName);
		TextView date =(TextView)findViewById(R.id.date);
		TextView numberOfPics;
		LinearLayout authorLayout =(LinearLayout)findViewById(R.id.authorLayout);
		RelativeLayout nrPicsLayout =(RelativeLayout)findViewById(R.id.nrphotosLayout);
		// The count goes into one of two views: numberPhotos inside the author block, or
		// numeroPhotos inside nrphotosLayout, which is made visible when there is no author.
		if(gallery.getAuthor()!=null){
			TextView authorName =(TextView)findViewById(R.id.authorName);
			TextView authorTitle =(TextView)findViewById(R.id.authorTitle);
			ImageView authorImage =(ImageView)findViewById(R.id.authorImage);
			authorName.setText(gallery.getAuthor().getName());
			authorTitle.setText(gallery.getAuthor().getRole());		

			imageLoader.displayImage(gallery.getAuthor().getPhotoUrl(), authorImage, options, animateFirstListener);
			numberOfPics=(TextView)findViewById(R.id.numberPhotos);
			authorName.setTypeface(FooteoFontsUtility.FONT_REGULAR);
			authorTitle.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		}else 
		{
			authorLayout.setVisibility(View.GONE);
			nrPicsLayout.setVisibility(View.VISIBLE);
			numberOfPics=(TextView)findViewById(R.id.numeroPhotos);
		}

		galleryName.setText(gallery.getTitle());
		date.setText(Utils.formatDateStandard(gallery.getDate(), "MMM dd,yyyy"));
		// The count is appended to an empty string to make text, so 12 pictures show as "12".
		String textPhotos ="";
		textPhotos += gallery.getPictures();
		numberOfPics.setText(textPhotos);

		galleryName.setTypeface(FooteoFontsUtility.FONT_BOLD);
		date.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		numberOfPics.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		photosGrid=(GridViewWithHeaderAndFooter)findViewById(R.id.galleryGrid);
		addListAdFooter();

		// The grid is filled from DataCache.photoUrls, not from the gallery object.
		photosGrid.setAdapter(new GalleryDetailsImageAdapter(this,DataCache.photoUrls));
		DataCache.selectedGallery=gallery;

		photosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The tapped position goes into a static field that is set before the activity
				// starts.
				PhotoDetailsActivity.index=position;	
				Intent photoDetailsIntent=new Intent(AlbumDetailActivity.this,PhotoDetailsActivity.class);
				startActivity(photoDetailsIntent);
			}
		});		

	}
	
	private void addListAdFooter() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.empty_pic, null, false);
		addAddInFooter(footerView);
		photosGrid.addFooterView(footerView);
	}



	/**
	 * gallery is written on the background thread and read in onPostExecute, which runs on the UI
	 * thread after doInBackground returns.
	 */
	private class GePhotosTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... x) {

			try {
				ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
				gallery =sr.getPhotoGalleryDetails(photoUrl); 
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void x) {
			// A failed request leaves gallery null.
			if (gallery != null)
				linkUi();
			else
				showAlertDialogMessageInternet();

		}

	}

}
