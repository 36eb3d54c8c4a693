/*
 * Starts the app from its launcher or from a broadcast and checks which club it picks and which
 * screen it opens next. The tests reach the server only through the stub server's request log and
 * read the selection through DataCache and the local clubs table.
 */
package com.ixsaren;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.ixsaren.activities.ChooseClubActivity;
import com.ixsaren.activities.LiveFeedActivity;
import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.utils.DataCache;

import org.junit.Test;

/** The start, and the in-app message. */
public class StartTest extends AppTest {

	@Test
	public void newInstallFetchesTheAppInfoThenOpensClubChoiceWithTheLaunchExtras() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage("com.ixsaren");
		// The "c" extra put on the launch intent must reach the club choice screen unchanged.
		launcher.putExtra("c", "push");
		Activity splash = app.start(launcher);

		assertTrue(app.server.requests().contains("GET /2.0/app_info.xml"));
		assertNotNull(DataCache.footeoInfo);
		Intent next = app.nextStarted();
		assertEquals(ChooseClubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("push", next.getStringExtra("c"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withStoredClubsButNoneSelectedTheFirstIsSelectedAndItsFeedOpens() throws Exception {
		storeClub(2);
		storeClub(5);
		ClubsDataSource clubs = clubs();
		// Clearing both selected flags and DataCache.selectedClub leaves the start to pick a club
		// itself; it picks club 2, stored first, not club 5.
		clubs.updateIsSelected(0, 5);
		clubs.updateIsSelected(0, 2);
		DataCache.selectedClub = null;

		app.launch();

		LiveFeedActivity feed = app.follow(LiveFeedActivity.class);
		assertEquals(2, DataCache.selectedClub.getId());
		assertEquals(API + "clubs/2.xml", DataCache.clubApiUrl);
		assertEquals(2, clubs().getSelectedClub().getId());
		assertTrue(AppDriver.screenText(feed).contains("AS Villeurbanne Club"));
	}

	@Test
	public void inAppMessageOpensTheLiveFeedOfItsClub() throws Exception {
		storeClub(5);
		storeClub(1);

		Intent message = new Intent("com.ixsaren.action.INAPP").setPackage("com.ixsaren");
		// The broadcast's key "c" with value "5" selects club 5, although club 1 was stored after
		// it.
		message.putExtra("key", "c");
		message.putExtra("value", "5");
		context().sendBroadcast(message);
		app.settle();

		app.follow(LiveFeedActivity.class);
		assertEquals(5, DataCache.selectedClub.getId());
		assertTrue(app.server.requests().contains("GET /2.0/clubs/5/feed.xml"));
	}
}
