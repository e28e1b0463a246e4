package jp.co.dalvozo.mecl;

/**
 * ビューワ情報管理クラス
 */
public class ViewerInfo
{
	/** ビューワ情報の有効フラグの数 */
	public static final int VIEWER_INFO_VALIDITY_NUM = 14;
	
	/** ビューワ情報のデフォルト値のサイズ */
	public static final int VIEWER_DEFAULT_VALUE_NUM = 22;
	
	private boolean directionValidity;
	private boolean rubyValidity;
	private boolean jiokuriValidity;
	private boolean orientationValidity;
	private boolean backgroundValidity;
	private boolean autoColumnValidity;
	private boolean bgPlainValidity;
	private boolean bgImage1Validity;
	private boolean bgImage2Validity;
	private boolean bgImage3Validity;
	private boolean bgReverseValidity;
	private boolean bgCustomValidity;
	private boolean mihirakiValidity;
	private boolean gyookuriValidity;
	private MeCL mecl = null;
	/**
	 * sizeMode selects one of the three character sizes in getCharSize: 0 is small, 1 is medium
	 * and 2 is large.
	 */
	private int sizeMode = 1;
	private ViewerFontInfo[] fontInfos = null;
	private int fontCount = 0;
	/**
	 * These flags start as true and are not touched by set(); only their own setters change them,
	 * whereas the fourteen flags above are all overwritten by set().
	 */
	private boolean fontValidity = true;
	private boolean characterSizeValidity = true;
	private boolean showStatusbarValidity = true;
	private boolean showGestureGuideValidity = true;
	private boolean showMemoIconValidity = true;
	private boolean pageEffectValidity = true;
	private boolean searchWebSiteValidity = true;
	private boolean tapAreaValidity = true;
	private int direction = 1;
	private int ruby = 1;
	private int background = 0;
	private int pageEffect = 0;
	private int searchEngine = 0;
	private int fontIdKanji = 1;
	private int fontIdKana = 0;
	private int fontIdRoman = 0;
	private int fontIdRuby = 0;
	private int charSizeSmall = 120;
	private int charSizeMedium = 120;
	private int charSizeLarge = 120;
	private int charFeed = 10;
	private int lineFeed = 15;
	private int lineMode = 0;
	private int charColor = 0x000000;
	private int linkColor = 0x000000;
	private int urlColor = 0x000000;
	private int otherColor = 0x000000;
	private int disableMihiraki = 0;
	private int danNum = 1;
	private int deviceRotation = 1;
	private int contentCount;
	private int[] contentSizes;
	
	/**
	 * コンストラクタ
	 * 
	 * @param mecl MeCL
	 */
	public ViewerInfo(MeCL mecl)
	{
		this.mecl = mecl;
		
		// With a null MeCL every field keeps its initializer, contentSizes stays null and
		// contentCount stays 0. Getters that read mecl then throw NullPointerException.
		if (this.mecl != null) {
			sizeMode = this.mecl.getDisplaySizeType();
			contentCount = this.mecl.getContentNum();
			// Sizes are read once here and cached. getContentSize serves them from this array,
			// while getContentDir and getContentName still query the engine on each call.
			contentSizes = new int[contentCount];
			for (int i = 0; i < contentCount; i++) {
				contentSizes[i] = this.mecl.getContentSize(i);
			}
			// Fonts are loaded before set() so the font table exists before the font IDs are read.
			// setLinkColors runs after set() so the engine receives the loaded colors rather than
			// the field defaults of 0x000000.
			updateFontInfo();
			set(this.mecl.getViewerValidity(), this.mecl.getViewerDefaultValue());
			this.mecl.setLinkColors(linkColor, urlColor, otherColor);
		}
	}
	
	/**
	 * 文字サイズ番号を整数値に変換します。
	 * 
	 * @param num 文字サイズ番号
	 * @return 整数値(80/100/120/140/160)
	 */
	private static int charSizeOf(int num)
	{
		// Size numbers 0 to 4 map to 80 to 160 in steps of 20, for example 3 gives 140. Any other
		// number falls back to 120, the middle value of 2.
		switch (num) {
		case 0:
			return 80;
		case 1:
			return 100;
		case 2:
			return 120;
		case 3:
			return 140;
		case 4:
			return 160;
		default:
			return 120;
		}
	}
	
