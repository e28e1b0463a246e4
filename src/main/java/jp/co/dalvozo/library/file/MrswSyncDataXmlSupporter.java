/*
 * Serialises reading state and bookmark lists into the XML formats that MrswSyncDataXmlParser
 * reads back. It writes through an Android XmlSerializer into a StringWriter and returns the text.
 * The three exportDocumentStateXml overloads take only the page id and page number from their
 * state type and share buildDocumentStateXml. Both builders write version 1.0.0, the given issue
 * id and the namespace as ordinary attributes on the root element. Both return null if
 * serialisation throws.
 */
package jp.co.dalvozo.library.file;

import android.text.TextUtils;
import android.util.Xml;
import android.webkit.MimeTypeMap;

import java.io.StringWriter;

import jp.co.dalvozo.common.parameters.MrswBookmarks;
import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.mccatalog.parameters.MCGDocumentState;
import jp.co.dalvozo.mccomic.parameters.MCODocumentState;
import jp.co.dalvozo.mcmagazine.parameters.MCMDocumentState;

import org.xmlpull.v1.XmlSerializer;

/**
 * 同期データXML生成クラス
 * <ul>
 * <li>{@link MCGDocumentState 購読対応の雑誌}のドキュメント情報をXML文字列に出力します</li>
 * <li>{@link MCMDocumentState 完全書籍}のドキュメント情報をXML文字列に出力します</li>
 * <li>指定イシューのブックマーク情報をXML文字列に出力します</li>
 * </ul>
 */
public class MrswSyncDataXmlSupporter {
	@SuppressWarnings("unused")
	private static final String TAG = MrswSyncDataXmlSupporter.class.getSimpleName();

	/**
	 * ブックマーク情報XMLタグにおける名前空間XMLNS文字列
     */
	public static final String BOOKMARK_XML_NAME_SPACE = "http://www.publisher.example/2010/issue/bookmarks";

	/** 
	 * 状態情報XMLタグにおける名前空間XMLNS文字列
     */
	public static final String STATE_XML_NAME_SPACE = "http://www.publisher.example/2010/issue/state";

    /**
     * XMLタグのenabled値: しない
     */
	public static final String VALUE_ENABLED_NO = "no";

    /**
     * XMLタグのenabled値: する
     */
	public static final String VALUE_ENABLED_YES = "yes";

	/**
	 * 状態情報XMLを生成して取得する.
     * @param issueID ISSUE_ID
     * @param mcgStateGroup 雑誌の購読ドキュメント状態情報
     * @return 状態ドキュメント文字列
     */
	public static String exportDocumentStateXml(String issueID, final MCGDocumentState mcgStateGroup) {
		// Each overload passes on only the page id and page number of its state object. Any other
		// data in the state is not exported.
		return buildDocumentStateXml(issueID, mcgStateGroup.getPageId(), mcgStateGroup.getPageNumber());
	}

	/**
	 * 状態情報XMLを生成して取得する.
     * @param issueID ISSUE_ID
     * @param mcoStateGroup コミックの購読ドキュメント状態情報
     * @return 状態ドキュメント文字列
     */
	public static String exportDocumentStateXml(String issueID, final MCODocumentState mcoStateGroup) {
		return buildDocumentStateXml(issueID, mcoStateGroup.getPageId(), mcoStateGroup.getPageNumber());
	}

	/**
	 * 状態情報XMLを生成して取得する.
     * @param issueID ISSUE_ID
     * @param mcmStateGroup 完全書籍のドキュメント状態情報
     * @return 状態ドキュメント文字列
     */
	public static String exportDocumentStateXml(String issueID, final MCMDocumentState mcmStateGroup) {
		return buildDocumentStateXml(issueID, mcmStateGroup.getPageId(), mcmStateGroup.getPageNumber());
	}

	/**
	 * 状態情報XMLを生成して取得する.
	 * @param issueId ISSUE_ID
	 * @param pageId ページID
     * @param pageNumber ページ番号
     * @return 状態ドキュメント文字列
     */
	private static String buildDocumentStateXml(String issueId, String pageId, int pageNumber) {
		// Stays null unless every serializer step succeeds.
		String xmlStream = null;
		XmlSerializer serializer = Xml.newSerializer();
		
		//=== 出力先
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			
			//=== 状態document開始
			serializer.startDocument("UTF-8", null);
			
			// ドキュメントの開始
			serializer.startTag("", "state");
			// バージョン.
			serializer.attribute("", "version", "1.0.0");
			// issue id.
			serializer.attribute("", "id", issueId);
			// 名前空間指定.
			serializer.attribute("", "xmlns", STATE_XML_NAME_SPACE);
			
			// ページを登録してあるか.
			if (!TextUtils.isEmpty(pageId)) {

				// ページIDタグ開始
				serializer.startTag("", "page");
				// Reached only for a non-empty page id. Otherwise the state element is written
				// with its attributes and no children.
				serializer.attribute("", "id", pageId);

				// ページ数.
				serializer.startTag("", "pageNumber");
				// Example: page id p1 and page number 7 give <page
				// id="p1"><pageNumber>7</pageNumber></page> inside the state element.
				serializer.text(String.valueOf(pageNumber));
				serializer.endTag("", "pageNumber");

				// ページIDタグ終了
				serializer.endTag("", "page");
			}
			
			// ドキュメントの終了
			serializer.endTag("", "state");
			
			//=== 状態document終了
			serializer.endDocument();
			
			//=== 書き出し.
			xmlStream = writer.toString();
		}
		catch (Exception e) {
			// Any serializer failure gives null rather than partial XML.
			xmlStream = null;
		}
		
