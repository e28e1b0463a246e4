/*
 * Holds the content of one sheet (page): fixed numbers passed in by the caller, plus arrays of
 * character, line, frame-line, rectangle, background, image, gaiji, web-page, audio and video
 * records pulled from the MeCL object when the sheet is built. The constructor fills everything
 * only when the error code is positive. Each record type is fetched in two calls, one for the
 * count and one to fill a flat buffer, and the buffer is then sliced into per-record objects. The
 * getters read these cached arrays. Rendering, captions, CIDs, font lists and view-lock images are
 * delegated to MeCL on each call.
 */
package jp.co.dalvozo.mecl;

/** シートデータ情報、およびコンテンツの作成処理のクラス。
 *
 */
public class SheetInfo
{
	/** 共通番号定義：文字番号 */
	public static final int DATA_INFO_CHAR_NO = 0;
	/** 共通番号定義：ライン番号 */
	public static final int DATA_INFO_LINE_NO = 1;
	/** 共通番号定義：フレーム罫線番号 */
	public static final int DATA_INFO_FRAME_LINE_NO = 2;
	/** 共通番号定義：四角番号 */
	public static final int DATA_INFO_RECT_NO = 3;
	/** 共通番号定義：文字背景番号 */
	public static final int DATA_INFO_CHAR_BG_NO = 4;
	/** 共通番号定義：フレーム背景番号 */
	public static final int DATA_INFO_FRAME_BG_NO = 5;
	/** 共通番号定義：画像番号 */
	public static final int DATA_INFO_IMG_NO = 6;
	/** 共通番号定義：外字番号 */
	public static final int DATA_INFO_GAIJI_NO = 7;
	/** 共通番号定義：Web連携ページ番号 */
	public static final int DATA_INFO_WPAGE_NO = 8;
	/** シート番号 */
	public static final int DATA_INFO_SHEET_NO = 9;
	/** 先頭文字番号 */
	public static final int DATA_INFO_TOP_TEXT_NO = 10;
	/** 末尾文字番号 */
	public static final int DATA_INFO_LAST_TEXT_NO = 11;
	/** 閲覧ロックインデックス */
	public static final int DATA_INFO_REF_INDEX = 12;
	/** 最終ページフラグ */
	public static final int DATA_INFO_LAST_PAGE_FLG_NO = 13;
	/** 見開きフラグ */
	public static final int DATA_INFO_MIHIRAKI_FLG_NO = 14;
	/** 取得する情報の数（配列の要素数） */
	public static final int DATA_NUM_INFO_NUM = 15;

	/** エラー：メモリ不足 */
	public static final int MECL_CERR_NO_SPACE = -100;
	/** エラー：コンストラクタ不整合 */
	public static final int MECL_CERR_INVALID_CONSTRUCTION = -101;
	/** エラー：ルビフォーマットエラー */
	public static final int MECL_CERR_INVALID_RUBYFMT = -102;
	/** エラー：画像サイズ取得エラー */
	public static final int MECL_CERR_INVALID_IMGSIZE = -103;
	/** エラー：画像フォーマット取得エラー */
	public static final int MECL_CERR_INVALID_IMGFMT = -104;
	/** エラー：画像取得エラー */
	public static final int MECL_CERR_INVALID_IMGPUT = -105;
	/** エラー：メイン処理エラー */
	public static final int MECL_CERR_INVALID_EXCMAIN = -106;
	/** エラー：コマンド解析エラー */
	public static final int MECL_CERR_COMMANDPROC = -107;
	/** エラー：データ作成エラー */
	public static final int MECL_CERR_FAILURE = -108;

	/** エラー：データがない */
	public final static int MECL_ERR_NO_DATA = -2;
	/** エラー：ページデータがない */
	public final static int MECL_ERR_NO_PAGE_DATA = -3;
	/** エラー：メモリ不足 */
	public final static int MECL_ERR_NO_MEMORY = -1;

	/**
	 * Every record fetch, rasterization and view-lock lookup goes through this object, so it must
	 * be non-null once the error code is positive.
	 */
	private MeCL mecl = null;				//メインクラス

