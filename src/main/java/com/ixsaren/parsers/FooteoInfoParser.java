/*
 * Fills one FooteoInfo from an app_info document. Two flags set by start tags decide where
 * ambiguous tags go: isAuthorImage routes url either to the author image or to the main image, and
 * isTitleContent routes content either to the title or to the body. endElement reads xmlText,
 * which is replaced at every start tag. Each flag keeps its value until the opposite tag opens.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.FooteoInfo;
import com.ixsaren.persistency.ServerError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for XML with Footeo App info.
 * 
 */
public class FooteoInfoParser extends DefaultHandler {

	/**
	 * Static, so it is shared by every instance: each app_info parse replaces the object that all
	 * callers see.
	 */
	public static FooteoInfo footeoInfo;
	public StringBuilder xmlText = new StringBuilder();
	public ServerError error = null;

	int depth = 0;
	
	public boolean isAuthorImage;
	public boolean isTitleContent;

	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		depth += 1;
		xmlText = new StringBuilder();

		if (localName.equals("code")) {

		}
		error = new ServerError();
		if (localName.equals("app_info")) {
			footeoInfo = new FooteoInfo();
		}
		if(localName.equals("author")){
			isAuthorImage=true;
		}
		if(localName.equals("image")){
			isAuthorImage=false;
		}
		if(localName.equals("title")){
			isTitleContent=true;
		}
		if(localName.equals("body")){
			isTitleContent=false;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if (localName.equals("url")){
			if(!isAuthorImage)
				footeoInfo.setImageUrl(xmlText.toString());
			else
				footeoInfo.setAuthorImage(xmlText.toString());
		}
		if(localName.equals("date")){
			try{
			DateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			// A date that fails to parse is printed and left unset; parsing continues.
			footeoInfo.setDate(formatter.parse(xmlText.toString()));
			} catch (Exception e) {

				System.out.println("Exception :" + e);
			}
		}
		// A content tag after title becomes the title; one after body becomes the body.
		if(localName.equals("content")){
			if(isTitleContent)
				footeoInfo.setTitle(xmlText.toString());
			else
				footeoInfo.setBody(xmlText.toString());
		}
		if(localName.equals("link")){
			footeoInfo.setLink(xmlText.toString());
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
