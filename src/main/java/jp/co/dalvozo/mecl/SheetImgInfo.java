package jp.co.dalvozo.mecl;

import android.graphics.Rect;

/**
 * 
 * MECL の画像情報構造体クラスです。<br>
 */
public class SheetImgInfo {
	/** 座標親指定：なし */
	public static final int ALIGN_IN = 0;
	/** 座標親指定：中央寄せ */
	public static final int ALIGN_CENTER = 1;
	/** 座標親指定：左（天）寄せ */
	public static final int ALIGN_HEAD = 2;
	/** 座標親指定：右（地）寄せ */
	public static final int ALIGN_END = 3;

	/** フィットモード：なし */
	public static final int FIT_MODE_NONE = 0;
	/** フィットモード：形状優先 */
	public static final int FIT_MODE_FULL = 1;
	/** フィットモード：縮小のみ形状優先 */
	public static final int FIT_MODE_FULLIN = 2;
	/** フィットモード：文字基準 */
	public static final int FIT_MODE_FULLFIT = 3;
	/** フィットモード：ページ基準 */
	public static final int FIT_MODE_PAGE = 4;
	/** フィットモード：縮小のみページ基準 */
	public static final int FIT_MODE_PAGEIN = 5;
	/** フィットモード：ページ基準文字サイズ */
	public static final int FIT_MODE_PAGEFIT = 6;
	/** フィットモード：行送り基準文字サイズ */
	public static final int FIT_MODE_LINEFIT = 7;

	/** 行中：行内画像 */
	public static final int LINETEXT_IN = 1;
	/** 行中：非行内画像（画像オフ） */
	public static final int LINETEXT_OFF = 2;
	/** 行中：非行内画像（画像オン） */
	public static final int LINETEXT_OUT = 0;

	/** 見開き画像グループ化：なし */
	public static final int GROUP_MODE_NONE = 0;
	/** 見開き画像グループ化：同一縦横比率 */
	public static final int GROUP_MODE_ASPECTRATIO = 1;
	/** 見開き画像グループ化：同一解像度 */
	public static final int GROUP_MODE_RESOLUTION = 2;
	/** 見開き画像グループ化：トランジション */
	public static final int GROUP_MODE_TRANSITION = 3;

	/** 見開き画像配置方法：セパレーション */
	public static final int VIEW_MODE_SEPARATION = 0;
	/** 見開き画像配置方法：インテグレーション */
	public static final int VIEW_MODE_INTEGRATION = 1;
	/** 見開き画像配置方法：イン・ライン */
	public static final int VIEW_MODE_INLINE = 2;

	/** 見開き画像配置：さし込み */
	public static final int VIEW_POSITION_NONE = 0;
	/** 見開き画像配置：右ページに配置 */
	public static final int VIEW_POSITION_RIGHT = 1;
	/** 見開き画像配置：左ページに配置 */
	public static final int VIEW_POSITION_LEFT = 2;
	/** 見開き画像配置：センター */
	public static final int VIEW_POSITION_CENTER = 3;

	/** テキストボックス番号 */
	private final int textNo;

	/** 画像位置X[1/100mm] */
	private final int imgPosX;

	/** 画像位置Y[1/100mm] */
	private final int imgPosY;

	/** 画像幅サイズ[1/100mm] */
	private final int width;

	/** 画像高さサイズ[1/100mm] */
	private final int height;

	/** 見開き画像配置モード */
	private final int viewmode;

	/** 画像フィットモード */
	private final int fitmode;

	/** 画像グループ化モード */
	private final int groupmode;

	/** 縦組み時の座標親 */
	private final int align;

	/** 画像最大サイズが指定サイズより大きい場合の表示指示 */
	private final int bFitLarge;

	/** アンカーID */
	private final int anchorID;

	/** 行中画像（文字）の位置設定 */
	private final int linetext;

	/** 見開き位置指定 */
	private final int spreadPos;

	/** キャプション高さ */
	private final int capHeight;

	/** キャプション位置X[1/100mm] */
	private final int capPosX;

	/** キャプション位置Y[1/100mm] */
	private final int capPosY;

	/** 画像ファイル名 */
	private final String pImgFile;

	/** int メンバー数 */
	public static final int INT_MEMBER_NUM = 16;

	/** String メンバー数 */
	public static final int STRING_MEMBER_NUM = 1;

	private MeCL reader = null;

	/** キャプション情報 */
	private String capString = null; // キャプション文字列
	private SheetLineInfo[] capLines = null; // キャプション用罫線・網掛け線
	private SheetRectInfo[] capRects = null; // キャプション用罫線・網掛け四角
	private SheetBgInfo[] capBgs = null; // キャプション用文字背景
	private SheetGaijiInfo[] capGaiji = null; // キャプション用追込み外字