	private int sheetNo = -1;				//シート番号
	private int topTextNo = -1;				//先頭文字番号
	private int lastTextNo = -1;			//末尾文字番号
	private int refIndex = -1;				//閲覧ロックインデックス
	private int lastPageFlg = -1;			//最終ページフラグ
	private int mihirakiFlg = 0;			//見開きフラグ

	private SheetCharInfo[] charInfos = null;
	private int charCount = 0;				//文字の数

	private SheetLineInfo[] lineInfos = null;
	private int frameLineCount = 0;			//ラインの数

	private SheetLineInfo[] frameLineInfos = null;
	private int rectCount = 0;				//フレーム罫線の数

	private SheetRectInfo[] rectInfos = null;
	private int charBgCount = 0;			//四角の数

	private SheetBgInfo[] charBgInfos = null;
	private int frameBgCount = 0;			//文字背景の数

	private SheetBgInfo[] frameBgInfos = null;
	private int imgCount = 0;				//フレーム背景の数

	private SheetImgInfo[] imgInfos = null;
	private int gaijiCount = 0;				//画像の数

	private SheetGaijiInfo[] gaijiInfos = null;
	private int wPageCount = 0;				//外字の数

	private SheetWPageInfo[] wPageInfos = null;
	private int audioCount = 0;				//Web連携ページの数

	private SheetAudioInfo[] audioInfos = null;
	private int videoCount = 0;

	private SheetVideoInfo[] videoInfos = null;
	private int reserved = 0;

	private String[] refStrings = null;
	/**
	 * A positive value means the sheet data was produced. The constructor, the pixel methods and
	 * the view-lock methods all test errorCode > 0 before touching MeCL.
	 */
	private int errorCode;

