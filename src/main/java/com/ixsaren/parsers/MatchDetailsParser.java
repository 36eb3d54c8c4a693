/*
 * Turns one match-details XML response into a single Match, with its list of events and its list
 * of players. startElement clears the text buffer and creates a new match, event, player or list
 * object when that element opens. characters appends text into the buffer. endElement copies each
 * leaf's text onto the current object, adds finished players and events to their lists, and
 * attaches the lists to the match. A depth counter tells apart elements that share a name, such as
 * id and name. The caller reads the public match field once parsing ends.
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

public class MatchDetailsParser extends DefaultHandler {
	public StringBuilder xmlText = new StringBuilder();
	public Match match;
	public ServerError error = null;
	ArrayList<Event> events;
	Event aEvent;
	Player aPlayer;
	ArrayList<Player> players;
	/**
	 * Nesting level of the element being handled, with the root at 1. endElement tests it before
	 * lowering it, so the checks there see the depth of the element that is closing.
	 */
	int depth = 0;
	String typeOfImage;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		depth++;
		if (localName.equals("match")) {
			match = new Match();
		}

		// The buffer is replaced at every start tag. At a leaf's end tag it therefore holds
		// exactly that leaf's text, so only leaf values are read.
		xmlText = new StringBuilder();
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
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// a "name" at depth 5 belongs to a player, at depth 4 to the team
		if (localName.equals("name")) {
			// A name element at any other depth is ignored.
			if (xmlText != null && depth == 5) {
				aPlayer.setName(xmlText.toString());
			} else if (depth == 4) {
				match.setTeamName(xmlText.toString());
			}
		}
		if (localName.equals("minute")) {
			// An empty or non-numeric minute leaves the event's minute as it was.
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

		// A player is added to the list only at its closing tag, after its name, id and bravos
		// children have been set.
		if (localName.equals("player")) {
			players.add(aPlayer);
		}
		if (localName.equals("event_collection")) {
			match.setEvents(events);
		}
		if (localName.equals("player_collection")) {
			match.setPlayers(players);
		}
		if (localName.equals("rate")) {
			try {
				// An empty or non-numeric rate leaves the rate score unchanged.
				match.setRateScore(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				;
			}

		}
		if (localName.equals("url")) {
			match.setShareUrl(xmlText.toString());
		}
		if (localName.equals("rate_votes")) {
			try {
				// Any exception while parsing the vote count is swallowed, and the count stays as
				// it was.
				match.setNumberOfVotes(Integer.parseInt(xmlText.toString()));
			} catch (Exception e) {
				;
			}
		}
		if (localName.equals("bravos") && xmlText != null) {
			try {
				aPlayer.setBravos(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				;
			}
		}
		// Checking depth 5 keeps a player's id apart from the match id, which sits at depth 3.
		if (localName.equals("id") && xmlText != null && aPlayer != null && depth == 5) {
			try {
				aPlayer.setId(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				;
			}
		}
		if (localName.equals("id") && depth == 3) {
			// This parse has no catch, so a non-numeric match id throws NumberFormatException out
			// of the handler and ends the SAX parse.
			match.setId(Integer.parseInt(xmlText.toString()));
		}
		if (localName.equals("date")) {
			try {
				// The pattern has no time zone, so the text is read in the JVM default zone. A
				// parse failure is printed and the date stays unset.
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
		if (localName.equals("score1")) {
			try {
				// An empty or non-numeric score1 stores -1; for example, a match with an empty
				// score1 element gets a host score of -1.
				match.setHostScore(Integer.parseInt(xmlText.toString()));
			} catch (Exception e) {
				match.setHostScore(-1);
			}
		}
		if (localName.equals("score2")) {
			try {
				match.setGuestScore(Integer.parseInt(xmlText.toString()));
			} catch (Exception e) {
				match.setGuestScore(-1);
			}
		}
		if (localName.equals("withdrawal")) {
			// An empty withdrawal element leaves the flag unchanged. Boolean.parseBoolean returns
			// true only for "true", ignoring case.
			if (xmlText.length() > 0)
				match.setWithdrawal(Boolean.parseBoolean(xmlText.toString()));
		}
		if (localName.equals("opponent")) {
			match.setOpponentName(xmlText.toString());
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

		// Events are added to the list only at their closing tag, after minute, type, player and
		// comment have been set.
		if (localName.equals("event")) {
			events.add(aEvent);
		}
		if (localName.equals("bravos") && xmlText != null) {
			try {
				// At this point a non-numeric bravos count is stored as 0.
				aPlayer.setBravos(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				aPlayer.setBravos(0);
			}
		}
		if (localName.equals("id") && xmlText != null && aPlayer != null && depth == 5) {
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
				// The penalty flag is set before parsing, then cleared if penalty_score1 is not a
				// number. A failed penalty_score2 also clears it, so penalty_score1 "4" with an
				// empty penalty_score2 ends with the flag false.
				match.setHasPenaly(true);
				match.setHostPenaltyScore(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				match.setHasPenaly(false);
			}
		}
		if (localName.equals("penalty_score2")) {
			try {
				match.setGuestPenaltyScore(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				match.setHasPenaly(false);
			}
		}

		// Lowered last, so every check above sees the closing element's own depth.
		depth--;
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks. Each call appends to the buffer
		// started at the last start tag.
		if (xmlText != null) {
			for (int i = start; i < start + length; i++) {
				xmlText.append(ch[i]);
			}
		}
	}
};