	/**
	 * 著者名を取得します。
	 * 
	 * @return 著者名
	 */
	public String getBIAuthor1()
	{
		return mecl.getBookInfo(2);
	}
	
	/**
	 * 共同著者名を取得します。
	 * 
	 * @return 共同著者名
	 */
	public String getBIAuthor2()
	{
		return mecl.getBookInfo(4);
	}
	
	/**
	 * 著者名のふりがなを取得します。
	 * 
	 * @return 著者名のふりがな
	 */
	public String getBIAuthorKana1()
	{
		return mecl.getBookInfo(3);
	}
	
	/**
	 * 共同著者名のふりがなを取得します。
	 * 
	 * @return 共同著者名のふりがな
	 */
	public String getBIAuthorKana2()
	{
		return mecl.getBookInfo(5);
	}
	
	/**
	 * 作品名のふりがなを取得します。
	 * 
	 * @return 作品名のふりがな
	 */
	public String getBIContentKana()
	{
		return mecl.getBookInfo(1);
	}
	
	/**
	 * 作品名を取得します。
	 * 
	 * @return 作品名
	 */
	public String getBIContentName()
	{
		return mecl.getBookInfo(0);
	}
	
	/**
	 * カバー画像ファイル名を取得します。
	 * 
	 * @return カバー画像ファイル名
	 */
	public String getBICover()
	{
		return mecl.getBookInfo(11);
	}
	
	/**
	 * サムネイル画像ファイル名を取得します。
	 * 
	 * @return サムネイル画像ファイル名
	 */
	public String getBICoverThumbnail()
	{
		return mecl.getBookInfo(12);
	}
	
	/**
	 * ジャンル名を取得します。
	 * 
	 * @return ジャンル名
	 */
	public String getBIGenre()
	{
		return mecl.getBookInfo(10);
	}
	
	/**
	 * キーワードを取得します。
	 * 
	 * @return キーワード
	 */
	public String getBIKeyWord()
	{
		return mecl.getBookInfo(8);
	}
	
	/**
	 * 版元名を取得します。
	 * 
	 * @return 版元名
	 */
	public String getBIPublisher()
	{
		return mecl.getBookInfo(6);
	}
	
	/**
	 * 版元名のふりがなを取得します。
	 * 
	 * @return 版元名のふりがな
	 */
	public String getBIPublisherKana()
	{
		return mecl.getBookInfo(7);
	}
	
	/**
	 * 読者対象を取得します。
	 * 
	 * @return 読者対象
	 */
	public String getBITarget()
	{
		return mecl.getBookInfo(9);
	}
	
	/**
	 * 背景種別を取得します。
	 * 
	 * @return 背景種別
	 */
	public int getBackground()
	{
		return background;
	}
	
	/**
	 * 背景画像のイメージを取得します。
	 * 
	 * @return 背景画像のイメージ
	 */
	public byte[] getBackgroundImage()
	{
		return mecl.getImage("aBackImage.dat");
	}
	
	/**
	 * 文字色を取得します。
	 * 
	 * @return 文字色
	 */
	public int getCharColor()
	{
		return charColor;
	}
	
	/**
	 * 各文字の空け量を取得します。
	 * 
	 * @return 各文字の空け量
	 */
	public int getCharFeed()
	{
		return charFeed;
	}
	
	/**
	 * 文字サイズを取得します。
	 * <p>
	 * サイズモード(0:小/1:中/2:大)に対応する文字サイズを取得します。
	 * 
	 * @return 文字サイズ
	 */
	public int getCharSize()
	{
		int size;
		
		// sizeMode comes from the engine's display size type, or stays 1 without a MeCL. Any value
		// outside 0 to 2 uses the small size.
		switch (sizeMode) {
		case 0:
			size = charSizeSmall;
			break;
		case 1:
			size = charSizeMedium;
			break;
		case 2:
			size = charSizeLarge;
			break;
		default:
			size = charSizeSmall;
			break;
		}
		
		return size;
	}
	
	/**
	 * コロフォンを取得します。
	 * 
	 * @return コロフォン
	 */
	public String getColophoneText()
	{
		// Unlike the content texts, the colophon path is built from the data source path rather
		// than from a content directory.
		String test = mecl.getDataSourcePath() + "/Info/aColophone.txt";
		
		return mecl.getUtf16Text(test);
	}
	
