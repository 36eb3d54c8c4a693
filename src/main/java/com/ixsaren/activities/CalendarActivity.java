/*
 * Shows the selected club's match calendar for its current period. The loader layout appears while
 * GetCalendar requests the calendar XML; linkUI then switches to the results layout, a
 * pull-to-refresh list backed by DataCache.results. Pulling the list runs RefreshCalendarTask,
 * which requests the same URL and rebuilds the adapter. onStart and onStop report the screen to
 * EasyTracker as a matching pair.
 */
package com.ixsaren.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ixsaren.R;
import com.ixsaren.activities.adapters.UpcommingMatchesAdapter;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.ServerRequestsHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.markupartist.android.widget.PullToRefreshListView;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CalendarActivity extends BaseActivity {
	View footerView;
	
	PullToRefreshListView matchesList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getIntent().putExtra("selectedButton", 5);
		setContentView(R.layout.loader);
		setTitleBar();
		checkData();
		setSlidingMenu();
		EasyTracker.getInstance().setContext(this);
		new GetCalendar().execute();
		setInterstitialAd();

	}

	private void linkUI() {
		setContentView(R.layout.results_page);
		addAddView();

		setTitleBar();
		setSlidingMenu();
		matchesList =(PullToRefreshListView)findViewById(R.id.dataList);
		// The footer, which holds an ad view, is added before the adapter is set.
		addListAdFooter();
		matchesList.setAdapter(new UpcommingMatchesAdapter(this,R.layout.future_match_item,DataCache.results));

		matchesList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Requests the same calendar URL again. The refresh task shows the matches it got
				// and ends the refresh animation.
				new RefreshCalendarTask().execute();
			}
		});
	}


	private void addListAdFooter() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView =inflater.inflate(R.layout.empty_pic, null, false);
		addAddInFooter(footerView);
		matchesList.addFooterView(footerView);

	}


	@Override
	public void onStart() {

		super.onStart();     
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView("Calendar Screen ");

	}

	@Override
	public void onStop() {

		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}


	private class GetCalendar extends AsyncTask<Void, Void,Void> {

		
		@Override
		protected Void doInBackground(Void... x) {
			try {
				ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
				// For club 12 in period 3 this asks for ".../clubs/12/periods/3/calendar.xml".
				String stringUrl = "http://api.sportsclub.example/2.0/clubs/"+DataCache.selectedClub.getId()+"/periods/"+DataCache.selectedClub.getPeriodId()+"/calendar.xml";
				sr.getMatches(stringUrl);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return null;
		}

		

		@Override
		protected void onPostExecute(Void x) {
			// linkUI runs before the null check, so the results layout replaces the loader even
			// after a failed request, and the alert then appears over it.
			linkUI();
			if (DataCache.results == null)
				showAlertDialogMessageInternet();
		}
	}
	
	private class RefreshCalendarTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... x) {

			try {
				ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
				String stringUrl = "http://api.sportsclub.example/2.0/clubs/"+DataCache.selectedClub.getId()+"/periods/"+DataCache.selectedClub.getPeriodId()+"/calendar.xml";
				sr.getMatches(stringUrl);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return null;
		}

	

		@Override
		protected void onPostExecute(Void x) {
			// A failed request leaves DataCache.results null and the list as it was.
			if (DataCache.results != null)
				matchesList.setAdapter(new UpcommingMatchesAdapter(CalendarActivity.this,R.layout.future_match_item,DataCache.results));
			// Called in both cases, so the refresh indicator stops whether or not new matches
			// arrived.
			matchesList.onRefreshComplete();
		}
	}

}