	/** 実際の表示領域 - 座標処理後の情報 */
	private Rect drawRect = null;

	/** 画像クリップ矩形領域 */
	private final Rect imgRect;

	/**
	 * Reads INT_MEMBER_NUM (16) ints from intIndex and one file name from strIndex, then loads
	 * caption data for captionId. The reader is kept for later image, count and color queries.
	 */
	public SheetImgInfo(MeCL reader, boolean isWidePage, int captionId, int[] intData, int intIndex, String[] strData, int strIndex) {
		this.reader = reader;
		int i = intIndex;
		textNo = intData[i++];
		imgPosX = intData[i++];
		imgPosY = intData[i++];
		width = intData[i++];
		height = intData[i++];
		viewmode = intData[i++];
		fitmode = intData[i++];
		groupmode = intData[i++];
		align = intData[i++];
		bFitLarge = intData[i++];
		anchorID = intData[i++];
		linetext = intData[i++];
		spreadPos = intData[i++];
		capHeight = intData[i++];
		capPosX = intData[i++];
		capPosY = intData[i++];
		pImgFile = strData[strIndex];

		// Caption data is looked up by captionId, not by this image's textNo.
		loadCaptionInfo(reader, captionId);

		// Runs last so the clip helper sees every other field, including caption data, already
		// set. imgRect itself is still null while the helper runs.
		imgRect = SheetDrawUtils.getSheetImageClipRect(this, this.reader.getAreaWidth(),
				this.reader.getAreaHeight(), isWidePage);
	}

	/**
	 * Each kind of caption data is fetched in two calls. The first, with a null buffer, returns
	 * the record count, and the second fills a buffer of count times ints-per-record. Record i
	 * starts at i times ints-per-record: three lines need 27 ints, and the third starts at 18. If
	 * either call returns 0 or less, that array stays null and its count getter reports 0.
	 */
	private void loadCaptionInfo(MeCL reader, int textNo) {
		int nCount;
		int[] intBuffer;
		String[] strBuffer;

		// キャプション本文の読み込み
		capString = reader.getCapString(textNo);

		// キャプション用罫線・網掛け線（1件あたり int 9 個）
		if ((nCount = reader.getLineInfo(textNo, null)) > 0) {
			intBuffer = new int[(nCount * 9)];
			if ((reader.getLineInfo(textNo, intBuffer)) > 0) {
				capLines = new SheetLineInfo[nCount];
				for (int i = 0; i < nCount; i++) {
					capLines[i] = new SheetLineInfo(intBuffer, (i * 9));
				}
			}
		}

		// キャプション用罫線・網掛け四角（1件あたり int 18 個）
		if ((nCount = reader.getRectInfo(textNo, null)) > 0) {
			intBuffer = new int[nCount * 18];
			if ((reader.getRectInfo(textNo, intBuffer)) > 0) {
				capRects = new SheetRectInfo[nCount];
				for (int i = 0; i < nCount; i++) {
					capRects[i] = new SheetRectInfo(intBuffer, (i * 18));
				}
			}
		}

		// キャプション用文字背景（1件あたり int 15 個）
		if ((nCount = reader.getCharBgInfo(textNo, null)) > 0) {
			intBuffer = new int[nCount * 15];
			if ((reader.getCharBgInfo(textNo, intBuffer)) > 0) {
				capBgs = new SheetBgInfo[nCount];
				for (int i = 0; i < nCount; i++) {
					capBgs[i] = new SheetBgInfo(intBuffer, (i * 15));
				}
			}
		}

		// キャプション用追込み外字
		if ((nCount = reader.getGaijiInfo(textNo, null, null)) > 0) {
			// Gaiji records also fill a parallel string buffer, with one file name per record
			// indexed by i * STRING_MEMBER_NUM.
			intBuffer = new int[nCount * SheetGaijiInfo.INT_MEMBER_NUM];
			strBuffer = new String[nCount * SheetGaijiInfo.STRING_MEMBER_NUM];
			if ((reader.getGaijiInfo(textNo, intBuffer, strBuffer)) > 0) {
				capGaiji = new SheetGaijiInfo[nCount];
				for (int i = 0; i < nCount; i++) {
					capGaiji[i] = new SheetGaijiInfo(reader, intBuffer, (i * SheetGaijiInfo.INT_MEMBER_NUM), strBuffer,
							(i * SheetGaijiInfo.STRING_MEMBER_NUM));
				}
			}
		}
	}

	/**
	 * 縦組み時の座標親設定を取得します。
	 * @return 縦組み時の座標親設定可否<br>
	 * (ALIGN_IN, ALIGN_CENTER, ALIGN_HEAD, ALIGN_END)
	 */
	public int getAlign() {
		return align;
	}

	/**
	 * アンカーIDを取得します。
	 * @return アンカーID
	 */
	public int getAnchorID() {
		return anchorID;
	}