	/**
	 * コンテント数を取得します。
	 * 
	 * @return コンテント数
	 */
	public int getContentCount()
	{
		return contentCount;
	}
	
	/**
	 * 指定したインデックの位置に対応したコンテントのディレクトリを返します。
	 * 
	 * @param index 指定したインデックの位置
	 * @return 対応したコンテントのディレクトリ
	 */
	public String getContentDir(int index)
	{
		// Only the upper bound is checked, so index must be non-negative; an index of contentCount
		// or more returns null.
		return index < contentCount ? mecl.getContentDir(index) : null;
	}
	
	/**
	 * 指定したコンテントディレトクリのインデックスのイメージを取得します。
	 * 
	 * @return 指定したコンテントディレトクリのインデックスのイメージ
	 */
	public byte[] getContentImage(String dir)
	{
		return mecl.getImage(dir + "/Info/aContent.dat");
	}
	
	/**
	 * 指定したインデックの位置に対応した作品名を返します。
	 * 
	 * @param index 指定したインデックの位置
	 * @return 対応した作品名
	 */
	public String getContentName(int index)
	{
		return index < contentCount ? mecl.getContentName(index) : null;
	}
	
	/**
	 * 指定したインデックの位置に対応したコンテントのサイズを返します。
	 * 
	 * @param index 指定したインデックの位置
	 * @return 指定したインデックの位置に対応したコンテントのサイズ
	 */
	public int getContentSize(int index)
	{
		// Only the upper bound is checked, so index must be non-negative; an index of contentCount
		// or more returns 0.
		return index < contentCount ? contentSizes[index] : 0;
	}
	
	/**
	 * カバーイメージを取得します。
	 * 
	 * @return カバーイメージ
	 */
	public byte[] getCoverImage()
	{
		return mecl.getImage("aCover.dat");
	}
	
	/**
	 * 段表示数を取得します。
	 * 
	 * @return 段表示数
	 */
	public int getDanNum()
	{
		return danNum;
	}
	
	/**
	 * 指定されたコンテントの解説文を取得します。
	 * 
	 * @param dir 指定されたコンテントのディレクトリ
	 * @return 解説文
	 */
	public String getDescriptionText(String dir)
	{
		return mecl.getUtf16Text(dir + "/Info/aDescription.txt");
	}
	
	/**
	 * デバイスの表示回転状態を取得します。
	 *
	 * @return 表示回転状態
	 */
	public int getDeviceRotation()
	{
		return deviceRotation;
	}
	
	/**
	 * 組み方向を取得します。
	 * <p>
	 * ビューワ情報から組み方向(縦組み/横組み)を取得します。
	 * 
	 * @return 組み方向
	 */
	public int getDirection()
	{
		return direction;
	}
	
	/**
	 * ミヒラキ禁止設定を取得します。
	 *
	 * @return ミヒラキ禁止設定
	 */
	public int getDisableMihiraki()
	{
		return disableMihiraki;
	}
	
	/**
	 * フォント情報の数を取得します。
	 * 
	 * @return フォント情報の数
	 */
	public int getFontCount()
	{
		return fontCount;
	}
	
	/**
	 * カナフォントのIDを取得します。
	 * 
	 * @return カナフォントのID
	 */
	public int getFontIdKana()
	{
		return fontIdKana;
	}
	
	/**
	 * 漢字フォントのIDを取得します。
	 * 
	 * @return 漢字フォントのID
	 */
	public int getFontIdKanji()
	{
		return fontIdKanji;
	}
	
	/**
	 * 欧数字フォントのIDを取得します。
	 * 
	 * @return 欧数字フォントのID
	 */
	public int getFontIdRoman()
	{
		return fontIdRoman;
	}
	
	/**
	 * ルビ・圏点フォントのIDを取得します。
	 * 
	 * @return ルビ・圏点フォントのID
	 */
	public int getFontIdRuby()
	{
		return fontIdRuby;
	}
	
