/*
 * Builds a list of club Suggestion objects from a suggestions XML response. A club start tag
 * creates a new Suggestion. A link start tag sets its url from the url attribute. Name and id end
 * tags fill in those fields, and the club end tag adds the suggestion to the public list.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.ServerError;
import com.ixsaren.persistency.Suggestion;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SuggestionsParser extends DefaultHandler {

	public ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();
	public StringBuilder xmlText;
	public ServerError error = null;
	public String value;
	public Suggestion suggestion;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		xmlText = new StringBuilder();
		if (localName.equals("club")) {
			suggestion = new Suggestion();
		}
		if (localName.equals("link")) {
			// Attributes.getValue returns null when the url attribute is absent, so the url is
			// then null.
			suggestion.setUrl(attributes.getValue("url"));
		}
		if (localName.equals("code")) {
		}
		error = new ServerError();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("name")) {
			// A name that closes before any club has opened is ignored.
			if (suggestion != null)
				suggestion.setName(xmlText.toString());
		}
		if (localName.equals("club")) {
			suggestions.add(suggestion);
		}
		if (localName.equals("id")) {
			// Any id element at any depth sets the current suggestion's id. A non-numeric id is
			// printed and the id stays as it was.
			try {
				suggestion.setId(Integer.parseInt(xmlText.toString()));
			} catch (NumberFormatException e) {
				System.out.println("Error at parse : for the xml string"
						+ xmlText);
			}
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		if (xmlText != null) {
			for (int i = start; i < start + length; i++) {
				xmlText.append(ch[i]);
			}
		}
	}
};
