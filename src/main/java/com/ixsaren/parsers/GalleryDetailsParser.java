/*
 * Builds one PhotoGallery together with its Author and a list of Pictures. Start tags create the
 * objects: gallery, author, the photos list on image_collection, and a Picture per image. End tags
 * route text by tag name, depth, and which of those objects exist yet. An image end tag appends
 * the current Picture, and the gallery end tag attaches the author. Callers read the public
 * gallery, photos and author fields.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.Author;
import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.persistency.Picture;
import com.ixsaren.persistency.ServerError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for XML with gallery
 * 
 */
public class GalleryDetailsParser extends DefaultHandler {

	public ServerError error = null;
	Boolean currentElement = false;
	StringBuilder xmlText = new StringBuilder();
	int depth = 0;
	public PhotoGallery gallery;
	public ArrayList<Picture> photos;
	public Author author = null;
	Picture picture;
	String photoUrl;
	public int nrPhotos;
	public String shareLink;
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		depth += 1;
		currentElement = true;
		xmlText = new StringBuilder();

		// photoUrl only marks that an image has opened; its content is never read.
		if (localName.equals("image")) {
			photoUrl = new String();
		}
		if (localName.equals("code")) {

		}
		error = new ServerError();
		if (localName.equals("image_collection")) {
			photos = new ArrayList<Picture>();
		}
		if (localName.equals("image")) {
			picture = new Picture();
		}
		if (localName.equals("author")) {
			author = new Author();
		}
		if (localName.equals("gallery")) {
			gallery = new PhotoGallery();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;

		// A url at depth 3 is the share URL. After an image has opened and the photos list exists,
		// a url goes to the current Picture. Otherwise it is the author's photo.
		if (localName.equals("url")) {
			if (depth == 3) {
				gallery.setShareUrl(xmlText.toString());
			} else if (photoUrl != null && photos!=null) {
				picture.setUrl(xmlText.toString());
			} else {
				author.setPhotoUrl(xmlText.toString());
			}

		}
		if (localName.equals("title")) {
			// Once any image has opened, titles go to the current Picture; before that they go to
			// the gallery.
			if (xmlText != null && picture != null) {
				picture.setTitle(xmlText.toString());
			} else if (xmlText.toString() != null && gallery != null) {
				gallery.setTitle(xmlText.toString());
			}
		}
		if (localName.equals("sport_role")) {
			author.setRole(xmlText.toString());
		}
		if (localName.equals("name")) {
			author.setName(xmlText.toString());
		}
		// A Picture is kept only if image_collection opened first and created the list.
		if (localName.equals("image") && photos!=null) {
			photos.add(picture);
		}
		if (localName.equals("date")) {
			try {
				DateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				// Only ParseException is caught; a bad date is printed and left unset.
				gallery.setDate(formatter.parse(xmlText.toString()));
			} catch (ParseException e) {

				System.out.println("Exception :" + e);
			}
		}
		// A title at depth 4 also sets the gallery title, even after it went to a Picture above.
		if (localName.equals("title") && depth == 4) {
			gallery.setTitle(xmlText.toString());
		}
		// Every url also overwrites the gallery photo URL, so the last url in the document wins.
		if (localName.equals("url")) {
			gallery.setPhotoUrl(xmlText.toString());
		}
		if(localName.equals("id")) {
			// Every id end tag overwrites the gallery id, and non-numeric text throws
			// NumberFormatException.
			gallery.setId(Integer.parseInt(xmlText.toString()));
		}
		if (localName.equals("images_count")) {
			gallery.setPictures(Integer.parseInt(xmlText.toString()));
		}
		if (localName.equals("gallery")) {
			gallery.setAuthor(author);
		}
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