	/**
	 * 指定したインデックスのフォント情報を取得します。
	 * <p>
	 * （指定フォント情報のインデックス＜フォント情報の数）の場合は、フォント情報を返します。<br>
	 * （指定フォント情報のインデックス＞＝フォント情報の数）の場合は、nullを返します。
	 * 
	 * @param index 指定したインデックス
	 * @return フォント情報
	 */
	public ViewerFontInfo getFontInfo(int index)
	{
		// Only the upper bound is checked, so index must be non-negative. Before updateFontInfo
		// has filled the table, fontCount is 0 and every call returns null.
		return index < fontCount ? fontInfos[index] : null;
	}
	
	/**
	 * 各行の空け量を取得します。
	 * 
	 * @return 各行の空け量
	 */
	public int getLineFeed()
	{
		return lineFeed;
	}
	
	/**
	 * 行モードを取得します。
	 * 
	 * @return 行モード
	 */
	public int getLineMode()
	{
		return lineMode;
	}
	
	/**
	 * リンク色を取得します。
	 * 
	 * @return リンク色
	 */
	public int getLinkColor()
	{
		return linkColor;
	}
	
	/**
	 * リンク数を取得します。
	 * 
	 * @param dir 指定ページのコンテントディレクトリ
	 * @return リンク数
	 */
	public int getLinkCount(String dir)
	{
		// The one-element array is an output slot that the engine fills with the link count. A
		// null position list is reported as 0 links.
		int[] count = new int[1];
		
		return mecl.getLinkPos(dir, count) != null ? count[0] : 0;
	}
	
	/**
	 * リンク位置を取得します。
	 * <p>
	 * リンク位置リストを取得して呼び出し元へ渡します。<br>
	 * 
	 * @param dir 指定ページのコンテントディレクトリ
	 * @return リンクの位置リスト
	 */
	public int[] getLinkPositions(String dir)
	{
		int[] pos = new int[1];
		
		// The count written into pos is not used here; callers that need it use getLinkCount,
		// which makes a second engine call.
		return mecl.getLinkPos(dir, pos);
	}
	
	/**
	 * 指定したリンクのリンクタイトル文字列を取得します。
	 *
	 * @param dir 指定ページのコンテントディレクトリ
	 * @param linkNo 指定するリンク番号
	 * @return リンクタイトル文字列
	 */
	public String getLinkTitle(String dir, int linkNo)
	{
		return mecl.getLinkTitle(dir, linkNo);
	}
	
	/**
	 * 指定した文字列位置からリンクタイトル文字列を取得します。
	 *
	 * @param dir 指定ページのコンテントディレクトリ
	 * @param textPos 指定する文字列位置
	 * @return リンクタイトル文字列
	 */
	public String getLinkTitleFromTextPos(String dir, int textPos)
	{
		int[] posList = getLinkPositions(dir);
		
		if (posList == null) {
			return null;
		}
		
		int i;
		for (i = 0; i < posList.length; i++) {
			if (posList[i] > textPos) {
				break;
			}
		}
		
		// The index of the last link whose start position is at or before textPos is i - 1. This
		// relies on posList being in ascending order. With {5, 20, 40}, a textPos of 25 stops at i
		// = 2 and returns link 1, 50 returns link 2, and 3 returns null because no link starts at
		// or before it.
		return i == 0 ? null : mecl.getLinkTitle(dir, i - 1);
	}
	
	/**
	 * MCCバージョンを取得します。
	 * <p>
	 * MCCのバージョンを取得して、呼び出し元へ渡します。
	 * 
	 * @return MCCのバージョン
	 */
	public String getMccVersion()
	{
		return mecl.getMccVersion();
	}
	
	/**
	 * その他リンク色を取得します。
	 * 
	 * @return その他リンク色
	 */
	public int getOtherColor()
	{
		return otherColor;
	}
	
	/**
	 * ページめくりエフェクト有無を取得します。
	 * <p>
	 * ビューワ情報からページめくりエフェクトの有無を取得して呼び出し元へ渡します。
	 * 
	 * @return ページめくりエフェクト有無
	 */
	public int getPageEffect()
	{
		return pageEffect;
	}
	
	/**
	 * ルビ表示有無設定を取得します。
	 * <p>
	 * ビューワ情報からルビ表示有無を取得して、呼び出し元へ渡します。
	 * 
	 * @return ルビ表示有無
	 */
	public int getRuby()
	{
		return ruby;
	}
	
