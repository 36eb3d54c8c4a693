/*
 * Builds a list of Match results from a results-list XML response, each match with optional event
 * and player lists. Start tags clear the text buffer and create new match, event, player or list
 * objects. A link start tag gives the match's API url from its url attribute. End tags copy leaf
 * text onto the current object by name and depth, attach the lists to the match, and add the match
 * to results when it closes. Each match sits one level deeper here than in the match-details
 * response: match id at depth 4, team name at 5, player id at 6.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.Event;
import com.ixsaren.persistency.Match;
import com.ixsaren.persistency.Player;
import com.ixsaren.persistency.ServerError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultsListParser extends DefaultHandler {
	public StringBuilder xmlText;
	public ArrayList<Match> results = new ArrayList<Match>();
	public ServerError error = null;
	ArrayList<Event> events;
	Event aEvent;
	Player aPlayer;
	ArrayList<Player> players;
	Match match;
	/**
	 * Nesting level of the element being handled, with the root at 1. It is lowered only at the
	 * end of endElement.
	 */
	int depth = 0;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		depth++;
		xmlText = new StringBuilder();
		if (localName.equals("match")) {
			match = new Match();
		}
		if (localName.equals("code")) {
		}
		error = new ServerError();

		if (localName.equals("event_collection")) {
			events = new ArrayList<Event>();
		}
		if (localName.equals("event")) {
			aEvent = new Event();
		}

		if (localName.equals("player_collection")) {
			players = new ArrayList<Player>();
		}
		if (localName.equals("player")) {
			aPlayer = new Player();
		}
		if (localName.equals("link")) {
			if (match != null) {
				match.setApiUrl(attributes.getValue("url"));
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("url")) {
			// Every url element, at any depth, overwrites the match url, so the last one inside a
			// match wins.
			match.setUrl(xmlText.toString());
		}
		if (localName.equals("id") && depth == 4) {
			// Only an id at depth 4 is the match id. It is parsed without a catch, so a
			// non-numeric value throws out of the handler.
			match.setId(Integer.parseInt(xmlText.toString()));
		}
		if (localName.equals("date")) {
			try {
				DateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				match.setDate(formatter.parse(xmlText.toString()));
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			}
		}
		if (localName.equals("competition")) {
			match.setCompetition(xmlText.toString());
		}
		if (localName.equals("level")) {
			match.setLevel(Integer.parseInt(xmlText.toString()));
		}
		if (localName.equals("level_name")) {
			match.setLevelName(xmlText.toString());
		}
		if (localName.equals("is_at_home")) {
			match.setAtHome(Boolean.parseBoolean(xmlText.toString()));
		}
		if (localName.equals("is_postponed")) {
			match.setPostponed(Boolean.parseBoolean(xmlText.toString()));
		}
		// An empty or non-numeric score1 stores -1 as the host score; score2 works the same way
		// for the guest score.
		try {
			if (localName.equals("score1")) {
				match.setHostScore(Integer.parseInt(xmlText.toString()));
			}
		} catch (Exception e) {
			match.setHostScore(-1);
		}

		try {
			if (localName.equals("score2")) {
				match.setGuestScore(Integer.parseInt(xmlText.toString()));
			}
		} catch (Exception e) {
			match.setGuestScore(-1);
		}

		if (localName.equals("withdrawal")) {
			if (xmlText.length() > 0)
				match.setWithdrawal(Boolean.parseBoolean(xmlText.toString()));
		}
		if (localName.equals("opponent")) {
			match.setOpponentName(xmlText.toString());
		}
		if (localName.equals("name")) {
			// Only a name at depth 5 is taken as the team name.
			if (xmlText != null && depth == 5) {
				match.setTeamName(xmlText.toString());
			}
		}

		// event
		if (localName.equals("minute")) {
			try {
				aEvent.setMinute(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				;
			}
		}
		if (localName.equals("type")) {
			aEvent.setType(xmlText.toString());
		}
		if (localName.equals("player1_name")) {
			aEvent.setPlayer1(xmlText.toString());
		}
		if (localName.equals("player2_name")) {
			aEvent.setPlayer2(xmlText.toString());
		}
		if (localName.equals("comment")) {
			aEvent.setComment(xmlText.toString());
		}

		if (localName.equals("match")) {
			// A match is added to results only at its closing tag, after all its children have
			// been read.
			results.add(match);
		}
		if (localName.equals("player")) {
			players.add(aPlayer);
		}
		if (localName.equals("event")) {
			events.add(aEvent);
		}
		if (localName.equals("bravos") && xmlText != null) {
			try {
				aPlayer.setBravos(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				;
			}
		}
		// Checking depth 6 keeps a player's id apart from the match id at depth 4.
		if (localName.equals("id") && xmlText != null && aPlayer != null && depth == 6) {
			try {
				aPlayer.setId(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				;
			}
		}

		if (localName.equals("event_collection")) {
			match.setEvents(events);
		}
		if (localName.equals("player_collection")) {
			match.setPlayers(players);
		}

		if (localName.equals("penalty_score1")) {

			try {
				match.setHostPenaltyScore(Integer.parseInt(xmlText.toString()));
				// The penalty flag is set only after penalty_score1 parses. An empty value leaves
				// both the flag and the score unchanged.
				match.setHasPenaly(true);
			} catch (NumberFormatException e) {
				;
			}
		}
		if (localName.equals("penalty_score2")) {
			try {
				match.setGuestPenaltyScore(Integer
						.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				;
			}
		}

		// Lowered last, so every depth check above sees the closing element's own depth.
		depth--;
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// Text may arrive in several chunks, and each chunk is appended to the buffer started at
		// the last start tag.
		if (xmlText != null) {
			for (int i = start; i < start + length; i++) {
				xmlText.append(ch[i]);
			}
		}
	}
};
