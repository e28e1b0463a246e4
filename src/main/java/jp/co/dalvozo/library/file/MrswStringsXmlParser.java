package jp.co.dalvozo.library.file;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import jp.co.dalvozo.common.abstracts.MrswBaseXmlParser;
import jp.co.dalvozo.library.file.mcfile.MCFileStringsData;

/**
 * Parser for strings XML.
 */
final class MrswStringsXmlParser extends MrswBaseXmlParser {
	
	//============================================================
	//	Constants
	//============================================================
	private static final String  TAG       = MrswStringsXmlParser.class.getSimpleName();
	
	//============================================================
	//	Fields
	//============================================================
	/** Current parsing data. */
	private MCFileStringsData stringsData = null;
	
	/** Current state object for a 'string' tag. */
	private MCFileStringsData.MrswString string = null;
	
	//============================================================
	//	Parsing Helpers
	//============================================================
	/**
	 * Parse 'strings' tag.
	 */
	private void parseStringsRoot() {
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			if ("version".equals(parser.getAttributeName(i))) {
				stringsData.setVersion(parser.getAttributeValue(i));
			}
		}
	}
	
	/**
	 * Start to parsing 'string' tag which contains information for string.
	 */
	private void parseStringStart() {
		string = new MCFileStringsData.MrswString();
		
		// get information for <string> tag.
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String tag = parser.getAttributeName(i);
			if ("page".equals(tag)) {
				string.setPage(parser.getAttributeValue(i));
				
			} else if ("region".equals(tag)) {
				string.setRegion(parser.getAttributeValue(i));
			}
		}
	}
	
	/**
	 * Put data to string data object.
	 */
	private void putString() {
		// Page and region are joined by an underscore; page "12" with region "3" gives "12_3". A
		// missing attribute formats as "null", e.g. "12_null".
		final String key = String.format("%s_%s", string.getPage(), string.getRegion());

		stringsData.putStringMapElement(key, string.clone());
		
		string = null;
	}
	
	/**
	 * Parse actual string text and save into string object.
	 */
	private void parseStringText() {
		// textValue is still "string" only for the first text after the string start tag.
		if ("string".equals(textValue)) {
			string.setText(parser.getText());
		}
	}
	
	//============================================================
	//	Parse
	//============================================================
	/**
	 * Parse a strings XML.
	 * @param stream
	 *     The InputStream to parse.
	 * @return
	 *     For successful parse, a MCFileStringsData object which represents the strings XML.
	 *     Otherwise null.
	 */
	public MCFileStringsData parse(InputStream stream) {
		stringsData = new MCFileStringsData();
		
		try {
			parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				final String name = parser.getName();
				if ("strings".equals(name) || "string".equals(name)) {
					tagName = name;
				}
				
				switch (e) {
				case XmlPullParser.START_TAG:
					textValue = name;
					if ("strings".equals(tagName)) {
						parseStringsRoot();
						
					} else if ("string".equals(tagName)) {
						parseStringStart();
					}
					break;
					
				case XmlPullParser.END_TAG:
					// The entry is stored on its end tag. An empty string tag is stored without
					// text.
					if ("string".equals(name)) {
						putString();
					}
					break;
					
				case XmlPullParser.TEXT:
					if ("string".equals(tagName)) {
						parseStringText();
					}
					// Cleared on every text event, so only the first text after a start tag
					// reaches parseStringText.
					textValue = null;
					break;
				}
			}
			// A clone is returned because the finally block nulls stringsData.
			return stringsData.clone();
			
		} catch (Exception e) {
			return null;
			
		} finally {
			stringsData = null;
			string = null;
			textValue = null;
			tagName = null;
		}
	}
}
