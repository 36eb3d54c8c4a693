/*
 * Shows a club's feed as a pull-to-refresh list that pages backwards by feed id. onCreate starts
 * GetFeedsTask once online, and its first result runs linkList, which swaps the loader layout for
 * the list and wires the click, refresh and scroll listeners; later results are appended.
 * Scrolling to the bottom fetches the next page using currentId as the cursor, while pulling down
 * runs RefreshFeedsTask, which replaces the list only when the newest item has changed. Tapping a
 * match, news item or gallery hands it through static fields to its detail screen.
 */
package com.ixsaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsaren.MyFooteoApp;
import com.ixsaren.R;
import com.ixsaren.activities.adapters.FeedListAdapter;
import com.ixsaren.persistency.Feed;
import com.ixsaren.persistency.Match;
import com.ixsaren.persistency.News;
import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.ServerRequestsHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Shows the live feed of the selected club
 */
public class LiveFeedActivity extends BaseActivity {

	PullToRefreshListView listFeed;
	FeedListAdapter feedsAdapter;
	Context ctx;
	View footerView;
	/**
	 * Feed id of the last loaded item, sent as previous_from_id to fetch the next page; 0 means no
	 * page has loaded yet, which both omits the parameter and makes GetFeedsTask build the list
	 * instead of appending to it.
	 */
	int currentId=0;
	/**
	 * Gate for paging: the scroll listener starts GetFeedsTask only while this is true, and it is
	 * false while a fetch runs or after the end of the feed was reached.
	 */
	boolean loadingMoreLives = true;
	/**
	 * Static so another screen can ask for the secondary menu to be reopened; linkList honours it
	 * once and clears it.
	 */
	public static boolean menuOpen=false;
	/**
	 * Items loaded so far in list order; the click handler maps a row to an item by indexing this
	 * list with position - 1.
	 */
	ArrayList<Feed> allFeeds = new ArrayList<Feed>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.loader);
		
		getIntent().putExtra("selectedButton", 1);
		setSlidingMenu();
		setTitleBar();
		
		ctx = this;

		// The club id is kept in the intent so onKeyUp can later check whether this club was
		// deleted.
		if (DataCache.selectedClub != null)
			getIntent().putExtra("id", DataCache.selectedClub.getId());
		
		checkData();
		
		// When offline no fetch starts and the loader layout stays on screen.
		if (!isOnline()) {
			showAlertDialogMessageInternet();
		} else {
			new GetFeedsTask().execute();
		}
		setInterstitialAd();
		
		MyFooteoApp application = (MyFooteoApp) getApplication();
		application.getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}


	/**
	 * link the data with the UI and populate the feed list
	 */
	private void linkList() {

		if (DataCache.feeds == null || DataCache.feeds.size() == 0)
			setLayoutWithMessage("This Club does not have  feed ");

		setContentView(R.layout.club_details_page);

		addAddView();


		// A pending request for the secondary menu is honoured only once the real layout exists.
		if(menuOpen)
		{
			menuOpen=false;

			refreshRightMenu();
			mainMenu.showSecondaryMenu(true);
		}




		listFeed = (PullToRefreshListView)findViewById(R.id.dataList);
		// The footer is a loading row; GetFeedsTask turns it into the end text when a page brings
		// too few items.
		footerView = ( (LayoutInflater)getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate
				(R.layout.footer, null, false);
		listFeed.addFooterView(footerView);

		feedsAdapter = new FeedListAdapter( DataCache.feeds, this);
		listFeed.setAdapter(feedsAdapter);

		// Each branch compares the exact runtime class, so an instance of a subclass of Match,
		// News or PhotoGallery opens nothing.
		listFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Row 0 is the pull header and the last row the footer, which open nothing.
				if (position < 1 || position > allFeeds.size())
					return;
				Feed feed = allFeeds.get(position-1);

				//if its a match
				if (feed.getClass().equals(Match.class)) {
					Match m = (Match) feed;
					// The match reaches the detail screen through static fields, which are set
					// even when offline and no screen opens.
					ResultsDetailsActivity.match = (Match)feed;
					ResultsDetailsActivity.hasToUpdate = true;
					Intent intent = new Intent(LiveFeedActivity.this, ResultsDetailsActivity.class);
					intent.putExtra("url_match",m.getApiUrl());
					if (!isOnline()) {
						showAlertDialogMessageInternet();
					}
					else{
						startActivity(intent);
					}
				}
				//if its a news piece
				if (feed.getClass().equals(News.class)) {
					Intent intent = new Intent(LiveFeedActivity.this, NewsDetailsActivity.class);
					News news = (News)feed;
					intent.putExtra("url_news",news.getApiUrl());
					NewsDetailsActivity.news = news;
					if (!isOnline()) {
						showAlertDialogMessageInternet();
					}
					else{
						startActivity(intent);
					}
				}

				//if it's a photo gallery
				if(feed.getClass().equals(PhotoGallery.class)){
					Intent intent = new Intent(LiveFeedActivity.this, AlbumDetailActivity.class);
					if (!isOnline()) {
						showAlertDialogMessageInternet();
					}
					else{
						DataCache.selectedGallery = (PhotoGallery)feed;
						intent.putExtra("url_photo", DataCache.selectedGallery.getApiUrl());
						startActivity(intent);
					}
				}
			}
		});

		listFeed.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new RefreshFeedsTask().execute();
			}
		});

		listFeed.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// lastInScreen equals totalItemCount when the last row, the footer, is visible:
				// first row 12 plus 8 visible rows gives 20 of 20 rows, which triggers a fetch.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && loadingMoreLives ) {
					//request for more data
					if (!isOnline()) {
						showAlertDialogMessageInternet();
					}
					else{
						new GetFeedsTask().execute();
					}
				}
			}
		});


		setSlidingMenu();
		setTitleBar();




		DataCache.deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}
	
	private class GetFeedsTask extends AsyncTask<Void, Void, Void> {

		ArrayList<Feed> feeds = new ArrayList<Feed>();

		@Override
		protected Void doInBackground(Void... x) {

			try {

				ServerRequestsHandler sr = ServerRequestsHandler.getInstance();

				// The first request has no cursor; later ones append it, giving for example
				// feed.xml?previous_from_id=4821.
				String urlString = "http://api.clubfeed.example/2.0/clubs/"+DataCache.selectedClub.getId()+"/feed.xml";
				if(currentId!=0){
					urlString+="?previous_from_id="+currentId+"";
				}
				feeds = sr.getFeedsForClub (urlString);
				
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Cleared on the UI thread as the task starts, so further scroll callbacks start no
			// second fetch of the same page.
			loadingMoreLives = false;
		}

		@Override
		protected void onPostExecute(Void x) {

			allFeeds.addAll(feeds);
			// linkList must run for the first page before the footer branch below, since it is
			// what creates footerView.
			if(currentId==0){
				//first set it
				linkList();
			}else{
				//add data to the list
				feedsAdapter.items.addAll(feeds);
				feedsAdapter.notifyDataSetChanged();
			}
			// More than one item moves the cursor to the last item's id and turns paging back on;
			// zero or one item counts as the end, so loadingMoreLives stays false from
			// onPreExecute and no further page is requested.
			if(feeds.size()>1){
				Feed lastFeed = allFeeds.get(allFeeds.size()-1);
				currentId = lastFeed.getFeedId();
				loadingMoreLives = true;
			}else{
				TextView tv = (TextView) footerView.findViewById(R.id.loadingTv);
				tv.setText(ctx.getResources().getString(R.string.endFooter));
				ProgressBar pb =(ProgressBar)footerView.findViewById(R.id.loader);
				pb.setVisibility(View.GONE);

			}
		}

	}
	
	private class RefreshFeedsTask extends AsyncTask<Void, Void, Void> {

		ArrayList<Feed> feeds = new ArrayList<Feed>();
		/**
		 * Paging state saved before the refresh and restored if the refresh changes nothing.
		 */
		boolean wasLoadingMoreLives;

		@Override
		protected Void doInBackground(Void... x) {

			try {

				ServerRequestsHandler sr = ServerRequestsHandler.getInstance();

				// Paging is paused while the refresh runs; this write happens on the background
				// thread.
				loadingMoreLives = false;
				
				String urlString = "http://api.clubfeed.example/2.0/clubs/"+DataCache.selectedClub.getId()+"/feed.xml";
				
				 feeds = sr.getFeedsForClub (urlString);

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			wasLoadingMoreLives = loadingMoreLives;
		}

		@Override
		protected void onPostExecute(Void x) {

			// The list is replaced only when the refresh returned items and its first id differs
			// from the one shown first; if both start with id 900, the list and any pages loaded
			// by scrolling stay as they are.
			if(allFeeds!=null && !feeds.isEmpty()
					&& (allFeeds.isEmpty() || allFeeds.get(0).getFeedId()!=feeds.get(0).getFeedId())){
				// A fresh list drops the older pages loaded by scrolling, and paging restarts from
				// the end of this first page.
				allFeeds = new ArrayList<Feed>();
				allFeeds.addAll(feeds);
				feedsAdapter.items = feeds;
				feedsAdapter.notifyDataSetChanged();
				currentId = feeds.get(feeds.size()-1).getFeedId();
				loadingMoreLives = true;
			}else{
				loadingMoreLives = wasLoadingMoreLives;
			}
			// Called on both branches so the pull header stops its spinner after every refresh.
			listFeed.onRefreshComplete();
		}

	}


	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mainMenu != null) {
			// getInt gives 0 when the id extra is absent, and onCreate sets it only when a club
			// was selected.
			Integer clubId = getIntent().getExtras().getInt("id");
			// An open menu is closed and the key consumed; the screen also closes if its club has
			// been deleted.
			if (this.mainMenu.isMenuShowing() || this.mainMenu.getSecondaryMenu().isShown()) {
				this.mainMenu.toggle(true);
				if(DataCache.deletedClubs.contains(clubId))
				finish();
				return true;
			} else if(DataCache.deletedClubs.contains(clubId)){
				finish();return true;}

		}
		return super.onKeyUp(keyCode, event);
	}
}