	/**
	 * 主なプロパティ、構造体の配列のデータの作成処理
	 * @param mecl	メインクラスの対象
	 * @param numInfos	呼び出し元クラスの数量情報を格納した配列(DATA_INFO_CHAR_NO～DATA_INFO_MIHIRAKI_FLG_NO)
	 * @param errCode	呼び出し元クラスからのエラーコード
	 */
	public SheetInfo(final MeCL mecl, final int[] numInfos, final int errCode) {

		this.mecl = mecl;
		this.errorCode = errCode;
		// With an error code of zero or below nothing is loaded. Arrays stay null, so count
		// getters return 0, item getters return null, and the sheet numbers keep their -1
		// defaults.
		if (this.errorCode > 0) {
			// numInfos is read at indices 0 to 14, so it needs at least DATA_NUM_INFO_NUM (15)
			// elements or an ArrayIndexOutOfBoundsException is thrown.
			this.charCount = numInfos[DATA_INFO_CHAR_NO];
			this.frameLineCount = numInfos[DATA_INFO_LINE_NO];
			this.rectCount = numInfos[DATA_INFO_FRAME_LINE_NO];
			this.charBgCount = numInfos[DATA_INFO_RECT_NO];
			this.frameBgCount = numInfos[DATA_INFO_CHAR_BG_NO];
			this.imgCount = numInfos[DATA_INFO_FRAME_BG_NO];
			this.gaijiCount = numInfos[DATA_INFO_IMG_NO];
			this.wPageCount = numInfos[DATA_INFO_GAIJI_NO];
			this.audioCount = numInfos[DATA_INFO_WPAGE_NO];

			this.sheetNo = numInfos[DATA_INFO_SHEET_NO];
			this.topTextNo = numInfos[DATA_INFO_TOP_TEXT_NO];
			this.lastTextNo = numInfos[DATA_INFO_LAST_TEXT_NO];
			this.refIndex = numInfos[DATA_INFO_REF_INDEX];
			this.lastPageFlg = numInfos[DATA_INFO_LAST_PAGE_FLG_NO];
			this.mihirakiFlg = numInfos[DATA_INFO_MIHIRAKI_FLG_NO];

			//文字情報を取得
			//1件あたりの数値要素数は21
			int arraySize = this.mecl.getCharInfo(null);
			// A null buffer asks only for the record count, and the second call fills a buffer of
			// count × 21 ints. For example, 3 characters need 63 ints, and record 2 starts at
			// offset 42.
			if (arraySize > 0) {
				int[] charInfoArray = new int[arraySize * 21];

				// If the fill call returns 0 or less, charInfos stays null, while charCount still
				// holds the value from numInfos. In that case getCharCount can be nonzero while
				// getCharInfo returns null.
				if (this.mecl.getCharInfo(charInfoArray) > 0) {
					this.charInfos = new SheetCharInfo[arraySize];
					for (int i = 0; i < arraySize; i++) {
						this.charInfos[i] = new SheetCharInfo(charInfoArray, i * 21);
					}
				}

			}

			//画像情報を取得
			//1件あたりの数値要素数は16、文字列要素数は1
			arraySize = this.mecl.getImgInfo(null, null);
			if (arraySize > 0) {
				int [] imgInfoArray = new int[arraySize * 16];
				String[] strArray = new String[arraySize * 1];

				// isMihiraki() reads mihirakiFlg, which is assigned above, so this block must stay
				// after those assignments or every image would be built with false.
				if (this.mecl.getImgInfo(imgInfoArray, strArray) > 0) {
					imgInfos = new SheetImgInfo[arraySize];
					for (int i = 0; i < arraySize; ++i) {
						imgInfos[i] = new SheetImgInfo(this.mecl, this.isMihiraki(), i, imgInfoArray, i * 16, strArray, i * 1);
					}
				}
			}

			//ライン情報を取得
			//1件あたりの数値要素数は9
			arraySize = this.mecl.getLineInfo(-1, null);
			if (arraySize > 0) {
				int[] lineInfoArray = new int[arraySize * 9];
				// The same -1 argument goes to both the size query and the fill call, so the
				// buffer matches the count. The rectangle and character-background fetches follow
				// the same rule.
				if (this.mecl.getLineInfo(-1, lineInfoArray) > 0) {
					this.lineInfos = new SheetLineInfo[arraySize];
					for (int i=0; i<arraySize; i++) {
						this.lineInfos[i] = new SheetLineInfo(lineInfoArray, i * 9);
					}
				}

			}

			//フレーム罫線情報を取得
			//1件あたりの数値要素数は9
			arraySize = this.mecl.getFrameLineInfo(null);
			if (arraySize > 0) {
				int [] frameLineInfoArray = new int[arraySize * 9];
				if (this.mecl.getFrameLineInfo(frameLineInfoArray) > 0) {
					this.frameLineInfos = new SheetLineInfo[arraySize];
					for (int i=0; i<arraySize; i++) {
						// Frame lines reuse SheetLineInfo and the same 9-int record layout as
						// ordinary lines.
						this.frameLineInfos[i] = new SheetLineInfo(frameLineInfoArray, i * 9);
					}
				}
			}

			//四角情報を取得
			//1件あたりの数値要素数は18
			arraySize = this.mecl.getRectInfo(-1, null);
			if (arraySize > 0) {
				int [] rectInfoArray = new int[arraySize * 18];
				if (this.mecl.getRectInfo(-1, rectInfoArray) > 0) {
					this.rectInfos = new SheetRectInfo[arraySize];
					for (int i=0; i<arraySize; i++) {
						this.rectInfos[i] = new SheetRectInfo(rectInfoArray, i * 18);
					}
				}
			}

			//文字の背景情報を取得
			//1件あたりの数値要素数は15
			arraySize = this.mecl.getCharBgInfo(-1, null);
			if (arraySize > 0) {
				int [] bgInfoArray = new int[arraySize * 15];
				if (this.mecl.getCharBgInfo(-1, bgInfoArray) > 0) {
					this.charBgInfos = new SheetBgInfo[arraySize];
					for (int i=0; i<arraySize; i++) {
						// Character and frame backgrounds share SheetBgInfo and its 15-int record
						// layout.
						this.charBgInfos[i] = new SheetBgInfo(bgInfoArray, i * 15);
					}
				}
			}

			//フレームの背景情報を取得
			//1件あたりの数値要素数は15
			arraySize = this.mecl.getFrameBgInfo(null);
			if (arraySize > 0) {
				int [] bgInfoArray = new int[arraySize * 15];
				if (this.mecl.getFrameBgInfo(bgInfoArray) > 0) {
					this.frameBgInfos = new SheetBgInfo[arraySize];
					for (int i=0; i<arraySize; i++) {
						this.frameBgInfos[i] = new SheetBgInfo(bgInfoArray, i * 15);
					}
				}
			}

			//外字情報を取得
			//1件あたりの数値要素数は8、文字列要素数は1
			arraySize = this.mecl.getGaijiInfo(-1, null, null);
			if (arraySize > 0) {
				int [] gaijiInfoArray = new int[arraySize * 8];
				String[] strArray = new String[arraySize * 1];
				if (this.mecl.getGaijiInfo(-1, gaijiInfoArray, strArray) > 0) {
					this.gaijiInfos = new SheetGaijiInfo[arraySize];
					for(int i=0; i<arraySize; i++) {
						// Gaiji records receive the MeCL object along with their 8 ints and 1
						// string.
						this.gaijiInfos[i] = new SheetGaijiInfo(this.mecl, gaijiInfoArray, i * 8, strArray, i * 1);
					}
				}
			}

			//Web連携情報を取得
			//1件あたりの数値要素数は1、文字列要素数は2
			arraySize = this.mecl.getWPageInfo(null, null);
			if (arraySize > 0) {
				// Each web-page record has 1 int and 2 strings. For example, record 1 reads int
				// offset 1 and strings 2 and 3.
				int [] wPageInfoArray = new int[arraySize * 1];
				String[] strArray = new String[arraySize * 2];
				if (this.mecl.getWPageInfo(wPageInfoArray, strArray) > 0) {
					this.wPageInfos = new SheetWPageInfo[arraySize];
					for (int i=0; i<arraySize; i++) {
						this.wPageInfos[i] = new SheetWPageInfo(wPageInfoArray, i * 1, strArray, i * 2);
					}
				}
			}

			//音声情報を取得
			//1件あたりの数値要素数は8、文字列要素数は1
			arraySize = this.mecl.getAudioInfo(null, null);
			if (arraySize > 0) {
				int [] audioInfoArray = new int[arraySize * 8];
				String[] strArray = new String[arraySize * 1];
				if (this.mecl.getAudioInfo(audioInfoArray, strArray) > 0) {
					this.audioInfos = new SheetAudioInfo[arraySize];
					for(int i=0; i<arraySize; i++) {
						this.audioInfos[i] = new SheetAudioInfo(audioInfoArray, i * 8, strArray, i * 1);
					}
				}
			}

			//動画情報
			//1件あたりの数値要素数は11、文字列要素数は2
			arraySize = this.mecl.getVideoInfo(null, null);
			if (arraySize > 0) {
				int [] videoInfoArray = new int[arraySize * 11];
				String[] strArray = new String[arraySize * 2];
				if (this.mecl.getVideoInfo(videoInfoArray, strArray) > 0) {
					this.videoInfos = new SheetVideoInfo[arraySize];
					for (int i=0; i<arraySize; i++) {
						// The offsets of 11 ints and 2 strings match SheetVideoInfo.INT_MEMBER_NUM
						// and STRING_MEMBER_NUM, which that constructor reads in order.
						this.videoInfos[i] = new SheetVideoInfo(videoInfoArray, i * 11, strArray, i * 2);
					}
				}
			}
		}
	}

