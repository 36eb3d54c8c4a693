/*
 * Drives the settings screen, the left and right slide menus and the offline alerts by clicking
 * through them, and checks each result in three places: the stub server's registrations for this
 * device, the local club and team tables, and the activity that a click starts. Each test stores
 * its clubs and teams locally, opens the live feed, and reaches other screens only by clicking. It
 * then picks up the started screen with app.follow or app.nextStarted. Helpers whose clicks start
 * background work call app.settle before returning, so that work has run before the test asserts.
 */
package com.ixsaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsaren.activities.BaseActivity;
import com.ixsaren.activities.CalendarActivity;
import com.ixsaren.activities.ChooseClubActivity;
import com.ixsaren.activities.ClubDetailsPage;
import com.ixsaren.activities.LiveFeedActivity;
import com.ixsaren.activities.PhotosActivity;
import com.ixsaren.activities.ResultsActivity;
import com.ixsaren.dbbridge.EquipesDataSource;
import com.ixsaren.utils.DataCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push settings, the left menu, the right menu (the user's clubs) and the offline alerts. */
public class SettingsAndMenusTest extends AppTest {

	/**
	 * Device id that the stub server keys registrations on; registration(DEVICE, club) gives null
	 * when the device never registered for that club and an empty list when it registered with no
	 * teams.
	 */
	private static final String DEVICE = AppDriver.DEVICE_ID;

	private LiveFeedActivity liveFeed() {
		return (LiveFeedActivity) app.start(new Intent(context(), LiveFeedActivity.class));
	}

	/** Settings as the app opens it: from the live feed's left menu. */
	private SettingsActivity settings() {
		// Opening settings through the live feed's left menu, not by a direct intent, keeps the
		// screen's caller and back path the same as in the app.
		BaseActivity feed = liveFeed();
		feed.findViewById(R.id.leftMenuButton).performClick();
		feed.mainMenu.getMenu().findViewById(R.id.menuSettings).performClick();
		return app.follow(SettingsActivity.class);
	}

	/**
	 * Reads the team ids kept locally for a club, opening and closing the data source around the
	 * single query.
	 */
	private static List<Integer> storedTeams(int clubId) {
		EquipesDataSource teams = new EquipesDataSource(context());
		teams.open();
		ArrayList<Integer> ids = teams.getEquipesForClub(clubId);
		teams.close();
		return ids;
	}

	/**
	 * Adds one local team row per id for the club; no ids adds nothing.
	 */
	private static void storeTeams(int clubId, int... ids) {
		EquipesDataSource teams = new EquipesDataSource(context());
		teams.open();
		for (int id : ids) {
			teams.createEquipe(id, clubId);
		}
		teams.close();
	}

	/** The tick of each team row, "name:ticked". */
	private static String ticks(ListView list) {
		// Builds one "name:bool" token per adapter row, keeping only the part of the name before "
		// - ", for example "Seniors A:true U17:false".
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			text.append(((TextView) row.findViewById(R.id.teamName)).getText().toString().split(" - ")[0])
					.append(':').append(row.findViewById(R.id.checkimg).isSelected()).append(' ');
		}
		return text.toString().trim();
	}

	private void save(Activity settings) {
		// app.settle lets the save's server call and database writes run before the caller asserts
		// on them.
		settings.findViewById(R.id.saveSettings).performClick();
		app.settle();
	}

	@Test
	public void pushSettingsTickOrClearAllTeamsAndSaveTheChoice() throws Exception {
		storeClub(1);
		storeTeams(1, 4, 9);
		DataCache.selectedClub = clubs().getSelectedClub(); // as a start restores it
		SettingsActivity settings = settings();
		ListView list = (ListView) settings.findViewById(R.id.equipesList);
		View box = settings.findViewById(R.id.subscribed);
		assertEquals("Seniors A:true Seniors B:true U17:false", ticks(list));

		// Unticking push shows an alert and clears every team tick, and saving then registers and
		// stores no teams and marks the club unsubscribed.
		box.performClick();
		assertEquals(context().getString(R.string.desactivatedpush), alertMessage());
		assertEquals("Seniors A:false Seniors B:false U17:false", ticks(list));
		save(settings);
		assertEquals(List.of(), app.server.registration(DEVICE, 1));
		assertEquals(List.of(), storedTeams(1));
		assertEquals(0, clubs().getSelectedClub().isSubscribed);
		assertEquals(LiveFeedActivity.class.getName(), app.nextStarted().getComponent().getClassName());

		// Ticking push again ticks all three rows, U17 included, although it was never stored.
		box.performClick();
		assertEquals(context().getString(R.string.ativatedpush), alertMessage());
		assertEquals("Seniors A:true Seniors B:true U17:true", ticks(list));
		// Rows 0 and 1 were the stored teams 4 and 9, so unticking row 1 leaves row 0 and row 2;
		// the saved [4, 15] shows that row 2 is team 15.
		row(list, 1).findViewById(R.id.checkimg).performClick();
		save(settings);
		assertEquals(List.of(4, 15), app.server.registration(DEVICE, 1));
		assertEquals(List.of(4, 15), storedTeams(1));
		assertEquals(1, clubs().getSelectedClub().isSubscribed);
		assertEquals(LiveFeedActivity.class.getName(), app.nextStarted().getComponent().getClassName());
	}

	@Test
	public void unsubscribedClubShowsNoTeamTickedAndRegistersNoneWhateverIsTicked() throws Exception {
		storeClub(1);
		storeTeams(1, 4);
		// Marks club 1 unsubscribed, so its stored team 4 must not show as ticked.
		clubs().updateIsSubscribed(0, 1);
		DataCache.selectedClub = clubs().getSelectedClub();
		SettingsActivity settings = settings();
		ListView list = (ListView) settings.findViewById(R.id.equipesList);
		assertFalse(((CheckBox) settings.findViewById(R.id.subscribed)).isChecked());
		assertEquals("Seniors A:false Seniors B:false U17:false", ticks(list));

		// Ticking row 2 while push stays off replaces the stored teams with [15], yet the server
		// still gets no teams and the club stays unsubscribed.
		row(list, 2).findViewById(R.id.checkimg).performClick();
		save(settings);
		assertEquals(List.of(), app.server.registration(DEVICE, 1));
		assertEquals(List.of(15), storedTeams(1));
		assertEquals(0, clubs().getSelectedClub().isSubscribed);
	}

	@Test
	public void pushCheckboxAndSaveWaitForTheTeams() throws Exception {
		storeClub(1);
		DataCache.selectedClub = clubs().getSelectedClub();
		BaseActivity feed = liveFeed();
		// With the server stopped the team list stays empty; the checkbox still alerts, but save
		// neither leaves the screen nor changes isSubscribed.
		app.server.stop(); // the teams never load
		feed.findViewById(R.id.leftMenuButton).performClick();
		feed.mainMenu.getMenu().findViewById(R.id.menuSettings).performClick();
		SettingsActivity settings = app.follow(SettingsActivity.class);

		settings.findViewById(R.id.subscribed).performClick();
		assertEquals(context().getString(R.string.desactivatedpush), alertMessage());
		save(settings);
		assertNull(app.nextStarted());
		assertEquals(1, clubs().getSelectedClub().isSubscribed);
	}

	@Test
	public void leftMenuMarksTheCurrentScreenAndOpensEachScreen() throws Exception {
		storeClub(1);
		int[] entries = { R.id.menuLiveFeed, R.id.menuNews, R.id.menuPhotos, R.id.menuResults, R.id.menuCalendar };
		Class<?>[] screens = { LiveFeedActivity.class, ClubDetailsPage.class, PhotosActivity.class,
				ResultsActivity.class, CalendarActivity.class };
		BaseActivity screen = liveFeed();
		// Walks the five entries in a cycle: each screen opens the next, and the last, calendar,
		// wraps round to the live feed, so every entry is both marked once and clicked once.
		for (int i = 0; i < entries.length; i++) {
			screen.findViewById(R.id.leftMenuButton).performClick();
			View menu = screen.mainMenu.getMenu();
			assertEquals(View.VISIBLE, menu.getVisibility());
			for (int j = 0; j < entries.length; j++) {
				// Only the current screen's own entry may be selected; settings is never marked.
				assertEquals(screens[i].getSimpleName() + " marks entry " + j, i == j,
						menu.findViewById(entries[j]).isSelected());
			}
			assertFalse(menu.findViewById(R.id.menuSettings).isSelected());
			int next = (i + 1) % entries.length;
			menu.findViewById(entries[next]).performClick();
			assertFalse(screen.mainMenu.isMenuShowing());
			// asSubclass turns the Class<?> into a Class of an Activity type, as app.follow
			// expects.
			screen = (BaseActivity) app.follow(screens[next].asSubclass(Activity.class));
		}
	}

	@Test
	public void rightMenuListsTheClubsAndSwitchesOrAddsOne() throws Exception {
		storeClub(2);
		storeClub(1);
		// Clears club 2's selected flag, which leaves club 1 as the selected club; the list shows
		// it first with the check mark.
		clubs().updateIsSelected(0, 2);
		LiveFeedActivity feed = liveFeed();
		feed.findViewById(R.id.rightMenuButton).performClick();
		View menu = feed.mainMenu.getSecondaryMenu();
		assertEquals(View.VISIBLE, menu.getVisibility());
		ListView list = (ListView) menu.findViewById(R.id.clubsMenuList);
		assertEquals(2, list.getAdapter().getCount());
		String[] names = { "Football Club de Lyon", "AS Villeurbanne Club" };
		int[] checks = { View.VISIBLE, View.GONE };
		for (int i = 0; i < 2; i++) {
			assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.clubName)).getText().toString());
			assertEquals(names[i], checks[i], row(list, i).findViewById(R.id.checkedImage).getVisibility());
		}

		// Row 1 is club 2: choosing it updates both the stored selection and DataCache, and opens
		// a new live feed that loads club 2's feed.
		click(list, 1);
		assertEquals(2, clubs().getSelectedClub().getId());
		assertEquals(2, DataCache.selectedClub.getId());
		LiveFeedActivity other = app.follow(LiveFeedActivity.class);
		assertTrue(app.server.requests().contains("GET /2.0/clubs/2/feed.xml"));
		assertTrue(AppDriver.screenText(other).contains("AS Villeurbanne Club"));

		other.findViewById(R.id.rightMenuButton).performClick();
		other.mainMenu.getSecondaryMenu().findViewById(R.id.addClubButton).performClick();
		assertEquals(ChooseClubActivity.class.getName(), app.nextStarted().getComponent().getClassName());
	}

	/** Opens the screen's right menu and its edit mode; returns the list of clubs with delete buttons. */
	private static ListView editClubs(BaseActivity screen) {
		screen.findViewById(R.id.rightMenuButton).performClick();
		screen.mainMenu.getSecondaryMenu().findViewById(R.id.editClubsButton).performClick();
		return (ListView) screen.mainMenu.getSecondaryMenu().findViewById(R.id.clubsMenuList);
	}

	private static String label(BaseActivity screen) {
		TextView label = (TextView) screen.mainMenu.getSecondaryMenu().findViewById(R.id.nrClubsText);
		// Returns null when the count label is hidden, so a test can tell a hidden label from its
		// text.
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
	}

	/** Taps the delete button of the row, answers the confirmation and lets the removal run. */
	private void delete(ListView list, int position, int answer) {
		row(list, position).findViewById(R.id.deleteBtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.sureToDelete), alertMessage());
		// answer is a button constant such as AlertDialog.BUTTON_POSITIVE, and its click runs the
		// dialog's handler.
		confirm.getButton(answer).performClick();
		app.settle();
	}

	@Test
	public void editingTheClubsDeletesThemOneByOne() throws Exception {
		storeClub(5);
		storeClub(2);
		storeClub(1);
		// Leaves club 1 as the only selected club; the list orders rows so that row 0 is club 1
		// and row 2 is club 5.
		clubs().updateIsSelected(0, 5);
		clubs().updateIsSelected(0, 2);
		LiveFeedActivity feed = liveFeed();
		ListView list = editClubs(feed);
		assertEquals("3 clubs", label(feed));

		delete(list, 2, AlertDialog.BUTTON_NEGATIVE); // No: club 5 stays
		// A null registration shows that No sent nothing to the server, not even an
		// unregistration.
		assertNull(app.server.registration(DEVICE, 5));
		assertEquals(3, clubs().getAllClubs().size());

		delete(list, 2, AlertDialog.BUTTON_POSITIVE); // club 5, not the selected one
		assertEquals(List.of(), app.server.registration(DEVICE, 5));
		assertNull(clubs().getClubById(5));
		assertEquals("2 clubs", label(feed));
		assertEquals(1, clubs().getSelectedClub().getId());
		// Even removing a club that is not selected restarts the live feed, and the new feed opens
		// with the club menu showing.
		feed = app.follow(LiveFeedActivity.class);
		assertEquals("the new feed shows the clubs", View.VISIBLE, feed.mainMenu.getSecondaryMenu().getVisibility());

		list = editClubs(feed);
		// Removing the selected club moves the selection to club 2, the one left, and the new feed
		// loads club 2.
		delete(list, 0, AlertDialog.BUTTON_POSITIVE); // club 1, the selected one
		assertEquals(List.of(), app.server.registration(DEVICE, 1));
		assertEquals("1 clubs", label(feed));
		assertEquals(2, clubs().getSelectedClub().getId());
		assertEquals(2, DataCache.selectedClub.getId());
		feed = app.follow(LiveFeedActivity.class);
		assertTrue(app.server.requests().contains("GET /2.0/clubs/2/feed.xml"));

		delete(editClubs(feed), 0, AlertDialog.BUTTON_POSITIVE); // club 2, the last one
		assertEquals(List.of(), app.server.registration(DEVICE, 2));
		assertEquals(0, clubs().getAllClubs().size());
		// With no club left, the app sends the user back to club choice.
		assertEquals(ChooseClubActivity.class.getName(), app.nextStarted().getComponent().getClassName());
	}

	@Test
	public void offlineScreensAlertInsteadOfLoading() throws Exception {
		storeClub(1);
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String noInternet = context().getString(R.string.nointernet);

		liveFeed();
		assertEquals(noInternet, alertMessage());
		app.start(new Intent(context(), PhotosActivity.class));
		assertEquals(noInternet, alertMessage());
		// Every request the stub server saw is checked, so neither screen fetched its feed or
		// galleries while offline.
		for (String request : app.server.requests()) {
			assertFalse(request, request.contains("feed") || request.contains("galleries"));
		}
	}
}
