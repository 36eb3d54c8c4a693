/*
 * Drives the club-choice screens through AppDriver against the stub API. The tests cover a name
 * search and its paging, the results page started on its own, keyword cleanup, search alerts,
 * suggestions, the near-by search, picking a club and choosing its teams. Each test checks what
 * the screens show together with the requests the server logged or what the database holds.
 * Helpers open the choice screen, run a search through to the results page, and prepare team
 * choice for a club that is loaded but not stored.
 */
package com.ixsaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsaren.activities.ChooseClubActivity;
import com.ixsaren.activities.ClubResultsPage;
import com.ixsaren.activities.LiveFeedActivity;
import com.ixsaren.dbbridge.EquipesDataSource;
import com.ixsaren.dbbridge.FooteoDatabaseHandler;
import com.ixsaren.utils.DataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Finding a club by name, by suggestion and near by, picking it and its teams. */
public class ClubChoiceTest extends AppTest {

	/**
	 * Starts the choice screen straight from an explicit intent, not the launcher; AppDriver
	 * settles the looper before returning it.
	 */
	private ChooseClubActivity chooseClub() {
		return (ChooseClubActivity) app.start(new Intent(context(), ChooseClubActivity.class));
	}

	/**
	 * The settle lets the search request finish. follow fails unless the app then asked for the
	 * results page, and it starts that page.
	 */
	private ClubResultsPage search(String name) {
		ChooseClubActivity screen = chooseClub();
		screen.clubET.setText(name);
		screen.findViewById(R.id.searchClub).performClick();
		app.settle();
		return app.follow(ClubResultsPage.class);
	}

	/**
	 * Resolves a string resource so assertions track the app's own texts and not copies of them.
	 */
	private static String text(int id) {
		return context().getString(id);
	}

	@Test
	public void searchByNameListsTheClubsAndLoadsTheNextPagesOnScroll() {
		ClubResultsPage results = search("club");
		ListView list = (ListView) results.findViewById(R.id.clubsList);
		// Five clubs from the first page plus the footer row.
		assertEquals(5 + 1, list.getAdapter().getCount());
		assertEquals("AS Villeurbanne Club", ((TextView) row(list, 0).findViewById(R.id.clubName)).getText().toString());
		assertEquals("69100, Villeurbanne", ((TextView) row(list, 0).findViewById(R.id.clubCity)).getText().toString());

		// Each pass selects the last row, footer included, and settles. The two passes should
		// produce the requests for pages 2 and 3.
		for (int page = 2; page <= 3; page++) {
			list.setSelection(list.getAdapter().getCount() - 1);
			app.settle();
		}
		assertTrue(app.server.requests().contains("GET /2.0/clubs/search.xml?keyword=club&page=2"));
		assertTrue(app.server.requests().contains("GET /2.0/clubs/search.xml?keyword=club&page=3"));
		// Six clubs across all pages plus the footer; the sixth, at row 5, comes from a later
		// page.
		assertEquals(6 + 1, list.getAdapter().getCount());
		assertEquals("Racing Club de Montpellier", ((TextView) row(list, 5).findViewById(R.id.clubName)).getText().toString());
		assertTrue(AppDriver.screenText(results).contains(text(R.string.enfclubsfooter)));
	}

	/** The results page as the system restores it: no cached clubs, so it searches itself. */
	@Test
	public void resultsPageSearchesWithoutCachedClubsAndEndsOnAnEmptyOrFailedPage() {
		// The results page reads its search from these statics. Setting them here lets it start
		// without the choice screen.
		ClubResultsPage.mode = "normal_search";
		ClubResultsPage.isSuggestion = false;
		ClubResultsPage.name = "zzzz";
		ClubResultsPage results = (ClubResultsPage) app.start(new Intent(context(), ClubResultsPage.class));
		// An unknown name gives no clubs, which leaves only the footer row and its text.
		assertEquals(0 + 1, ((ListView) results.findViewById(R.id.clubsList)).getAdapter().getCount());
		assertTrue(AppDriver.screenText(results).contains(text(R.string.enfclubsfooter)));

		ClubResultsPage.name = "club";
		results = (ClubResultsPage) app.start(new Intent(context(), ClubResultsPage.class));
		ListView list = (ListView) results.findViewById(R.id.clubsList);
		assertEquals(5 + 1, list.getAdapter().getCount());
		// The footer row takes no click, so tapping it starts nothing.
		click(list, 5); // the footer row
		assertNull(app.nextStarted());
		// With the server stopped, the request for the next page fails. The list keeps its five
		// clubs and footer, and the footer text still shows.
		app.server.stop();
		list.setSelection(5);
		app.settle();
		assertEquals(5 + 1, list.getAdapter().getCount());
		assertTrue(AppDriver.screenText(results).contains(text(R.string.enfclubsfooter)));
	}

