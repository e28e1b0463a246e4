/*
 * Parser base: each instance has its own pull parser, but tagName and textValue are static and
 * shared.
 */
package jp.co.dalvozo.common.abstracts;

import org.xmlpull.v1.XmlPullParser;

/**
 * MrswBaseXmlParser
 * 
 *
 */
public abstract class MrswBaseXmlParser {
	protected XmlPullParser 	parser;
	protected static String 	tagName     = null;
	protected static String 	textValue   = null;
}
