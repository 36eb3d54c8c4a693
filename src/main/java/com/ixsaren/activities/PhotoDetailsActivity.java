/*
 * Shows the pictures in DataCache.photoUrls as a full-screen swipeable pager that opens at the
 * static index. It keeps a title label and the text of a tap-to-show dialog in step with the page
 * on screen. onCreate hides the window chrome and attaches ImagePagerAdapter plus a page-change
 * listener that calls updateTitle. Each page the adapter builds loads its image asynchronously
 * behind a spinner and hooks up the shared title bar's show/hide toggle and the share button.
 * pictureName, index and textForAlert are static, so their values outlive any one instance, and
 * any exception during setup finishes and restarts the activity with its own intent.
 */
package com.ixsaren.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.activities.adapters.AnimateFirstDisplayListener;
import com.ixsaren.persistency.Picture;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.FooteoFontsUtility;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PhotoDetailsActivity extends BaseActivity
{

	ViewPager pager;
	TextView galleryName;
	TextView pictureTitle;
	Button shareBtn;
	DisplayImageOptions options;
	RelativeLayout titleBar;
	/**
	 * Title of the picture on screen, set by updateTitle; the title-bar click shows the dialog
	 * only when this is non-empty.
	 */
	public static String pictureName;
	/**
	 * Page the pager opens at; it is read once, in onCreate, after the adapter is attached.
	 */
	public static int index;
	/**
	 * Dialog text of the form "gallery title - picture title", rebuilt on every updateTitle call.
	 */
	public static String textForAlert;

	@Override
	public void onCreate (Bundle icicle)
	{
		super.onCreate (icicle);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.photodetails_viewpager);
		EasyTracker.getInstance ().setContext (this);
		FooteoFontsUtility.initialiseFonts (this);
		// The club page is started here, but onCreate carries on; with no pictures the adapter
		// count is 0 and the opening title is skipped.
		if (DataCache.photoUrls == null || DataCache.photoUrls.size () == 0)
			startActivity (new Intent (this, ClubDetailsPage.class));

		checkData ();
		// Before Jelly Bean the fullscreen window flag hides the status bar; from Jelly Bean on,
		// the decor view's system UI flag does it and the action bar is hidden, with any failure
		// there ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
		{
			View decorView = getWindow ().getDecorView ();

			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility (uiOptions);
			try
			{
				ActionBar actionBar = getActionBar ();
				actionBar.hide ();
			}
			catch (Exception e)
			{
			}
		}

		try
		{

			// The pager is cast to EnableDisableViewPager, and the adapter casts its container to
			// the same type when adding pages.
			pager = (EnableDisableViewPager) findViewById (R.id.pager);
			pager.setAdapter (new ImagePagerAdapter (DataCache.photoUrls, this, this));
			pictureTitle = (TextView) findViewById (R.id.pictureName);
			pager.setOnPageChangeListener (new ViewPager.OnPageChangeListener ()
			{

				@Override
				public void onPageScrollStateChanged (int arg0)
				{

				}

				@Override
				public void onPageScrolled (int arg0, float arg1, int arg2)
				{

				}

				@Override
				public void onPageSelected (int pos)
				{
					// Each swipe refreshes the label and dialog text from the cached picture at
					// the new position.
					updateTitle (DataCache.photoUrls.get (pos).getTitle ());
				}
			});
			pager.setCurrentItem (index);
			// setCurrentItem tells the listener nothing for page 0, so the opening page's title is set here.
			if (pager.getAdapter ().getCount () > 0)
				updateTitle (DataCache.photoUrls.get (pager.getCurrentItem ()).getTitle ());
			// instantiateItem reads galleryName, shareBtn and titleBar, so these lookups must be
			// done before the pager builds its first page.
			galleryName = (TextView) findViewById (R.id.galleryName);

			pictureTitle = (TextView) findViewById (R.id.pictureName);
			shareBtn = (Button) findViewById (R.id.shareBtn);
			titleBar = (RelativeLayout) findViewById (R.id.titleBar);
			// Captured so the anonymous click listener can reach the activity's resources.
			final Activity activity=this;
			titleBar.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick (View arg0)
				{
					// The dialog appears only when the picture on screen has a non-empty title,
					// which updateTitle records with textForAlert.
					if (pictureName != null && pictureName.length () > 0)
						showAlertDialogMessageOk (textForAlert, activity.getResources ().getString (R.string.close));
				}
			});

		}

		catch (Exception e)
		{
			// Restarting with the same intent runs onCreate again from the beginning.
			Intent i = getIntent ();
			finish ();
			startActivity (i);
		}
	}

	/**
	 * An empty or null title hides the label.
	 * The title-bar dialog names the gallery and this picture.
	 */
	public void updateTitle (String title)
	{
		pictureName = title;
		// DataCache.selectedGallery must be set before any title update; gallery "Cup Final" and
		// title "Goal" give "Cup Final - Goal", and a null title gives "Cup Final - null", which
		// is never shown because pictureName is then null.
		textForAlert = DataCache.selectedGallery.getTitle () + " - " + title;
		if (title != null && title.length () > 0)
		{
			pictureTitle.setVisibility (View.VISIBLE);
			pictureTitle.setText (title);
		}
		else
			pictureTitle.setVisibility (View.GONE);
	}

	/**
	 * Builds one page per Picture by inflating photodetailspage, loading the picture's URL through
	 * the ImageLoader singleton and attaching the activity-wide tap and share handlers. Page views
	 * are added to and removed from the container directly, and no adapter state is saved.
	 */
	private class ImagePagerAdapter extends PagerAdapter
	{

		private ArrayList<Picture> images;
		private LayoutInflater inflater;
		Context ctx;

		DisplayImageOptions options;
		PhotoDetailsActivity act;

		ImagePagerAdapter (ArrayList<Picture> images, Context ctx, PhotoDetailsActivity act)
		{
			this.images = images;
			this.ctx = ctx;

			inflater = getLayoutInflater ();
			// no_logo shows while loading, for an empty URL and on failure; images are cached in
			// memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4) and scaled
			// to the exact target size.
			options = new DisplayImageOptions.Builder ().showStubImage (R.drawable.no_logo).showImageForEmptyUri (R.drawable.no_logo).showImageOnFail (R.drawable.no_logo)
					.cacheInMemory (true).bitmapConfig (Bitmap.Config.RGB_565).imageScaleType (ImageScaleType.EXACTLY).cacheOnDisc (true).build ();
			this.act = act;
			if (imageLoader == null)
				imageLoader.init (ImageLoaderConfiguration.createDefault (ctx));
		}

		@Override
		public void destroyItem (ViewGroup container, int position, Object object)
		{
			// instantiateItem returns the page view itself as the key object, so it can be removed
			// as a view; isViewFromObject relies on the same identity.
			container.removeView ((View) object);
		}

		@Override
		public int getCount ()
		{
			// A null list gives zero pages instead of a NullPointerException.
			return images != null ? images.size () : 0;
		}

		@Override
		public Object instantiateItem (final ViewGroup view, final int position)
		{
			View imageLayout = inflater.inflate (R.layout.photodetailspage, view, false);

			try
			{

				final TouchImageView imgView = (TouchImageView) imageLayout.findViewById (R.id.imagePh);
				// Read once when the page is built and captured by that page's share listener.
				final String title = DataCache.selectedGallery.getTitle ();
				final String shareUrl = DataCache.selectedGallery.getShareUrl ();
				final ProgressBar spinner = (ProgressBar) imageLayout.findViewById (R.id.progressBar);
				
					// The URL is read from DataCache.photoUrls, the same list the adapter was
					// given in onCreate, so positions line up with images.
					imageLoader.displayImage (DataCache.photoUrls.get (position).getUrl (), imgView, options, new SimpleImageLoadingListener ()
					{
						@Override
						public void onLoadingStarted (String imageUri, View view)
						{
							// While the image loads, the spinner takes its place; on success or
							// failure the image view returns, showing no_logo after a failure.
							spinner.setVisibility (View.VISIBLE);
							imgView.setVisibility (View.GONE);
						}

						@Override
						public void onLoadingFailed (String imageUri, View view, FailReason failReason)
						{
							spinner.setVisibility (View.GONE);
							imgView.setVisibility (View.VISIBLE);
						}

						@Override
						public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage)
						{
							spinner.setVisibility (View.GONE);
							imgView.setVisibility (View.VISIBLE);
						}
					});
				// Each page built writes the same gallery name to the shared label.
				galleryName.setText (DataCache.selectedGallery.getTitle ());
				final Animation slideDown = AnimationUtils.loadAnimation (getApplicationContext (), R.anim.slide_down);
				final Animation slideUp = AnimationUtils.loadAnimation (getApplicationContext (), R.anim.slide_up);
				imgView.setOnClickListener (new View.OnClickListener ()
				{
					@Override
					public void onClick (View arg0)
					{
						// Tapping the image toggles the shared title bar: hiding plays slide_up
						// and then sets it GONE, while showing makes it VISIBLE before slide_down
						// runs and refreshes the title from this page's picture.
						if (titleBar.getVisibility () == View.VISIBLE)
						{
							titleBar.startAnimation (slideUp);
							titleBar.setVisibility (View.GONE);
						}
						else
						{
							titleBar.setVisibility (View.VISIBLE);
							titleBar.startAnimation (slideDown);
							if (images.get (position).getTitle () != null)
							{
								textForAlert = DataCache.selectedGallery.getTitle () + " - " + images.get (position).getTitle ();
								pictureName = images.get (position).getTitle ();
								updateTitle (pictureName);
							}
						}

					}
				});
				
				// Each new page replaces the one share button's listener, so a share sends the
				// subject and URL captured by the page built most recently.
				shareBtn.setOnClickListener (new View.OnClickListener ()
				{
					@Override
					public void onClick (View arg0)
					{
						Intent sharingIntent = new Intent (android.content.Intent.ACTION_SEND);
						sharingIntent.setType ("text/plain");
						sharingIntent.putExtra (android.content.Intent.EXTRA_SUBJECT, title);
						sharingIntent.putExtra (android.content.Intent.EXTRA_TEXT, shareUrl);
						startActivity (Intent.createChooser (sharingIntent, "Share via:"));

					}
				});
				((EnableDisableViewPager) view).addView (imageLayout, 0);
			}

			catch (Exception e)
			{
				// Any failure while building the page restarts the activity; the inflated layout
				// is still returned, unattached.
				Intent i = getIntent ();
				finish ();
				startActivity (i);
			}
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject (View view, Object object)
		{
			// Identity of the page view and the key object.
			return view.equals (object);
		}

		@Override
		public void restoreState (Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState ()
		{
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate (View container)
		{
		}

		@Override
		public void finishUpdate (View container)
		{
		}

		/**
		 * Field initialisers run before the constructor body, so imageLoader already holds the
		 * singleton when the constructor tests it.
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance ();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener ();

	}

	@Override
	public void onStart ()
	{
		super.onStart ();
		// Analytics tracking is started here and stopped in onStop, and the screen name is sent on
		// every start.
		EasyTracker.getInstance ().activityStart (this);
		EasyTracker.getTracker ().sendView ("Photo Details Page");
	}

	@Override
	public void onStop ()
	{
		super.onStop ();
		EasyTracker.getInstance ().activityStop (this);
	}
}
