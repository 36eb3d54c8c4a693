/*
 * Drives the feed, news, gallery and photo screens through the AppTest harness and checks both
 * what the rows show and which requests reach the test server. Each test stores a club, starts a
 * screen, then scrolls, taps or refreshes. After each of these steps it calls app.settle() so
 * loading finishes before the next assertion. The helpers at the top read row text, check the next
 * started intent, unwrap a share chooser and count identical request lines, so paging rules are
 * written as exact request counts. In the lists, row 0 is the refresh header and the last row is
 * the loading footer, so n items give an adapter count of n + 2.
 */
package com.ixsaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixsaren.activities.AlbumDetailActivity;
import com.ixsaren.activities.ClubDetailsPage;
import com.ixsaren.activities.LiveFeedActivity;
import com.ixsaren.activities.NewsDetailsActivity;
import com.ixsaren.activities.PhotoDetailsActivity;
import com.ixsaren.activities.PhotosActivity;
import com.ixsaren.activities.ResultsDetailsActivity;
import com.ixsaren.activities.adapters.NewsListAdapter;
import com.ixsaren.activities.adapters.PhotosListAdapter;
import com.ixsaren.persistency.PhotoGallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The live feed, the news, the galleries and the photo viewer, and sharing. */
public class FeedAndPhotosTest extends AppTest {

	/**
	 * Text the loading footer shows once a list has nothing more to load; the news and feed tests
	 * compare R.id.loadingTv against it.
	 */
	private static final String END = "Il n'y a rien de plus à afficher.";

	/**
	 * Opens a screen with one string extra, the way the lists open a details screen ("url_news" or
	 * "url_photo" with an API url) or the way a menu button is passed ("selectedButton").
	 */
	private Activity start(Class<? extends Activity> type, String key, String value) {
		return app.start(new Intent(context(), type).putExtra(key, value));
	}