	/**
	 * 画像キャプション文字背景情報数を取得します。
	 * @return 画像キャプション文字背景情報数
	 */
	public int getCapCharBgCount() {
		return (capBgs != null) ? capBgs.length : 0;
	}

	/**
	 * 画像キャプション文字背景オブジェクトを取得します。
	 * @param index 画像キャプション文字背景情報のインデックス
	 * @return 画像キャプション文字背景情報オブジェクト
	 */
	public SheetBgInfo getCapCharBgInfo(int index) {
		// No caption data, or an index outside 0..length-1, gives null instead of an exception.
		// The other caption getters follow the same rule.
		if (capBgs != null) {
			if ((index >= 0) && (index < capBgs.length)) {
				return capBgs[index];
			}
		}
		return null;
	}

	/**
	 * 画像キャプション追い込み外字情報数を取得します。
	 * @return 画像キャプション追い込み外字情報数
	 */
	public int getCapGaijiCount() {
		return (capGaiji != null) ? capGaiji.length : 0;
	}

	/**
	 * 画像キャプション追い込み外字オブジェクトを取得します。
	 * @param index 画像キャプション追い込み外字情報のインデックス
	 * @return 画像キャプション追い込み外字情報オブジェクト
	 */
	public SheetGaijiInfo getCapGaijiInfo(int index) {
		if (capGaiji != null) {
			if ((index >= 0) && (index < capGaiji.length)) {
				return capGaiji[index];
			}
		}
		return null;
	}

	/**
	 * キャプション高さを取得します。
	 * @return キャプション高さ（単位：1/100mm）
	 */
	public int getCapHeight() {
		return capHeight;
	}

	/**
	 * 画像キャプション罫線・網掛け線情報数を取得します。
	 * @return 画像キャプション罫線・網掛け線情報数
	 */
	public int getCapLineCount() {
		return (capLines != null) ? capLines.length : 0;
	}

	/**
	 * 画像キャプション罫線・網掛け線オブジェクトを取得します。
	 * @param index 画像キャプション罫線・網掛け線情報のインデックス
	 * @return 画像キャプション罫線・網掛け線情報オブジェクト
	 */
	public SheetLineInfo getCapLineInfo(int index) {
		if (capLines != null) {
			if ((index >= 0) && (index < capLines.length)) {
				return capLines[index];
			}
		}
		return null;
	}

	/**
	 * キャプション左上X座標を取得します。
	 * @return キャプション左上X座標（単位：1/100mm）
	 */
	public int getCapPosX() {
		return capPosX;
	}

	/**
	 * キャプション左上Y座標を取得します。
	 * @return キャプション左上Y座標（単位：1/100mm）
	 */
	public int getCapPosY() {
		return capPosY;
	}

	/**
	 * 画像キャプション罫線・網掛け四角情報数を取得します。
	 * @return 画像キャプション罫線・網掛け四角情報数
	 */
	public int getCapRectCount() {
		return (capRects != null) ? capRects.length : 0;
	}

	/**
	 * 画像キャプション罫線・網掛け四角オブジェクトを取得します。
	 * @param index 画像キャプション罫線・網掛け四角情報のインデックス
	 * @return 画像キャプション罫線・網掛け四角情報オブジェクト
	 */
	public SheetRectInfo getCapRectInfo(int index) {
		if (capRects != null) {
			if ((index >= 0) && (index < capRects.length)) {
				return capRects[index];
			}
		}
		return null;
	}

	/**
	 * 画像キャプションの文字列を取得します。
	 * @return 画像キャプションの文字列
	 */
	public String getCapString() {
		return capString;
	}

	/**
	 * 図版表示時に利用する実際の表示矩形領域を取得します。<br>
	 * @return 表示領域の矩形 = 対象画像の表示領域
	 */
	public Rect getDrawRect() {
		// Stays null until setDrawRect is called.
		return drawRect;
	}

	/**
	 * 画像フィットモードを取得します。
	 * @return 画像フィットモード<br>
	 * (FIT_MODE_NONE, FIT_MODE_FULL, FIT_MODE_FULLIN,
	 *  FIT_MODE_FULLFIT, FIT_MODE_PAGE, FIT_MODE_PAGEIN, FIT_MODE_PAGEFIT)
	 */
	public int getFitmode() {
		return fitmode;
	}

	/**
	 * 画像グループ化モードを取得します。
	 * @return 画像グループ化モード<br>
	 * (GROUP_MODE_NONE, GROUP_MODE_ASPECTRATIO,
	 *  GROUP_MODE_RESOLUTION, GROUP_MODE_TRANSITION)
	 */
	public int getGroupmode() {
		return groupmode;
	}

