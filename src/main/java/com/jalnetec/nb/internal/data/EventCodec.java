/*
 * Converts between TPS element trees and event data objects. The parse methods walk a TpsNode tree
 * into an EventListing with its SearchResult2 content, performances, ratings, dates and styled
 * location text. The build methods write an EventListing back as TpsElement children. Parsing
 * starts at parseEvent, which needs an event-content child and then adds one performance per
 * event-performance child. Building writes only name, url, rating, location and performances, so
 * pairs, categories, filters, dates and the cookie image are not written back. Formatted text
 * carries font and color state forward from font and color elements to the next text element.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DateRecord;
import com.jalnetec.nb.data.EventListing;
import com.jalnetec.nb.data.EventLocation;
import com.jalnetec.nb.data.EventPerformance;
import com.evridor.common.data.Rating;
import com.jalnetec.nb.data.RequestInfo;
import com.jalnetec.nb.data.SearchResult2;
import com.jalnetec.nb.data.StyledText;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;

import evridor.sdk.PlaceEventCookie;

public class EventCodec
{

	/**
	 * Builds a category from its code and name attributes, used for each category child of event
	 * content.
	 */
	static RequestInfo parseCategory(TpsNode node){
		return new RequestInfo(AttrStrings.getString(node,"code"),AttrStrings.getString(node, "name"));
	}
	
	/**
	 * Returns null when the node has no event-content child; with no event-performance children
	 * the listing simply has no performances.
	 */
	public static EventListing parseEvent(TpsNode node)
	{
		TpsNode content = AttrChild.getChild(node, "event-content");
		if (content == null)
			return null;
		
		EventListing retv = new EventListing(parseEventContent(content));

		Enumeration e = node.findChild("event-performance");
		if (e != null)
			while (e.hasMoreElements())
				retv.addPerformance(parsePerformance((TpsNode) e.nextElement()));
		
		return retv;
	}
	

	static EventPerformance parsePerformance(TpsNode node)
	{
		EventPerformance retv = new EventPerformance();

		retv.setStartTime(TypedAttrReader.getLong(node, "start-time"));
		retv.setEndTime(TypedAttrReader.getLong(node, "end-time"));

		// utc-offset is required and parsed as a decimal int, so a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		retv.setUtcOffset(Integer.parseInt(AttrStrings.getRequiredString(node, "utc-offset")));

		// The three flags are read by child name; buildPerformance writes each one as an empty
		// child element only when it is true.
		retv.setAllDay(AttrChild.getBoolean(node, "all-day"));
		retv.setIndeterminateTime(AttrChild.getBoolean(node, "indeterminate-time"));
		retv.setBargainPrice(AttrChild.getBoolean(node, "bargain-price"));

		Enumeration e = node.findChild("pair");
		if (e != null)
			while (e.hasMoreElements())
				retv.addPerformanceDetail(DataXmlCodec.parsePair((TpsNode) e.nextElement()));

		return retv;
	}

	public static SearchResult2 parseEventContent(TpsNode node)
	{
		SearchResult2 retv = new SearchResult2();

		retv.setName(AttrStrings.getString(node, "name"));
		retv.setType(AttrStrings.getString(node, "type"));

		// Tags are matched case-insensitively and unknown tags are ignored; url, rating,
		// formatted-text, search-filter and fixed-date overwrite an earlier value if repeated,
		// while pair and category accumulate.
		Enumeration e = node.getChildren();
		if (e != null)
			while (e.hasMoreElements())
			{
				TpsNode child = (TpsNode) e.nextElement();
				String tag = child.getName();

				if (tag.equalsIgnoreCase("url"))
					retv.setUrl(AttrStrings.getString(child, "value"));
				else if (tag.equalsIgnoreCase("rating"))
					retv.setRating(parseRating(child));
				else if (tag.equalsIgnoreCase("formatted-text"))
					retv.setLocation(parseFormattedText(child));
				else if (tag.equalsIgnoreCase("search-filter"))
					retv.setSearchFilter(new SimpleSearchFilter(child));
				else if (tag.equalsIgnoreCase("pair"))
					retv.addPair(DataXmlCodec.parsePair(child));
				else if (tag.equalsIgnoreCase("fixed-date"))
					retv.setReviews(parseFixedDate(child));
				else if (tag.equalsIgnoreCase("category"))
					retv.addCategory(parseCategory(child));
			}
		
		// The cookie child is looked up separately after the loop, since the loop has no branch
		// for it; without it no image is set.
		TpsNode cookieNode = AttrChild.getChild(node, "place-event-cookie");
		if(cookieNode!=null)
			retv.setImage(PlaceEventCookie.parse(cookieNode));

		return retv;
	}

	static Rating parseRating(TpsNode node)
	{
		Rating retv = new Rating();
		
		// The star value is read as a long and narrowed to int.
		retv.setStar((int)TypedAttrReader.getLong(node, "star"));
		// The MPAA rating is optional; it is only read, as a required string, when the attribute
		// exists.
		if(node.hasAttr("mpaa"))
			retv.setMPAARating(AttrStrings.getRequiredString(node,"mpaa"));
		
		return retv;
	}

	static DateRecord parseFixedDate(TpsNode node)
	{
		DateRecord retv = new DateRecord();
		
		retv.setType(AttrStrings.getString(node, "type"));
		retv.setDay((int)TypedAttrReader.getLong(node, "day"));
		retv.setMonth((int)TypedAttrReader.getLong(node, "month"));
		retv.setYear((int)TypedAttrReader.getLong(node, "year"));
		
		return retv;
	}
	
	public static EventLocation parseFormattedText(TpsNode node)
	{
		if (node == null)
			return null;
		
		EventLocation retv = new EventLocation();

		Enumeration e = node.getChildren();
		if (e != null)
		{
			// style 1 is bold and size 1 is small; 2 is the default for both
			int fontSize = 2;
			int fontStyle = 2;
			int colorR = 0;
			int colorG = 0;
			int colorB = 0;
				
			// Example: font bold, text A, text B gives A style 1 size 2 and B style 2 size 2; font
			// small, text A, text B gives both size 1.
			while (e.hasMoreElements())
			{
				TpsNode child = (TpsNode) e.nextElement();
				String tag = child.getName();

				if (tag.equalsIgnoreCase("text"))
				{
					StyledText t = new StyledText();
					t.setText(AttrStrings.getString(child, "data"));
					t.setFontSize((byte)fontSize);
					t.setFontStyle((byte)fontStyle);
					t.setColorRgb(colorR, colorG, colorB);
					retv.addFormattedText(t);
					
					// the font size carries over to the following text, style and color do not
					fontStyle = 2;
					colorR = 0;
					colorG = 0;
					colorB = 0;
				}
				else if (tag.equalsIgnoreCase("link"))
				{
					// Links take no font or color state and leave the pending state unchanged for
					// the next text.
					StyledText t = new StyledText();
					t.setText(AttrStrings.getString(child, "text"));
					t.setHref(AttrStrings.getString(child, "href"));
					
					retv.addFormattedText(t);
				}
				else if (tag.equalsIgnoreCase("color"))
				{
					colorR = (int ) TypedAttrReader.getLong(child, "red");
					colorG = (int ) TypedAttrReader.getLong(child, "green");
					colorB = (int) TypedAttrReader.getLong(child, "blue");
				}
				else if (tag.equalsIgnoreCase("font"))
				{
					String fontname = AttrStrings.getString(child,"name");
					
					// only the font names "bold" and "small" are recognized
					if (fontname.equalsIgnoreCase("bold"))
						fontStyle = 1;
					else
						fontStyle = 2;
					
					// A font element always sets both values: bold gives style 1 size 2, small
					// gives style 2 size 1, any other name resets both to 2.
					if (fontname.equalsIgnoreCase("small"))
						fontSize = 1;
					else
						fontSize = 2;
				}
				else if (tag.equalsIgnoreCase("newline") || tag.equalsIgnoreCase("new-line"))
				{
					// Both newline spellings are accepted; buildFormattedText writes new-line.
					StyledText t = new StyledText();
					t.setNewLine(true);
					retv.addFormattedText(t);
				}
			}
		}
		
		return retv;
	}
	
	/**
	 * Mirrors parsePerformance: times as longs, the offset as a decimal string, and flags as empty
	 * children present only when true.
	 */
	static TpsElement buildPerformance(EventPerformance p)
	{
		TpsElement retv = new TpsElement("event-performance");

		TypedAttrReader.putLong(retv, "start-time", p.getStartTime());
		TypedAttrReader.putLong(retv, "end-time", p.getEndTime());

		AttrStrings.putString(retv, "utc-offset", String.valueOf(p.getUtcOffset()));

		if (p.isAllDay())
			new TpsElement("all-day", retv);

		
		if (p.isIndeterminateTime())
			new TpsElement("indeterminate-time", retv);
		if (p.isBargainPrice())
			new TpsElement("bargain-price", retv);

		// Each performance detail is written through DataXmlCodec.buildFilterElement, the
		// counterpart read back by parsePerformance as pair children.
		for (int i = 0, count = p.getPerformanceDetailsCount(); i < count; ++i)
			retv.addChild(DataXmlCodec.buildFilterElement(p.getPerformanceDetail(i)));

		return retv;
	}
	
	static TpsElement buildFormattedText(EventLocation location)
	{
		TpsElement retv = new TpsElement("formatted-text");
		
		for (int i = 0, count = location.getFormattedTextCount(); i < count; ++i)
		{
			StyledText t = location.getFormattedText(i);
			if( t.isNewLine())
				 new TpsElement("new-line", retv);
			
			else{
				TpsElement fontNode;
				if(t.getFontStyle()==1)
					 fontNode = new TpsElement("font", retv);
				else
					fontNode = new TpsElement("font", retv);
				
				// Only style 1 is written as bold; any other style becomes normal, which
				// parseFormattedText maps back to style 2 and size 2, and font size itself is not
				// written.
				AttrStrings.putString(fontNode, "name", (t.getFontStyle() == 1) ? "bold" : "normal");
				
				
				// Color is packed as 0xRRGGBB; for example 0x336699 gives red 51, green 102 and
				// blue 153, and zero writes no color element, matching the black default on parse.
				int color = t.getColor();
				if(color!=0){
					 TpsElement colornode = new TpsElement("color", retv);
					TypedAttrReader.putLong(colornode, "red", (color>>16) & 0xFF);
					TypedAttrReader.putLong(colornode, "green", (color>>8) & 0xFF);
					TypedAttrReader.putLong(colornode, "blue", color & 0xFF);
				}
				// The text element follows its font and color elements because parsing applies
				// that pending state to the next text.
				TpsElement textNode = new TpsElement("text", retv);
				
				AttrStrings.putString(textNode, "data", t.getText());
			
			}
			
		}
		return retv;
	}

	public static TpsElement buildEvent(EventListing r)
	{
		TpsElement retv = new TpsElement("event");

		retv.addChild(buildEventContent(r));
		
		for (int i = 0, count = r.getEventPerformancesCount(); i < count; ++i)
			retv.addChild(buildPerformance(r.getPerformance(i)));
		
		return retv;
	}
	
	/**
	 * Writes url and rating children only when present, and the mpaa attribute only when non-null.
	 */
	static TpsElement buildEventContent(EventListing r)
	{
		TpsElement retv = new TpsElement("event-content");

		AttrStrings.putString(retv, "name", r.getName());

		if (r.getUrl() != null){
			TpsElement urlNode = new TpsElement("url", retv);
			AttrStrings.putString(urlNode, "value", r.getUrl());
		}
		if(r.hasRating())
		{
			TpsElement ratingNode = new TpsElement("rating",retv);
			TypedAttrReader.putLong(ratingNode, "star", r.getRatingStar());
			if(r.getMPAARating()!=null)
				AttrStrings.putString(ratingNode, "mpaa", r.getMPAARating());
		}
		if(r.getLocation()!=null)
			retv.addChild(buildFormattedText(r.getLocation()));
			
		return retv;
	}
	
}
