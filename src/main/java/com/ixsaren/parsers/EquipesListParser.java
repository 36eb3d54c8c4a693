/*
 * Builds a list of Equipe objects from a team XML document. A "team" start tag creates an Equipe,
 * takes its slug attribute and resets the pending level fields. Child end tags fill the Equipe
 * from xmlText, which is replaced at each start tag. The team end tag combines the level fields
 * into a Level and appends the Equipe to teams.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.Equipe;
import com.ixsaren.persistency.Level;
import com.ixsaren.persistency.PhotoUrl;
import com.ixsaren.persistency.ServerError;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for XML with teams
 * 
 */
public class EquipesListParser extends DefaultHandler {

	/**
	 * Starts empty, so a document with no team tags yields an empty list rather than null.
	 */
	public ArrayList<Equipe> teams = new ArrayList<Equipe>();
	public StringBuilder xmlText;
	Equipe equipe;

	int depth = 0;
	public ServerError error = null;

	String levelName;
	int levelNumber;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		depth += 1;
		xmlText = new StringBuilder();

		if (localName.equals("team")) {
			equipe = new Equipe();
			equipe.setSlug(attributes.getValue("slug"));
			levelNumber = 0;
			levelName = null;
		}
		if (localName.equals("code")) {

		}
		error = new ServerError();

	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Every url end tag replaces the photo, so the last url inside a team wins.
		if (localName.equals("url")) {
			equipe.setPhoto(new PhotoUrl(xmlText.toString(), null));
		}
		// Level number and name are held in fields until the team closes, then combined into a
		// Level. They are reset when a team opens, so a team without these tags gets 0 and null.
		if (localName.equals("level")) {
			// Parsed without a catch; a non-numeric level ends the parse with
			// NumberFormatException.
			levelNumber = Integer.parseInt(xmlText.toString());
		}
		if (localName.equals("level_name")) {
			levelName = xmlText.toString();
		}
		if (localName.equals("championship")) {
			equipe.setChampionship(xmlText.toString());
		}
		// The null check skips a name that closes before any team has opened; the other tags have
		// no such guard.
		if (localName.equals("name") && equipe != null) {
			equipe.setName(xmlText.toString());
		}
		if (localName.equals("id")) {
			equipe.setId(Integer.parseInt(xmlText.toString()));
		}
		if (localName.equals("team")) {
			equipe.setLevel(new Level(levelNumber, levelName));
			teams.add(equipe);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (xmlText != null) {
			for (int i = start; i < start + length; i++) {
				xmlText.append(ch[i]);
			}
		} else {
			return;
		}
	}
}
