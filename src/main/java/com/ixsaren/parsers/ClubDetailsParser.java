/*
 * Builds a single Club from a club-details XML document. startElement creates the Club when a
 * "club" tag opens and reads its api_url and sport slug from attributes. characters collects text
 * into currentValue, and endElement copies that text into the Club setter that matches the tag
 * name. A club element must open before any mapped tag ends, since every setter call goes through
 * the club field. Callers read the public club field after parsing.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.Club;
import com.ixsaren.persistency.PhotoUrl;
import com.ixsaren.persistency.ServerError;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ClubDetailsParser extends DefaultHandler {

	public Club club;
	ServerError error = null;
	Boolean currentElement = false;
	String currentValue = null;
	/**
	 * Counts open elements, with the outermost at 1; it is only read to tell which "name" tag
	 * belongs to the club.
	 */
	int depth = 0;
	String typeOfImage = "";
	PhotoUrl photo = new PhotoUrl();
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		depth += 1;
		currentElement = true;
		// Reset at every start tag, so the value read in endElement holds only text that followed
		// the most recent start tag.
		currentValue = "";
		if (localName.equals("club")) {
			club = new Club();
			club.setUrlApi(attributes.getValue("api_url"));
		}
		
		if (localName.equals("sport")) {
			club.setSportRef(attributes.getValue("slug"));
		}
		if (localName.equals("code")) {

		}
		error = new ServerError();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (localName.equals("address1")) {
			club.setAddress(currentValue);
		}
		if (localName.equals("zipcode")){
			club.setZipcode(currentValue);
		}
		if (localName.equals("city")) {
			club.setCity(currentValue);
		}
		if (localName.equals("phone_number1")) {
			club.setTelephone(currentValue);
		}
		if (localName.equals("latitude")) {
			// Latitude or longitude text that is not a float is ignored and leaves the Club's
			// coordinate unset instead of stopping the parse.
			try {
				club.setLatitude(Float.parseFloat(currentValue));
			} catch (NumberFormatException e) {
			}
		}
		if (localName.equals("longitude")) {
			try {
				club.setLongitude(Float.parseFloat(currentValue));
			} catch (NumberFormatException e) {
			}
		}
		// There is no catch here, so non-numeric id or period id text throws NumberFormatException
		// out of the parse.
		if (localName.equals("id")) {
			club.setId(Integer.parseInt(currentValue));
		}
		if (localName.equals("current_period_id")) {
			club.setPeriodId(Integer.parseInt(currentValue));
		}
		if (localName.equals("color1")) {
			club.setColor1(currentValue);
		}
		if (localName.equals("color2")) {
			club.setColor2(currentValue);
		}
		if (localName.equals("current_period_slug")) {
			club.setPeriod(currentValue);
		}
		// endElement runs before depth is decremented, so depth here is the name tag's own level:
		// 2 means a direct child of the document root. Names nested deeper are ignored.
		if(localName.equals("name") && depth==2){
			club.setName(currentValue);
		}
		// Every url end tag overwrites the logo URL, so the last url in the document wins.
		if(localName.equals("url")){
			club.setLogoUrl(currentValue);
		}
		depth -= 1;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Every characters() call between a start tag and the next tag is appended. endElement
		// clears the flag, so whitespace between closing tags cannot overwrite the stored value.
		if (currentElement) {
			currentValue += new String(ch, start, length);
		}
	}
}