	@Test
	public void searchStripsAccentsAndTrailingSpaceFromTheKeywordOfEveryPage() {
		ClubResultsPage results = search("Étoile ");
		// The accented capital is sent unaccented and the trailing space is dropped.
		assertTrue(app.server.requests().contains("GET /2.0/clubs/search.xml?keyword=Etoile"));
		assertTrue(AppDriver.screenText(results).contains("Étoile Sportive de Sète"));
		// The second page's request carries the same cleaned keyword.
		assertTrue(app.server.requests().contains("GET /2.0/clubs/search.xml?keyword=Etoile&page=2"));
	}

	@Test
	public void searchAlertsOnAnEmptyShortOrUnknownNameAndWhenOffline() {
		ChooseClubActivity screen = chooseClub();
		// Names and alerts pair by index: empty, too short, and a name the API knows no club for,
		// whose message ends with that name.
		String[] names = { "", "ab", "zzzz" };
		String[] alerts = { text(R.string.MESSAGE_ALERT_EMPTY_RECHERCHER), text(R.string.minchars), text(R.string.NO_CLUBS) + "zzzz" };
		for (int i = 0; i < names.length; i++) {
			screen.clubET.setText(names[i]);
			screen.findViewById(R.id.searchClub).performClick();
			app.settle();
			assertEquals(alerts[i], alertMessage());
		}
		// With no active network the app alerts before any request. The server never sees the
		// search and no page starts.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen.clubET.setText("Lyon");
		screen.findViewById(R.id.searchClub).performClick();
		app.settle();
		assertEquals(text(R.string.nointernet), alertMessage());
		assertFalse(app.server.requests().contains("GET /2.0/clubs/search.xml?keyword=Lyon"));
		assertNull(app.nextStarted());
	}

	@Test
	public void pickingASuggestionLoadsTheClubSavesItsLogoAndOpensTeamChoice() throws Exception {
		ChooseClubActivity screen = chooseClub();
		// Typing alone, once the looper runs, fetches suggestions for the typed text.
		screen.clubET.setText("Eto");
		app.settle();
		assertTrue(app.server.requests().contains("GET /2.0/clubs/suggestions.xml?keyword=Eto"));
		assertEquals("Étoile Sportive de Sète", screen.clubET.getAdapter().getItem(0));

		// Calls the field's item listener directly, as a tap on the first suggestion would.
		screen.clubET.getOnItemClickListener().onItemClick(null, null, 0, 0);
		app.settle();
		app.follow(ChooseEquipePage.class);
		assertEquals(5, DataCache.selectedClub.getId());
		assertEquals("Étoile Sportive de Sète", DataCache.selectedClub.getName());
		// The picked club's logo was downloaded to a file that has content.
		assertTrue(new File(DataCache.selectedClub.getSdCardPath()).length() > 0);

		// With club 1 stored, picking the first suggestion for its name raises the
		// already-in-the-list alert and opens nothing.
		storeClub(1);
		screen.clubET.setText("Lyon");
		app.settle();
		screen.clubET.getOnItemClickListener().onItemClick(null, null, 0, 0);
		app.settle();
		assertEquals(text(R.string.clubalreadyinthelist), alertMessage());
		assertNull(app.nextStarted());
	}

	@Test
	public void clubsNearByAreListedWithTheirDistanceOnceLocationIsOn() {
		LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// With the network provider off, the near-by button asks to turn location on instead of
		// searching.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ChooseClubActivity screen = chooseClub();
		screen.findViewById(R.id.searchNearClubs).performClick();
		app.settle();
		assertEquals("Voulez-vous activer la g\u00e9olocalisation ?", alertMessage());
		assertNull(app.nextStarted());

		// A last known position lets the near-by search send its coordinates in the request.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(45.76);
		here.setLongitude(4.84);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		screen.findViewById(R.id.searchNearClubs).performClick();
		app.settle();
		assertTrue(app.server.requests().contains("GET /2.0/clubs/search_near_by.xml?latitude=45.76&longitude=4.84"));
		ListView list = (ListView) app.follow(ClubResultsPage.class).findViewById(R.id.clubsList);
		// Distances show as whole kilometres, in the order the API lists the clubs.
		String[] distances = { "0 Km", "3 Km", "4 Km", "7 Km" };
		for (int i = 0; i < distances.length; i++) {
			assertEquals(distances[i], ((TextView) row(list, i).findViewById(R.id.distance)).getText().toString());
		}
	}