	/**
	 * 検索エンジンを取得します。
	 * <p>
	 * ビューワ情報から、検索エンジンを取得します。
	 * 
	 * @return 検索エンジン
	 */
	public int getSearchEngine()
	{
		return searchEngine;
	}
	
	/**
	 * サムネイルイメージを取得します。
	 * 
	 * @return サムネイルイメージ
	 */
	public byte[] getThumbnailImage()
	{
		return mecl.getImage("aThumbnail.dat");
	}
	
	/**
	 * URL色を取得します。
	 * 
	 * @return URL色
	 */
	public int getUrlColor()
	{
		return urlColor;
	}
	
	/**
	 * ユーザーIDを取得します。
	 * 
	 * @return ビューワのユーザーID
	 */
	public int getUserId()
	{
		return mecl.getUserId();
	}
	
	/**
	 * 自動段組み設定が済みかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isAutoColumnValidity()
	{
		return autoColumnValidity;
	}
	
	/**
	 * 背景色設定が済みかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isBackgroundValidity()
	{
		return backgroundValidity;
	}
	
	/**
	 * カスタム用背景を設定するかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isBgCustomValidity()
	{
		return bgCustomValidity;
	}
	
	/**
	 * 背景画像1を設定するかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isBgImage1Validity()
	{
		return bgImage1Validity;
	}
	
	/**
	 * 背景画像2を設定するかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isBgImage2Validity()
	{
		return bgImage2Validity;
	}
	
	/**
	 * 背景画像3を設定するかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isBgImage3Validity()
	{
		return bgImage3Validity;
	}
	
	/**
	 * 標準背景を設定するかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isBgPlainValidity()
	{
		return bgPlainValidity;
	}
	
	/**
	 * 白黒反転背景を設定するかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isBgReverseValidity()
	{
		return bgReverseValidity;
	}
	
	/**
	 * 文字サイズが使用可能かどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isCharacterSizeValidity()
	{
		return characterSizeValidity;
	}
	
	/**
	 * 組み方向設定が済みかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isDirectionValidity()
	{
		return directionValidity;
	}
	
	/**
	 * フォント設定が有効かどうかを判定します。
	 * <p>
	 * ビューワ情報から本文フォント設定有効フラグを取得して、呼び出し元へ渡します。<br>
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isFontValidity()
	{
		return fontValidity;
	}
	
	/**
	 * 行送り段組みが済みかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isGyookuriValidity()
	{
		return gyookuriValidity;
	}
	
	/**
	 * 字送り段組みが済みかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isJiokuriValidity()
	{
		return jiokuriValidity;
	}
	
	/**
	 * ミヒラキ機能が使用可能かどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isMihirakiValidity()
	{
		return mihirakiValidity;
	}
	
	/**
	 * 縦横自動組み有効設定が済みかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isOrientationValidity()
	{
		return orientationValidity;
	}
	
	/**
	 * ページめくりエフェクト有無の設定が有効かどうかを判定します。
	 * <p>
	 * ビューワ情報から、ページめくりエフェクトの有無有効フラグを取得して、呼び出し元へ渡します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isPageEffectValidity()
	{
		return pageEffectValidity;
	}
	
	/**
	 * ルビ設定が有効かどうかを判定します。
	 * <p>
	 * ビューワ情報から、ルビ有効フラグを取得して呼び出し元へ渡します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isRubyValidity()
	{
		return rubyValidity;
	}
	
	/**
	 * 検索エンジン設定が有効かを判定します。
	 * <p>
	 * ビューワ情報から、検索エンジン設定有効フラグを取得して呼び出し元へ渡します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isSearchWebSiteValidity()
	{
		return searchWebSiteValidity;
	}
	
	/**
	 * ジェスチャーガイドの表示設定が済みかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isShowGestureGuideValidity()
	{
		return showGestureGuideValidity;
	}
	
	/**
	 * メモアイコンの表示設定が済みかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isShowMemoIconValidity()
	{
		return showMemoIconValidity;
	}
	
	/**
	 * ステータスバーの表示可能かどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isShowStatusbarValidity()
	{
		return showStatusbarValidity;
	}
	
	/**
	 * ミヒラキ（タップエリア制御）のタップエリア制御が済みかどうかを判定します。
	 * 
	 * @return 有効な場合はtrue、無効な場合はfalse
	 */
	public boolean isTapAreaValidity()
	{
		return tapAreaValidity;
	}
	