	/** 閲覧ロック画像情報の文字列を取得
	 * （タイトル・キャプション）
	 *
	 */
	private void loadRefStrings() {
		// The strings are fetched lazily once and then cached. Slot 0 is passed on as the
		// group-image name, slot 1 is returned as the title and slot 2 as the caption. Once the
		// array exists it is never fetched again, even if the lookup left slots null.
		if (this.refStrings == null) {
			this.refStrings = new String[3];
			this.mecl.getRefImageInfo(this.mecl.getDataSourcePath(), this.refIndex, this.refStrings);
		}
	}

	/** ページにあるAudio情報の数を取得
	 * 
	 *
	 */
	public int getAudioCount() {
		// This count comes from the loaded array's length, not from the numInfos value, and is 0
		// when nothing was loaded.
		return audioInfos != null ? audioInfos.length : 0;
	}

	/** ページにあるAudio情報のデータを取得
	 *
	 */
	public SheetAudioInfo getAudioInfo(final int index) {
		// An index outside the loaded array, or no array at all, gives null instead of an
		// exception. The other indexed getters behave the same way.
		return this.audioInfos != null && index >= 0 && index < this.audioInfos.length ? this.audioInfos[index] : null;
	}

	/** キャプションの高さを取得 */
	public int getCaptionHeight(final int charNo) {
		return this.mecl.getCaptionHeight(charNo);
	}

