/*
 * Collects city names from a suggestions XML response into the public suggestions list. Each name
 * end tag stores its text in elementName, and each city end tag appends the latest stored name.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.ServerError;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SuggestionsCitiesListParser extends DefaultHandler {

	public ArrayList<String> suggestions = new ArrayList<String>();
	public StringBuilder xmlText;
	public ServerError error = null;
	public String value;
	public String elementName;

	/**
	 * The argument is the value added for any city that closes before a name element has been
	 * read.
	 */
	public SuggestionsCitiesListParser(String elementName) {
		this.elementName = elementName;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		xmlText = new StringBuilder();
		if (localName.equals("code")) {
		}
		error = new ServerError();

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("name")) {
			// Overwrites the value passed to the constructor.
			elementName = xmlText.toString();

		}
		if (localName.equals("city")) {
			// A city without its own name element repeats the previous city's name, or the
			// constructor value if no name has been read yet.
			suggestions.add(elementName);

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