	/**
	 * Casts the found view to TextView, so it fails with a ClassCastException when the id is some
	 * other view and with a NullPointerException when the id is absent under parent.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view rather than the content view, so ids that sit in title bars are
	 * found too.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Takes the next started intent and checks its target class and one string extra together. If
	 * nothing was started, next is null and the check fails with a NullPointerException.
	 */
	private void assertStarted(Class<?> type, String key, String value) {
		Intent next = app.nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(key));
	}

	/** The ACTION_SEND intent inside the chooser the app started. */
	private Intent shared() {
		Intent chooser = app.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The app starts a chooser, and the real ACTION_SEND travels in its EXTRA_INTENT. The
		// subject and text must therefore be read from this inner intent, not from the chooser.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/**
	 * Counts exact matches only. "GET /2.0/clubs/1/feed.xml" and the same path with
	 * "?previous_from_id=1005" are counted apart, so each query string must be written out in
	 * full.
	 */
	private int asked(String request) {
		return Collections.frequency(app.server.requests(), request);
	}

	@Test
	public void liveFeedShowsItsItemsPagesRefreshesOpensDetailsAndClosesAMenuOnBack() throws Exception {
		storeClub(1);
		// Club 1's feed has items of every type, so one screen covers info, gallery, match, news
		// and success rows.
		LiveFeedActivity feed = (LiveFeedActivity) app.start(new Intent(context(), LiveFeedActivity.class));
		ListView list = (ListView) feed.findViewById(R.id.dataList);

		// Newest first under the refresh header: info, gallery 404, match 101, news 305, success.
		assertEquals("Entraînement annulé mercredi, voir le site.", text(row(list, 1), R.id.message));
		assertEquals("2 nouvelles photos", text(row(list, 2), R.id.galleryPictures));
		View match = row(list, 3);
		assertEquals("Seniors A 3-1 Olympique Club de Vénissieux", text(match, R.id.host) + " " + text(match, R.id.score1)
				+ "-" + text(match, R.id.score2) + " " + text(match, R.id.guest));
		assertEquals("Victoire contre Vénissieux", text(row(list, 4), R.id.newsTitle).trim());
		assertEquals("Les U17 sont qualifiés pour les quarts de finale !", text(row(list, 5), R.id.successTitle));

		// Row 1 is the info item; the adapter reports it as not enabled, so tapping it opens
		// nothing.
		assertFalse(list.getAdapter().isEnabled(1));
		click(list, 3);
		assertStarted(ResultsDetailsActivity.class, "url_match", API + "matches/101.xml");
		click(list, 4);
		assertStarted(NewsDetailsActivity.class, "url_news", API + "news/305.xml");
		click(list, 2);
		assertStarted(AlbumDetailActivity.class, "url_photo", API + "galleries/404.xml");

		// A refresh with nothing new before any scroll leaves paging on.
		row(list, 0).performClick();
		// Settling lets the refresh finish before the scroll, so paging starts from the refreshed
		// state.
		app.settle();
		// Selecting the footer row is what makes the list ask for the next page. Each page is
		// asked by the id of the oldest item shown so far: first 1005, then 1001.
		list.setSelection(list.getAdapter().getCount() - 1);
		app.settle();
		assertEquals(1, asked("GET /2.0/clubs/1/feed.xml?previous_from_id=1005"));
		assertEquals(1, asked("GET /2.0/clubs/1/feed.xml?previous_from_id=1001"));
		// Nine items after the two pages, plus the header and the footer.
		assertEquals(1 + 9 + 1, list.getAdapter().getCount());
		assertEquals("Bienvenue sur le fil du club, bonne saison !", text(row(list, 9), R.id.message));

		// Two items come in: the refresh shows them on top, then the pages after them, each item once.
		app.server.publish("feed", 1006);
		app.server.publish("feed", 1005);
		// Refreshing after two new items have been published. Together with the first load and the
		// empty refresh, this is the third request for the plain feed.xml.
		row(list, 0).performClick();
		app.settle();
		assertEquals(3, asked("GET /2.0/clubs/1/feed.xml"));
		list.setSelection(list.getAdapter().getCount() - 1);
		app.settle();
		// After a refresh that brings new items, paging asks again from id 1007, once. The list
		// grows to eleven items, so the new items and the later page are each shown a single time.
		assertEquals(1, asked("GET /2.0/clubs/1/feed.xml?previous_from_id=1007"));
		assertEquals(1 + 11 + 1, list.getAdapter().getCount());
		// Another refresh with nothing new leaves the ended paging ended: the last page comes once.
		row(list, 0).performClick();
		app.settle();
		list.setSelection(list.getAdapter().getCount() - 1);
		app.settle();
		// The count stays at 13: once paging has ended, an empty refresh does not start it again,
		// so no further page is asked.
		assertEquals(1 + 11 + 1, list.getAdapter().getCount());
		assertEquals("Victoire contre Vénissieux", text(row(list, 2), R.id.newsTitle).trim());
		click(list, 8);
		assertStarted(AlbumDetailActivity.class, "url_photo", API + "galleries/403.xml");

		// The left menu button opens the sliding menu. Back then closes the menu: onKeyUp returns
		// true and the activity is not finished.
		feed.findViewById(R.id.leftMenuButton).performClick();
		assertTrue(feed.mainMenu.isMenuShowing());
		assertTrue(feed.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(feed.mainMenu.isMenuShowing());
		assertFalse(feed.isFinishing());
	}

	@Test
	public void newsListPagesByScrollRefreshesAndOpensTheNews() throws Exception {
		storeClub(1);
		ClubDetailsPage page = (ClubDetailsPage) app.start(new Intent(context(), ClubDetailsPage.class));
		ListView list = (ListView) page.findViewById(R.id.dataList);
		// The news list numbers its first page 1.
		assertEquals(1, asked("GET /2.0/clubs/1/news.xml?page=1"));
		assertEquals("Stage de Pâques", text(row(list, 1), R.id.newsTitle));
		assertEquals("Inscriptions ouvertes pour le stage.", text(row(list, 1), R.id.newsSummary));
		// Page 1 holds five news items, shown between the header and the footer.
		assertEquals(1 + 5 + 1, list.getAdapter().getCount());

		// Scrolling to the footer asks page 2, which adds one news item. The footer then shows END
		// because there is nothing more to load.
		list.setSelection(list.getAdapter().getCount() - 1);
		app.settle();
		assertEquals(1, asked("GET /2.0/clubs/1/news.xml?page=2"));
		assertEquals("Reprise de l'entraînement", text(row(list, 6), R.id.newsTitle));
		assertEquals(END, text(page, R.id.loadingTv));
		// This empty refresh is the first of the two "page=0" requests counted further down.
		row(list, 0).performClick(); // nothing new: the pages shown stay
		app.settle();
		assertEquals(1 + 6 + 1, list.getAdapter().getCount());

		// publish returns the id of the new news item, which is used to check that the top row
		// opens it.
		int fresh = app.server.publish("news", 306);
		row(list, 0).performClick();
		app.settle();
		assertEquals(2, asked("GET /2.0/clubs/1/news.xml?page=0"));
		list.setSelection(list.getAdapter().getCount() - 1);
		app.settle();
		// A refresh that brings something new restarts paging: page 2 is asked a second time, and
		// the list holds seven news items.
		assertEquals(2, asked("GET /2.0/clubs/1/news.xml?page=2"));
		assertEquals(1 + 7 + 1, list.getAdapter().getCount());

		click(list, 1);
		assertStarted(NewsDetailsActivity.class, "url_news", API + "news/" + fresh + ".xml");
	}

	@Test
	public void listsAskForEachPageOnceWhileItLoads() throws Exception {
		storeClub(1);
		ListView feed = (ListView) app.start(new Intent(context(), LiveFeedActivity.class)).findViewById(R.id.dataList);
		ListView news = (ListView) app.start(new Intent(context(), ClubDetailsPage.class)).findViewById(R.id.dataList);
		PhotosActivity photos = (PhotosActivity) app.start(new Intent(context(), PhotosActivity.class));
		GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.galleryGrid)).getRefreshableView();
		ArrayList<Runnable> loading = new ArrayList<>();
		// Queues each AsyncTask body instead of running it. Every scroll therefore happens while
		// the earlier page load is still pending, which is the case being checked.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		// Each list is scrolled to its end twice, and the second scroll must not ask the same page
		// again.
		for (AbsListView list : new AbsListView[] { feed, news, grid, feed, news, grid }) { // scrolled twice to the end
			list.setSelection(list.getAdapter().getCount() - 1);
			app.settle();
		}
		// Direct running is restored before the queued tasks are replayed, so anything they start
		// runs at once too.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loading.forEach(Runnable::run);
		app.settle();
		assertEquals(1, asked("GET /2.0/clubs/1/feed.xml?previous_from_id=1005"));
		assertEquals(1, asked("GET /2.0/clubs/1/news.xml?page=2"));
		// The grid already asks page 2 on start, so its first scrolled page is 3.
		assertEquals(1, asked("GET /2.0/clubs/1/galleries.xml?page=3"));
	}

	@Test
	public void listsWithNothingToShowSaySoAndTheirFooterOpensNothing() throws Exception {
		storeClub(2); // one feed item, no news, no galleries
		ListView feed = (ListView) app.start(new Intent(context(), LiveFeedActivity.class)).findViewById(R.id.dataList);
		// Tapping the feed's footer row must not open a details screen.
		click(feed, feed.getAdapter().getCount() - 1);
		ClubDetailsPage page = (ClubDetailsPage) app.start(new Intent(context(), ClubDetailsPage.class));
		assertEquals(END, text(page, R.id.loadingTv));
		ListView news = (ListView) page.findViewById(R.id.dataList);
		click(news, news.getAdapter().getCount() - 1);
		// Neither footer tap opened a screen.
		assertNull(app.nextStarted());
		Activity photos = app.start(new Intent(context(), PhotosActivity.class));
		// The text is matched exactly, including its doubled and trailing spaces.
		assertEquals("This Club does not have  photos ", text(photos, R.id.messageText));

		storeClub(1);
		// The stopped server makes the load of club 1's feed fail.
		app.server.stop(); // a feed that fails to load shows none of another club's items
		feed = (ListView) app.start(new Intent(context(), LiveFeedActivity.class)).findViewById(R.id.dataList);
		// Only the header and the footer remain: none of the earlier club's items carry over.
		assertEquals(1 + 0 + 1, feed.getAdapter().getCount());
	}

	@Test
	public void newsDetailsShowTheNewsOrWithoutAUrlOpenTheLiveFeed() throws Exception {
		storeClub(1);
		Activity details = start(NewsDetailsActivity.class, "url_news", API + "news/305.xml");
		assertEquals("Victoire contre Vénissieux", text(details, R.id.articleTitle).trim());
		assertEquals("Les Seniors A gagnent 3-1.", text(details, R.id.articleSummary));
		assertEquals("Karim Benali", text(details, R.id.authorName));
		// The date shows a two-digit day, the full month name in the app's language, and the year.
		assertEquals("09 mars 2025", text(details, R.id.date));
		WebView body = (WebView) details.findViewById(R.id.articleDescription);
		// The body reaches the WebView as HTML through loadDataWithBaseURL, already unescaped.
		assertEquals("<p>Un doublé de <i>Hugo Perrin</i>.</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		// A volume key press goes through onKeyDown and must not destroy the WebView.
		details.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(shadowOf(body).wasDestroyCalled());

		// Without "url_news" the screen starts the live feed instead of loading a news item.
		start(NewsDetailsActivity.class, "selectedButton", "2");
		assertEquals(LiveFeedActivity.class.getName(), app.nextStarted().getComponent().getClassName());

		app.server.stop(); // a failed request shows no news, not the one before
		details = start(NewsDetailsActivity.class, "url_news", API + "news/301.xml");
		assertEquals(context().getString(R.string.nointernet), alertMessage());
		// The article views are never set up after the failure, so the title id is not found at
		// all.
		assertNull(details.findViewById(R.id.articleTitle));
	}

	@Test
	public void shareButtonOfTheNewsSendsItsTitleAndLink() throws Exception {
		storeClub(1);
		Activity details = start(NewsDetailsActivity.class, "url_news", API + "news/305.xml");
		// The share button sits inside the title bar view, so it is looked up under titlebarView.
		details.findViewById(R.id.titlebarView).findViewById(R.id.shareButton).performClick();
		Intent send = shared();
		assertEquals("Victoire contre Vénissieux", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://www.sportsclub.example/news/305", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void galleriesGridPagesByScrollRefreshesAndOpensTheAlbum() throws Exception {
		storeClub(1);
		PhotosActivity photos = (PhotosActivity) app.start(new Intent(context(), PhotosActivity.class));
		PullToRefreshGridView refreshable = (PullToRefreshGridView) photos.findViewById(R.id.galleryGrid);
		GridView grid = refreshable.getRefreshableView();
		// The first page's 4 galleries fit on screen, so the grid asks the second at once.
		assertEquals(1, asked("GET /2.0/clubs/1/galleries.xml?page=2"));
		// Four galleries from page 1 and one from page 2. The grid has no header or footer row,
		// unlike the lists.
		assertEquals(5, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("Nouveaux maillots 2", text(first, R.id.galleryName) + " " + text(first, R.id.numberPhotos));
		assertEquals("Galette des rois", text(grid.getAdapter().getView(4, null, grid), R.id.galleryName));

		// Position 4 is the last gallery; selecting it asks page 3.
		grid.setSelection(4);
		app.settle();
		assertEquals(1, asked("GET /2.0/clubs/1/galleries.xml?page=3"));

		int fresh = app.server.publish("gallery", 405);
		// The first child of the pull-to-refresh view serves as the refresh header here. Tapping
		// it refreshes, and the grid asks its refresh as page 0.
		refreshable.getChildAt(0).performClick();
		app.settle();
		assertEquals(1, asked("GET /2.0/clubs/1/galleries.xml?page=0"));
		grid.setSelection(grid.getAdapter().getCount() - 1);
		app.settle();
		// After a refresh that brings a new gallery, paging restarts: page 2 is asked again and
		// the grid ends with six galleries.
		assertEquals(2, asked("GET /2.0/clubs/1/galleries.xml?page=2"));
		assertEquals(6, grid.getAdapter().getCount());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertStarted(AlbumDetailActivity.class, "url_photo", API + "galleries/" + fresh + ".xml");
	}

	@Test
	public void albumShowsItsDetailsAndThumbnailsAndATapOpensThePhotoViewer() throws Exception {
		storeClub(1);
		Activity album = start(AlbumDetailActivity.class, "url_photo", API + "galleries/403.xml");
		assertEquals("Match contre Bron", text(album, R.id.galleryName));
		// The date shows the abbreviated month in the app's language, the day, and a comma with no
		// space before the year.
		assertEquals("févr. 23,2025", text(album, R.id.date));
		assertEquals("4", text(album, R.id.numberPhotos));
		assertEquals("Sophie Martin", text(album, R.id.authorName));
		GridView grid = (GridView) album.findViewById(R.id.galleryGrid);
		// Four thumbnails plus one extra grid item.
		assertEquals(4 + 1, grid.getAdapter().getCount());

		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertEquals(PhotoDetailsActivity.class.getName(), app.nextStarted().getComponent().getClassName());
		// The tapped position goes through the static PhotoDetailsActivity.index, not through an
		// intent extra; the viewer opens at that picture.
		assertEquals(2, PhotoDetailsActivity.index);

		app.server.stop();
		album = start(AlbumDetailActivity.class, "url_photo", API + "galleries/404.xml");
		assertEquals(context().getString(R.string.nointernet), alertMessage());
	}

	@Test
	public void photoViewerPagesThePicturesTogglesItsTitleBarSharesAndShowsTheTitle() throws Exception {
		storeClub(1);
		Activity album = start(AlbumDetailActivity.class, "url_photo", API + "galleries/403.xml");
		GridView grid = (GridView) album.findViewById(R.id.galleryGrid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// app.follow builds the viewer from the intent the grid tap started.
		PhotoDetailsActivity viewer = app.follow(PhotoDetailsActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// One page for each of the album's four pictures, starting at the tapped picture 0.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Coup d'envoi", text(viewer, R.id.pictureName));

		// Passing false jumps straight to page 2 without a scroll animation, so the title updates
		// after a single settle.
		pager.setCurrentItem(2, false);
		app.settle();
		assertEquals("La joie", text(viewer, R.id.pictureName));
		View titleBar = viewer.findViewById(R.id.titleBar);
		titleBar.performClick();
		// Tapping the title bar shows "album title - picture title" for the page on screen.
		assertEquals("Match contre Bron - La joie", alertMessage());

		View image = currentPage(pager).findViewById(R.id.imagePh);
		image.performClick();
		// Each tap on the picture toggles the title bar, between GONE and VISIBLE.
		assertEquals(View.GONE, titleBar.getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, titleBar.getVisibility());

		titleBar.performClick();
		assertEquals("Match contre Bron - La joie", alertMessage());

		viewer.findViewById(R.id.shareBtn).performClick();
		Intent send = shared();
		assertEquals("Match contre Bron", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://www.sportsclub.example/galleries/403", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * A ViewPager lays its pages side by side, and its child order need not follow page order. The
	 * page on screen is the child whose left edge equals the scroll offset: with pages 480 wide,
	 * page 2 sits at left 960 and matches scrollX 960.
	 */
	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	@Test
	public void feedStopsAskingAfterAPageOfOneItemAndShowsTheEndText() throws Exception {
		storeClub(2);
		LiveFeedActivity feed = (LiveFeedActivity) app.start(new Intent(context(), LiveFeedActivity.class));
		ListView list = (ListView) feed.findViewById(R.id.dataList);
		// Club 2's feed has a single success item.
		assertEquals("Troisième victoire de suite !", text(row(list, 1), R.id.successTitle));
		// A first page of one item already ends paging, so END shows without any scroll.
		assertEquals(END, text(feed, R.id.loadingTv));

		list.setSelection(list.getAdapter().getCount() - 1);
		app.settle();
		// Scrolling to the footer adds no request: only the first feed.xml request was made.
		assertEquals(1, app.server.requests().stream().filter(r -> r.contains("/feed.xml")).count());
	}

	@Test
	public void galleriesListHeadsEachDayOnceInAnyOrderOfBinding() throws Exception {
		storeClub(1);
		Activity photos = app.start(new Intent(context(), PhotosActivity.class));
		ArrayList<PhotoGallery> galleries = new ArrayList<>();
		for (long day : new long[] { 20, 20, 19 }) {
			PhotoGallery gallery = new PhotoGallery();
			// Noon of days 20, 20 and 19 since the epoch, in milliseconds. Day 20 gives (20 * 24 +
			// 12) h = 492 h = 1,771,200,000 ms. Noon keeps the calendar day the same in any zone
			// within twelve hours of UTC.
			gallery.setDate(new Date((day * 24 + 12) * 3600000L));
			galleries.add(gallery);
		}
		LinearLayout row = new LinearLayout(photos);
		// A bare row holding the four ids the adapter looks up, so getView can bind it without
		// inflating a layout.
		for (int id : new int[] { R.id.textnewsday, R.id.logoImage, R.id.name, R.id.author }) {
			View child = id == R.id.logoImage ? new ImageView(photos) : new TextView(photos);
			child.setId(id);
			row.addView(child);
		}
		PhotosListAdapter adapter = new PhotosListAdapter(photos, 0, galleries, null, photos);
		// Scrolling down then back up binds the same recycled row in this order.
		String headers = "";
		// The same row is bound for positions 0, 1, 2, 1 and 0. The day header must show at the
		// first gallery of each day (positions 0 and 2) and stay hidden at 1, whichever way the
		// list scrolls.
		for (int position : new int[] { 0, 1, 2, 1, 0 }) {
			adapter.getView(position, row, null);
			headers += row.findViewById(R.id.textnewsday).getVisibility() == View.VISIBLE ? "day " : "- ";
		}
		assertEquals("day - day - day ", headers);
	}

	@Test
	public void newsListRowReusedForANewsWithoutPictureShowsNoPicture() throws Exception {
		storeClub(1);
		ClubDetailsPage page = (ClubDetailsPage) app.start(new Intent(context(), ClubDetailsPage.class));
		ListView list = (ListView) page.findViewById(R.id.dataList);
		// The adapter's static items list holds the shown news without the header, so index 1 is
		// the news at list row 2.
		NewsListAdapter.items.get(1).setPhotoLink(null);
		View reused = row(list, 1);
		ImageView picture = (ImageView) reused.findViewById(R.id.newsImage);
		assertNotNull(picture.getDrawable());
		// Rebinding the reused row for the news without a photo link must clear the picture left
		// by the earlier news item.
		list.getAdapter().getView(2, reused, list);
		assertNull(picture.getDrawable());
	}

	@Test
	public void galleriesGridKeepsItsOwnGalleriesWhenTheMenuOpensTheGalleriesAgain() throws Exception {
		storeClub(1);
		PhotosActivity photos = (PhotosActivity) app.start(new Intent(context(), PhotosActivity.class));
		GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.galleryGrid)).getRefreshableView();
		// A gallery comes in, then the menu opens the galleries again, and back.
		app.server.publish("gallery", 405);
		photos.findViewById(R.id.leftMenuButton).performClick();
		photos.mainMenu.getMenu().findViewById(R.id.menuPhotos).performClick();
		app.follow(PhotosActivity.class).finish();
		// After that screen is finished, the first grid still shows its own five galleries, not
		// the newer list.
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("Galette des rois", text(grid.getAdapter().getView(4, null, grid), R.id.galleryName));
	}
}
