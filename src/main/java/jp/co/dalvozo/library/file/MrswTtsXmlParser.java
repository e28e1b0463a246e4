/*
 * Reads a speech-engine configuration. The tts element gives the engine type, URL, user and
 * password. The speaker elements inside the lang element whose code matches the requested language
 * become SpeakerComponents. The matchLang flag switches START_TAG handling between these two modes
 * and is cleared at the end of that lang element. spk holds the speaker being read until its end
 * tag adds it to the list. The list becomes e.speakers only when the document ends normally; XML
 * and I/O errors are swallowed and the partly filled object is returned.
 */
package jp.co.dalvozo.library.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.dalvozo.common.abstracts.MrswBaseXmlParser;
import jp.co.dalvozo.viewer.functions.speech.SpeechEngineComponents;
import jp.co.dalvozo.viewer.functions.speech.SpeechEngineComponents.SpeakerComponents;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 読み上げエンジンの構成定義ファイルの解析を行うクラス
 */
public final class MrswTtsXmlParser extends MrswBaseXmlParser {
	@SuppressWarnings("unused")
	private static final String TAG = MrswTtsXmlParser.class.getSimpleName();

	/**
	 * 構成定義ファイルの解析を行う
	 * @param is 構成定義ファイルのストリーム
	 * @param lang 該当する言語
	 * @return エンジン構成情報
	 */
	public static SpeechEngineComponents parse(InputStream is, String lang) {
		SpeechEngineComponents e = new SpeechEngineComponents();

		try {
			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
			xppf.setValidating(false);
			// With namespace awareness on, getName() returns local names, so prefixed tags still
			// compare equal to tts, lang and speaker.
			xppf.setNamespaceAware(true);

			XmlPullParser xpp = xppf.newPullParser();
			xpp.setInput(is, "UTF-8");

			int ev = xpp.getEventType();

			boolean matchLang = false;
			ArrayList<SpeakerComponents> speakers = new ArrayList<SpeakerComponents>();
			SpeakerComponents spk = null;

			boolean done = false;
			// Walks every token with nextToken() at the bottom and leaves only through the done
			// flag set on END_DOCUMENT.
			while (true) {
				String tag = xpp.getName();

				switch (ev) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (tag == null) {
						break;
					}

					// Tag names are matched case-sensitively, attribute names case-insensitively.
					// The tts attributes are read only outside a matching lang element.
					if (matchLang == false) {
						if (tag.equals("tts")) {
							int count = xpp.getAttributeCount();

							for (int i = 0; i < count; i++) {
								String name = xpp.getAttributeName(i);
								if (name == null) {
									continue;
								}

								if (name.equalsIgnoreCase("type")) {
									e.type = xpp.getAttributeValue(i);
								}

								if (name.equalsIgnoreCase("url")) {
									e.url = xpp.getAttributeValue(i);
								}

								if (name.equalsIgnoreCase("user")) {
									e.user = xpp.getAttributeValue(i);
								}

								if (name.equalsIgnoreCase("password")) {
									e.password = xpp.getAttributeValue(i);
								}
							}

						} else if (tag.equals("lang")) {
							int count = xpp.getAttributeCount();

							for (int i = 0; i < count; i++) {
								String name = xpp.getAttributeName(i);
								if ((name != null)
										&& name.equalsIgnoreCase("code")) {
									String code = xpp.getAttributeValue(i);
									// lang must be non-null here. Codes compare without case, so a
									// request for "ja" matches code="JA". More than one matching
									// lang element adds to the same speaker list.
									if (lang.equalsIgnoreCase(code)) {
										matchLang = true;
									}
								}
							}

						}
					} else {
						if (tag.equals("speaker")) {
							int index = -1;
							String dat = null;
							String gender = null;
							String nickname = null;
							int count = xpp.getAttributeCount();

							for (int i = 0; i < count; i++) {
								String name = xpp.getAttributeName(i);
								if (name == null) {
									continue;
								}

								if (name.equalsIgnoreCase("index")) {
									try {
										// The file counts speakers from 1 and the stored index
										// from 0, so index="1" becomes 0. A value of "0", a
										// negative value or a non-numeric one leaves index
										// negative, and that speaker is skipped.
										index = Integer.parseInt(xpp
												.getAttributeValue(i)) - 1;
									} catch (NumberFormatException nfe) {
										// Do nothing.
									}

								} else if (name.equalsIgnoreCase("dat")) {
									dat = xpp.getAttributeValue(i);

								} else if (name.equalsIgnoreCase("gender")) {
									gender = xpp.getAttributeValue(i);

								} else if (name.equalsIgnoreCase("nickname")) {
									nickname = xpp.getAttributeValue(i);

								}
							}

							if (index >= 0) {
								spk = new SpeakerComponents(index, dat, gender,
										nickname);
							}

						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag == null) {
						break;
					}

					// End tags matter only inside a matching lang element. Its closing tag stops
					// speaker collection, and a speaker's closing tag adds the speaker built at
					// its start tag.
					if (matchLang == true) {
						if (tag.equals("lang")) {
							matchLang = false;

						} else if (tag.equals("speaker")) {
							if (spk != null) {
								speakers.add(spk);
							}

							spk = null;

						}
					}
					break;
				case XmlPullParser.CDSECT:
					break;
				case XmlPullParser.COMMENT:
					break;
				case XmlPullParser.DOCDECL:
					break;
				case XmlPullParser.IGNORABLE_WHITESPACE:
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_DOCUMENT:
					done = true;
					break;
				default:
					break;
				}

				if (done) {
					break;
				}

				ev = xpp.nextToken();
			}

			// Reached only when the loop finishes. After an exception, the speakers field keeps
			// whatever the SpeechEngineComponents constructor gave it.
			e.speakers = speakers
					.toArray(new SpeakerComponents[speakers.size()]);

		} catch (XmlPullParserException xppe) {
			// ignore
		} catch (IOException ioe) {
			// ignore
		}

		return e;
	}
}
