/*
 * Reads the two sync XML formats, a reading-state document and a bookmark list, from an input
 * stream into MrswDocumentState and MrswBookmarks objects. Each public method runs an Android
 * pull-parser loop. The loop keeps the last recognised element name in tagName and the name of the
 * element just opened in textValue. It passes START_TAG attributes and TEXT content to small
 * helpers that fill the object being built. Both fields are static and shared by the two loops,
 * and each loop sets them to null in its finally block. Any exception during parsing makes the
 * public method return null instead of a partial result.
 */
package jp.co.dalvozo.library.file;

import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import jp.co.dalvozo.common.abstracts.MrswBaseXmlParser;
import jp.co.dalvozo.common.parameters.MrswBookmarks;
import jp.co.dalvozo.common.parameters.MrswBookmarksProperty;
import jp.co.dalvozo.common.parameters.MrswDocumentState;

import org.xmlpull.v1.XmlPullParser;

/**
 * ブックマークデータ同期XMLの解析を行うクラス
 */
public final class MrswSyncDataXmlParser extends MrswBaseXmlParser {
	@SuppressWarnings("unused")
	private static final String TAG = MrswSyncDataXmlParser.class.getSimpleName();

	/**
	 * ブックマークdocument要素のattributeを解析する
	 * @param xp パーサーオブジェクト
	 * @param bm 解析したデータの格納先
	 */
	private static MrswBookmarks parseBookmarksAttributes(XmlPullParser xp, MrswBookmarks bm) {
		// Stores the namespace the parser reports for the bookmarks element. Only the version and
		// id attributes are read below; any other attribute is ignored.
		bm.setXmlns(xp.getNamespace());

		final int NUM = xp.getAttributeCount();
		for (int i = 0; i < NUM; i++) {
			String name = xp.getAttributeName(i);

			if ("version".equals(name)) {
				bm.setVersion(xp.getAttributeValue(i));
			} else if ("id".equals(name)) {
				bm.setId(xp.getAttributeValue(i));
			}
		}
		
		return bm;
	}

	/**
	 * ブックマークpage要素のattributeを解析する(同期形式用)
	 * @param xp パーサーオブジェクト
	 * @param bmProp 解析したデータの格納先
	 */
	private static MrswBookmarksProperty parseBookmarkPropertyAttributes(XmlPullParser xp, MrswBookmarksProperty bmProp) {
		//=== attributeの解析
		final int NUM = xp.getAttributeCount();
		for (int i = 0; i < NUM; i ++) {

			String name = xp.getAttributeName(i);

			// An id attribute replaces the property's document state with a new MrswDocumentState
			// that holds only the page id. Later pageNumber text is stored into this same object
			// through getDocumentState(). An enabled attribute maps "yes" to 1 and any other value
			// to 0.
			if ("id".equals(name)) {
				// ページID
				MrswDocumentState ds = new MrswDocumentState();
				ds.setPageId(xp.getAttributeValue(i));
				bmProp.setDocumentState(ds);
			} else if ("enabled".equals(name)) {
				// 有効
				bmProp.setEnabled(xp.getAttributeValue(i).equals("yes") ? 1 : 0);
			}
		}

		return bmProp;
	}
	
	/**
	 * state要素のattributeを解析する
	 * @param xp パーサーオブジェクト
	 * @param ds 解析したデータの格納先
	 */
	private static MrswDocumentState parseDocumentStateAttributes(XmlPullParser xp, MrswDocumentState ds) {
		ds.setXmlns(xp.getNamespace());
		
		final int NUM = xp.getAttributeCount();
		for (int i = 0; i < NUM; i++) {
			String name = xp.getAttributeName(i);
			
			if ("version".equals(name)) {
				ds.setVersion(xp.getAttributeValue(i));
			} else if ("id".equals(name)) {
				ds.setId(xp.getAttributeValue(i));
			}
		}
		
		return ds;
	}

	/**
	 * ブックマークimg要素のattributeを解析する(同期形式用)
	 * @param xp パーサーオブジェクト
	 * @param bmp 解析したデータの格納先
	 */
	private static MrswBookmarksProperty parseImagePathAttribute(XmlPullParser xp, MrswBookmarksProperty bmp) {
		//=== attributeの解析
		final int NUM = xp.getAttributeCount();
		for (int i = 0; i < NUM; i ++) {

			String name = xp.getAttributeName(i);

			if ("src".equals(name)) {
				// 画像パス
				bmp.setImagePath(xp.getAttributeValue(i));
			}
		}

		return bmp;
	}
	
	/**
	 * page要素のattributeを解析する(同期形式用)
	 * @param xp パーサーオブジェクト
	 * @param ds 解析したデータの格納先
	 */
	private static MrswDocumentState parsePageIdAttribute(XmlPullParser xp, MrswDocumentState ds) {
		//=== attributeの解析
		final int NUM = xp.getAttributeCount();
		for (int i = 0; i < NUM; i ++) {
			
			String name = xp.getAttributeName(i);
			
			if ("id".equals(name)) {
				// ページID
				ds.setPageId(xp.getAttributeValue(i));
			}
		}
		
		return ds;
	}

