/*
 * Shows the selected club's match results for its current period in a pull-to-refresh list and
 * opens a match's details when a row is tapped. GetResults fetches the results XML in the
 * background, and the outcome is read from DataCache.results. The first run swaps the loader for
 * the list through linkUI, while runs started by a refresh only rebuild the adapter. A null
 * DataCache.results after any run brings up the connection alert.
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

import com.ixsaren.R;
import com.ixsaren.activities.adapters.MatchesAdapter;
import com.ixsaren.persistency.Match;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.ServerRequestsHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.markupartist.android.widget.PullToRefreshListView;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ResultsActivity extends BaseActivity
{
	PullToRefreshListView resultsList;
	Intent intent;
	View footerView;
	/**
	 * Set by the first pull-to-refresh and never cleared, so every later GetResults run refreshes
	 * the list instead of rebuilding the layout.
	 */
	Boolean isForRefresh = false;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.loader);

		setTitleBar ();
		getIntent ().putExtra ("selectedButton", 4);
		checkData ();
		if (!isOnline ())
			showAlertDialogMessageInternet ();
		else
			new GetResults ().execute ();
		EasyTracker.getInstance ().setContext (this);
		setInterstitialAd ();
	}

	private void linkUI ()
	{

		// Called from onPostExecute on the UI thread; it replaces the loader layout, so the base
		// helpers run again for the new views.
		setContentView (R.layout.results_page);
		addAddView ();
		setSlidingMenu ();
		setTitleBar ();
		resultsList = (PullToRefreshListView) findViewById (R.id.dataList);
		resultsList.setAdapter (new MatchesAdapter (this, R.layout.match_item_list, DataCache.results));
		addListAdFooter ();
		intent = new Intent (ResultsActivity.this, ResultsDetailsActivity.class);
		resultsList.setOnItemClickListener (new AdapterView.OnItemClickListener ()
		{

			@Override
			public void onItemClick (AdapterView<?> adapter, View view, int position, long id)
			{

				// The row's own match: the list skips its pull-to-refresh header at row 0, and
				// DataCache.results may hold another screen's matches by now.
				intent.putExtra ("url_match", ((Match) adapter.getItemAtPosition (position)).getApiUrl ());
				// The tapped match is also handed over through a static field, alongside the URL
				// extra.
				ResultsDetailsActivity.match = (Match) adapter.getItemAtPosition (position);
				if (!isOnline ())
					showAlertDialogMessageInternet ();
				else
					startActivity (intent);
			}
		});

		resultsList.setOnRefreshListener (new PullToRefreshListView.OnRefreshListener ()
		{
			@Override
			public void onRefresh ()
			{
				isForRefresh = true;
				new GetResults ().execute ();

			}
		});

	}

	/**
	 * Inflated without a parent and handed to the base class to hold an ad, then added below the
	 * last match row.
	 */
	private void addListAdFooter ()
	{
		footerView = ((LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.empty_pic, null, false);
		addAddInFooter (footerView);
		resultsList.addFooterView (footerView);
	}

	private class GetResults extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground (Void... params)
		{
			try
			{
				ServerRequestsHandler sr = ServerRequestsHandler.getInstance ();
				// The URL is built from the club id and its period id, so DataCache.selectedClub
				// must be non-null by now.
				String stringUrl = "http://api.teamsite.example/2.0/clubs/" + DataCache.selectedClub.getId () + "/periods/" + DataCache.selectedClub.getPeriodId () + "/results.xml";
				sr.getMatches (stringUrl);

			}

			catch (ParserConfigurationException e)
			{
				e.printStackTrace ();
			}
			catch (SAXException e)
			{
				e.printStackTrace ();
			}
			// The result travels through DataCache.results, not through this return value.
			return null;
		}

		@Override
		protected void onPostExecute (Void result)
		{
			if (!isForRefresh)
				linkUI ();
			else
			{
				// A failed request leaves DataCache.results null and the list as it was.
				if (DataCache.results != null)
					resultsList.setAdapter (new MatchesAdapter (ResultsActivity.this, R.layout.match_item_list, DataCache.results));
				resultsList.onRefreshComplete ();
			}
			// Checked after both branches, so a failed first load shows the alert over the newly
			// built list.
			if (DataCache.results == null)
				showAlertDialogMessageInternet ();
		}
	}

	@Override
	public void onStart ()
	{
		super.onStart ();
		EasyTracker.getInstance ().activityStart (this);
		EasyTracker.getTracker ().sendView ("Results Page");
	}

	@Override
	public void onStop ()
	{
		super.onStop ();
		EasyTracker.getInstance ().activityStop (this);
	}

}