	/** キャプションのピクセルデータを取得 */
	public void getCaptionPixels(final int[] pixels, final int charNo) {
		this.mecl.rasterizeCaptionChar(pixels, charNo);
	}

	/**
	 * 文字背景の数を取得。
	 */
	public int getCharBgCount() {
		return this.charBgInfos != null ? this.charBgInfos.length : 0;
	}

	/**
	 * 文字背景の情報を取得。
	 */
	public SheetBgInfo getCharBgInfo(final int index) {
		return this.charBgInfos != null && index >= 0 && index < this.charBgInfos.length ? this.charBgInfos[index] : null;
	}

	/** シートの文字数を取得 */
	public int getCharCount() {
		// Unlike the other counts, this returns the number taken from numInfos, so it can differ
		// from the number of loaded SheetCharInfo records.
		return this.charCount;
	}

	/** シートの文字情報を取得 */
	public SheetCharInfo getCharInfo(final int charIndex) {

		return this.charInfos != null && charIndex >= 0 && charIndex < this.charInfos.length ? this.charInfos[charIndex] : null;
	}

	/** シートの文字リスト番号から文字情報を取得 */
	public SheetCharInfo getCharInfoByTextNo(final int charNo) {

		int[] charInfo = this.mecl.getCharInfoByTextNo(charNo);

		// A new SheetCharInfo is built from offset 0 of the returned array on every call; nothing
		// is cached.
		return ( charInfo != null ) ? new SheetCharInfo(charInfo, 0) : null;
	}

	/** エラーコードを取得 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * フレーム背景の数を取得。
	 */
	public int getFrameBgCount() {
		return this.frameBgInfos != null ? this.frameBgInfos.length : 0;
	}

	/**
	 * フレーム背景の情報を取得。
	 */
	public SheetBgInfo getFrameBgInfo(final int index) {
		return this.frameBgInfos != null && index >= 0 && index < this.frameBgInfos.length ? this.frameBgInfos[index] : null;
	}

	/**
	 * フレーム罫線の数を取得
	 */
	public int getFrameLineCount() {
		return this.frameLineInfos != null ? this.frameLineInfos.length : 0;
	}

	/**
	 * フレーム罫線情報を取得
	 */
	public SheetLineInfo getFrameLineInfo(final int index) {
		return this.frameLineInfos != null && index >= 0 && index < this.frameLineInfos.length ? this.frameLineInfos[index] : null;
	}

	/**
	 * 外字の数を取得
	 * @return	外字の数
	 */
	public int getGaijiCount() {
		return this.gaijiInfos != null ? this.gaijiInfos.length : 0;
	}

	/**
	 * 指定インデックスの外字情報を取得
	 */
	public SheetGaijiInfo getGaijiInfo(final int index) {
		return this.gaijiInfos != null && index >= 0 && index < this.gaijiInfos.length ? this.gaijiInfos[index] : null;
	}