	/**
	 * 画像の高さを取得します。
	 * @return 画像の高さ（単位：1/100mm）
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 画像ファイルデータを取得します。
	 * 本メソッドは getTransitionImgFile(0) の呼び出しと同一処理を行います。
	 * @return 画像ファイルデータ
	 */
	public byte[] getImgFile() {
		// Same as asking for group index 0.
		return getTransitionImgFile(0);
	}

	/**
	 * 画像のX位置を取得します。
	 * @return 画像のX位置（単位：1/100mm）
	 */
	public int getImgPosX() {
		return imgPosX;
	}

	/**
	 * 画像のY位置を取得します。
	 * @return 画像のY位置（単位：1/100mm）
	 */
	public int getImgPosY() {
		return imgPosY;
	}

	/**
	 * 画像のクリップ矩形領域を取得します。
	 * @return 画像矩形領域
	 */
	public Rect getImgRect() {
		return imgRect;
	}

	/**
	 * 行中画像（文字）の位置設定を取得します。
	 * @return 行中画像（文字）の位置設定<br>
	 * (LINETEXT_OUT, LINETEXT_OFF, LINETEXT_IN)
	 */
	public int getLinetext() {
		return linetext;
	}

	/**
	 * 見開き位置指定を取得します。
	 * @return 見開き位置指定（1 のときセンター配置）
	 */
	public int getSpreadPos() {
		return spreadPos;
	}

	/**
	 * 画像オブジェクトを持つボックスの識別番号を取得します。
	 * @return テキストボックス識別番号
	 */
	public int getTextNo() {
		return textNo;
	}

	/**
	 * 画像ファイルデータを取得します。
	 * @param gIndex 画像グループ化モード時の画像配列インデックス
	 * @return オプションで指定した位置（gIndex）の画像ファイルデータ
	 */
	public byte[] getTransitionImgFile(int gIndex) {
		return reader.getGroupImage(reader.getDataSourcePath(), pImgFile, groupmode, gIndex);
	}

	/**
	 * 画像グループ化モード時の画像配列数を取得します。
	 * @return 画像グループ化モード時の画像配列数
	 */
	public int getTransitionNum() {
		// Only the transition group mode asks the reader for a count. Every other mode returns 0
		// without calling the reader.
		return (groupmode != GROUP_MODE_TRANSITION) ? 0 : reader.getGroupImageCount(reader.getDataSourcePath(), pImgFile);
	}

	/**
	 * 見開きページの左右非分割状態での画像配置方法を取得します。
	 * @return 画像配置<br>
	 * (VIEW_POSITION_NONE, VIEW_POSITION_RIGHT, VIEW_POSITION_LEFT, VIEW_POSITION_CENTER)
	 */
	public int getViewPosition() {
		int mode = SheetImgInfo.VIEW_POSITION_NONE;

		// Only integration mode places the image on a side. Separation and inline modes return
		// VIEW_POSITION_NONE.
		if (viewmode == VIEW_MODE_INTEGRATION) {
			// A spreadPos equal to LINETEXT_IN (1) means center. Otherwise the image's horizontal
			// midpoint is compared with half the area width, using integer division. With area
			// width 20000, imgPosX 3000 and width 4000, the midpoint 5000 is below 10000, so the
			// result is LEFT. A midpoint exactly at half goes RIGHT.
			if (spreadPos == LINETEXT_IN /* センター判定 */) {
				mode = SheetImgInfo.VIEW_POSITION_CENTER;
			} else if ((imgPosX + (width / 2)) < (reader.getAreaWidth() / 2 /* 見開き時の左ページ幅 */)) {
				/* 左ページエリアにあるか否か */
				mode = SheetImgInfo.VIEW_POSITION_LEFT;
			} else {
				mode = SheetImgInfo.VIEW_POSITION_RIGHT;
			}
		}

		return mode;
	}

	/**
	 * 見開きページ画像配置方法を取得します。
	 * @return 見開きページ画像配置方法<br>
	 * (VIEW_MODE_SEPARATION, VIEW_MODE_INTEGRATION, VIEW_MODE_INLINE)
	 */
	public int getViewmode() {
		return viewmode;
	}

	/**
	 * 画像の幅を取得します。
	 * @return 画像の幅（単位：1/100mm）
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 画像表示指示を取得します。
	 * @return 画像最大サイズが指定サイズより大きい場合の表示指示
	 */
	public int getbFitLarge() {
		return bFitLarge;
	}

	/**
	 * 画像ファイル名を取得します。
	 * @return 画像ファイル名
	 */
	public String getpImgFile() {
		return pImgFile;
	}

	/**
	 * 実際の表示領域の矩形を設定します。<br>
	 * @param drawRect 表示領域の矩形を設定
	 */
	public void setDrawRect(Rect drawRect) {
		this.drawRect = drawRect;
	}

	/**
	 * Object の既定の文字列表現を取得します。
	 * @return 文字列表現
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
