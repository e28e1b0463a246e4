/*
 * Reads an issue configuration XML stream with Android's pull parser and builds an MCFileIssueData
 * from it: document attributes, vars, table-of-contents headings, bundles, text-to-speech and
 * composition settings, asset defaults, assets with their sources, tables and ranges, and sheets
 * with pages, regions, navigation rectangles and overlays. parse walks the events once. On each
 * start tag it dispatches on tagName, the latest container element seen, to a read or start
 * method, and textValue names the current element so that method can pick out the child it
 * handles. Elements that span several events (asset, source, tables, range, sheet, page) are built
 * in fields opened at their start tag and stored at their end tag, so the methods depend on
 * document order. A lang attribute taken from selected start tags filters several sections against
 * the caller's language code, and the finally block resets every per-parse field except the
 * heading parent map.
 */
package jp.co.dalvozo.library.file;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import jp.co.dalvozo.common.abstracts.MrswBaseXmlParser;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswBundles.MrswBundle;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswComposition;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswToc.MrswHeading;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswTts;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswVars.MrswVar;
import jp.co.dalvozo.library.file.mcfile.MrswAssets.MrswAsset;
import jp.co.dalvozo.library.file.mcfile.MrswAssets.MrswAsset.MrswSource;
import jp.co.dalvozo.library.file.mcfile.MrswAssets.MrswDefaults;
import jp.co.dalvozo.library.file.mcfile.MrswAssets.MrswRange;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswOverlayA;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswOverlayLink;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswOverlayObject;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswOverlayZoom;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswPages;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswPages.MrswPage;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswRectangle;
import jp.co.dalvozo.mecl.MeCLTables;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the elements currently open between their start and end tags in instance fields, so two
 * parse calls running at once on one instance would share and overwrite them.
 */
final class MrswIssueXmlParser extends MrswBaseXmlParser
{
	private static final String TAG = MrswIssueXmlParser.class.getSimpleName();

	/**
	 * Result under construction. parse returns a clone of it and nulls it afterwards.
	 */
	private MCFileIssueData issueData = null;

	/**
	 * Open tables element inside an asset. At its end tag it is attached to the current source, if
	 * there is one.
	 */
	private MeCLTables tables = null;
	/**
	 * Asset being built between its start and end tags. Each source is appended to it as that
	 * source closes.
	 */
	private MrswAsset asset = null;
	/**
	 * Source being built. It stays null when its start tag was skipped for language, which makes
	 * its tables and ranges get dropped.
	 */
	private MrswSource source = null;
	private MrswRange range = null;

	/**
	 * Sheet being built. Pages, regions, navigation rectangles and overlays are added to it until
	 * its end tag.
	 */
	private MrswSheet sheet = null;
	/**
	 * Latest pages element, whose width and height become the defaults for each following page. It
	 * is never cleared between sheets.
	 */
	private MrswPages pages = null;
	private MrswPage page = null;
	/**
	 * Scratch rectangle reused by readRectangle and readNavigation. Only clones of it are stored.
	 */
	private MrswRectangle rectangle = null;
	private MrswOverlayA overlayA = null;
	private MrswOverlayObject overlayObject = null;
	private MrswOverlayLink overlayLink = null;
	private MrswOverlayZoom overlayZoom = null;

	/** Sheet番号 */
	private int sheetIndex = -1;

	/** Page番号 */
	private int pageIndex = -1;

	/** heading の parent_id */
	private SparseArray<String> headingParentIds;

	// --------------------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------------------