	/** シートの文字位置から同じ位置にある外字情報を取得 */
	public SheetGaijiInfo getGaijiInfoByTextNo(final int gaijiTextNo) {
		if (this.gaijiInfos != null) {
			for (int i=0; i<this.gaijiInfos.length; i++) {
				// This is a linear scan that returns the first gaiji whose text number matches.
				// Null slots are skipped, and null is returned when there is no match.
				if (this.gaijiInfos[i] != null && this.gaijiInfos[i].getTextNo() == gaijiTextNo) {
					return this.gaijiInfos[i];
				}
			}
		}
		return null;
	}

	/** シートにある画像の数を取得 */
	public int getImgCount() {
		return imgInfos != null ? imgInfos.length : 0;
	}

	/** シートの画像情報を取得 */
	public SheetImgInfo getImgInfo(final int index) {
		return imgInfos != null && index >= 0 && index < imgInfos.length ? imgInfos[index] : null;
	}

	/** 末尾の文字リスト番号を取得 */
	public int getLastTextNo() {
		return this.lastTextNo;
	}

	/**
	 * シートのライン数を取得。
	 */
	public int getLineCount() {
		return this.lineInfos != null ? this.lineInfos.length : 0;
	}

	/**
	 * シートのライン情報を取得。
	 */
	public SheetLineInfo getLineInfo(final int index) {
		return this.lineInfos != null && index >= 0 && index < this.lineInfos.length ? this.lineInfos[index] : null;
	}

	/** リフローの領域にあったイメージデータのピクセルデータを取得。
	 * @param	pixels	ピクセルデータ用配列 */
	public void getPixels(final int[] pixels) {
		// Renders the whole MeCL area from origin (0, 0) at scale 1 with no color ranges and no
		// black-color conversion.
		getPixels(pixels, this.mecl.getAreaWidth(), this.mecl.getAreaHeight(), 0, 0, 1.0f, null, false);
	}

	/**
	 * ピクセルデータを取得。
	 * @param pixels 		ピクセルデータ用配列
	 * @param areaWidth 	ピクセルデータを取得する領域の横幅
	 * @param areaHeight 	ピクセルデータを取得する領域の縦幅
	 * @param areaLeft 		ピクセルデータを取得する領域の左端X座標
	 * @param areaTop 		ピクセルデータを取得する領域の上端Y座標
	 * @param scale 		倍率
	 * @param rangeColors	変更対象色情報
	 * @param isBlackColor	黒色に変更
	 */
	public void getPixels(final int[] pixels, final int areaWidth, final int areaHeight, final int areaLeft, final int areaTop, final float scale, final RangeColor[] rangeColors, final boolean isBlackColor) {
		if (this.errorCode > 0) {
			// If the buffer is too small the call silently does nothing. For example, a 100 × 50
			// area needs at least 5000 ints.
			if (pixels.length >= areaWidth * areaHeight) {
				this.mecl.rasterizeChar(pixels, areaWidth, areaHeight, areaLeft, areaTop, scale, rangeColors, isBlackColor);
			}
		}
	}

	/** リフローの領域にあったイメージデータのピクセルデータを取得。
	 * @deprecated */
	@Deprecated
	public int[] getPixels(final RangeColor[] colorPairs, final boolean isBlackColor) {

		int[] pixels = null;

		if (this.errorCode > 0) {
			// Returns null when the error code is not positive. Otherwise it allocates one int per
			// pixel of the full MeCL area.
			pixels = new int[this.mecl.getAreaWidth() * this.mecl.getAreaHeight()];

			this.mecl.rasterizeChar(pixels, 0, 0, 0, 0, 1.0f, colorPairs, isBlackColor);
		}

		return pixels;
	}

	/**
	 * シートの四角情報を取得
	 */
	public SheetRectInfo getRectInfo(final int index) {
		return this.rectInfos != null && index >= 0 && index < this.rectInfos.length ? this.rectInfos[index] : null;
	}

	/**
	 * シートの四角の数を取得。
	 */
	public int getRectCount() {
		return this.rectInfos != null ? this.rectInfos.length : 0;
	}

