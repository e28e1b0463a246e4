package jp.co.dalvozo.library.file;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import jp.co.dalvozo.common.abstracts.MrswBaseXmlParser;
import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.library.file.mcfile.BaseMetadataXmlStructure;
import jp.co.dalvozo.library.file.mcfile.MCFileMetaData;
import jp.co.dalvozo.library.file.mcfile.MCFileMultiLanguageMetaData;

/**
 * Parses the metadata XML and the multi-language metadata XML. Parse state lives in fields between
 * pull events, so one instance must not run two parses at once. The finally blocks clear that
 * state so the instance can be reused afterwards.
 */
final class MrswMetadataXmlParser extends MrswBaseXmlParser {
	
	//============================================================
	//	Constants
	//============================================================
	private static final String  TAG         = MrswMetadataXmlParser.class.getSimpleName();
	
	//============================================================
	//	Fields
	//============================================================
	/** Data parsed from a multi-language metadata XML. */
	private MCFileMultiLanguageMetaData multiLanguageMetaData = null;
	
	/** Data parsed from a metadata XML. */
	private MCFileMetaData metaData = null;
	/** Current type of 'description' tag. */
	private String descriptionType = null;
	
	//============================================================
	//	Parsing Helpers
	//============================================================
	/**
	 * Parse 'metadata' tag of the metadata XML.
	 */
	private void parseMetadataRoot() {
		metaData.setXmlns(parser.getNamespace());
		
		final int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			final String attrName = parser.getAttributeName(i);
			if ("version".equals(attrName)) {
				metaData.setVersion(parser.getAttributeValue(i));
				
			} else if ("type".equals(attrName)) {
				metaData.setType(parser.getAttributeValue(i));
			}
		}
	}
	
	/**
	 * Check given tag is a metadata tag or not.
	 */
	private boolean isMetadataTag(String tag) {
		// Any tag listed here becomes the current section (tagName). Child tags such as ruby and
		// name are not listed, so their text is still routed by the enclosing section; adding a
		// child name here would cut its text off from its parent. A listed tag with no branch in
		// the parse loops, such as trialPageId, has its text dropped instead of being credited to
		// the previous section.
		return "metadata".equals(tag) || "primaryLanguage".equals(tag) ||
				"languages".equals(tag) || "cover".equals(tag) ||
				"title".equals(tag) || "title2".equals(tag) ||
				"volume".equals(tag) || "number".equals(tag) ||
				"author".equals(tag) || "publisher".equals(tag) ||
				"keyword".equals(tag) || "publicationName".equals(tag) ||
				"genre1".equals(tag) || "genre2".equals(tag) ||
				"rating".equals(tag) || "coverDate".equals(tag) ||
				"description".equals(tag) || "uid".equals(tag) ||
				"mccomicNewsstand".equals(tag) ||
				"trialPageId".equals(tag);
	}
	
	/** Parse 'cover' tag of the metadata XML. */
	private void parseCoverAttributes() {
		BaseMetadataXmlStructure.MrswCover cover = metaData.getCover();
		
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String name = parser.getAttributeName(i);
			if ("src".equals(name)) {
				cover.setSrc(parser.getAttributeValue(i));
				
			} else if ("type".equals(name)) {
				cover.setType(parser.getAttributeValue(i));
			}
		}
	}
	
	/**
	 * Parse localized title text which is stored in multi-language metadata object.
	 * @param lang
	 *     Locale.
	 */
	private void parseTitleLocalized(String lang) {
		// tagName is title here, and textValue is the child element just opened, which picks the
		// field. lang was captured on the enclosing title tag.
		if ("ruby".equals(textValue)) {
			multiLanguageMetaData.setTitleRuby(MrswTextUtils.getBlankIfEmpty(lang), parser.getText());
			
		} else if ("name".equals(textValue)) {
			multiLanguageMetaData.setTitleName(MrswTextUtils.getBlankIfEmpty(lang), parser.getText());
		}
	}
	
	/** Parse primary-language text of the metadata XML. */
	private void parsePrimaryLanguage() {
		// Comparing with textValue keeps only text that directly follows the primaryLanguage start
		// tag. The same check guards the single-value helpers below.
		if ("primaryLanguage".equals(textValue)) {
			metaData.setPrimaryLanguage(parser.getText());
		}
	}
	
	/**
	 * Parse localized keyword text.
	 * @param lang
	 *     Locale.
	 */
	private void parseKeywordLocalized(String lang) {
		if ("keyword".equals(textValue)) {
			multiLanguageMetaData.setKeyword(MrswTextUtils.getBlankIfEmpty(lang), parser.getText());
		}
	}
	
	/** Parse title/ruby text and title/name text of the metadata XML. */
	private void parseTitleText() {
		// Whitespace directly inside the title tag arrives with textValue "title", matches neither
		// branch and is dropped.
		if ("ruby".equals(textValue)) {
			metaData.getTitle().setRuby(parser.getText());
			
		} else if ("name".equals(textValue)) {
			metaData.getTitle().setName(parser.getText());
		}
	}
	
	/**
	 * Parse localized description text.
	 * @param lang
	 *     Locale.
	 */
	private void parseDescriptionLocalized(String lang) {
		// A type other than notice or details stores nothing.
		if ("notice".equals(descriptionType)) {
			multiLanguageMetaData.setDescriptionNotice(MrswTextUtils.getBlankIfEmpty(lang), parser.getText());
			
		} else if ("details".equals(descriptionType)) {
			multiLanguageMetaData.setDescriptionDetails(MrswTextUtils.getBlankIfEmpty(lang), parser.getText());
		}
		// Cleared after the first text, so each description tag has to set its own type.
		descriptionType = null;
	}
	
	/** Parse title2/ruby text and title2/name text of the metadata XML. */
	private void parseTitle2Text() {
		if ("ruby".equals(textValue)) {
			metaData.getTitle2().setRuby(parser.getText());
			
		} else if ("name".equals(textValue)) {
			metaData.getTitle2().setName(parser.getText());
		}
	}
	
	/** Parse volume text of the metadata XML. */
	private void parseVolume() {
		if ("volume".equals(textValue)) {
			metaData.setVolume(parser.getText());
		}
	}
	
	/** Parse number text of the metadata XML. */
	private void parseNumber() {
		if ("number".equals(textValue)) {
			metaData.setNumber(parser.getText());
		}
	}
	
	/** Parse author/ruby text and author/name text of the metadata XML. */
	private void parseAuthor() {
		if ("ruby".equals(textValue)) {
			metaData.getAuthor().setRuby(parser.getText());
			
		} else if ("name".equals(textValue)) {
			metaData.getAuthor().setName(parser.getText());
		}
	}
	
	/** Parse publisher/ruby text and publisher/name text of the metadata XML. */
	private void parsePublisher() {
		if ("ruby".equals(textValue)) {
			metaData.getPublisher().setRuby(parser.getText());
			
		} else if ("name".equals(textValue)) {
			metaData.getPublisher().setName(parser.getText());
		}
	}
	
	/** Parse keyword text of the metadata XML. */
	private void parseKeyword() {
		if ("keyword".equals(textValue)) {
			metaData.setKeyword(parser.getText());
		}
	}
	
	/** Parse publication-name text of the metadata XML. */
	private void parsePublicationName() {
		if ("publicationName".equals(textValue)) {
			metaData.setPublicationName(parser.getText());
		}
	}
	
	/** Parse genre1 text of the metadata XML. */
	private void parseGenre1() {
		if ("genre1".equals(textValue)) {
			metaData.setGenre1(parser.getText());
		}
	}
	
	/** Parse genre2 text of the metadata XML. */
	private void parseGenre2() {
		if ("genre2".equals(textValue)) {
			metaData.setGenre2(parser.getText());
		}
	}
	
	/** Parse rating text of the metadata XML. */
	private void parseRating() {
		if ("rating".equals(textValue)) {
			metaData.setRating(parser.getText());
		}
	}
	
	/** Parse cover-date text of the metadata XML. */
	private void parseCoverDate() {
		if ("coverDate".equals(textValue)) {
			metaData.setCoverDate(parser.getText());
		}
	}
	
	/** Parse type attribute for description tag of the metadata XML. */
	private void parseDescriptionAttributes() {
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String name = parser.getAttributeName(i);
			if ("type".equals(name)) {
				descriptionType = parser.getAttributeValue(i);
			}
		}
		
		// A missing or empty type attribute defaults to notice.
		if (TextUtils.isEmpty(descriptionType)) {
			descriptionType = "notice";
		}
	}
	
	/** Parse description text of the metadata XML. */
	private void parseDescriptionText() {
		if ("notice".equals(descriptionType)) {
			metaData.getDescription().setNotice(parser.getText());
			
		} else if ("details".equals(descriptionType)) {
			metaData.getDescription().setDetails(parser.getText());
		}
		descriptionType = null;
	}
	
	/** Parse User-id text of the metadata XML. */
	private void parseUserId() {
		if ("uid".equals(textValue)) {
			metaData.setUserId(parser.getText());
		}
	}
	
	/** Parse Newsstand text of the metadata XML. */
	private void parseMccomicNewsstand() {
		if ("mccomicNewsstand".equals(textValue)) {
			// Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes" or
			// any other text gives false.
			metaData.setMccomicNewsstand(Boolean.parseBoolean(parser.getText()));
		}
	}
	
	//============================================================
	//	Parsing Helper for multi-language metadata
	//============================================================
	/** Parse 'metadata' tag of the multi-language metadata XML. */
	private void parseMultiLanguageRoot() {
		multiLanguageMetaData.setXmlns(parser.getNamespace());
		
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String name = parser.getAttributeName(i);
			if ("version".equals(name)) {
				multiLanguageMetaData.setVersion(parser.getAttributeValue(i));
				
			} else if ("type".equals(name)) {
				multiLanguageMetaData.setType(parser.getAttributeValue(i));
			}
		}
	}
	
	/** Parse 'cover' tag of the multi-language metadata XML. */
	private void parseMultiLanguageCover() {
		BaseMetadataXmlStructure.MrswCover cover = multiLanguageMetaData.getCover();
		
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String name = parser.getAttributeName(i);
			if ("src".equals(name)) {
				cover.setSrc(parser.getAttributeValue(i));
				
			} else if ("type".equals(name)) {
				cover.setType(parser.getAttributeValue(i));
			}
		}
	}
	
	/** Parse languages text of the multi-language metadata XML. */
	private void parseLanguages() {
		if ("languages".equals(textValue)) {
			multiLanguageMetaData.setLanguages(parser.getText());
		}
	}
	
	/** Parse cover-date text of the multi-language metadata XML. */
	private void parseMultiLanguageCoverDate() {
		if ("coverDate".equals(textValue)) {
			multiLanguageMetaData.setCoverDate(parser.getText());
		}
	}
	
	/** Parse type attribute of description tag of the multi-language metadata XML. */
	private void parseMultiLanguageDescriptionAttributes() {
		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			final String name = parser.getAttributeName(i);
			if ("type".equals(name)) {
				descriptionType = parser.getAttributeValue(i);
			}
		}
		if (TextUtils.isEmpty(descriptionType)) {
			descriptionType = "notice";
		}
	}
	
	/** Parse User-id text of the multi-language metadata XML. */
	private void parseMultiLanguageUserId() {
		if ("uid".equals(textValue)) {
			multiLanguageMetaData.setUserId(parser.getText());
		}
	}
	
	//============================================================
	//	Parse
	//============================================================
	/**
	 * Parse a metadata XML.
	 * @param stream
	 *     The InputStream to parse.
	 * @return
	 *     For successful parse, a MCFileMetaData object which represents the metadata XML.
	 *     Otherwise null.
	 */
	public MCFileMetaData parse(InputStream stream) {
		// A fresh result for each call. The finally block nulls this field, so the caller only
		// ever receives the clone.
		metaData = new MCFileMetaData();
		
		try {
			parser = Xml.newPullParser();
			// Any exception from here on, including malformed XML, makes parse return null rather
			// than a partial result.
			parser.setInput(stream, "UTF-8");
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				final String name = parser.getName();
				// getName() is null for text events, so tagName keeps the last section tag while
				// text is read. The end tag of a section sets it to the same name again.
				if (isMetadataTag(name)) {
					tagName = name;
				}
				
				switch (e) {
				case XmlPullParser.START_TAG:
					// textValue records the element just opened, and the TEXT branch consumes it
					// once.
					textValue = name;
					if ("metadata".equals(tagName)) {
						parseMetadataRoot();
						
					} else if ("cover".equals(tagName)) {
						parseCoverAttributes();
						
					} else if ("description".equals(tagName)) {
						parseDescriptionAttributes();
					}
					break;
					
				case XmlPullParser.TEXT:
					// An empty textValue means the text after the last start tag was already
					// consumed, for example whitespace after a closing child tag, so it is
					// ignored.
					if (!TextUtils.isEmpty(textValue)) {
						if ("primaryLanguage".equals(tagName)) {
							parsePrimaryLanguage();
							
						} else if ("title".equals(tagName)) {
							parseTitleText();
							
						} else if ("title2".equals(tagName)) {
							parseTitle2Text();
							
						} else if ("volume".equals(tagName)) {
							parseVolume();
							
						} else if ("number".equals(tagName)) {
							parseNumber();
							
						} else if ("author".equals(tagName)) {
							parseAuthor();
							
						} else if ("publisher".equals(tagName)) {
							parsePublisher();
							
						} else if ("keyword".equals(tagName)) {
							parseKeyword();
							
						} else if ("publicationName".equals(tagName)) {
							parsePublicationName();
							
						} else if ("genre1".equals(tagName)) {
							parseGenre1();
							
						} else if ("genre2".equals(tagName)) {
							parseGenre2();
							
						} else if ("rating".equals(tagName)) {
							parseRating();
							
						} else if ("coverDate".equals(tagName)) {
							parseCoverDate();
							
						} else if ("description".equals(tagName)) {
							parseDescriptionText();
							
						} else if ("uid".equals(tagName)) {
							parseUserId();
							
						} else if ("mccomicNewsstand".equals(tagName)) {
							parseMccomicNewsstand();
						}
						// Clearing here limits each element to its first text event.
						textValue = null;
					}
					break;
				}
			}
			return metaData.clone();
			
		} catch (Exception e) {
			return null;
			
		} finally {
			// Reset so the next call inherits no section, description type or pending text.
			metaData = null;
			descriptionType = null;
			textValue = null;
			tagName = null;
		}
	}
	
	/**
	 * Parse a multi-language metadata XML.
	 * @param stream
	 *     The InputStream to parse.
	 * @return
	 *     For successful parse, a MCFileMultiLanguageMetaData object which represents the multi-language metadata XML.
	 *     Otherwise null.
	 */
	public MCFileMultiLanguageMetaData parseMultiLanguage(InputStream stream) {
		multiLanguageMetaData = new MCFileMultiLanguageMetaData();
		
		try {
			parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			// Holds the lang attribute of the latest title, keyword or description tag and carries
			// over to their ruby and name children.
			String lang = null;
			int e = parser.getEventType();
			while (e != XmlPullParser.END_DOCUMENT) {
				final String name = parser.getName();
				if (isMetadataTag(name)) {
					tagName = name;
				}
				
				switch (e) {
				case XmlPullParser.START_TAG:
					textValue = parser.getName();
					
					// Only the first lang attribute is taken. A tag in this group without one
					// leaves lang unset.
					if ("title".equals(textValue) || "keyword".equals(textValue) || "description".equals(textValue)) {
						final int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							final String attrName = parser.getAttributeName(i);
							if ("lang".equals(attrName)) {
								lang = parser.getAttributeValue(i);
								break;
							}
						}
					}
					
					if ("metadata".equals(tagName)) {
						parseMultiLanguageRoot();
						
					} else if ("cover".equals(tagName)) {
						parseMultiLanguageCover();
						
					} else if ("description".equals(tagName)) {
						parseMultiLanguageDescriptionAttributes();
					}
					break;
					
				case XmlPullParser.TEXT:
					// Same rule as parse: only the first text event after a start tag is used.
					if (TextUtils.isEmpty(textValue)) {
						break;
					}
					
					if ("languages".equals(tagName)) {
						parseLanguages();
						
					} else if ("title".equals(tagName)) {
						parseTitleLocalized(lang);
						
					} else if ("keyword".equals(tagName)) {
						parseKeywordLocalized(lang);
						
					} else if ("coverDate".equals(tagName)) {
						parseMultiLanguageCoverDate();
						
					} else if ("description".equals(tagName)) {
						parseDescriptionLocalized(lang);
						
					} else if ("uid".equals(tagName)) {
						parseMultiLanguageUserId();
					}
					textValue = null;
					break;
					
				case XmlPullParser.END_TAG:
					// lang is cleared when one of these tags closes.
					if ("title".equals(name) ||
						"keyword".equals(name) ||
						"description".equals(name)) {
						lang = null;
					}
					break;
				}
				
				// next item
				e = parser.next();
			}
			// Returning a clone lets the finally block null the working object.
			return multiLanguageMetaData.clone();
			
		} catch (Exception e) {
			return null;
			
		} finally {
			multiLanguageMetaData = null;
			descriptionType = null;
			textValue = null;
			tagName = null;
		}
	}
}