	/**
	 * 設定ファイル内の各要素をパースします。
	 *
	 * @param langCode 言語コード
	 * @param in {@link java.io.InputStream}
	 * @return パース結果
	 */
	public MCFileIssueData parse(String langCode, InputStream in)
	{
		// Creates a fresh result for each call. attrLang holds the lang of the latest start tag
		// among toc, bundles, tts, customComposition, defaults and source. Other tags do not reset
		// it, so children inherit their container's value.
		issueData = new MCFileIssueData();
		String attrLang = null;
		try
		{
			// create
			parser = Xml.newPullParser();

			// input
			parser.setInput(in, "UTF-8");

			// init
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT)
			{
				// For TEXT events the name is null, so neither the container check nor the
				// start-tag branches match it.
				String name = parser.getName();
				if ("morissue".equals(name) || "vars".equals(name) || "toc".equals(name)
					|| "bundles".equals(name) || "tts".equals(name) || "customComposition".equals(name)
					|| "assets".equals(name) || "asset".equals(name)
					|| "sheets".equals(name) || "sheet".equals(name) || "pages".equals(name)
					|| "region".equals(name) || "navigation".equals(name) || "overlay".equals(name))
				{
					// tagName changes on start and end tags of these containers alike, so after
					// the pages end tag it still reads pages until the next listed tag. Children
					// such as page, source, tables or range leave it unchanged and are routed by
					// their container.
					tagName = name;
				}

				switch (event)
				{
				case XmlPullParser.START_TAG:
					// Names this start tag. The read methods run for every start tag under their
					// container, and this lets them choose the child they handle.
					textValue = name;
					if ("toc".equals(textValue) ||
						"bundles".equals(name) ||
						"tts".equals(textValue) ||
						"customComposition".equals(textValue) ||
						"defaults".equals(textValue) ||
						"source".equals(textValue))
					{
						// lang 属性が無い場合は null
						attrLang = null;
						// Only the first lang attribute counts. A tag without one leaves attrLang
						// null.
						int n = parser.getAttributeCount();
						for (int i = 0; i < n; i++)
						{
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if ("lang".equals(attrName))
							{
								attrLang = attrValue;
								break;
							}
						}
					}

					// Exactly one branch runs per start tag, chosen by the enclosing container
					// rather than by the tag itself.
					if ("morissue".equals(tagName))
					{
						readMorissue();
					}
					else if ("vars".equals(tagName))
					{
						readVar();
					}
					else if ("toc".equals(tagName))
					{
						// Example with langCode ja: a toc with lang ja is read, while one with
						// lang en or with no lang at all is skipped. An empty langCode reads every
						// toc.
						if (TextUtils.isEmpty(langCode) || langCode.equals(attrLang))
						{
							readHeading();
						}
					}
					else if ("bundles".equals(tagName))
					{
						// Unlike toc, a section without a lang attribute is accepted for any
						// language, as is one whose lang matches langCode.
						if (TextUtils.isEmpty(langCode) || TextUtils.isEmpty(attrLang) || langCode.equals(attrLang))
						{
							readBundle();
						}
					}
					else if ("tts".equals(tagName))
					{
						if (TextUtils.isEmpty(langCode) || TextUtils.isEmpty(attrLang) || langCode.equals(attrLang))
						{
							readTts();
						}
					}
					else if ("customComposition".equals(tagName))
					{
						if (TextUtils.isEmpty(langCode) || TextUtils.isEmpty(attrLang) || langCode.equals(attrLang))
						{
							readComposition();
						}
					}
					else if ("assets".equals(tagName))
					{
						// Gated by the lang of the latest defaults tag, which a tables child
						// inherits because tables does not reset attrLang.
						if (TextUtils.isEmpty(langCode) || langCode.equals(attrLang))
						{
							readDefaults();
						}
					}
					else if ("asset".equals(tagName))
					{
						// アセット要素は常にパースする
						if ("asset".equals(textValue))
						{
							// The asset tag itself bypasses the lang gate, so an asset entry is
							// created even when all of its sources are filtered out.
							startAssetElement();
						}
						else
						{
							// Source, tables and range children are gated by the lang of the
							// latest source tag, because tables and range do not reset attrLang.
							if (TextUtils.isEmpty(langCode) || langCode.equals(attrLang))
							{
								startAssetElement();
							}
						}
					}
					else if ("sheets".equals(tagName))
					{
						// Reads the spine attribute from start tags seen while tagName is sheets.
						readSpine();
					}
					else if ("sheet".equals(tagName))
					{
						startSheet();
					}
					else if ("pages".equals(tagName))
					{
						// Handles both the pages tag and each page child, since page does not
						// change tagName.
						readPages();
					}
					else if ("region".equals(tagName))
					{
						readRectangle();
					}
					else if ("navigation".equals(tagName))
					{
						readNavigation();
					}
					else if ("overlay".equals(tagName))
					{
						readOverlay();
					}
					break;
				case XmlPullParser.TEXT:
					// Only range text inside an asset is read, under the same lang gate as its
					// source.
					if ("asset".equals(tagName))
					{
						if (TextUtils.isEmpty(langCode) || langCode.equals(attrLang))
						{
							readRangeText();
						}
					}
					// Clearing the name keeps later text nodes, such as whitespace after the
					// closing tag, from being read as the range's text again.
					textValue = "";
					break;
				case XmlPullParser.END_TAG:
					// At an end tag, tagName still names the container. So the end tags of source,
					// tables and range also reach endAssetElement, which then checks the closing
					// tag's own name.
					if ("asset".equals(tagName))
					{
						endAssetElement();
					}
					else if ("sheet".equals(tagName))
					{
						endSheet();
					}
					else if ("pages".equals(tagName))
					{
						// The page end tag arrives here while tagName is pages. The pages end tag
						// arrives here too and is ignored there.
						endPage();
					}
					break;
				default:
					break;
				}
				event = parser.next();
			}
			// The returned clone is detached from the working instance cleared below.
			return issueData.clone();
		}
		catch (XmlPullParserException | IOException e)
		{
			// Malformed XML or a read error yields null. Other runtime exceptions, such as
			// NumberFormatException from a non-numeric width, propagate, and the finally block
			// still runs.
			return null;
		}
		finally
		{
			// release
			issueData = null;

			// Drops every open element so the next call starts from a clean state.
			// headingParentIds is not touched here.
			tables = null;
			asset = null;
			source = null;
			range = null;

			sheet = null;
			pages = null;
			page = null;
			rectangle = null;
			overlayA = null;
			overlayObject = null;
			overlayLink = null;
			overlayZoom = null;

			textValue = null;
			tagName = null;
			parser = null;

			// Restarting at -1 makes the first sheet and page of the next document number 0 again.
			sheetIndex = -1;
			pageIndex = -1;
		}
	}

	/**
	 * &lt;morissue&gt;要素をパースして、
	 * 内容を{@link MCFileIssueData}へ格納します。
	 */
	private void readMorissue()
	{
		// Stores the root element's namespace. Of its attributes, only version and type are kept.
		issueData.setXmlns(parser.getNamespace());
		int n = parser.getAttributeCount();

		for (int i = 0; i < n; i++)
		{
			String attrName = parser.getAttributeName(i);
			if ("version".equals(attrName))
			{
				issueData.setVersion(parser.getAttributeValue(i));
			}
			else if ("type".equals(attrName))
			{
				issueData.setType(parser.getAttributeValue(i));
			}
		}

		return;
	}

	/**
	 * &lt;var&gt;要素をパースして、
	 * 内容を{@link MCFileIssueData}へ格納します。
	 */
	private void readVar()
	{
		// Runs for every start tag under vars, including the vars tag itself, so only a var tag
		// creates an entry, keyed by its id.
		if ("var".equals(textValue))
		{
			MrswVar var = new MrswVar();
			int n = parser.getAttributeCount();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("id".equals(attrName))
				{
					var.setId(parser.getAttributeValue(i));
				}
				else if ("src".equals(attrName))
				{
					var.setSrc(parser.getAttributeValue(i));
				}
			}

			// 格納
			issueData.getVars().setVarMapElement(var.getId(), var.clone());
		}

		return;
	}

	/**
	 * &lt;heading&gt;要素をパースして、
	 * 内容を{@link MCFileIssueData}へ格納します。
	 */
	private void readHeading()
	{
		// Runs for every start tag under toc, so only heading tags produce entries, keyed by id.
		if ("heading".equals(textValue))
		{
			MrswHeading heading = new MrswHeading();
			// This is the XML nesting depth, with the root at 1, so nested headings get increasing
			// depths.
			heading.setDepth(parser.getDepth());
			int n = parser.getAttributeCount();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("id".equals(attrName))
				{
					heading.setId(parser.getAttributeValue(i));
					// Created lazily and kept across parse calls, since the finally block does not
					// clear it.
					if (this.headingParentIds == null)
					{
						this.headingParentIds = new SparseArray<String>();
					}
					// Records this heading as the latest at its depth, then takes the latest
					// heading one level up as its parent, or an empty string if there is none.
					// Example: A at depth 3, B at 4, C at 3 and D at 4 gives B parent A and D
					// parent C. This only happens when an id attribute is present.
					this.headingParentIds.put(heading.getDepth(), heading.getId());
					heading.setParentId(this.headingParentIds.get(heading.getDepth() - 1, ""));
				}
				else if ("title".equals(attrName))
				{
					heading.setTitle(parser.getAttributeValue(i));
				}
				else if ("color".equals(attrName))
				{
					heading.setColor(parser.getAttributeValue(i));
				}
				else if ("backgroundColor".equals(attrName))
				{
					heading.setBackgroundColor(parser.getAttributeValue(i));
				}
				else if ("page".equals(attrName))
				{
					heading.setPage(parser.getAttributeValue(i));
				}
			}

			// 格納
			issueData.getToc().putHeadingMapElement(heading.getId(), heading.clone());
		}

		return;
	}

	/**
	 * &lt;bundle&gt;要素をパースして、
	 * 内容を{@link MCFileIssueData}へ格納します。
	 */
	private void readBundle()
	{
		// Bundles are keyed by their src attribute.
		if ("bundle".equals(textValue))
		{
			MrswBundle bundle = new MrswBundle();
			int n = parser.getAttributeCount();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("src".equals(attrName))
				{
					bundle.setSrc(parser.getAttributeValue(i));
				}
				else if ("alias".equals(attrName))
				{
					bundle.setAlias(parser.getAttributeValue(i));
				}
			}

			// 格納
			issueData.getBundles().putBundleMapElement(bundle.getSrc(), bundle.clone());
		}

		return;
	}

	/**
	 * &lt;tts&gt;要素をパースして、
	 * 内容を{@link MCFileIssueData}へ格納します。
	 */
	private void readTts()
	{
		// Runs for the tts start tag and for any start tag under it. Each run replaces the stored
		// tts with one built only from that tag's attributes.
		MrswTts tts = new MrswTts();
		int n = parser.getAttributeCount();

		for (int i = 0; i < n; i++)
		{
			String attrName = parser.getAttributeName(i);
			if ("enabled".equals(attrName))
			{
				// parseBoolean gives true only for true in any letter case. Any other text gives
				// false.
				tts.setEnabled(Boolean.parseBoolean(parser.getAttributeValue(i)));
			}
			else if ("speed".equals(attrName))
			{
				tts.setSpeed(parser.getAttributeValue(i));
			}
			else if ("pitch".equals(attrName))
			{
				tts.setPitch(parser.getAttributeValue(i));
			}
			else if ("volume".equals(attrName))
			{
				tts.setVolume(parser.getAttributeValue(i));
			}
			else if ("commaPause".equals(attrName))
			{
				tts.setCommaPause(parser.getAttributeValue(i));
			}
			else if ("endPause".equals(attrName))
			{
				tts.setEndPause(parser.getAttributeValue(i));
			}
			else if ("userDictionary".equals(attrName))
			{
				tts.setUserDictionary(parser.getAttributeValue(i));
			}
			else if ("changeableSpeaker".equals(attrName))
			{
				tts.setChangeableSpeaker(Boolean.parseBoolean(parser.getAttributeValue(i)));
			}
			else if ("defaultSpeaker".equals(attrName))
			{
				tts.setDefaultSpeaker(parser.getAttributeValue(i));
			}
			else if ("ttsTextPtr".equals(attrName))
			{
				tts.setTtsTextPtr(parser.getAttributeValue(i));
			}
		}

		// 格納
		issueData.setTts(tts.clone());

		return;
	}

	/**
	 * &lt;customComposition&gt;要素をパースして、
	 * 内容を{@link MCFileIssueData}へ格納します。
	 */
	private void readComposition()
	{
		// Like readTts, each call replaces the stored composition with one built from the current
		// tag's attributes.
		MrswComposition cmp = new MrswComposition();
		int n = parser.getAttributeCount();

		for (int i = 0; i < n; i++)
		{
			String attrName = parser.getAttributeName(i);
			if ("enabled".equals(attrName))
			{
				// exist follows enabled, so enabled="false" records the composition as not
				// present.
				boolean enabled = Boolean.parseBoolean(parser.getAttributeValue(i));
				cmp.setEnabled(enabled);
				cmp.setExist(enabled);
			}
			else if ("changeableDirection".equals(attrName))
			{
				cmp.setChangeableDirection(Boolean.parseBoolean(parser.getAttributeValue(i)));
			}
			else if ("changeableRubyVisibility".equals(attrName))
			{
				cmp.setChangeableRubyVisibility(Boolean.parseBoolean(parser.getAttributeValue(i)));
			}
		}

		// 格納
		issueData.setComposition(cmp.clone());

		return;
	}

	/**
	 * &lt;defaults&gt;要素を読み取ります。<br>
	 * 内容を{@link MrswDefaults}へ格納します。
	 */
	private void readDefaults()
	{
		int n = parser.getAttributeCount();

		// Both branches change the current defaults object and store a clone back. Attributes from
		// defaults and from tables therefore accumulate on one defaults value.
		if ("defaults".equals(textValue))
		{
			MrswDefaults defaults = issueData.getAssets().getDefaults();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("type".equals(attrName))
				{
					defaults.setType(parser.getAttributeValue(i));
				}
			}

			// 格納
			issueData.getAssets().setDefaults(defaults.clone());
		}
		else if ("tables".equals(textValue))
		{
			MrswDefaults defaults = issueData.getAssets().getDefaults();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("view".equals(attrName))
				{
					defaults.setViewerSetting(parser.getAttributeValue(i));
				}
				else if ("form".equals(attrName))
				{
					defaults.setFormSetting(parser.getAttributeValue(i));
				}
				else if ("composition".equals(attrName))
				{
					defaults.setCompSetting(parser.getAttributeValue(i));
				}
				else if ("paragraphStyle".equals(attrName))
				{
					defaults.setParagStyle(parser.getAttributeValue(i));
				}
				else if ("characterStyle".equals(attrName))
				{
					defaults.setCharStyle(parser.getAttributeValue(i));
				}
				else if ("fonts".equals(attrName))
				{
					defaults.setFont(parser.getAttributeValue(i));
				}
			}

			// 格納
			issueData.getAssets().setDefaults(defaults.clone());
		}

		return;
	}

	/**
	 * &lt;asset&gt;要素の開始タグ読み込み時の処理。<br>
	 * {@link #asset}を初期化して属性値を読み取ります。
	 */
	private void startAssetElement()
	{
		// Opens the element named by textValue. Other tags under an asset are ignored.
		int n = parser.getAttributeCount();

		if ("asset".equals(textValue))
		{
			asset = new MrswAsset();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("id".equals(attrName))
				{
					asset.setId(parser.getAttributeValue(i));
				}
			}
		}
		else if ("tables".equals(textValue))
		{
			// Read from the same attributes as the tables under defaults, but kept per source.
			tables = new MeCLTables();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("view".equals(attrName))
				{
					tables.setViewerSetting(parser.getAttributeValue(i));
				}
				else if ("form".equals(attrName))
				{
					tables.setFormSetting(parser.getAttributeValue(i));
				}
				else if ("composition".equals(attrName))
				{
					tables.setCompSetting(parser.getAttributeValue(i));
				}
				else if ("paragraphStyle".equals(attrName))
				{
					tables.setParagStyle(parser.getAttributeValue(i));
				}
				else if ("characterStyle".equals(attrName))
				{
					tables.setCharStyle(parser.getAttributeValue(i));
				}
				else if ("fonts".equals(attrName))
				{
					tables.setFont(parser.getAttributeValue(i));
				}
			}
		}
		else if ("source".equals(textValue))
		{
			source = new MrswSource();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("src".equals(attrName))
				{
					source.setSrc(parser.getAttributeValue(i));
				}
				else if ("type".equals(attrName))
				{
					source.setType(parser.getAttributeValue(i));
				}
			}
		}
		else if ("range".equals(textValue))
		{
			range = new MrswRange();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("id".equals(attrName))
				{
					range.setId(parser.getAttributeValue(i));
				}
				else if ("type".equals(attrName))
				{
					range.setType(parser.getAttributeValue(i));
				}
			}
		}
	}

	/**
	 * &lt;range&gt;要素のテキスト読み込み時処理。<br>
	 * 要素のテキストに<code>-</code>が含まれる場合は、
	 * <code>-</code>で分割して{@link MrswRange}へ値を設定します。<br>
	 * （<code>-</code>が含まれない場合は、すべての値を{@link MrswRange}へ格納）
	 */
	private void readRangeText()
	{
		String text;

		if ("range".equals(textValue))
		{
			// Example: text 10-20 sets value 10 and valueEnd 20, while text 7 sets only value.
			text = parser.getText();
			if (text.contains("-"))
			{
				String[] values = text.split("-");
				range.setValue(values[0]);
				range.setValueEnd(values[1]);
			}
			else
			{
				range.setValue(parser.getText());
			}
		}

		return;
	}

	/**
	 * &lt;asset&gt;要素格納処理
	 */
	private void endAssetElement()
	{
		// Uses the closing tag's own name, because tagName stays asset for every child.
		String name = parser.getName();
		if ("asset".equals(name))
		{
			// Assets are stored by id, and the working asset is dropped so the next asset starts
			// fresh.
			issueData.getAssets().getAssetMap().put(asset.getId(), asset.clone());
			asset = null;
		}
		else if ("tables".equals(name))
		{
			// Tables and ranges are kept only inside an open source. When that source was skipped
			// for language, it is null here and they are discarded.
			if (source != null)
			{
				source.setMeCLTables((MeCLTables) tables.clone());
			}
			tables = null;
		}
		else if ("source".equals(name))
		{
			if (source != null)
			{
				// The source is cleared only after being appended, so a later tables or range
				// outside any source finds it null.
				asset.addSourceListElement(source.clone());
				source = null;
			}
		}
		else if ("range".equals(name))
		{
			if (source != null)
			{
				source.addRangeListElement(range.clone());
			}
			range = null;
		}
	}

	/**
	 * spine属性を読み取ります。<br>
	 * 内容を{@link MrswSheets}へ格納します。
	 */
	private void readSpine()
	{
		int n = parser.getAttributeCount();

		for (int i = 0; i < n; i++)
		{
			String attrName = parser.getAttributeName(i);
			if ("spine".equals(attrName))
			{
				issueData.getSheets().setSpine(parser.getAttributeValue(i));
			}
		}
	}

	/**
	 * &lt;sheet&gt;要素の開始タグ読み込み時の処理。<br>
	 * {@link #sheet}を初期化してsheet数をカウントアップし、
	 * 属性値を読み取ります。
	 */
	private void startSheet()
	{
		// sheetIndex starts at -1, so the first sheet gets number 0.
		sheet = new MrswSheet();
		sheetIndex++;
		sheet.setNumber(sheetIndex);
		int n = parser.getAttributeCount();

		for (int i = 0; i < n; i++)
		{
			String attrName = parser.getAttributeName(i);
			if ("id".equals(attrName))
			{
				sheet.setId(parser.getAttributeValue(i));
			}
			else if ("width".equals(attrName))
			{
				sheet.setWidth(Integer.valueOf(parser.getAttributeValue(i)));
			}
			else if ("height".equals(attrName))
			{
				sheet.setHeight(Integer.valueOf(parser.getAttributeValue(i)));
			}
			else if ("paperWidth".equals(attrName))
			{
				sheet.setPaperWidth(parser.getAttributeValue(i));
			}
			else if ("paperHeight".equals(attrName))
			{
				sheet.setPaperHeight(parser.getAttributeValue(i));
			}
			else if ("controlZoom".equals(attrName))
			{
				sheet.setControlZoom(parser.getAttributeValue(i));
			}
			else if ("size".equals(attrName))
			{
				sheet.setSize(parser.getAttributeValue(i));
			}
		}

		return;
	}

	/**
	 * &lt;sheet&gt;要素格納処理
	 */
	private void endSheet()
	{
		// A sheet without an id gets its 1-based position as id: number 0 becomes 1 and number 4
		// becomes 5.
		if (TextUtils.isEmpty(sheet.getId()))
		{
			sheet.setId(String.valueOf(sheet.getNumber() + 1));
		}
		// The sheet object itself is stored, not a clone. The field is dropped right after, so no
		// later tag changes it.
		issueData.getSheets().putSheetMapElement(sheet.getId(), sheet);
		sheet = null;
	}

	/**
	 * &lt;pages&gt;・&lt;page&gt;要素を読み取ります。<br>
	 * 内容を{@link MrswPages}、{@link MrswPage}へ格納します。
	 */
	private void readPages()
	{
		int n = parser.getAttributeCount();

		if ("pages".equals(textValue))
		{
			pages = new MrswPages();
			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("width".equals(attrName))
				{
					pages.setWidth(Integer.valueOf(parser.getAttributeValue(i)));
				}
				else if ("height".equals(attrName))
				{
					pages.setHeight(Integer.valueOf(parser.getAttributeValue(i)));
				}
			}
		}
		else if ("page".equals(textValue))
		{
			// Starts from the latest pages width and height, which the page's own attributes may
			// override. A pages start tag must come before the first page.
			page = new MrswPage(pages.getWidth(), pages.getHeight());
			// pageIndex is not reset per sheet, so numbers run across the whole document: two
			// pages in sheet 0 get 0 and 1, and the first page of sheet 1 gets 2.
			pageIndex++;
			page.setPageNumber(pageIndex);
			page.setSheetNumber(sheetIndex);

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("id".equals(attrName))
				{
					page.setId(parser.getAttributeValue(i));
				}
				else if ("src".equals(attrName))
				{
					page.setSrc(parser.getAttributeValue(i));
				}
				else if ("thumbnail".equals(attrName))
				{
					page.setThumbnail(parser.getAttributeValue(i));
				}
				else if ("type".equals(attrName))
				{
					page.setType(parser.getAttributeValue(i));
				}
				else if ("x".equals(attrName))
				{
					page.setX(Integer.valueOf(parser.getAttributeValue(i)));
				}
				else if ("y".equals(attrName))
				{
					page.setY(Integer.valueOf(parser.getAttributeValue(i)));
				}
				else if ("width".equals(attrName))
				{
					page.setWidth(Integer.valueOf(parser.getAttributeValue(i)));
				}
				else if ("height".equals(attrName))
				{
					page.setHeight(Integer.valueOf(parser.getAttributeValue(i)));
				}
			}
		}

		return;
	}

	/**
	 * &lt;page&gt;要素格納処理
	 */
	private void endPage()
	{
		if ("page".equals(parser.getName()))
		{
			// One clone goes to the sheet's page list and a separate clone goes to the page map
			// keyed by id.
			sheet.addPageListElement(page.clone());
			issueData.getSheets().putPageMapElement(page.getId(), page.clone());
			page = null;
		}
	}

	/**
	 * &lt;region&gt;・&lt;rectangle&gt;要素を読み取ります。<br>
	 * 内容を{@link MrswSheet}へ格納します。
	 */
	private void readRectangle()
	{
		int n = parser.getAttributeCount();
		String attrValue;

		if ("rectangle".equals(textValue))
		{
			// Reusing one instance means clear() must run before each fill, or attributes missing
			// on this rectangle would keep the previous values.
			if (rectangle == null)
			{
				rectangle = new MrswRectangle();
			}
			else
			{
				rectangle.clear();
			}

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				attrValue = parser.getAttributeValue(i);
				if ("id".equals(attrName))
				{
					rectangle.setId(attrValue);
				}
				else if ("x".equals(attrName))
				{
					// A trailing % is stripped and marks the rectangle as percentage-based through
					// unit 1. Example: x="25%" stores 25.0 with unit 1, while x="120" stores 120.0
					// and leaves unit as it was after clear() or construction.
					if (attrValue.endsWith("%"))
					{
						rectangle.setX(Float.valueOf(attrValue.substring(0, attrValue.length() - 1)));
						rectangle.setUnit(1);
					}
					else
					{
						rectangle.setX(Float.valueOf(attrValue));
					}
				}
				else if ("y".equals(attrName))
				{
					if (attrValue.endsWith("%"))
					{
						rectangle.setY(Float.valueOf(attrValue.substring(0, attrValue.length() - 1)));
						rectangle.setUnit(1);
					}
					else
					{
						rectangle.setY(Float.valueOf(attrValue));
					}
				}
				else if ("width".equals(attrName))
				{
					if (attrValue.endsWith("%"))
					{
						rectangle.setWidth(Float.valueOf(attrValue.substring(0, attrValue.length() - 1)));
						rectangle.setUnit(1);
					}
					else
					{
						rectangle.setWidth(Float.valueOf(attrValue));
					}
				}
				else if ("height".equals(attrName))
				{
					if (attrValue.endsWith("%"))
					{
						rectangle.setHeight(Float.valueOf(attrValue.substring(0, attrValue.length() - 1)));
						rectangle.setUnit(1);
					}
					else
					{
						rectangle.setHeight(Float.valueOf(attrValue));
					}
				}
				else if ("autozoom".equals(attrName))
				{
					// Only the exact lowercase text no turns zoom off. Any other value, including
					// NO, turns it on.
					rectangle.setAutoZoom(!parser.getAttributeValue(i).equals("no"));
				}
			}

			// 格納
			sheet.putRectangleMapElement(rectangle.getId(), rectangle.clone());
		}

		return;
	}

	/**
	 * &lt;navigation&gt;要素を読み取ります。<br>
	 * 内容を{@link MrswSheet}へ格納します。
	 */
	private void readNavigation()
	{
		int n = parser.getAttributeCount();

		// Navigation rectangles share the scratch rectangle but accept plain numbers only. A %
		// suffix makes Float.valueOf throw.
		if ("rectangle".equals(textValue))
		{
			if (rectangle == null)
			{
				rectangle = new MrswRectangle();
			}
			else
			{
				rectangle.clear();
			}

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("id".equals(attrName))
				{
					rectangle.setId(parser.getAttributeValue(i));
				}
				else if ("x".equals(attrName))
				{
					rectangle.setX(Float.valueOf(parser.getAttributeValue(i)));
				}
				else if ("y".equals(attrName))
				{
					rectangle.setY(Float.valueOf(parser.getAttributeValue(i)));
				}
				else if ("width".equals(attrName))
				{
					rectangle.setWidth(Float.valueOf(parser.getAttributeValue(i)));
				}
				else if ("height".equals(attrName))
				{
				  rectangle.setHeight(Float.valueOf(parser.getAttributeValue(i)));
				}
			}

			// 格納
			sheet.addNavigationListElement(rectangle.clone());
		}

		return;
	}

	/**
	 * &lt;a&gt;・&lt;object&gt;・&lt;link&gt;・&lt;zoom&gt;要素を読み取ります。<br>
	 * 内容を{@link MrswSheet}の各overlayリストへ格納します。
	 */
	private void readOverlay()
	{
		int n = parser.getAttributeCount();

		// Each overlay kind fills a fresh instance and appends a clone of it to the sheet's list for
		// that kind.
		if ("a".equals(textValue))
		{
			overlayA = new MrswOverlayA();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("asset".equals(attrName))
				{
					overlayA.setAsset(parser.getAttributeValue(i));
				}
				else if ("range".equals(attrName))
				{
					overlayA.setRange(parser.getAttributeValue(i));
				}
				else if ("page".equals(attrName))
				{
					overlayA.setPage(parser.getAttributeValue(i));
				}
				else if ("region".equals(attrName))
				{
					overlayA.setRegion(parser.getAttributeValue(i));
				}
				else if ("destination".equals(attrName))
				{
					overlayA.setDestination(parser.getAttributeValue(i));
				}
				else if ("target".equals(attrName))
				{
					overlayA.setTarget(parser.getAttributeValue(i));
				}
			}

			// 格納
			sheet.getOverlayAList().add(overlayA.clone());
		}
		else if ("object".equals(textValue))
		{
			overlayObject = new MrswOverlayObject();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("asset".equals(attrName))
				{
					overlayObject.setAsset(parser.getAttributeValue(i));
				}
				else if ("region".equals(attrName))
				{
					overlayObject.setRegion(parser.getAttributeValue(i));
				}
			}

			// Object overlays keep only their asset and region references.
			sheet.getOverlayObjectList().add(overlayObject.clone());
		}
		else if ("link".equals(textValue))
		{
			overlayLink = new MrswOverlayLink();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("page".equals(attrName))
				{
					overlayLink.setPage(parser.getAttributeValue(i));
				}
				else if ("region".equals(attrName))
				{
					overlayLink.setRegion(parser.getAttributeValue(i));
				}
			}

			sheet.getOverlayLinkList().add(overlayLink.clone());
		}
		else if ("zoom".equals(textValue))
		{
			overlayZoom = new MrswOverlayZoom();

			for (int i = 0; i < n; i++)
			{
				String attrName = parser.getAttributeName(i);
				if ("region".equals(attrName))
				{
					overlayZoom.setRegion(parser.getAttributeValue(i));
				}
				else if ("destination".equals(attrName))
				{
					overlayZoom.setDestination(parser.getAttributeValue(i));
				}
			}

			// Zoom overlays keep only region and destination. Each is appended to the current
			// sheet's list in document order.
			sheet.getOverlayZoomList().add(overlayZoom.clone());
		}

		return;
	}
}
