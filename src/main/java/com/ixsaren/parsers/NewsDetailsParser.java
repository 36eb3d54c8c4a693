/*
 * Fills one News and its Author from a news-details XML response. startElement clears the text
 * buffer and sets two flags. isPhotoForAuthor sends url elements to the author's photo or to the
 * image collection. firstImage makes sure only the first image url is kept. endElement then routes
 * each leaf's text by element name, depth and those flags. The finished item ends up in the static
 * pieceNews field.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.Author;
import com.ixsaren.persistency.News;
import com.ixsaren.persistency.ServerError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsDetailsParser extends DefaultHandler {
	/**
	 * Static, so all instances share it. Each parse replaces it when the news element opens.
	 */
	public static News pieceNews;
	public StringBuilder xmlText = new StringBuilder();
	public ServerError error = null;
	Author author;
	int depth = 0;
	boolean firstImage = false;
	Boolean isPhotoForAuthor;
	Boolean isUrlForShare = true;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		depth++;
		xmlText = new StringBuilder();
		if (localName.equals("news")) {
			pieceNews = new News();
		}
		if (localName.equals("code")) {
		}
		error = new ServerError();
		if (localName.equals("image_collection")) {
			isPhotoForAuthor = false;
		}
		if (localName.equals("author")) {
			author = new Author();
			isPhotoForAuthor = true;
		}
		if (localName.equals("image_collection")) {
			// Opening an image collection sets the photo link to an empty string, so it is no
			// longer null.
			pieceNews.setPhotoLink(new String());
			firstImage = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// a "url" at depth 3 is the share link; otherwise only the first image is kept
		if (localName.equals("url")) {
			if (depth == 3 && pieceNews != null) {
				pieceNews.setShareUrl(xmlText.toString());
			} else if (firstImage && pieceNews != null && !isPhotoForAuthor) {
				// Clearing the flag makes later urls in the same collection ignored; with three
				// image urls, the photo link is the first one.
				firstImage = false;
				pieceNews.setPhotoLink(xmlText.toString());
			}
			if (depth == 5) {
				// The author's photo is stored only while the news photo link is still null, that
				// is, before any image_collection has opened.
				if (pieceNews.getPhotoLink() == null && isPhotoForAuthor) {
					author.setPhotoUrl(xmlText.toString());
				}
			}
		}
		if (localName.equals("name")) {

			author.setName(xmlText.toString());

		}
		if (localName.equals("body")) {
			if (pieceNews != null) {
				pieceNews.setBody(xmlText.toString());
			}
		}
		if (localName.equals("sport_role")) {

			author.setRole(xmlText.toString());
		}
		if (localName.equals("summary")) {

			pieceNews.setSummary(xmlText.toString());

		}
		if (localName.equals("date")) {
			try {
				DateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				pieceNews.setDate(formatter.parse(xmlText.toString()));
			} catch (Exception e) {
				System.out.println("Exception :" + e);
			}

		}
		if (localName.equals("title")) {
			// Titles at any other depth are ignored.
			if (depth == 3 || depth == 4) {
				pieceNews.setTitle(xmlText.toString());
			}

		}
		if (localName.equals("author")) {
			pieceNews.setAuthor(author);
			// Cleared after the author closes, so later urls are no longer treated as the author's
			// photo.
			isPhotoForAuthor = false;

		}

		depth--;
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
