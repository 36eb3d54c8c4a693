/*
 * Checks the match screens: the results list, the calendar list, and the match details screen with
 * its rating vote and player bravos. Further tests cover away matches, penalties, unknown scores
 * and event icons. scores() joins host, the two scores and guest with "|", and assertBackgrounds()
 * compares the drawable resource each score background was created from, so one assertion covers
 * the order, the values and the win, loss or draw colour. details() opens a match with the same
 * "url_match" extra the results list sends.
 */
package com.ixsaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsaren.activities.CalendarActivity;
import com.ixsaren.activities.ResultsActivity;
import com.ixsaren.activities.ResultsDetailsActivity;

import java.text.SimpleDateFormat;

import org.junit.Test;

/** Results, calendar, match details with its vote, and bravos; then their rules. */
public class MatchesTest extends AppTest {

	/**
	 * Exact request lines for club 1's period 12, compared with equals so a refresh shows up as a
	 * second identical request.
	 */
	private static final String RESULTS = "GET /2.0/clubs/1/periods/12/results.xml";
	private static final String CALENDAR = "GET /2.0/clubs/1/periods/12/calendar.xml";

	@Test
	public void resultsShowScoresInTheClubsOrderAndColoursRefreshAndOpenTheTappedMatch() throws Exception {
		storeClub(1);
		Activity results = app.start(new Intent(context(), ResultsActivity.class));
		ListView list = results.findViewById(R.id.dataList);

		View home = row(list, 1); // 101, at home, won 3-1
		assertEquals("Seniors A|3|1|Olympique Club de Vénissieux", scores(home));
		assertBackgrounds(home, R.drawable.scoreleftgreen, R.drawable.scorerightgreen);
		// For an away match the opponent goes on the left and the scores follow the sides, so a
		// 0-2 loss reads 2|0.
		View away = row(list, 3); // 102, away, lost 0-2: the opponent on the left
		assertEquals("AS Saint-Priest|2|0|Seniors A", scores(away));
		assertBackgrounds(away, R.drawable.scoreleftred, R.drawable.scorerightred);

		int count = list.getAdapter().getCount();
		app.server.publish("match", 101);
		// Row 0 is the refresh header; tapping it reloads the results.
		list.getAdapter().getView(0, null, list).performClick();
		app.settle();
		assertEquals(2, app.server.requests().stream().filter(RESULTS::equals).count());
		assertEquals(count + 1, list.getAdapter().getCount()); // the new match on top

		// The new match on top moves match 102 from row 3 to row 4.
		click(list, 4);
		Intent details = app.nextStarted();
		assertEquals(ResultsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(API + "matches/102.xml", details.getStringExtra("url_match"));
	}

	@Test
	public void aResultTappedAfterTheCalendarWasShownOpensItsOwnMatch() throws Exception {
		storeClub(1);
		ListView list = app.start(new Intent(context(), ResultsActivity.class)).findViewById(R.id.dataList);
		// Starting the calendar must not change the data behind the results list already shown.
		app.start(new Intent(context(), CalendarActivity.class));
		click(list, 1);
		assertEquals(API + "matches/101.xml", app.nextStarted().getStringExtra("url_match"));
	}

	@Test
	public void calendarShowsTimesAddsToTheCalendarExceptExemptAndRefreshes() throws Exception {
		storeClub(1);
		Activity calendar = app.start(new Intent(context(), CalendarActivity.class));
		ListView list = calendar.findViewById(R.id.dataList);

		View first = row(list, 1); // 106, Seniors A at home, 29/03 18:00
		assertEquals("Seniors A|18:00|AS Villeurbanne Club", text(first, R.id.host) + "|" + text(first, R.id.time) + "|" + text(first, R.id.guest));
		// An exempt fixture has no opponent to meet, so its add-to-calendar button is disabled.
		assertFalse(row(list, 2).findViewById(R.id.addToCalendar).isEnabled()); // 107, Exempt

		View add = first.findViewById(R.id.addToCalendar);
		assertTrue(add.isEnabled());
		add.performClick();
		Intent event = app.nextStarted();
		// Adding to the calendar starts an ACTION_EDIT intent whose "title" is "host - guest" and
		// whose "beginTime" is the kick-off time in milliseconds.
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("Seniors A - AS Villeurbanne Club", event.getStringExtra("title"));
		// Parsed in the JVM default zone, so the check expects 18:00 local time.
		long begin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2025-03-29T18:00:00").getTime();
		assertEquals(begin, event.getLongExtra("beginTime", 0));

		int count = list.getAdapter().getCount();
		app.server.publish("match", 106);
		list.getAdapter().getView(0, null, list).performClick();
		app.settle();
		assertEquals(2, app.server.requests().stream().filter(CALENDAR::equals).count());
		assertEquals(count + 1, list.getAdapter().getCount());
	}

	@Test
	public void matchDetailsShowScoresTabsAndTakeOneVotePerDevice() {
		ResultsDetailsActivity details = details(101);
		assertEquals("Seniors A|3|1|Olympique Club de Vénissieux", scores(details.findViewById(android.R.id.content)));
		// The first vote count shows a trailing space, which the second screen below keeps and the
		// text after a vote does not.
		assertEquals("4.0|4 votes ", text(details, R.id.scoreTV) + "|" + text(details, R.id.numberOfVOtes));

		details.findViewById(R.id.highlitesBtn).performClick();
		ListView events = details.findViewById(R.id.eventsList);
		assertEquals(7, events.getAdapter().getCount());
		assertEquals("Hugo Perrin ", text(row(events, 0), R.id.playerName));
		details.findViewById(R.id.compositionBtn).performClick();
		ListView players = details.findViewById(R.id.playersList);
		assertEquals("Hugo Perrin |7", text(row(players, 0), R.id.playerName) + "|" + text(row(players, 0), R.id.ratePlayer));

		details.findViewById(R.id.rateBtn).performClick();
		// A 5-star vote added to four votes averaging 4.0 gives (4.0 * 4 + 5) / 5 = 4.2 over five
		// votes. These figures show immediately, and the "already voted" view appears.
		vote(details, 5);
		assertTrue(app.server.requests().contains("POST /2.0/matches/101/rating.xml"));
		assertEquals("4.2|5 votes", text(details, R.id.scoreTV) + "|" + text(details, R.id.numberOfVOtes));
		assertEquals(View.VISIBLE, details.findViewById(R.id.alredYVoted).getVisibility());

		ResultsDetailsActivity again = details(101);
		// A second screen for the same match shows the server's average with five votes.
		assertEquals("4.0|5 votes ", text(again, R.id.scoreTV) + "|" + text(again, R.id.numberOfVOtes));
		// A second vote from this device changes neither figure, and the rating layout stays
		// visible.
		vote(again, 3);
		assertEquals("4.0|5 votes ", text(again, R.id.scoreTV) + "|" + text(again, R.id.numberOfVOtes));
		assertEquals(View.VISIBLE, again.findViewById(R.id.layoutRate).getVisibility());

		app.server.stop(); // a failed request shows no match, not the one before
		again = details(102);
		assertEquals(context().getString(R.string.nointernet), alertMessage());
		// The score views are never set up after the failed load, so score1 is not found.
		assertNull(again.findViewById(R.id.score1));
	}

	@Test
	public void bravoCountsOncePerDeviceAndThanks() {
		ResultsDetailsActivity details = details(101);
		details.findViewById(R.id.compositionBtn).performClick();
		ListView players = details.findViewById(R.id.playersList);

		// The bravo count sits in the ratePlayer view, and tapping it sends a bravo for player
		// 501.
		row(players, 0).findViewById(R.id.ratePlayer).performClick();
		app.settle();
		assertTrue(app.server.requests().contains("POST /2.0/matches/101/players/501/bravo.xml"));
		assertEquals(context().getString(R.string.thanks), alertMessage());
		// The shown count rises from 7 to 8 after the first bravo.
		assertEquals("8", text(row(players, 0), R.id.ratePlayer));

		row(players, 0).findViewById(R.id.ratePlayer).performClick();
		app.settle();
		// A second tap on the same player is refused with "already bravo", and the count stays at
		// 8.
		assertEquals(context().getString(R.string.already_bravo), alertMessage());
		assertEquals("8", text(row(players, 0), R.id.ratePlayer));
	}

	@Test
	public void resultRowsShowAwayPenaltiesFromTheClubsSideAndUnknownScoresAsGreyDashes() throws Exception {
		storeClub(1);
		ListView list = app.start(new Intent(context(), ResultsActivity.class)).findViewById(R.id.dataList);

		assertEquals(View.GONE, row(list, 1).findViewById(R.id.penaltyScore).getVisibility());
		View draw = row(list, 2); // 103, 1-1
		assertBackgrounds(draw, R.drawable.scoreleftgray, R.drawable.scorerightgray);
		TextView penalties = row(list, 4).findViewById(R.id.penaltyScore); // 104, away, 2-2, club won 4-3 on penalties
		// On the club's side, away penalties won 4-3 read 3-4, opponent first as in the score row,
		// and are shown in green for the win.
		assertEquals("3-4", penalties.getText().toString());
		assertEquals(Color.GREEN, penalties.getCurrentTextColor());
		View unknown = row(list, 5); // 105, no score
		// Missing scores show as dashes with the grey backgrounds used for a draw.
		assertEquals("U17|-|-|Lyon La Duchère", scores(unknown));
		assertBackgrounds(unknown, R.drawable.scoreleftgray, R.drawable.scorerightgray);
	}

	@Test
	public void detailsOfAnAwayMatchShowTheOpponentFirstAndPenaltiesFromTheClubsSide() {
		View lost = details(102).findViewById(android.R.id.content); // away, lost 0-2
		assertEquals("AS Saint-Priest|2|0|Seniors A", scores(lost));
		assertBackgrounds(lost, R.drawable.scoreleftred, R.drawable.scorerightred);
		TextView penalties = details(104).findViewById(R.id.penaltyScore); // away, won 4-3 on penalties
		assertEquals("3-4", penalties.getText().toString());
		assertEquals(Color.GREEN, penalties.getCurrentTextColor());
	}

	@Test
	public void everyEventTypeGetsItsIconAndColour() {
		ResultsDetailsActivity details = details(101);
		details.findViewById(R.id.highlitesBtn).performClick();
		ListView events = details.findViewById(R.id.eventsList);
		// Each entry holds the row, the expected icon resource and the expected colour of the type
		// text.
		int[][] expected = { // row, icon, type colour
				{ 0, R.drawable.but, R.color.submitratingbtn }, { 1, R.drawable.iconadvertisementyellow, R.color.cartjeune },
				{ 2, R.drawable.encase, R.color.cartrouge }, { 3, R.drawable.iconreplacement, R.color.equipetextselected },
				{ 5, R.drawable.iconadvertisementred, R.color.cartrouge } };
		for (int[] e : expected) {
			View row = row(events, e[0]);
			assertEquals(e[1], res(((ImageView) row.findViewById(R.id.eventLogo)).getDrawable()));
			assertEquals(context().getColor(e[2]), ((TextView) row.findViewById(R.id.eventType)).getCurrentTextColor());
		}
		// A replacement row also names the player who comes on.
		assertEquals("Théo Blanc ", text(row(events, 3), R.id.remplacentName));
	}

	@Test
	public void aMatchWithoutScoreEventsOrPlayersSaysSo() {
		ResultsDetailsActivity details = details(105);
		View screen = details.findViewById(android.R.id.content);
		assertEquals("U17|-|-|Lyon La Duchère", scores(screen));
		assertBackgrounds(screen, R.drawable.scoreleftgray, R.drawable.scorerightgray);
		details.findViewById(R.id.highlitesBtn).performClick();
		// With no events, the highlights tab shows the noEvents text.
		assertEquals(context().getString(R.string.noEvents), text(details, R.id.noEvents));
		details.findViewById(R.id.compositionBtn).performClick();
		assertEquals("La composition n'est pas enregistrée", text(details, R.id.noPlayers));
		// With no players, the composition tab hides the list and shows its message instead.
		assertEquals(View.GONE, details.findViewById(R.id.playersList).getVisibility());
	}

	/** The details screen as the results list opens it. */
	private ResultsDetailsActivity details(int matchId) {
		Intent intent = new Intent(context(), ResultsDetailsActivity.class).putExtra("url_match", API + "matches/" + matchId + ".xml");
		return (ResultsDetailsActivity) app.start(intent);
	}

	private void vote(Activity details, int stars) {
		((RatingBar) details.findViewById(R.id.userVoteRB)).setRating(stars);
		View submit = details.findViewById(R.id.submitVote);
		assertTrue(submit.isEnabled());
		submit.performClick();
		app.settle();
	}

	private static String scores(View view) {
		return text(view, R.id.host) + "|" + text(view, R.id.score1) + "|" + text(view, R.id.score2) + "|" + text(view, R.id.guest);
	}

	private static void assertBackgrounds(View view, int left, int right) {
		assertEquals(left, res(view.findViewById(R.id.score1).getBackground()));
		assertEquals(right, res(view.findViewById(R.id.score2).getBackground()));
	}

	private static int res(Drawable drawable) {
		// Robolectric's shadow records the resource id a drawable was loaded from, which lets a
		// test compare drawables by resource.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches the content view only, so views outside it, such as a window title bar, are not
		// found.
		return text(activity.findViewById(android.R.id.content), id);
	}
}