	/**
	 * ビューワ情報の有効無効設定を行います。
	 * 
	 * @param validity ビューワ情報の有効情報
	 * @param value ビューワ情報の値
	 */
	public void set(int[] validity, int[] value)
	{
		// validity needs at least 14 entries and value at least 22 (indices 0 to 21); shorter
		// arrays throw ArrayIndexOutOfBoundsException. Any non-zero validity entry counts as
		// enabled.
		directionValidity = validity[0] != 0;
		rubyValidity = validity[1] != 0;
		jiokuriValidity = validity[2] != 0;
		orientationValidity = validity[3] != 0;
		backgroundValidity = validity[4] != 0;
		autoColumnValidity = validity[5] != 0;
		bgPlainValidity = validity[6] != 0;
		bgImage1Validity = validity[7] != 0;
		bgImage2Validity = validity[8] != 0;
		bgImage3Validity = validity[9] != 0;
		bgReverseValidity = validity[10] != 0;
		bgCustomValidity = validity[11] != 0;
		mihirakiValidity = validity[12] != 0;
		gyookuriValidity = validity[13] != 0;
		direction = value[0];
		ruby = value[1];
		background = value[2];
		pageEffect = value[3];
		searchEngine = value[4];
		fontIdKanji = value[5];
		fontIdKana = value[6];
		fontIdRoman = value[7];
		fontIdRuby = value[8];
		charSizeSmall = charSizeOf(value[9]);
		charSizeMedium = charSizeOf(value[10]);
		charSizeLarge = charSizeOf(value[11]);
		
		// Numbers 0 to 4 map to 10 to 14, and any other value falls back to 10, the value for 0.
		switch (value[12]) {
		case 0:
			charFeed = 10;
			break;
		case 1:
			charFeed = 11;
			break;
		case 2:
			charFeed = 12;
			break;
		case 3:
			charFeed = 13;
			break;
		case 4:
			charFeed = 14;
			break;
		default:
			charFeed = 10;
			break;
		}
		
		// Numbers 0 to 4 map to 15 to 19, and any other value falls back to 15, the value for 0.
		switch (value[13]) {
		case 0:
			lineFeed = 15;
			break;
		case 1:
			lineFeed = 16;
			break;
		case 2:
			lineFeed = 17;
			break;
		case 3:
			lineFeed = 18;
			break;
		case 4:
			lineFeed = 19;
			break;
		default:
			lineFeed = 15;
			break;
		}
		
		lineMode = value[14];
		charColor = value[15];
		linkColor = value[16];
		urlColor = value[17];
		otherColor = value[18];
		disableMihiraki = value[19];
		
		// value[20] picks the column mode and value[21] the column count used in mode 2. For
		// example, (2, 3) gives danNum 3, (2, 1) gives 0, (1, anything) gives 1, and any unknown
		// mode gives 0.
		int num1 = value[20];
		int num2 = value[21];
		
		switch (num1) {
		case 0:
			danNum = 0;
			break;
		case 1:
			danNum = 1;
			break;
		case 2:
			// The break sits inside the if, so a count of 1 or less falls through into default.
			if (num2 > 1) {
				danNum = num2;
				break;
			}
			// 段数が1以下の場合はdefaultと同じく0とする
		default:
			danNum = 0;
			break;
		}
	}
	
	/**
	 * 自動段組み設定が済みかどうかを設定します。
	 * 
	 * @param validity 自動段組み設定が済みかどうか
	 */
	public void setAutoColumnValidity(boolean validity)
	{
		autoColumnValidity = validity;
	}
	
	/**
	 * 背景色設定種別を設定します。
	 * 
	 * @param background 背景色設定種別
	 */
	public void setBackground(int background)
	{
		this.background = background;
	}
	
	/**
	 * 背景色設定が済みかどうかを設定します。
	 * 
	 * @param validity 背景色設定が済みかどうか
	 */
	public void setBackgroundValidity(boolean validity)
	{
		backgroundValidity = validity;
	}
	
	/**
	 * 各文字の空け量を設定します。
	 * 
	 * @param charFeed 各文字の空け量
	 */
	public void setCharFeed(int charFeed)
	{
		this.charFeed = charFeed;
	}
	