	/* ブックマークのXML同期形式でのtext要素の解析 */
	private static MrswBookmarksProperty parseEnabledText(XmlPullParser xp, MrswBookmarksProperty bmProp) {
		// textValue names the element just opened only for the first TEXT event after its start
		// tag, because each TEXT event resets it to an empty string. So only text that directly
		// follows the enabled start tag counts, with "yes" giving 1 and anything else 0.
		if ("enabled".equals(textValue)) {
			// 有効
			bmProp.setEnabled(xp.getText().equals("yes") ? 1 : 0);
		}

		return bmProp;
	}

	/* 状態のXML同期形式でのtext要素の解析 */
	private static MrswDocumentState parsePageNumberText(XmlPullParser xp, MrswDocumentState ds) {
		// Only digits-only text is converted, so "12" sets page 12 and "p12" is skipped. A digit
		// run too long for an int makes parseInt throw, and the caller's catch turns that into a
		// null result.
		if ("pageNumber".equals(textValue)) {
			if (TextUtils.isDigitsOnly(xp.getText())) {
				// ページ番号
				ds.setPageNumber(Integer.parseInt(xp.getText()));
			}
		}

		return ds;
	}

	/* ブックマークのXML同期形式でのtext要素の解析 */
	private static MrswBookmarksProperty parseAgentText(XmlPullParser xp, MrswBookmarksProperty bmProp) {
		// The agent, date and description helpers copy the text unchanged into the device type,
		// date-time and comment fields. The textValue check limits each of them to text that
		// directly follows its own start tag.
		if ("agent".equals(textValue)) {
			// デバイス名
			bmProp.setDeviceType(xp.getText());
		}

		return bmProp;
	}

	/* ブックマークのXML同期形式でのtext要素の解析 */
	private static MrswBookmarksProperty parseDateText(XmlPullParser xp, MrswBookmarksProperty bmProp) {
		if ("date".equals(textValue)) {
			// 日時
			bmProp.setDatetime(xp.getText());
		}
		return bmProp;
	}
		
	/* ブックマークのXML同期形式でのtext要素の解析 */
	private static MrswBookmarksProperty parseDescriptionText(XmlPullParser xp, MrswBookmarksProperty bmProp) {
		if ("description".equals(textValue)) {
			// コメント
			bmProp.setComment(xp.getText());
		}
		
		return bmProp;
	}
	
	/* ブックマークのXML同期形式でのtext要素の解析 */
	private static MrswBookmarksProperty parsePageNumberProperty(XmlPullParser xp, MrswBookmarksProperty bmProp) {
		// Writes into the document state created when the enclosing page's id attribute was read,
		// so this needs the page element to carry an id.
		if ("pageNumber".equals(textValue)) {
			if (TextUtils.isDigitsOnly(xp.getText())) {
				// ページ番号
				bmProp.getDocumentState().setPageNumber(Integer.parseInt(xp.getText()));
			}
		}
		
		return bmProp;
	}
	
	
	/*
	 * 状態のXML同期形式のparserです
	 */
	public static MrswDocumentState getDocumentStateSyncFormatParser(InputStream is) {

		// Starts from an empty state, so a well-formed document without state or page elements
		// still gives a non-null object.
		MrswDocumentState state = new MrswDocumentState();

		//=== XML解析
		try {
			final XmlPullParser xp = Xml.newPullParser();
			xp.setInput(is, "UTF-8");
			
			int et = xp.getEventType();

			// 解析のMain処理.
			while(et != XmlPullParser.END_DOCUMENT) {
				
				final String name = xp.getName();
				// Only these three names update tagName. TEXT events have no name (getName()
				// returns null), so during text tagName keeps the name of the last recognised
				// start or end tag.
				if ("state".equals(name)					// stateか.
				 || "page".equals(name)					// pageか.
				 || "pageNumber".equals(name)) {			// pageNumberか.
					// タグ格納.
					tagName = xp.getName();
				}
				
				switch (et){
					// ドキュメント終了.
					case XmlPullParser.END_DOCUMENT: {
						tagName = null;
					}
					break;

					// 開始.
					case XmlPullParser.START_TAG: {
						// TagValueの記憶.
						textValue = name;

						if ("state".equals(tagName)) {
							// stateの解析
							state = parseDocumentStateAttributes(xp, state);

						} else if ("page".equals(tagName)) {
							state = parsePageIdAttribute(xp, state);
						}

					}
					break;

					// 本文.
					case XmlPullParser.TEXT: {

						// Example: for <page id="p1"><pageNumber>7</pageNumber></page>, the
						// pageNumber start tag sets both tagName and textValue to pageNumber. The
						// text 7 passes both checks and sets page number 7. textValue is then
						// cleared, so whitespace after </pageNumber> is not parsed even though
						// tagName is still pageNumber.
						if ("pageNumber".equals(tagName)) {
							// ページ番号用text解析.
							state = parsePageNumberText(xp, state);
						}
						
						// 一度抜けたので空に戻す.
						textValue = "";
					}
					break;
					// 以外.
					default : {
						break;
					}
				}
				// next() rather than nextToken() is used, so comments and processing instructions
				// are never reported as events.
				et = xp.next();
			}// End of parser.

		} catch (Exception e) {
			// Any parse or I/O failure, including a page number that overflows an int, discards
			// the partial state, and the method returns null.
			state = null;
		}
		finally {
			// Clearing the shared fields on success and failure alike keeps names from this
			// document out of the next parse.
			textValue     = null;		// タグ終わり.
			tagName       = null;       // タグ終わり.
		}

		return state;
	}