		return xmlStream;
	}

	/**
	 * ブックマーク情報XMLを生成して取得する.
	 * @param issueId ISSUE_ID
	 * @param mrswBookmark mrsw同期形式のブックマークXML.
	 * @return ブックマーク文字列
	 */
	public static String exportBookmarksXml(String issueId, MrswBookmarks mrswBookmark) {
		String xmlStream = null;
		XmlSerializer serializer = Xml.newSerializer();

		// XML出力先
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			
			// doc開始
			serializer.startDocument("UTF-8", null);
			
			// ドキュメントの開始
			serializer.startTag("", "bookmarks");
			// バージョン.
			serializer.attribute("", "version", "1.0.0");
			// issue id.
			serializer.attribute("", "id", issueId);
			// 名前空間指定.
			serializer.attribute("", "xmlns", BOOKMARK_XML_NAME_SPACE);
			
			// 複数ブックマークを書き出します.
			if (mrswBookmark.getProperties() != null) {
				
				// A null properties array gives a bookmarks element with no page children. Each
				// entry of a non-null array must be non-null and have a document state and an
				// image path. Otherwise the exception is caught below and the whole result is
				// null.
				final int LEN = mrswBookmark.getProperties().length;
				for (int i = 0; i < LEN; i++) {
					
					// page開始
					serializer.startTag("", "page");
					
					// page id
					serializer.attribute("", "id", mrswBookmark.getProperties()[i].getDocumentState().getPageId());
					
					// ブックマークの有効・無効
					serializer.startTag("", "enabled");
					// Written as yes or no, the values the parser maps back to 1 and 0.
					serializer.text(mrswBookmark.getProperties()[i].isEnabled() ? VALUE_ENABLED_YES :VALUE_ENABLED_NO);
					serializer.endTag("", "enabled");
					
					// デバイス名.
					serializer.startTag("", "agent");
					serializer.text(mrswBookmark.getProperties()[i].getDeviceType());
					serializer.endTag("", "agent");
					
					// 日時.
					serializer.startTag("", "date");
					serializer.text(mrswBookmark.getProperties()[i].getDatetime());
					serializer.endTag("", "date");
					
					// コメント
					serializer.startTag("", "description");
					serializer.text(mrswBookmark.getProperties()[i].getComment());
					serializer.endTag("", "description");
					
					// ページ数.
					serializer.startTag("", "pageNumber");
					// The page number comes from the same document state as the page id, which is
					// where the parser stores it when reading back.
					serializer.text(String.valueOf(mrswBookmark.getProperties()[i].getDocumentState().getPageNumber()));
					serializer.endTag("", "pageNumber");
					
					// 画像
					serializer.startTag("", "img");
					
					// 拡張子の取得.
					final String IMG_SRC = mrswBookmark.getProperties()[i].getImagePath();
					// Example: "img/p1.jpg" gives the extension "jpg", which MimeTypeMap maps to
					// image/jpeg. A path without a dot passes a null extension to the lookup.
					final int IDX_EXT = IMG_SRC.lastIndexOf(".");
					final String EXT = IDX_EXT >= 0
									 ? IMG_SRC.substring(IDX_EXT + 1)
									 : null;
					// タイプ取得.
					final String IMG_TYPE = MrswTextUtils.getBlankIfEmpty(MimeTypeMap.getSingleton().getMimeTypeFromExtension(EXT));

					// ソース.
					serializer.attribute("", "src", IMG_SRC);
					// ファイルタイプ.
					serializer.attribute("", "type", IMG_TYPE);

					// The type attribute goes out with src, but MrswSyncDataXmlParser reads only
					// src back from img.
					serializer.endTag("", "img");
					
					// page終了
					serializer.endTag("", "page");
				}
			}
			
			// ドキュメント終了.
			serializer.endTag("", "bookmarks");
			
			// doc終了.
			serializer.endDocument();
			
			// 書き出し.
			xmlStream = writer.toString();
		}
		catch (Exception e) {
			// A failure in any single bookmark discards the whole output, and the method returns
			// null.
			xmlStream = null;
		}
	
		return xmlStream;
	}
}
