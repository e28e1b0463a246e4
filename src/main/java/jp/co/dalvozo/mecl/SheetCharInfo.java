package jp.co.dalvozo.mecl;

/**
 * 
 * MECL の文字情報構造体クラスです。<br>
 */
public class SheetCharInfo {
	/** 文字コード（UNICODE）*/
	int uniCode = 0;

	/** 文字コード（CIDコード）*/
	int cidCode = 0;

	/** テキストBOX番号 */
	int textNo = 0;

	/** 文字座標X [1/100mm] */
	int posX = 0;

	/** 文字座標Y [1/100mm] */
	int posY = 0;

	/** 文字幅 [1/100mm] */
	int charSizeW = 0;

	/** 文字高さ [1/100mm] */
	int charSizeH = 0;

	/** 文字色 */
	int color = 0x00000000;

	/** 文字ピッチ [1/100mm] */
	int pitch = 0;

	/** パーツテーブルインデックス */
	int bodyStart = 0;

	/** フォントファイル番号 */
	int fNo = 0;

	/** 文字回転角度 */
	int rotate = 0;

	/** 文字組方向 */
	int textDir = 0;

	/** 親文字の場合：[1]ルビの場合：ルビ文字情報位置 その他：[0] */
	int bRubyText = 0;

	/** 親文字の場合：[1]圏点の場合：圏点文字情報位置 その他：[0] */
	int bKentenText = 0;

	/** アンカーID */
	int anchorID = 0;

	/** ノンブルの場合：[1] その他：[0] */
	int bNombre = 0;

	/** ページ柱の場合：[1] その他：[0] */
	int bHashira = 0;

	/** 制御文字の場合：[1] その他：[0] */
	int bCtrlChar = 0;

	/** アンカー色設定 */
	int bSetColorAnchor = 0;

	/** 斜文字判定 */
	int bOblique = 0;

	/*
	 * The fields below are read by SheetDrawUtils when it draws characters as text. They are not
	 * part of the 21-int layout: those with the same data under another name are copied from it
	 * in the constructor, the others stay 0.
	 */

	/** 文字コード（uniCode と同じ） */
	int charCode = 0;

	/** フォント番号（fNo と同じ） */
	int fontNo = 0;

	/** 色指定種別（bSetColorAnchor と同じ。0 のときリンク色を使う） */
	int colorType = 0;

	/** リンク種別 */
	int linkType = 0;

	/** 特殊文字種別 */
	int specialType = 0;

	/** 特殊文字サブ種別 */
	int specialSubType = 0;

	/** フォントの太さ */
	int fontWeight = 0;

	/** 表記の書体 */
	int hyoukiNoSyotai = 0;

	/** 斜体（bOblique と同じ） */
	int slant = 0;

	/** 回転角度（rotate と同じ） */
	int rotation = 0;

	/** int メンバー数 */
	public static final int INT_MEMBER_NUM = 21;

	/* アンカー属性 */

	/** 無対応アンカー */
	public static final int ANCHOR_ATTR_NO_SUPPORT = 0x0000;
	/** ラベル */
	public static final int ANCHOR_ATTR_LABEL = 0x0001;
	/** リンク（ブラウザ起動） */
	public static final int ANCHOR_ATTR_HTTP = 0x0002;
	/** リンク（メール起動） */
	public static final int ANCHOR_ATTR_EMAIL = 0x0003;
	/** リンク（電話発呼・メール送受信） */
	public static final int ANCHOR_ATTR_TEL = 0x0004;
	/** リンク（窓転送） */
	public static final int ANCHOR_ATTR_SMS = 0x0005;
	/** リンク（音声・ビデオ連携） */
	public static final int ANCHOR_ATTR_AUDIO = 0x0006;
	/** リンク（注釈表示） */
	public static final int ANCHOR_ATTR_NOTE = 0x0007;
	/** テキストレイアウト */
	public static final int ANCHOR_ATTR_TEXT_POSITION = 101;

	/**
	 * Reads INT_MEMBER_NUM (21) consecutive ints starting at intIndex, in exactly the field order
	 * below. The buffer must hold at least intIndex + 21 elements, or this throws
	 * ArrayIndexOutOfBoundsException. When records are packed back to back, record k starts at k *
	 * 21, so the third record starts at 42.
	 */
	SheetCharInfo(int[] intData, int intIndex) {
		int i = intIndex;
		// The order of these reads fixes the buffer layout. Adding, removing or reordering a read
		// also needs INT_MEMBER_NUM and toString changed to match.
		uniCode = intData[i++];
		cidCode = intData[i++];
		textNo = intData[i++];
		posX = intData[i++];
		posY = intData[i++];
		charSizeW = intData[i++];
		charSizeH = intData[i++];
		color = intData[i++];
		pitch = intData[i++];
		bodyStart = intData[i++];
		fNo = intData[i++];
		rotate = intData[i++];
		textDir = intData[i++];
		bRubyText = intData[i++];
		bKentenText = intData[i++];
		anchorID = intData[i++];
		bNombre = intData[i++];
		bHashira = intData[i++];
		bCtrlChar = intData[i++];
		bSetColorAnchor = intData[i++];
		bOblique = intData[i++];

		charCode = uniCode;
		fontNo = fNo;
		colorType = bSetColorAnchor;
		slant = bOblique;
		rotation = rotate;
	}

	/**
	 * アンカーIDを取得します。
	 * @return アンカーID
	 */
	public int getAnchorID() {
		return anchorID;
	}

