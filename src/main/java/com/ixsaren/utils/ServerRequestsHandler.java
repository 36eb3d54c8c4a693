package com.ixsaren.utils;

import com.ixsaren.parsers.ClubDetailsParser;
import com.ixsaren.parsers.ClubParser;
import com.ixsaren.parsers.EquipesListParser;
import com.ixsaren.parsers.FeedParser;
import com.ixsaren.parsers.FooteoInfoParser;
import com.ixsaren.parsers.GalleryDetailsParser;
import com.ixsaren.parsers.GetPhotoGalleries;
import com.ixsaren.parsers.MatchDetailsParser;
import com.ixsaren.parsers.NewsDetailsParser;
import com.ixsaren.parsers.NewsListParser;
import com.ixsaren.parsers.ResultsListParser;
import com.ixsaren.parsers.SuggestionsParser;
import com.ixsaren.persistency.Club;
import com.ixsaren.persistency.Feed;
import com.ixsaren.persistency.FooteoInfo;
import com.ixsaren.persistency.Match;
import com.ixsaren.persistency.News;
import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.persistency.RateResult;
import com.ixsaren.persistency.Suggestion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Asks the API for its XML documents, parses them and keeps the results in DataCache for the
 * screens. A failed request or a broken document ends in a SAXException.
 */
public class ServerRequestsHandler {

	public static final String API_URL = "http://api.sportsclub.example/2.0/";

	private static ServerRequestsHandler instance;

	private final SAXParserFactory factory = SAXParserFactory.newInstance();

	private ServerRequestsHandler() {
		factory.setNamespaceAware(true);
	}

	public static synchronized ServerRequestsHandler getInstance() throws ParserConfigurationException, SAXException {
		if (instance == null) {
			instance = new ServerRequestsHandler();
		}
		return instance;
	}

	public FooteoInfo getFooteoInfoFeed() throws ParserConfigurationException, SAXException {
		parse(API_URL + "app_info.xml", null, new FooteoInfoParser());
		return FooteoInfoParser.footeoInfo;
	}

	public void getEquipesForClub(String url) throws ParserConfigurationException, SAXException {
		DataCache.teams = parse(url, null, new EquipesListParser()).teams;
	}

	/** Played results or coming matches, whichever list the url names; null after a failed request. */
	public void getMatches(String url) throws ParserConfigurationException, SAXException {
		DataCache.results = null;
		DataCache.results = parse(url, null, new ResultsListParser()).results;
	}

	public ArrayList<Club> getClubsSearched(String url) throws ParserConfigurationException, SAXException {
		DataCache.clubs = parse(url, null, new ClubParser()).clubs;
		return DataCache.clubs;
	}

	/** The details of the club at DataCache.clubApiUrl, which becomes the selected club. */
	public void getClubDetails() throws ParserConfigurationException, SAXException {
		DataCache.selectedClub = parse(DataCache.clubApiUrl, null, new ClubDetailsParser()).club;
	}

	public ArrayList<Suggestion> getSuggestions(String url, String elementName) throws ParserConfigurationException, SAXException {
		return parse(url, null, new SuggestionsParser()).suggestions;
	}

	/** A page of a club's feed; DataCache.feeds is null after a failed request. */
	public ArrayList<Feed> getFeedsForClub(String url) throws ParserConfigurationException, SAXException {
		DataCache.feeds = null;
		DataCache.feeds = parse(url, null, new FeedParser()).feeds;
		return DataCache.feeds;
	}

	/** A page of the selected club's news, page 0 or 1 being the newest. */
	public ArrayList<News> getNewsForClub(int page) throws ParserConfigurationException, SAXException {
		String url = DataCache.clubApiUrl.replace(".xml", "") + "/news.xml?page=" + page;
		return parse(url, null, new NewsListParser()).news;
	}

	public ArrayList<PhotoGallery> getPhotosForClub(String clubApiUrl, int page) throws ParserConfigurationException, SAXException {
		String url = clubApiUrl.replace(".xml", "") + "/galleries.xml?page=" + page;
		DataCache.photos = parse(url, null, new GetPhotoGalleries()).galleries;
		return DataCache.photos;
	}

	/** The gallery, its pictures going to DataCache.photoUrls. */
	public PhotoGallery getPhotoGalleryDetails(String url) throws ParserConfigurationException, SAXException {
		GalleryDetailsParser parser = parse(url, null, new GalleryDetailsParser());
		DataCache.photoUrls = parser.photos;
		return parser.gallery;
	}

	public News GetPieceOfNews(String url) throws ParserConfigurationException, SAXException {
		parse(url, null, new NewsDetailsParser());
		return NewsDetailsParser.pieceNews;
	}

	/** The match's api url is the one asked, on which rating and bravo build theirs. */
	public Match getMatchDetails(String url) throws ParserConfigurationException, SAXException {
		Match match = parse(url, null, new MatchDetailsParser()).match;
		match.setApiUrl(url);
		return match;
	}

	/** Sends the device's vote; null when the server refuses it. */
	public RateResult rateMatch(int rate, String url, String deviceId) throws ParserConfigurationException, SAXException {
		String body = "<rating><rate>" + rate + "</rate><device_id>" + deviceId + "</device_id></rating>";
		try {
			HashMap<String, String> answer = parse(url, body, new LeafValues()).values;
			return new RateResult(Float.parseFloat(answer.get("rate")), Integer.parseInt(answer.get("rate_votes")));
		} catch (SAXException e) {
			return null;
		}
	}

	/** Sends the device's bravo and returns the player's count afterwards. */
	public int bravoPlayer(String url, String deviceId) throws ParserConfigurationException, SAXException {
		String body = "<bravo><device_id>" + deviceId + "</device_id></bravo>";
		return Integer.parseInt(parse(url, body, new LeafValues()).values.get("bravos"));
	}

	/** Registers the device for the club's teams, given as " <team><id>N</id></team>" each; none unsubscribes it. */
	public void registerForPush(String teams, int clubId, String deviceId) throws ParserConfigurationException, SAXException {
		String body = "<device><id>" + deviceId + "</id><team_collection>" + teams + "</team_collection></device>";
		parse(API_URL + "clubs/" + clubId + "/devices.xml", body, new LeafValues());
	}

	/**
	 * GETs the url, or POSTs the body to it, and parses the answer with the handler.
	 */
	private <T extends DefaultHandler> T parse(String url, String body, T handler) throws ParserConfigurationException, SAXException {
		try {
			URL u = new URL(url);
			// Typed keywords may hold spaces and accents, which the request line can't carry.
			String ascii = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null).toASCIIString();
			HttpURLConnection connection = (HttpURLConnection) new URL(ascii).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/xml; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			try (InputStream in = connection.getInputStream()) {
				factory.newSAXParser().parse(in, handler);
			}
			return handler;
		} catch (IOException | java.net.URISyntaxException e) {
			throw new SAXException(e);
		}
	}

	/** Keeps the text of each element by name, for the short answers to votes. */
	private static class LeafValues extends DefaultHandler {
		HashMap<String, String> values = new HashMap<String, String>();
		StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			text = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			values.put(localName, text.toString());
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}
	}
}
