/*
 * Builds a list of Club objects from a club_collection document. A "club" start tag creates a Club
 * and reads its api_url attribute; child end tags fill it from xmlText; the club's own end tag
 * appends it to clubs. xmlText is replaced at every start tag and grown by characters, so at an
 * end tag it holds that element's text. depth tells apart two url tags at different levels.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.Club;
import com.ixsaren.persistency.ServerError;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ClubParser extends DefaultHandler {

	public ArrayList<Club> clubs;
	public ServerError error = null;
	public StringBuilder xmlText;

	Club club;

	int depth = 0;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		depth += 1;
		xmlText = new StringBuilder();
		if (localName.equals("club_collection")) {
			// clubs stays null until club_collection opens, so a club that closes before that
			// cannot be added.
			clubs = new ArrayList<Club>();
		}
		if (localName.equals("club")) {
			club = new Club();
			club.setUrlApi(attributes.getValue("api_url"));
		}

		if (localName.equals("code")) {

		}
		error = new ServerError();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("name")) {
			club.setName(xmlText.toString());
		}
		if (localName.equals("address1")) {
			club.setAddress(xmlText.toString());
		}
		if (localName.equals("zipcode")) {
			club.setZipcode(xmlText.toString());
		}
		if (localName.equals("city")) {
			club.setCity(xmlText.toString());
		}
		if (localName.equals("latitude")) {
			// Unparseable coordinates are swallowed and leave the field unset.
			try {
				club.setLatitude(Float.parseFloat(xmlText.toString()));
			} catch (Exception e) {

			}
		}
		if (localName.equals("longitude")) {
			try {
				club.setLongitude(Float.parseFloat(xmlText.toString()));
			} catch (Exception e) {

			}
		}
		// The Club is added when its own end tag fires, after all its children have set their
		// fields.
		if (localName.equals("club")) {
			clubs.add(club);
		}
		if (localName.equals("id")) {
			// Parsed without a catch, so non-numeric id or period text ends the parse with
			// NumberFormatException.
			club.setId(Integer.parseInt(xmlText.toString()));
		}
		if (localName.equals("current_period_id")) {
			club.setPeriodId(Integer.parseInt(xmlText.toString()));
		}
		if (localName.equals("color1")) {
			club.setColor1(xmlText.toString());
		}
		if (localName.equals("color2")) {
			club.setColor2(xmlText.toString());
		}
		if (localName.equals("distance")) {
			try {
				club.setDistance(Float.parseFloat(xmlText.toString()));
			} catch (NumberFormatException e) {

			}
		}
		// The same tag name means two things by depth. If the root is club_collection at 1 and
		// club at 2, a url directly in club is at 3 and becomes the URL address. A url one level
		// further in is at 4 and becomes the logo.
		if (localName.equals("url") && depth == 4)
			club.setLogoUrl(xmlText.toString());
		if (localName.equals("url") && depth == 3)
			club.setUrlAddress(xmlText.toString());
		// Decremented last so every check above sees the closing element's own depth.
		depth -= 1;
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