	/**
	 * 指定された文字サイズを設定します。
	 * 
	 * @param charSize 指定された文字サイズ
	 */
	public void setCharSize(int charSize)
	{
		// All three modes get the same value, so getCharSize returns charSize whatever sizeMode
		// is.
		this.charSizeSmall = charSize;
		this.charSizeMedium = charSize;
		this.charSizeLarge = charSize;
	}
	
	/**
	 * 文字サイズが使用可能かどうかを設定します。
	 * 
	 * @param validity 文字サイズが使用可能かどうか
	 */
	public void setCharacterSizeValidity(boolean validity)
	{
		characterSizeValidity = validity;
	}
	
	/**
	 * 段表示数を設定します。
	 * 
	 * @param danNum 段表示数
	 */
	public void setDanNum(int danNum)
	{
		this.danNum = danNum;
	}
	
	/**
	 * デバイスの表示回転状態を設定します。
	 * 
	 * @param rotate デバイスの表示回転状態
	 */
	public void setDeviceRotation(int rotate)
	{
		// deviceRotation is set only through this setter; set() and the constructor never change
		// it from 1.
		deviceRotation = rotate;
	}
	
	/**
	 * 組み方向を設定します。
	 * 
	 * @param direction 組み方向
	 */
	public void setDirection(int direction)
	{
		this.direction = direction;
	}
	
	/**
	 * 組み方向設定が済みかどうかを設定します。
	 * 
	 * @param validity 組み方向設定が済みかどうか
	 */
	public void setDirectionValidity(boolean validity)
	{
		directionValidity = validity;
	}
	
	/**
	 * ミヒラキ禁止設定を設定します。
	 * 
	 * @param disableMihiraki ミヒラキ禁止設定
	 */
	public void setDisableMihiraki(int disableMihiraki)
	{
		this.disableMihiraki = disableMihiraki;
	}
	
	/**
	 * フォント設定が有効かどうかを設定します。
	 * 
	 * @param validity フォント設定が有効かどうか
	 */
	public void setFontValidity(boolean validity)
	{
		fontValidity = validity;
	}
	
	/**
	 * 行送り段組みが済みかどうかを設定します。
	 * 
	 * @param validity 行送り段組みが済みかどうか
	 */
	public void setGyookuriValidity(boolean validity)
	{
		gyookuriValidity = validity;
	}
	
	/**
	 * 字送り段組みが済みかどうかを設定します。
	 * 
	 * @param validity 字送り段組みが済みかどうか
	 */
	public void setJiokuriValidity(boolean validity)
	{
		jiokuriValidity = validity;
	}
	
	/**
	 * 各行の空け量を設定します。
	 * 
	 * @param lineFeed 各行の空け量
	 */
	public void setLineFeed(int lineFeed)
	{
		this.lineFeed = lineFeed;
	}
	
	/**
	 * ミヒラキ機能が使用可能かどうかを設定します。
	 * 
	 * @param validity ミヒラキ機能が使用可能かどうか
	 */
	public void setMihirakiValidity(boolean validity)
	{
		mihirakiValidity = validity;
	}
	
	/**
	 * 縦横自動組み有効設定が済みかどうかを設定します。
	 * 
	 * @param validity 縦横自動組み有効設定が済みかどうか
	 */
	public void setOrientationValidity(boolean validity)
	{
		orientationValidity = validity;
	}
	
	/**
	 * ページめくりエフェクト有無を設定します。
	 * 
	 * @param pageEffect ページめくりエフェクト有無
	 */
	public void setPageEffect(int pageEffect)
	{
		this.pageEffect = pageEffect;
	}
	
	/**
	 * ページめくりエフェクト有無の設定が有効かどうかを設定します。
	 * 
	 * @param validity ページめくりエフェクト有無の設定が有効かどうか
	 */
	public void setPageEffectValidity(boolean validity)
	{
		pageEffectValidity = validity;
	}
	
	/**
	 * ルビ表示有無を設定します。
	 * 
	 * @param ruby ルビ表示有無
	 */
	public void setRuby(int ruby)
	{
		this.ruby = ruby;
	}
	
	/**
	 * ルビ設定が有効かどうかを設定します。
	 * 
	 * @param validity ルビ設定が有効かどうか
	 */
	public void setRubyValidity(boolean validity)
	{
		rubyValidity = validity;
	}
	
