package com.ixsaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.persistency.Club;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.ServerRequestsHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each test runs the app against a fresh API server of stubs/ and a fresh database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String API = "http://api.sportsclub.example/2.0/";

	protected AppDriver app;

	@Before
	public void startApp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void stopApp() {
		app.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores a club as the team choice does: its details from the API, written as the selected one. */
	protected static Club storeClub(int id) throws Exception {
		DataCache.clubApiUrl = API + "clubs/" + id + ".xml";
		ServerRequestsHandler.getInstance().getClubDetails();
		ClubsDataSource clubs = clubs();
		clubs.createClub(DataCache.selectedClub);
		clubs.close();
		return DataCache.selectedClub;
	}

	/** The clubs' data source, open. */
	protected static ClubsDataSource clubs() {
		ClubsDataSource clubs = new ClubsDataSource(context());
		clubs.open();
		return clubs;
	}

	protected static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** The row view of a list's adapter position, as the list shows it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the list's adapter position as a tap would. */
	protected static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}
}
