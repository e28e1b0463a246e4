package jp.co.dalvozo.library.file;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import jp.co.dalvozo.common.abstracts.MrswBaseXmlParser;
import jp.co.dalvozo.library.file.mcfile.MCFileSlicesData;

/**
 * Parser for slices XML.
 */
final class MrswSlicesXmlParser extends MrswBaseXmlParser {
	
	//============================================================
	//	Constants
	//============================================================
	private static final String	 TAG		= MrswSlicesXmlParser.class.getSimpleName();
	
	//============================================================
	//	Fields
	//============================================================
	private MCFileSlicesData slicesData = null;
	/**
	 * layer and img hold the element being built between its start tag and its end tag.
	 */
	private MCFileSlicesData.MrswSlicesLayer layer = null;
	private MCFileSlicesData.MrswSlicesLayer.MrswSlicesImg img = null;
	
	//============================================================
	//	Parsing Helpers
	//============================================================
	/**
	 * Parse 'slices' tag.
	 */
	private void parseSlicesRoot() {
		slicesData.setXmlns(parser.getNamespace());
		
		// get all attributes for 'slices' tag
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String attrName = parser.getAttributeName(i);
			if ("version".equals(attrName)) {
				slicesData.setVersion(parser.getAttributeValue(i));
				
			} else if ("type".equals(attrName)) {
				slicesData.setType(parser.getAttributeValue(i));
				
			} else if ("width".equals(attrName)) {
				// Read as a float and truncated toward zero, so "1024.0" and "1024.9" both give
				// 1024. A non-numeric value throws and the whole parse returns null.
				slicesData.setWidth((int) Float.valueOf(parser.getAttributeValue(i)).floatValue());
				
			} else if ("height".equals(attrName)) {
				slicesData.setHeight((int) Float.valueOf(parser.getAttributeValue(i)).floatValue());
				
			} else if ("tileWidth".equals(attrName)) {
				slicesData.setTileWidth((int) Float.valueOf(parser.getAttributeValue(i)).floatValue());
				
			} else if ("tileHeight".equals(attrName)) {
				slicesData.setTileHeight((int) Float.valueOf(parser.getAttributeValue(i)).floatValue());
			}
		}
	}
	
	/**
	 * Start parse 'layer' tag.
	 */
	private void parseLayerStart() {
		layer = new MCFileSlicesData.MrswSlicesLayer();
		
		// get all attributes of 'layer' tag
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String attrName = parser.getAttributeName(i);
			if ("level".equals(attrName)) {
				// Integer.valueOf rejects a decimal such as "2.0", which makes parse return null.
				layer.setLevel(Integer.valueOf(parser.getAttributeValue(i)));
				
			} else if ("type".equals(attrName)) {
				layer.setType(parser.getAttributeValue(i));
			}
		}
	}
	
	/**
	 * Add parsed 'layer' tag to slices root object.
	 * Parsed information are stored in {@link #layer} temporary.
	 * After called this method, {@link #layer} object will be set to null.
	 */
	private void addLayer() {
		// Called on the layer end tag, after all of its img tags have been added.
		slicesData.addLayerListElement(layer.clone());
		layer = null;
	}
	
	/**
	 * Start parse 'img' tag.
	 */
	private void parseImgStart() {
		img = new MCFileSlicesData.MrswSlicesLayer.MrswSlicesImg();
		
		// get all attributes of layer/img tag
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String attrName = parser.getAttributeName(i);
			if ("src".equals(attrName)) {
				img.setSrc(parser.getAttributeValue(i));
			}
		}
	}
	
	/**
	 * Add parsed 'img' tag to layer root object.
	 * Parsed information are stored in {@link #img} temporary.
	 * After called this method, {@link #img} object will be set to null.
	 */
	private void addImg() {
		// img must be nested in a layer. Otherwise layer is null here and parse returns null.
		layer.addImgListElement(img.clone());
		img = null;
	}
	
	//============================================================
	//	Parse
	//============================================================
	/**
	 * Parse a slices XML.
	 * @param stream
	 *     The InputStream to parse.
	 * @return
	 *     For successful parse, a MCFileSlicesData object which represents the slices XML.
	 *     Otherwise null.
	 */
	public MCFileSlicesData parse(InputStream stream) {
		slicesData = new MCFileSlicesData();
		
		try {
			parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				final String name = parser.getName();
				// getName() is null for text events, so tagName persists through them.
				if ("slices".equals(name) || "layer".equals(name) || "img".equals(name)) {
					tagName = name;
				}
				
				switch (e) {
				case XmlPullParser.START_TAG:
					if ("slices".equals(tagName)) {
						parseSlicesRoot();
						
					} else if ("layer".equals(tagName)) {
						parseLayerStart();
						
					} else if ("img".equals(tagName)) {
						parseImgStart();
					}
					break;
					
				case XmlPullParser.END_TAG:
					// End tags are matched on the element's own name, not on tagName.
					if ("layer".equals(name)) {
						addLayer();
						
					} else if ("img".equals(name)) {
						addImg();
					}
					break;
				}
			}
			// A clone is returned because the finally block nulls slicesData.
			return slicesData.clone();
			
		} catch (Exception e) {
			return null;
			
		} finally {
			slicesData = null;
			layer = null;
			img = null;
			textValue = null;
			tagName = null;
		}
	}
}
