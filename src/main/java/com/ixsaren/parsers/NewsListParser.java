/*
 * Collects News items from a news-list XML response into the public news list. Each news start tag
 * creates a News and a new empty Author. A link start tag gives the item's API url from its url
 * attribute. End tags copy leaf text into the current news or author. The news end tag attaches
 * the author and appends the item. isPhotoForAuthor decides whether a url element goes to the
 * author's photo or to the news photo link.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.Author;
import com.ixsaren.persistency.News;
import com.ixsaren.persistency.ServerError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsListParser extends DefaultHandler {
	public ArrayList<News> news = new ArrayList<News>();
	public ServerError error = null;
	public StringBuilder xmlText;
	int depth = 0;
	Boolean isPhotoForAuthor;
	Author author;
	News pieceNews;

	Boolean currentElement = false;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		depth++;
		currentElement = true;
		xmlText = new StringBuilder();
		if (localName.equals("code")) {
		}
		error = new ServerError();

		if (localName.equals("news")) {
			pieceNews = new News();
			author = new Author();
		}
		if (localName.equals("author")) {
			// Replaces the Author made when the news element opened, and routes the next urls to
			// this author's photo.
			author = new Author();
			isPhotoForAuthor = true;
		}

		if (localName.equals("link")) {
			if (pieceNews != null) {
				// Attributes.getValue returns null when the link has no url attribute, so the API
				// url is then null.
				pieceNews.setApiUrl(attributes.getValue("url"));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;

		if (localName.equals("date")) {
			try {
				DateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				pieceNews.setDate(formatter.parse(xmlText.toString()));
			}

			catch (Exception e) {
				System.out.println("Exception :" + e);
			}

		}
		// Only a title at depth 4 is taken as the news title.
		if (localName.equals("title") && depth == 4) {
			pieceNews.setTitle(xmlText.toString());

		}
		if (localName.equals("summary")) {

			pieceNews.setSummary(xmlText.toString());

		}
		if (localName.equals("id")) {

			// Every id element at any depth overwrites the news id, so the last one inside a news
			// item wins. A non-numeric id throws out of the handler.
			pieceNews.setId(Integer.parseInt(xmlText.toString()));

		}
		if (localName.equals("name")) {

			author.setName(xmlText.toString());

		}
		if (localName.equals("url")) {
			if (!isPhotoForAuthor) {
				// A url outside an author element sets the news photo link, and the last such url
				// in the item wins.
				pieceNews.setPhotoLink(xmlText.toString());
			} else {
				author.setPhotoUrl(xmlText.toString());
			}
		}
		if (localName.equals("sport_role")) {

			author.setRole(xmlText.toString());

		}
		if (localName.equals("news")) {
			// Attaches this news's author, left empty when the news has no author element.
			pieceNews.setAuthor(author);
			news.add(pieceNews);

		}
		if (localName.equals("author")) {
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