	/**
	 * パーツテーブルインデックスを取得します。
	 * @return パーツテーブルインデックス
	 */
	public int getBodyStart() {
		return bodyStart;
	}

	/**
	 * 文字高さを取得します。
	 * @return 文字高さ（単位：1/100mm）
	 */
	public int getCharSizeH() {
		return charSizeH;
	}

	/**
	 * 文字幅を取得します。
	 * @return 文字幅（単位：1/100mm）
	 */
	public int getCharSizeW() {
		return charSizeW;
	}

	/**
	 * CIDコードを取得します。
	 * @return CIDコード
	 */
	public int getCidCode() {
		return cidCode;
	}

	/**
	 * 文字色を取得します。
	 * @return ARGB表色系で表された文字色
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 文字ピッチを取得します。
	 * @return 文字ピッチ（単位：1/100mm）
	 */
	public int getPitch() {
		return pitch;
	}

	/**
	 * 文字X位置を取得します。
	 * @return 文字X位置（単位：1/100mm）
	 */
	public int getPosX() {
		return posX;
	}

	/**
	 * 文字Y位置を取得します。
	 * @return 文字Y位置（単位：1/100mm）
	 */
	public int getPosY() {
		return posY;
	}

	/**
	 * 回転角度を取得します。
	 * @return 回転角度[Deg]
	 */
	public int getRotate() {
		return rotate;
	}

	/**
	 * 文字組方向を取得します。
	 * @return 文字組方向
	 */
	public int getTextDir() {
		return textDir;
	}

	/**
	 * 文字オブジェクトを持つボックスの識別番号を取得します。
	 * @return テキストボックス識別番号
	 */
	public int getTextNo() {
		return textNo;
	}

	/**
	 * UNICODEで表される文字コードを取得します。
	 * @return UNICODE
	 */
	public int getUniCode() {
		return uniCode;
	}

	/**
	 * 文字オブジェクトが制御文字かどうか判定します。
	 * @return 1:制御文字 0:制御文字でない
	 */
	public int getbCtrlChar() {
		return bCtrlChar;
	}

	/**
	 * 文字オブジェクトがページ柱文字かどうか判定します。
	 * @return 1:ページ柱文字 0:ページ柱文字でない
	 */
	public int getbHashira() {
		return bHashira;
	}

	/**
	 * bKentenTextの情報を取得します。
	 * <p>親文字の場合：[1]<p>
	 * 圏点の場合：圏点文字情報位置<p>
	 * その他：[0]<br>
	 * 
	 * @return 親文字の場合：[1]圏点の場合：圏点文字情報位置 その他：[0]
	 */
	public int getbKentenText() {
		return bKentenText;
	}

	/**
	 * bNombreの情報を取得します。
	 * ノンブルの場合：[1]<br>
	 * その他：[0]<br>
	 * 
	 * @return bNombreの値
	 */
	public int getbNombre() {
		return bNombre;
	}

	/**
	 * bObliqueの値を取得します。
	 * @return bObliqueの値
	 */
	public int getbOblique() {
		return bOblique;
	}

	/**
	 * 親文字の場合：[1]<p>
	 * ルビの場合：ルビ文字情報位置<p>
	 * その他：[0]<br>
	 * 
	 * @return 親文字の場合：[1]ルビの場合：ルビ文字情報位置 その他：[0]
	 */
	public int getbRubyText() {
		return bRubyText;
	}

	/**
	 * bSetColorAnchorの値を取得します。
	 * @return bSetColorAnchorの値
	 */
	public int getbSetColorAnchor() {
		return bSetColorAnchor;
	}

	/**
	 * フォントファイル番号を取得します。
	 * @return フォントファイル番号
	 */
	public int getfNo() {
		return fNo;
	}

	/**
	 * ルビやページ柱等の付属要素ではなく通常の文字情報であるかを返します。
	 * @return 付属要素を含まない1文字情報なら true
	 */
	public boolean isNormal() {
		// Any nonzero ruby, kenten, nombre, hashira or control-character value makes the character
		// non-normal, including a ruby or kenten position. anchorID, bOblique and bSetColorAnchor
		// do not affect the result.
		return ((bRubyText == 0) && (bKentenText == 0) && (bNombre == 0)
				&& (bHashira == 0) && (bCtrlChar == 0));
	}

	/**
	 * この文字情報の内容を出力します。
	 * @return この文字情報の保持する内容
	 */
	@Override
	public String toString() {
		// color is printed as a signed decimal, so an ARGB value with the top alpha bit set shows
		// as negative. For example, 0xFF000000 prints as -16777216.
		return ("{"
				+ (" uniCode=" + uniCode)
				+ (", cidCode=" + cidCode)
				+ (", textNo=" + textNo)
				+ (", posX=" + posX)
				+ (", posY=" + posY)
				+ (", charSizeW=" + charSizeW)
				+ (", charSizeH=" + charSizeH)
				+ (", color=" + color)
				+ (", pitch=" + pitch)
				+ (", bodyStart=" + bodyStart)
				+ (", fNo=" + fNo)
				+ (", rotate=" + rotate)
				+ (", textDir=" + textDir)
				+ (", bRubyText=" + bRubyText)
				+ (", bKentenText=" + bKentenText)
				+ (", anchorID=" + anchorID)
				+ (", bNombre=" + bNombre)
				+ (", bHashira=" + bHashira)
				+ (", bCtrlChar=" + bCtrlChar)
				+ (", bSetColorAnchor=" + bSetColorAnchor)
				+ (", bOblique=" + bOblique)
				+ " }");
	}
}
