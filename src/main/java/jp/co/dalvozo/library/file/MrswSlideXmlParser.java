package jp.co.dalvozo.library.file;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import jp.co.dalvozo.common.abstracts.MrswBaseXmlParser;
import jp.co.dalvozo.library.file.mcfile.MCFileSlideshowData;

/**
 * Parser for slideshow XML.
 */
final class MrswSlideXmlParser extends MrswBaseXmlParser {
	
	//============================================================
	//	Constants
	//============================================================
	private static final String  TAG       = MrswSlideXmlParser.class.getSimpleName();
	
	//============================================================
	//	Fields
	//============================================================
	/** Object we save data for MC slideshow. */
	private MCFileSlideshowData slideshowData = null;
	/** Current state data for <slideshow>/<img> tag. */
	private MCFileSlideshowData.MrswSlideshowImg img = null;
	
	//============================================================
	//	Parsing Helpers
	//============================================================
	/**
	 * Parse 'slideshow' tag.
	 */
	private void parseSlideshowRoot() {
		slideshowData.setXmlns(parser.getNamespace());
		
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String attrName = parser.getAttributeName(i);
			if ("version".equals(attrName)) {
				slideshowData.setVersion(parser.getAttributeValue(i));
				
			} else if ("type".equals(attrName)) {
				slideshowData.setType(parser.getAttributeValue(i));
				
			} else if ("spine".equals(attrName)) {
				slideshowData.setSpine(parser.getAttributeValue(i));
				
			} else if ("width".equals(attrName)) {
				// Integer.valueOf rejects "1024.0" with NumberFormatException and parse returns
				// null. The slices parser accepts such decimals.
				slideshowData.setWidth(Integer.valueOf(parser.getAttributeValue(i)));
				
			} else if ("height".equals(attrName)) {
				slideshowData.setHeight(Integer.valueOf(parser.getAttributeValue(i)));
			}
		}
	}
	
	/**
	 * Start parse 'img' tag.
	 */
	private void parseImgStart() {
		// Each image starts with the slideshow's width and height, and its own width or height
		// attributes override them. This relies on the slideshow start tag being handled before
		// any img.
		img = new MCFileSlideshowData.MrswSlideshowImg(slideshowData.getWidth(), slideshowData.getHeight());
		
		// get all attributes of 'img' tag
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String attrName = parser.getAttributeName(i);
			if ("id".equals(attrName)) {
				img.setId(parser.getAttributeValue(i));
				
			} else if ("width".equals(attrName)) {
				img.setWidth(Integer.valueOf(parser.getAttributeValue(i)));
				
			} else if ("height".equals(attrName)) {
				img.setHeight(Integer.valueOf(parser.getAttributeValue(i)));
				
			} else if ("src".equals(attrName)) {
				img.setSrc(parser.getAttributeValue(i));
				
			} else if ("type".equals(attrName)) {
				img.setType(parser.getAttributeValue(i));
			}
		}
	}
	
	/**
	 * Add parsed 'img' tag to slideshow root object.
	 * Parsed information are stored in {@link #img} temporary.
	 * After called this method, {@link #img} object will be set to null.
	 */
	private void addImg() {
		// Called on the img end tag. The clone is stored, so img can be cleared for the next
		// image.
		slideshowData.addImgListElement(img.clone());
		img = null;
	}
	
	//============================================================
	//	Parse
	//============================================================
	/**
	 * Parse a slideshow XML.
	 * @param stream
	 *     The InputStream to parse.
	 * @return
	 *     For successful parse, a MCFileSlideshowData object which represents the slideshow XML.
	 *     Otherwise null.
	 */
	public MCFileSlideshowData parse(InputStream stream) {
		slideshowData = new MCFileSlideshowData();
		
		try {
			parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				final String name = parser.getName();
				if ("slideshow".equals(name) || "img".equals(name)) {
					tagName = name;
				}
				
				switch (e) {
				case XmlPullParser.START_TAG:
					if ("slideshow".equals(tagName)) {
						parseSlideshowRoot();
						
					} else if ("img".equals(tagName)) {
						parseImgStart();
					}
					break;
				
				case XmlPullParser.END_TAG:
					// End tags are matched on the element's own name, not on tagName.
					if ("img".equals(name)) {
						addImg();
					}
					break;	
				}
			}
			// A clone is returned because the finally block nulls slideshowData.
			return slideshowData.clone();
			
		} catch (Exception e) {
			return null;
			
		} finally {
			slideshowData = null;
			img = null;
			textValue = null;
			tagName = null;
		}
	}
}
