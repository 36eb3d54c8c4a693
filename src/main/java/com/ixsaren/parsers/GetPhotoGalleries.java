/*
 * Builds a list of PhotoGallery objects from a galleries listing. A "gallery" start tag creates a
 * gallery, and a later link start tag sets its API URL from the url attribute. Child end tags fill
 * fields from xmlText, which is replaced at every start tag. The gallery end tag appends the
 * gallery to galleries.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.persistency.ServerError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for XML with galleries
 * 
 */
public class GetPhotoGalleries extends DefaultHandler {

	public ArrayList<PhotoGallery> galleries = new ArrayList<PhotoGallery>();
	public ServerError error = null;
	public StringBuilder xmlText = new StringBuilder();
	int depth = 0;
	PhotoGallery gallery;
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		depth += 1;
		xmlText = new StringBuilder();

		if (localName.equals("code")) {

		}
		error = new ServerError();
		if (localName.equals("gallery")) {
			gallery = new PhotoGallery();
		}
		// The null check ignores a link that opens before the first gallery.
		if (localName.equals("link") && gallery != null) {
			gallery.setApiUrl(attributes.getValue("url"));
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// A date that fails the yyyy-MM-dd'T'HH:mm:ss pattern is printed and left unset.
		if (localName.equals("date")) {
			try {
				DateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				gallery.setDate(formatter.parse(xmlText.toString()));
			} catch (ParseException e) {

				System.out.println("Exception :" + e);
			}
		}
		// Only a title at depth 4 counts, so titles at other levels are ignored.
		if (localName.equals("title") && depth == 4) {
			gallery.setTitle(xmlText.toString());
		}
		// Every url overwrites the photo URL, so the last url inside a gallery wins.
		if (localName.equals("url")) {
			gallery.setPhotoUrl(xmlText.toString());
		}

		if(localName.equals("id")) {
			// Parsed without a catch; non-numeric id or image count text ends the parse with
			// NumberFormatException.
			gallery.setId(Integer.parseInt(xmlText.toString()));
		}
		if (localName.equals("images_count")) {
			gallery.setPictures(Integer.parseInt(xmlText.toString()));
		}

		if (localName.equals("gallery")) {
			galleries.add(gallery);
		}
		// Decremented last so the depth check above sees the closing element's own level.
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
