/*
 * Feeds small XML documents to each SAX handler and checks the objects it builds, with no Android
 * or network in the way. parse() runs a namespace-aware parser over the UTF-8 bytes and returns
 * the handler, so each test reads whichever result field that handler fills. day(), score() and
 * author() flatten or build pieces of text, so one assertEquals checks several fields at once. The
 * documents probe the handlers' nesting rules: the same element name at different depths (name,
 * url, id, date), empty or non-numeric numbers, text split by entities, unknown item types, and
 * authors that must not carry over to the next item.
 */
package com.ixsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixsaren.parsers.*;
import com.ixsaren.persistency.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

/** The parsers' rules on small documents shaped like the API server's. */
public class ParsersTest {

	/**
	 * Returning the handler itself lets a test chain straight to its filled result, such as .clubs
	 * or .feeds.
	 */
	static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // as ServerRequestsHandler does
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler;
	}

	static String day(Date date) {
		// Uses the same pattern as the documents' dates, in the JVM default zone, so a parsed date
		// compares directly with its source text.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}

	/** "host guest", then "(host-guest)" of the penalties when the match has them. */
	static String score(Match m) {
		// Produces "2 2 (4-3)" for a 2-2 match won 4-3 on penalties, and "-1 -1" for a match whose
		// scores did not parse.
		return m.getHostScore() + " " + m.getGuestScore()
				+ (m.isHasPenaly() ? " (" + m.getHostPenaltyScore() + "-" + m.getGuestPenaltyScore() + ")" : "");
	}

	static String author(String name, int id) {
		// The id only picks the avatar url, so a test can tell an author's photo from the item's
		// own photo.
		return "<author><name>" + name + "</name><sport_role>Coach</sport_role><photo><url>http://img/avatars/" + id
				+ ".png</url></photo></author>";
	}

	@Test
	public void clubListTakesTheLogoAtDepth4AndSkipsBadNumbers() throws Exception {
		List<Club> clubs = parse(new ClubParser(), "<club_collection>"
				+ "<club api_url='http://api/clubs/1.xml'><id>1</id><name>FC Lyon</name>"
				+ "<current_period_id>12</current_period_id><distance>627</distance>"
				+ "<url>http://www.fclyon</url><logo><url>http://img/clubs/1.png</url></logo></club>"
				+ "<club api_url='http://api/clubs/6.xml'><id>6</id><name>CS Caluire</name><latitude>n/a</latitude><distance></distance>"
				+ "<logo><url>http://img/clubs/6.png</url></logo><url>http://www.csc</url></club></club_collection>").clubs;
		assertEquals(2, clubs.size());
		Club lyon = clubs.get(0), caluire = clubs.get(1);
		// A distance of 627 reads back as 627.0, so it is kept as a floating-point value.
		assertEquals("FC Lyon 12 http://api/clubs/1.xml 627.0 http://img/clubs/1.png", lyon.getName() + " " + lyon.getPeriodId()
				+ " " + lyon.getUrlApi() + " " + lyon.getDistance() + " " + lyon.getLogoUrl());
		// the web address (depth 3) comes after the logo here and still does not replace it
		assertEquals("http://img/clubs/6.png", caluire.getLogoUrl());
		assertEquals(6, caluire.getId());
		// An empty distance stays null, and the "n/a" latitude does not stop the club from being
		// read.
		assertNull(caluire.getDistance());
	}

	@Test
	public void clubDetailsTakeOnlyTheClubsOwnName() throws Exception {
		// The sport's own name element must not overwrite the club's name.
		Club club = parse(new ClubDetailsParser(), "<club api_url='http://api/clubs/1.xml'><id>1</id><name>FC Lyon</name>"
				+ "<sport slug='football'><name>Football</name></sport><latitude>45.7640</latitude>"
				+ "<current_period_id>12</current_period_id><logo><url>http://img/clubs/1.png</url></logo></club>").club;
		assertEquals("FC Lyon", club.getName());
		assertEquals("1 12 http://api/clubs/1.xml http://img/clubs/1.png", club.getId() + " " + club.getPeriodId() + " "
				+ club.getUrlApi() + " " + club.getLogoUrl());
	}

	@Test
	public void suggestionsKeepAClubWithABadId() throws Exception {
		List<Suggestion> list = parse(new SuggestionsParser(), "<suggestions>"
				+ "<club><link url='http://api/clubs/1.xml'/><id>1</id><name>FC Lyon</name></club>"
				+ "<club><link url='http://api/clubs/4.xml'/><id>x</id><name>FC Marseille</name></club></suggestions>").suggestions;
		assertEquals(2, list.size());
		assertEquals("1 FC Lyon http://api/clubs/1.xml", list.get(0).getId() + " " + list.get(0).getName() + " " + list.get(0).getUrl());
		// The id "x" does not parse, so it comes out as 0, yet the suggestion is still kept.
		assertEquals("0 FC Marseille http://api/clubs/4.xml", list.get(1).getId() + " " + list.get(1).getName() + " " + list.get(1).getUrl());
	}

	@Test
	public void feedItemsByTypeWithTheirIdsDatesNamesAndPenalties() throws Exception {
		// Header shared by both match items: the published date, the API link and the author.
		String head = "<date>2025-02-22T22:30:00</date><link url='http://api/matches/104.xml'/>" + author("Karim", 3);
		List<Feed> feeds = parse(new FeedParser(), "<club_feed><feed_item_collection>"
				+ "<feed_item type='club_info'><id>1009</id><date>2025-03-18T12:00:00</date>" + author("Sophie", 2)
				+ "<content><message>Info</message></content></feed_item>"
				+ "<feed_item type='gallery'><id>1008</id><date>2025-03-08T18:00:00</date><link url='http://api/galleries/404.xml'/>"
				+ author("Karim", 3) + "<content><id>404</id><title>Album</title><images_count>2</images_count><image_collection>"
				+ "<image><url>http://img/g/404-1.png</url></image><image><url>http://img/g/404-2.png</url></image></image_collection></content></feed_item>"
				+ "<feed_item type='match'><id>1007</id>" + head + "<content><id>104</id><date>2025-02-22T20:00:00</date>"
				+ "<score1>2</score1><score2>2</score2>"
				+ "<penalty_score1>4</penalty_score1><penalty_score2>3</penalty_score2><opponent>AS Bron</opponent>"
				+ "<team><name>Seniors A</name></team></content></feed_item>"
				+ "<feed_item type='match'><id>1006</id>" + head + "<content><id>105</id><date>2025-02-16T10:30:00</date>"
				+ "<score1></score1><score2>x</score2><penalty_score1>x</penalty_score1><penalty_score2>3</penalty_score2>"
				+ "<opponent>Duchère</opponent><team><name>U17</name></team></content></feed_item>"
				+ "<feed_item type='news'><id>1005</id><date>2025-03-09T08:00:00</date><link url='http://api/news/305.xml'/>"
				+ author("Karim", 3) + "<content><id>305</id><title>Victoire</title>"
				+ "<photo><url>http://img/news/305-1.png</url></photo></content></feed_item>"
				+ "<feed_item type='success'><id>1004</id><date>2025-03-02T19:00:00</date>" + author("Karim", 3)
				+ "<content><message>Qualifiés</message></content></feed_item></feed_item_collection></club_feed>").feeds;
		assertEquals(6, feeds.size());
		InfoFeed info = (InfoFeed) feeds.get(0);
		assertEquals("1009 Info Sophie", info.getFeedId() + " " + info.getMessage() + " " + info.getAuthor().getName());

		PhotoGallery gallery = (PhotoGallery) feeds.get(1);
		assertEquals("1008 404 Album 2", gallery.getFeedId() + " " + gallery.getId() + " " + gallery.getTitle() + " " + gallery.getPictures());
		assertEquals(Arrays.asList("http://img/g/404-1.png", "http://img/g/404-2.png"), gallery.getPhotosUrl());

		Match match = (Match) feeds.get(2);
		assertEquals("1007 Seniors A Karim AS Bron", match.getFeedId() + " " + match.getTeamName() + " "
				+ match.getAuthor().getName() + " " + match.getOpponentName());
		// The match's own date comes from its content, while the item's date becomes the published
		// date.
		assertEquals("2025-02-22T20:00:00 2025-02-22T22:30:00", day(match.getDate()) + " " + day(match.getPublishedDate()));
		assertEquals("http://api/matches/104.xml", match.getApiUrl());
		assertEquals("2 2 (4-3)", score(match));

		Match unknown = (Match) feeds.get(3);
		assertEquals("-1 -1 U17", score(unknown) + " " + unknown.getTeamName()); // raised, then lowered by the bad penalty_score1

		News news = (News) feeds.get(4);
		assertEquals("1005 305 Victoire", news.getFeedId() + " " + news.getId() + " " + news.getTitle());
		// The news photo and the author's avatar are both "url" elements but must land in
		// different fields.
		assertEquals("http://img/news/305-1.png http://img/avatars/3.png", news.getPhotoLink() + " " + news.getAuthor().getPhotoUrl());

		SuccessFeed success = (SuccessFeed) feeds.get(5);
		assertEquals("1004 Qualifiés Karim", success.getFeedId() + " " + success.getMessage() + " " + success.getAuthor().getName());
	}

	@Test
	public void newsListTakesTitleAndPhotoApartFromTheAuthors() throws Exception {
		List<News> news = parse(new NewsListParser(), "<club_news><news_collection>"
				+ "<news><link url='http://api/news/306.xml'/><id>306</id><title>Stage</title>"
				+ author("Sophie", 2) + "<photo><url>http://img/news/306-1.png</url></photo></news>"
				+ "<news><link url='http://api/news/305.xml'/><id>305</id><title>Victoire</title>"
				+ author("Karim", 3) + "<photo><url>http://img/news/305-1.png</url></photo></news>"
				+ "</news_collection></club_news>").news;
		assertEquals(2, news.size());
		News first = news.get(0);
		assertEquals("306 Stage http://api/news/306.xml http://img/news/306-1.png", first.getId() + " " + first.getTitle() + " "
				+ first.getApiUrl() + " " + first.getPhotoLink());
		assertEquals("Sophie http://img/avatars/2.png", first.getAuthor().getName() + " " + first.getAuthor().getPhotoUrl());
		assertEquals("Victoire Karim", news.get(1).getTitle() + " " + news.get(1).getAuthor().getName());
	}

	@Test
	public void newsDetailsTakeTheShareUrlTheFirstImageAndTheAuthorsPhoto() throws Exception {
		parse(new NewsDetailsParser(), "<news_details><news><id>303</id><url>http://www/news/303</url><title>Maillots</title>"
				+ "<body>&lt;p&gt;Merci&lt;/p&gt;</body><date>2025-02-27T12:00:00</date>" + author("Karim", 3)
				+ "<image_collection><image><url>http://img/news/303-1.png</url></image><image><url>http://img/news/303-2.png</url></image>"
				+ "</image_collection></news></news_details>");
		News news = NewsDetailsParser.pieceNews;
		// The body arrives entity-escaped inside the XML and comes out as HTML.
		assertEquals("Maillots <p>Merci</p>", news.getTitle() + " " + news.getBody());
		// Only the first image of the collection becomes the photo link.
		assertEquals("http://www/news/303 http://img/news/303-1.png", news.getShareUrl() + " " + news.getPhotoLink());
		assertEquals("Karim http://img/avatars/3.png", news.getAuthor().getName() + " " + news.getAuthor().getPhotoUrl());
	}

	@Test
	public void galleriesTakeTheirTitleAndCover() throws Exception {
		PhotoGallery g = parse(new GetPhotoGalleries(), "<club_galleries><gallery_collection>"
				+ "<gallery><link url='http://api/galleries/404.xml'/><id>404</id><title>Seniors A</title>"
				+ "<images_count>3</images_count><cover><url>http://img/g/404-1.png</url></cover></gallery></gallery_collection></club_galleries>")
				.galleries.get(0);
		// The cover url becomes the gallery's photo url.
		assertEquals("404 Seniors A 3 http://img/g/404-1.png http://api/galleries/404.xml", g.getId() + " " + g.getTitle() + " "
				+ g.getPictures() + " " + g.getPhotoUrl() + " " + g.getApiUrl());
	}

	@Test
	public void galleryDetailsTellTheShareUrlPicturesAndAuthorPhotoApart() throws Exception {
		GalleryDetailsParser parser = parse(new GalleryDetailsParser(), "<gallery_details><gallery><id>403</id><title>Bron</title>"
				+ "<date>2025-02-23T14:00:00</date><images_count>2</images_count><url>http://www/galleries/403</url>" + author("Sophie", 2)
				+ "<image_collection><image><url>http://img/g/403-1.png</url><title>Coup d'envoi</title></image>"
				+ "<image><url>http://img/g/403-2.png</url><title>La joie</title></image></image_collection></gallery></gallery_details>");
		PhotoGallery g = parser.gallery;
		assertEquals("403 Bron 2 http://www/galleries/403", g.getId() + " " + g.getTitle() + " " + g.getPictures() + " " + g.getShareUrl());
		assertEquals("Sophie http://img/avatars/2.png", g.getAuthor().getName() + " " + g.getAuthor().getPhotoUrl());
		// Each image's url and title become one photo, distinct from the author's avatar url.
		assertEquals("http://img/g/403-1.png Coup d'envoi", parser.photos.get(0).getUrl() + " " + parser.photos.get(0).getTitle());
		assertEquals("http://img/g/403-2.png La joie", parser.photos.get(1).getUrl() + " " + parser.photos.get(1).getTitle());
	}

	@Test
	public void resultsTakeTheTeamNameScoresAndPenalties() throws Exception {
		List<Match> results = parse(new ResultsListParser(), "<club_matches><match_collection>"
				+ "<match><link url='http://api/matches/104.xml'/><id>104</id><date>2025-02-22T20:00:00</date><competition>Coupe</competition>"
				+ "<score1>2</score1><score2>2</score2>"
				+ "<penalty_score1>4</penalty_score1><penalty_score2>3</penalty_score2><opponent>AS Bron</opponent>"
				+ "<team><name>Seniors A</name></team></match>"
				+ "<match><link url='http://api/matches/105.xml'/><id>105</id><score1></score1>"
				+ "<score2>n/a</score2><penalty_score1>x</penalty_score1><penalty_score2>3</penalty_score2><opponent>Duchère</opponent>"
				+ "<team><name>U17</name></team></match></match_collection></club_matches>").results;
		Match m = results.get(0);
		assertEquals("104 Seniors A AS Bron Coupe http://api/matches/104.xml", m.getId() + " " + m.getTeamName() + " "
				+ m.getOpponentName() + " " + m.getCompetition() + " " + m.getApiUrl());
		// The penalty scores are kept beside the 2-2 score.
		assertEquals("2 2 (4-3)", score(m));
		Match unknown = results.get(1);
		assertEquals("-1 -1 U17", score(unknown) + " " + unknown.getTeamName()); // no penalties: raised only once penalty_score1 parses
	}

	@Test
	public void matchDetailsTellTheTeamNameFromPlayersNames() throws Exception {
		Match m = parse(new MatchDetailsParser(), "<match_details><match><id>104</id>"
				+ "<score1>2</score1><score2>2</score2><penalty_score1>4</penalty_score1><penalty_score2>3</penalty_score2>"
				+ "<opponent>AS Bron</opponent><team><name>Seniors A</name></team><url>http://www/matches/104</url>"
				+ "<event_collection><event><minute>35</minute><type>But marqué</type>"
				+ "<player1_name>Hugo</player1_name><comment></comment></event></event_collection><player_collection>"
				+ "<player><id>501</id><name>Hugo</name><bravos>5</bravos></player></player_collection></match></match_details>").match;
		// The team's name element must not be mixed up with the players' name elements.
		assertEquals("Seniors A http://www/matches/104", m.getTeamName() + " " + m.getShareUrl());
		assertEquals("2 2 (4-3)", score(m));
		Event goal = m.getEvents().get(0);
		assertEquals("35 But marqué", goal.getMinute() + " " + goal.getType());
		Player hugo = m.getPlayers().get(0);
		assertEquals("501 Hugo 5", hugo.getId() + " " + hugo.getName() + " " + hugo.getBravos());

		Match unknown = parse(new MatchDetailsParser(), "<match_details><match><id>105</id><score1></score1><score2>n/a</score2>"
				+ "<penalty_score1>4</penalty_score1><penalty_score2></penalty_score2><team><name>U17</name></team></match></match_details>")
				.match;
		assertEquals("-1 -1 U17", score(unknown) + " " + unknown.getTeamName()); // raised, then lowered by the bad penalty_score2
	}

	@Test
	public void matchDetailsKeepTheMatchIdAndAnEventWithoutMinute() throws Exception {
		Match m = parse(new MatchDetailsParser(), "<match_details><match><id>104</id><event_collection><event><minute></minute>"
				+ "<type>Carton jaune</type></event></event_collection><player_collection><player><id>501</id><name>Hugo</name></player>"
				+ "<player><id>502</id><name>Léo</name></player></player_collection></match></match_details>").match;
		// An empty minute still keeps the event. The players' ids must not overwrite the match id
		// of 104.
		assertEquals("104 Carton jaune 501 502", m.getId() + " " + m.getEvents().get(0).getType() + " "
				+ m.getPlayers().get(0).getId() + " " + m.getPlayers().get(1).getId());
	}

	@Test
	public void resultsKeepMatchAndPlayerIdsApart() throws Exception {
		List<Match> results = parse(new ResultsListParser(), "<club_matches><match_collection><match><id>104</id><player_collection>"
				+ "<player><id>501</id></player><player><id>502</id></player></player_collection></match>"
				+ "<match><id>105</id></match></match_collection></club_matches>").results;
		Match first = results.get(0);
		// Player ids inside one match must not replace that match's id, and the next match keeps
		// its own id.
		assertEquals("104 501 502 105", first.getId() + " " + first.getPlayers().get(0).getId() + " "
				+ first.getPlayers().get(1).getId() + " " + results.get(1).getId());
	}

	@Test
	public void feedSkipsAnUnknownTypeAndKeepsTheMatchDateBeforeThePublishedOne() throws Exception {
		List<Feed> feeds = parse(new FeedParser(), "<club_feed><feed_item_collection><feed_item type='match'><id>1007</id>"
				+ "<content><id>104</id><date>2025-02-22T20:00:00</date><team><name>Seniors A</name></team></content>"
				+ "<date>2025-02-22T22:30:00</date></feed_item><feed_item type='poll'><id>1006</id><date>2025-02-23T10:00:00</date>"
				+ "<content><message>Sondage</message></content></feed_item></feed_item_collection></club_feed>").feeds;
		// The "poll" item has an unknown type and is dropped, leaving only the match.
		assertEquals(1, feeds.size());
		Match match = (Match) feeds.get(0);
		// The content date comes first and stays the match date, even though the item's later date
		// arrives afterwards.
		assertEquals("1007 2025-02-22T20:00:00 2025-02-22T22:30:00", match.getFeedId() + " " + day(match.getDate()) + " "
				+ day(match.getPublishedDate()));
	}

	@Test
	public void clubDetailsTakeTextInChunksAndEmptyElements() throws Exception {
		Club club = parse(new ClubDetailsParser(), "<club api_url='http://api/clubs/7.xml'><id>7</id><name>Sport &amp; Loisirs</name>"
				+ "<address1>1 rue Neuve</address1><zipcode></zipcode><city>Lyon</city><latitude></latitude>"
				+ "<current_period_id>12</current_period_id></club>").club;
		// The entity splits the name into several text chunks, which must be joined into one name.
		// An empty zipcode gives an empty string.
		assertEquals("Sport & Loisirs||Lyon 12", club.getName() + "|" + club.getZipcode() + "|" + club.getCity() + " " + club.getPeriodId());
	}

	@Test
	public void newsWithoutAuthorTakesNotThePreviousOne() throws Exception {
		List<News> news = parse(new NewsListParser(), "<club_news><news_collection><news><id>306</id>" + author("Sophie", 2)
				+ "</news><news><id>305</id><title>Victoire</title></news></news_collection></club_news>").news;
		assertEquals("Sophie", news.get(0).getAuthor().getName());
		// The second news item has no author element, so its author name is null rather than the
		// name from the news item before.
		assertNull(news.get(1).getAuthor().getName());
	}
}