	/** 画像のグループ画像のバイナリデータを取得。
	 * @param	index	グループ画像のインデックス（０始まり） */
	public byte[] getRefGroupImageBytes(final int index) {
		byte[] imageBytes = null;

		if (this.errorCode > 0) {
			//文字列をセット
			loadRefStrings();
			// Relies on loadRefStrings having filled slot 0 with the name passed to getGroupImage.
			imageBytes = this.mecl.getGroupImage(this.mecl.getDataSourcePath(), this.refStrings[0], 3, index);
		}
		return imageBytes;
	}

	/** 画像のグループ画像の数を取得 */
	public int getRefGroupImageCount() {
		int isSuccess = 0;

		if (this.errorCode > 0) {
			//文字列をセット
			loadRefStrings();
			// Returns 0 when the error code is not positive, without calling MeCL.
			isSuccess = this.mecl.getGroupImageCount(this.mecl.getDataSourcePath(), this.refStrings[0]);
		}
		return isSuccess;
	}

	/** 画像のバイナリデータを取得。 */
	public byte[] getRefImageBytes() {
		byte[] imageBytes = null;

		if (this.errorCode > 0) {
			//文字列をセット
			loadRefStrings();
			// Uses the same lookup as getRefGroupImageBytes but with fixed arguments 0 and 0
			// instead of 3 and the caller's index.
			imageBytes = this.mecl.getGroupImage(this.mecl.getDataSourcePath(), this.refStrings[0], 0, 0);
		}
		return imageBytes;
	}

	/** 画像のキャプションを取得。 */
	public String getRefImageCaption() {
		String caption = null;

		if (this.errorCode > 0) {
			//文字列をセット
			loadRefStrings();
			caption = this.refStrings[2];
		}
		return caption;
	}

	/** 画像のタイトルを取得。 */
	public String getRefImageTitle() {
		String title = null;

		if (this.errorCode > 0) {
			//文字列をセット
			loadRefStrings();
			title = refStrings[1];
		}

		return title;
	}

	/**
	 * シートが参照する閲覧ロックのインデックスを取得。
	 */
	public int getRefIndex() {
		return this.refIndex;
	}

	/**
	 * CIDを取得。
	 */
	public int getSheetCharCID(int charNo) {
		return this.mecl.getSheetCharCid(charNo);
	}

	/**
	 * シート番号を取得。
	 */
	public int getSheetNo() {
		return this.sheetNo;
	}

	/**
	 * 先頭の文字リスト番号を取得
	 */
	public int getTopTextNo() {
		return this.topTextNo;
	}

	/**
	 * シートに含まれる文字のフォント番号一覧情報を返します。
	 */
	public int getUsedFontNoList(int[] fontList) {
		return this.mecl.getSheetUsedFontNoList(fontList);
	}

	/**
	 * 動画情報の数を取得
	 *
	 */
	public int getVideoCount() {
		return this.videoInfos != null ? this.videoInfos.length : 0;
	}

	/**
	 * 動画情報のデータを取得
	 * @param	index	videoInfosの参照するインデックス
	 */
	public SheetVideoInfo getVideoInfo(final int index) {
		return this.videoInfos != null && index >= 0 && index < this.videoInfos.length ? this.videoInfos[index] : null;
	}

	/**
	 * Web連携の数を取得。
	 */
	public int getWPageCount() {
		return this.wPageInfos != null ? this.wPageInfos.length : 0;
	}

	/**
	 * Web連携の情報を取得。
	 */
	public SheetWPageInfo getWPageInfo(final int index) {
		return this.wPageInfos != null && index >= 0 && index < this.wPageInfos.length ? this.wPageInfos[index] : null;
	}

	/**
	 * 最終ページのフラグを取得。
	 * @return 最終ページなら true
	 */
	public boolean isLastPage() {
		// When the sheet was not loaded, lastPageFlg keeps its default of -1, so this returns
		// true. Only a flag of exactly 0 gives false.
		return this.lastPageFlg != 0;
	}

	/**
	 * シートが見開きかどうかを返します。
	 * @return 見開きモードなら true
	 */
	public boolean isMihiraki() {
		// The default of 0 makes an unloaded sheet report false.
		return this.mihirakiFlg != 0;
	}
}