	/**
	 * 検索エンジンを設定します。
	 * 
	 * @param searchEngine 検索エンジン
	 */
	public void setSearchEngine(int searchEngine)
	{
		this.searchEngine = searchEngine;
	}
	
	/**
	 * 検索エンジン設定が有効かを設定します。
	 * 
	 * @param validity 検索エンジン設定が有効かを
	 */
	public void setSearchWebSiteValidity(boolean validity)
	{
		searchWebSiteValidity = validity;
	}
	
	/**
	 * ジェスチャーガイドの表示設定が済みかどうかを設定します。
	 * 
	 * @param validity ジェスチャーガイドの表示設定が済みかどうか
	 */
	public void setShowGestureGuideValidity(boolean validity)
	{
		showGestureGuideValidity = validity;
	}
	
	/**
	 * メモアイコンの表示設定が済みかどうかを設定します。
	 * 
	 * @param validity メモアイコンの表示設定が済みかどうか
	 */
	public void setShowMemoIconValidity(boolean validity)
	{
		showMemoIconValidity = validity;
	}
	
	/**
	 * ステータスバーの表示が済みかどうかを設定します。
	 * 
	 * @param validity ステータスバーの表示が済みかどうか
	 */
	public void setShowStatusbarValidity(boolean validity)
	{
		showStatusbarValidity = validity;
	}
	
	/**
	 * ミヒラキ（タップエリア制御）のタップエリア制御が済みかどうかを設定します。
	 * 
	 * @param validity タップエリア制御が済みかどうか
	 */
	public void setTapAreaValidity(boolean validity)
	{
		tapAreaValidity = validity;
	}
	
	/**
	 * フォント情報を更新します。
	 */
	public void updateFontInfo()
	{
		if (mecl == null) {
			return;
		}
		
		int[] info = new int[1];
		int[] items = mecl.getFontInfo(info);
		
		fontCount = info[0];
		// The array is rebuilt on every call, so ViewerFontInfo objects handed out earlier are not
		// updated by a later call.
		fontInfos = new ViewerFontInfo[fontCount];
		
		// items is a flat list holding FONT_INFO_MEMBER_NUM (2) ints per font, fontType then
		// fontNo, so it must hold at least 2 * fontCount entries. For example, {0, 3, 1, 7} yields
		// a kanji font no. 3 and a kana font no. 7.
		for (int i = 0, offset = 0; i < fontCount; i++) {
			int fontType = items[offset++];
			int fontNo = items[offset++];
			String label = mecl.getFontLabel(i);
			fontInfos[i] = new ViewerFontInfo(fontType, fontNo, label);
			// Each listed font is also reported back to the engine as available, so calling this
			// method again repeats those calls.
			mecl.setAvailableFontFlag(fontInfos[i].fontNo);
		}
	}
	
	/**
	 * フォント情報クラス
	 */
	public static class ViewerFontInfo
	{
		/** フォント情報をここのメンバ数で構成する */
		public static final int FONT_INFO_MEMBER_NUM = 2;
		
		/** フォントタイプは漢字 */
		public static final int KANJI = 0;
		
		/** フォントタイプはかな */
		public static final int KANA = 1;
		
		/**
		 * ViewerFontInfo is immutable once built, because it has no setters.
		 */
		private int fontType;
		private int fontNo;
		private String fontLabel;
		
		/**
		 * コンストラクタ
		 * 
		 * @param fontType フォントタイプ
		 * @param fontNo フォントNO
		 * @param fontLabel フォントラベル
		 */
		public ViewerFontInfo(int fontType, int fontNo, String fontLabel)
		{
			this.fontType = fontType;
			this.fontNo = fontNo;
			this.fontLabel = fontLabel;
		}
		
		/**
		 * フォントラベルを取得します。
		 * 
		 * @return フォントラベル
		 */
		public String getFontLabel()
		{
			return fontLabel;
		}
		
		/**
		 * フォントNOを取得します。
		 * 
		 * @return フォントNO
		 */
		public int getFontNo()
		{
			return fontNo;
		}
		
		/**
		 * フォントタイプを取得します。
		 * 
		 * @return フォントタイプ
		 */
		public int getFontType()
		{
			return fontType;
		}
	}
}
