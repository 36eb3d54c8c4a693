/*
 * Lists the selected club's photo galleries in a pull-to-refresh grid, loading them page by page
 * from the club API and opening a gallery's album when one is tapped. onCreate shows a loader
 * layout and, if online, starts GePhotosTask. That task's result decides between an empty-club
 * message and a grid built by linkGridView. Scrolling to the end fetches the next page while
 * loadingMoreGalleries is true, and pull-to-refresh reloads from page 0 and resets paging.
 * currentPage, curentId and loadingMoreGalleries are the paging state both tasks share.
 */
package com.ixsaren.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixsaren.R;
import com.ixsaren.activities.adapters.PhotosGridAdapter;
import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.ServerRequestsHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PhotosActivity extends BaseActivity
{
	PullToRefreshGridView photosGrid;
	/**
	 * Next page to request; it starts at 1 and goes up after each page that brings new data.
	 */
	int currentPage = 1;
	/**
	 * True while another page may be fetched; the scroll listener starts a task only then.
	 */
	boolean loadingMoreGalleries = true;
	/**
	 * Id of the last gallery in the latest accepted page; a page ending on the same id counts as
	 * no new data.
	 */
	int curentId = 0;
	ProgressDialog footerView;
	/**
	 * Galleries loaded so far, in order; grid clicks index into it by position.
	 */
	ArrayList<PhotoGallery> photosGallery = new ArrayList<PhotoGallery> ();
	Intent albumIntent;
	PhotosGridAdapter photosAdapter;
	Activity act;
	Context ctx;
	Boolean alertShowed = false;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		getIntent ().putExtra ("selectedButton", 3);
		setContentView (R.layout.loader);
		EasyTracker.getInstance ().setContext (this);
		ctx = this;
		act = this;
		checkData ();
		setSlidingMenu ();
		setTitleBar ();
		FooteoFontsUtility.initialiseFonts (this);
	
		if (DataCache.selectedClub != null)
			getIntent ().putExtra ("id", DataCache.selectedClub.getId ());
		// When offline, only the alert is shown and the loader layout stays.
		if (!isOnline ())
			showAlertDialogMessageInternet ();
		else
			new GePhotosTask ().execute ();
		setInterstitialAd ();
	}

	/**
	 * Loads the next page of the club's photo galleries
	 */
	private class GePhotosTask extends AsyncTask<Void, Void, ArrayList<PhotoGallery>>
	{

		@Override
		protected ArrayList<PhotoGallery> doInBackground (Void... arg0)
		{
			ArrayList<PhotoGallery> photos = new ArrayList<PhotoGallery> ();
			try
			{
				ServerRequestsHandler sr = ServerRequestsHandler.getInstance ();
				// A parse failure is printed and leaves the empty list, which onPostExecute treats
				// as having no more pages.
				photos = sr.getPhotosForClub (DataCache.clubApiUrl, currentPage);
			}

			catch (ParserConfigurationException e)
			{

				e.printStackTrace ();
			}
			catch (SAXException e)
			{

				e.printStackTrace ();
			}
			return photos;
		}

		@Override
		protected void onPreExecute ()
		{
			// Cleared on the UI thread as the task starts, so scroll events during loading start no
			// second task. onPostExecute sets it again when more pages may follow.
			loadingMoreGalleries = false;
		}

		@Override
		protected void onPostExecute (ArrayList<PhotoGallery> result)
		{
			// Trace: curentId 0 and a first page ending on id 57 set loadingMoreGalleries true,
			// curentId 57 and currentPage 2, and build the grid; a later page that is empty or
			// ends on 57 again stops paging.
			int lastId = -1;
			photosGallery.addAll (result);
			if (result.size () > 0)
				lastId = result.get (result.size () - 1).getId ();
			if (lastId == curentId || lastId == -1)
			{
				loadingMoreGalleries = false;
				// An empty or failed first page: the no-photos message instead of the loader.
				if (photosAdapter == null)
					linkGridView (result);
			}
			else
			{
				loadingMoreGalleries = true;
				curentId = lastId;
				currentPage++;
				// currentPage has already been incremented, so 2 means the first page just arrived
				// and the grid is built. Later pages are appended to the adapter's items.
				if (currentPage > 2)
				{
					photosAdapter.items.addAll (result);
					photosAdapter.notifyDataSetChanged ();
				}
				else
					linkGridView (result);

			}
		}

	}

	private void linkGridView (ArrayList<PhotoGallery> data)
	{
		// Tests the accumulated photosGallery; when it is empty, a text message replaces the grid.
		if (photosGallery == null || photosGallery.size () == 0)
		{
			setLayoutWithMessage ("This Club does not have  photos ");
		}
		else
		{
			// Replacing the content view drops the loader, so checkData, setSlidingMenu and
			// setTitleBar run again at the end for the new layout.
			setContentView (R.layout.gallery_page);

			photosGrid = (PullToRefreshGridView) findViewById (R.id.galleryGrid);
			addAddView ();
			photosAdapter = new PhotosGridAdapter (PhotosActivity.this, R.layout.photo_gallery_item, DataCache.photos);
			photosGrid.setAdapter (photosAdapter);
			albumIntent = new Intent (PhotosActivity.this, AlbumDetailActivity.class);
			photosGrid.setOnItemClickListener (new AdapterView.OnItemClickListener ()
			{
				@Override
				public void onItemClick (AdapterView<?> parent, View v, int position, long id)
				{
					// selectedGallery is set before the online check, so it changes even when
					// offline.
					DataCache.selectedGallery = photosGallery.get (position);
					if (!isOnline ())
						showAlertDialogMessageInternet ();
					else
					{
						albumIntent.putExtra ("url_photo", DataCache.selectedGallery.getApiUrl ());
						startActivity (albumIntent);
					}
				}
			});

			photosGrid.setOnScrollListener (new AbsListView.OnScrollListener ()
			{
				@Override
				public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// With first visible 6, 12 visible and 18 total, 6 + 12 = 18 reaches the end
					// and asks for the next page.
					int lastInScreen = firstVisibleItem + visibleItemCount;

					if ((lastInScreen == totalItemCount) && loadingMoreGalleries == true)
						new GePhotosTask ().execute ();
				}

				@Override
				public void onScrollStateChanged (AbsListView view, int scrollState)
				{
				}
			});

			photosGrid.setOnRefreshListener (new PullToRefreshBase.OnRefreshListener<GridView> ()
			{
				@Override
				public void onRefresh (PullToRefreshBase<GridView> refreshView)
				{
					new RefreshPhotosTask ().execute ();
				}
			});
		}
		checkData ();
		setSlidingMenu ();
		setTitleBar ();
	}

	@Override
	public void onStart ()
	{
		super.onStart ();
		EasyTracker.getInstance ().activityStart (this);
		EasyTracker.getTracker ().sendView ("Photos Page");
	}

	@Override
	public void onStop ()
	{
		super.onStop ();
		EasyTracker.getInstance ().activityStop (this);
	}

	private class RefreshPhotosTask extends AsyncTask<Void, Void, ArrayList<PhotoGallery>>
	{

		@Override
		protected ArrayList<PhotoGallery> doInBackground (Void... arg0)
		{
			ArrayList<PhotoGallery> photos = new ArrayList<PhotoGallery> ();
			try
			{
				ServerRequestsHandler sr = ServerRequestsHandler.getInstance ();
				loadingMoreGalleries = false;
				// The refresh asks for page 0 and clears the paging flag so scrolling starts no
				// page load meanwhile.
				photos = sr.getPhotosForClub (DataCache.clubApiUrl, 0);
			}

			catch (ParserConfigurationException e)
			{

				e.printStackTrace ();
			}
			catch (SAXException e)
			{

				e.printStackTrace ();
			}
			return photos;
		}

		@Override
		protected void onPreExecute ()
		{

		}

		@Override
		protected void onPostExecute (ArrayList<PhotoGallery> result)
		{
			int lastId = -1;
			if (result.size () > 0)
				lastId = result.get (result.size () - 1).getId ();

			// Only a result ending on a new id replaces the grid items and photosGallery, and it
			// resets currentPage to 2 for the next scroll load; in every case paging is re-enabled
			// and the refresh spinner closed.
			if (lastId != curentId && lastId != -1)
			{
				photosAdapter.items.clear ();
				photosAdapter.items.addAll (result);
				photosAdapter.notifyDataSetChanged ();
				photosGallery.clear ();
				photosGallery.addAll (result);
				curentId = lastId;
				currentPage = 2;
			}
			loadingMoreGalleries = true;

			photosGrid.onRefreshComplete ();

		}

	}
}