	/*
	 * ブックマークのXML同期形式のparserです
	 * mrsw_bookmarksプロパティ配列にして渡します.
	 */
	@SuppressWarnings("null")
	public static MrswBookmarks getBookmarksSyncFormatParser(InputStream is) {

		MrswBookmarks bookmarks = new MrswBookmarks();
		// Only one property is filled at a time. It moves into bmpList when its page element
		// closes, and a fresh one takes its place.
		MrswBookmarksProperty bookmarkProperty = new MrswBookmarksProperty();
		
		ArrayList<MrswBookmarksProperty> bmpList = new ArrayList<MrswBookmarksProperty>();

		//=== XML解析
		try {
			final XmlPullParser xp = Xml.newPullParser();
			xp.setInput(is, "UTF-8");
			
			int et = xp.getEventType();

			// 解析のMain処理.
			while (et != XmlPullParser.END_DOCUMENT) {
				
				final String name = xp.getName();
				// tagName also changes on end tags with these names, which is how the END_TAG case
				// below recognises </page>.
				if ("bookmarks".equals(name)			// bookmarksか.
						|| "page".equals(name)			// pageか.
						|| "enabled".equals(name)		// enabledか.
						|| "agent".equals(name)			// agentか.
						|| "date".equals(name)			// dateか.
						|| "description".equals(name)	// descriptionか.
						|| "pageNumber".equals(name)	// pageNumberか.
						|| "img".equals(name)) {			// imgか.
					// タグ格納.
					tagName = xp.getName();
				}

				switch (et) {
					// ドキュメント終了.
					case XmlPullParser.END_DOCUMENT: {
						tagName = null;
					} break;

					// 開始.
					case XmlPullParser.START_TAG: {
						// TagValueの記憶.
						textValue = name;

						// 開始.
						if ("bookmarks".equals(tagName)) {
							// ブックマークのdocumentの解析
							bookmarks = parseBookmarksAttributes(xp, bookmarks);

						} else if ("page".equals(tagName)) {
							// ブックマークのpageの解析
							bookmarkProperty = parseBookmarkPropertyAttributes(xp, bookmarkProperty);

						} else if ("img".equals(tagName)) {
							// ブックマークのimgの解析(src)
							bookmarkProperty = parseImagePathAttribute(xp, bookmarkProperty);

						}

					} break;

					// Closing a page element stores the filled property and starts a new one, so
					// each page becomes one array entry. Closing tags of the listed child elements
					// do not reach this branch, because tagName then holds their own name.
					case XmlPullParser.END_TAG: {
						//=== 終了

						if ("page".equals(tagName)) {
							//=== プロパティをツリーに追加します.
							bmpList.add(bookmarkProperty);
							bookmarkProperty = new MrswBookmarksProperty();
						}
					} break;

					case XmlPullParser.TEXT: {
						// Textか.

						if ("enabled".equals(tagName)) {
							// 有効
							bookmarkProperty = parseEnabledText(xp, bookmarkProperty);

						} else if ("agent".equals(tagName)) {
							// デバイス名
							bookmarkProperty = parseAgentText(xp, bookmarkProperty);

						} else if ("date".equals(tagName)) {
							// 日時
							bookmarkProperty = parseDateText(xp, bookmarkProperty);

						} else if ("description".equals(tagName)) {
							// コメント
							bookmarkProperty = parseDescriptionText(xp, bookmarkProperty);

						} else if ("pageNumber".equals(tagName)) {
							// ページ番号
							bookmarkProperty = parsePageNumberProperty(xp, bookmarkProperty);

						}

						// 一度抜けたので空に戻す.
						textValue = "";
					} break;
					
					// 以外.
					default : {
						break;
					}
				}
				et = xp.next();
			}// End of parser.
			
			//=== 配列結合処理
			final int LEN_BMP = bmpList.size();
			
			// Copies the collected properties into an array of the same length, in document order.
			// With no page elements, the bookmarks hold a zero-length array.
			bookmarks.setProperties(new MrswBookmarksProperty[LEN_BMP]);

			for (int i = 0; i < LEN_BMP; i++) {
				bookmarks.getProperties()[i] = bmpList.get(i);
			}
			
		} catch (Exception e) {
			// Any exception discards every bookmark parsed so far, and the method returns null.
			bookmarks = null;

		}
		finally {
			textValue = null;      // タグ終わり.
			tagName = null;        // タグ終わり.
		}

		return bookmarks;
	}
}