	@Test
	public void pickingANewClubInTheResultsOpensTeamChoiceAndAStoredOneOffersItsFeed() throws Exception {
		// Club 1 is stored first, so the search must add a second club beside it.
		storeClub(1);
		ClubResultsPage results = search("Villeurbanne");
		ListView list = (ListView) results.findViewById(R.id.clubsList);
		click(list, 0);
		app.settle();
		// Right after continue, the results page still lists its one club and the footer; settling
		// runs what waited on the looper.
		app.follow(ChooseEquipePage.class).findViewById(R.id.continueBtn).performClick();
		assertEquals("the results wait for the user's return", 1 + 1,
				((ListView) results.findViewById(R.id.clubsList)).getAdapter().getCount());
		app.settle();
		assertTrue(AppDriver.screenText(results).contains(text(R.string.enfclubsfooter)));
		assertEquals(2, DataCache.selectedClub.getId());
		assertTrue(new File(DataCache.selectedClub.getSdCardPath()).length() > 0);
		// Only club 2 is flagged selected now, so picking it cleared club 1's flag.
		assertEquals(Arrays.asList(2), selectedClubIds());
		// The title bar's back button finishes the results page.
		results.findViewById(R.id.titlebarView).findViewById(R.id.backButton).performClick();
		assertTrue(results.isFinishing());

		results = search("Lyon");
		click((ListView) results.findViewById(R.id.clubsList), 0);
		app.settle();
		assertEquals(text(R.string.clubalreadyinthelist), alertMessage());
		// Confirming the alert for a stored club opens its feed and makes it the selected club
		// again in place of club 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle();
		app.follow(LiveFeedActivity.class);
		assertEquals(Arrays.asList(1), selectedClubIds());
	}

	/**
	 * Reads the selected flag straight from the clubs table rather than through a data source.
	 */
	private static List<Integer> selectedClubIds() {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor c = FooteoDatabaseHandler.getInstance(context()).getReadableDatabase()
				.rawQuery("SELECT id FROM clubs WHERE is_selected = 1", null);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	/**
	 * storeClub leaves the club's details in DataCache. Deleting its row means team choice sees a
	 * club that is loaded but not stored, and it stores the club itself, as the subscription check
	 * later shows.
	 */
	private ChooseEquipePage teamChoice(int clubId) throws Exception {
		storeClub(clubId);
		clubs().deleteClub(clubId);
		return (ChooseEquipePage) app.start(new Intent(context(), ChooseEquipePage.class));
	}

	@Test
	public void teamChoiceStoresTheTickedTeamsAndRegistersThemForPush() throws Exception {
		ChooseEquipePage screen = teamChoice(1);
		ListView teams = (ListView) screen.findViewById(R.id.equipesList);
		// Club 1 has three teams, and the third row's check starts selected.
		assertEquals(3, teams.getAdapter().getCount());
		assertEquals("Seniors A - Régional 1 ", ((TextView) row(teams, 0).findViewById(R.id.teamName)).getText().toString());
		assertTrue(row(teams, 2).findViewById(R.id.checkimg).isSelected());

		// After the third team is unticked, the push registration and the stored teams both hold
		// ids 4 and 9.
		row(teams, 2).findViewById(R.id.checkimg).performClick();
		assertFalse(row(teams, 2).findViewById(R.id.checkimg).isSelected());
		screen.findViewById(R.id.continueBtn).performClick();
		assertEquals(text(R.string.pushmessage), alertMessage());
		// Accepting the push question sends the registration and marks the stored club subscribed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle();

		assertEquals(Arrays.asList(4, 9), app.server.registration(AppDriver.DEVICE_ID, 1));
		EquipesDataSource stored = new EquipesDataSource(context());
		stored.open();
		assertEquals(Arrays.asList(4, 9), stored.getEquipesForClub(1));
		assertEquals(1, clubs().getSelectedClub().isSubscribed);
		app.follow(LiveFeedActivity.class);
	}

	@Test
	public void teamChoiceRules() throws Exception {
		ChooseEquipePage screen = teamChoice(1);
		ListView teams = (ListView) screen.findViewById(R.id.equipesList);
		// Toggling all three rows leaves no team ticked, which disables continue; ticking one
		// enables it again.
		for (int i = 0; i < 3; i++) {
			row(teams, i).findViewById(R.id.checkimg).performClick();
		}
		assertFalse(screen.findViewById(R.id.continueBtn).isEnabled());
		row(teams, 0).findViewById(R.id.checkimg).performClick();
		assertTrue(screen.findViewById(R.id.continueBtn).isEnabled());

		// Declining push registers the club with no team and leaves it unsubscribed.
		screen.findViewById(R.id.continueBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.settle();
		assertEquals(Arrays.asList(), app.server.registration(AppDriver.DEVICE_ID, 1));
		assertEquals(0, clubs().getSelectedClub().isSubscribed);
		app.follow(LiveFeedActivity.class);

		// A club without teams goes straight to its feed.
		teamChoice(6);
		app.follow(LiveFeedActivity.class);
	}
}
