package jp.co.dalvozo.mecl;

/**
 * 
 * MECL の追い込み外字情報構造体クラスです。<br>
 */
public class SheetGaijiInfo {

	private final MeCL reader;

	/** テキストBOX番号 */
	private int textNo;

	/** 外字X位置[1/100mm] */
	private int posX;

	/** 外字Y位置[1/100mm] */
	private int posY;

	/** 外字幅 [1/100mm] */
	private int width;

	/** 外字高さ [1/100mm] */
	private int height;

	/** 文字色 */
	private int color;

	/** アンカーID */
	private int anchorID;

	/** アンカー色設定 */
	private int bSetColorAnchor;

	/** 外字画像ファイル名 */
	private String pImgFile;

	/** int メンバー数 */
	public static final int INT_MEMBER_NUM = 8;

	/** String メンバー数 */
	public static final int STRING_MEMBER_NUM = 1;

	/**
	 * Reads INT_MEMBER_NUM (8) ints from intIndex and STRING_MEMBER_NUM (1) string from strIndex.
	 * The two indexes advance independently, so the k-th record uses k * 8 and k as its offsets.
	 */
	public SheetGaijiInfo(MeCL reader, int[] intData, int intIndex, String[] strData, int strIndex) {
		this.reader = reader;
		int i = intIndex;
		textNo = intData[i++];
		posX = intData[i++];
		posY = intData[i++];
		width = intData[i++];
		height = intData[i++];
		color = intData[i++];
		anchorID = intData[i++];
		bSetColorAnchor = intData[i++];
		pImgFile = strData[strIndex];
	}

	/**
	 * アンカーIDを取得します。
	 * @return アンカーID
	 */
	public int getAnchorID() {
		return anchorID;
	}

	/**
	 * 文字色を取得します。
	 * @return ARGB表色系で表された文字色
	 */
	public int getColor() {
		return color;
	}

	/**
	 * アンカーの設定色を考慮した文字色を取得します。
	 * @return アンカーの設定色を考慮した文字色
	 */
	public int getColorByAnchorID() {
		// A nonzero bSetColorAnchor returns the stored color unchanged. Only when it is 0 does the
		// reader choose the color from color and anchorID.
		if (bSetColorAnchor != 0) {
			return color;
		} else {
			return reader.getColorByAnchorID(color, anchorID);
		}
	}

	/**
	 * 追い込み外字用の画像ファイルデータを取得します。
	 * @return インラインで表示する画像データのバイト配列
	 */
	public byte[] getGaijiImgFile() {
		byte[] gaijiFileData = null;
		int gaijiImgLength;

		// The image is read in two steps. A call with a null buffer returns the image length, and
		// a second call fills a buffer of that size. A length of 0 or less, or a second call
		// returning 0 or less, yields null rather than an empty array.
		gaijiImgLength = reader.getGaijiImage(reader.getDataSourcePath(), pImgFile, null);
		if (gaijiImgLength > 0) {
			gaijiFileData = new byte[gaijiImgLength];
			if (reader.getGaijiImage(reader.getDataSourcePath(), pImgFile, gaijiFileData) <= 0) {
				gaijiFileData = null;
			}
		}

		return gaijiFileData;
	}

	/**
	 * 外字の高さを取得します。
	 * @return 外字の高さ（単位：1/100mm）
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 外字のX位置を取得します。
	 * @return 外字のX位置（単位：1/100mm）
	 */
	public int getPosX() {
		return posX;
	}

	/**
	 * 外字のY位置を取得します。
	 * @return 外字のY位置（単位：1/100mm）
	 */
	public int getPosY() {
		return posY;
	}

	/**
	 * 外字オブジェクトを持つボックスの識別番号を取得します。
	 * @return テキストボックス識別番号
	 */
	public int getTextNo() {
		return textNo;
	}

	/**
	 * 外字の幅を取得します。
	 * @return 外字の幅（単位：1/100mm）
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * アンカー色設定を取得します。
	 * @return bSetColorAnchorの値
	 */
	public int getbSetColorAnchor() {
		return bSetColorAnchor;
	}

	/**
	 * 追い込み外字の画像ファイル名を取得します。
	 * @return 追い込み画像のファイル名
	 */
	public String getpImgFile() {
		return pImgFile;
	}

	/**
	 * アンカーIDを設定します。
	 * @param anchorID アンカーID
	 */
	public void setAnchorID(int anchorID) {
		this.anchorID = anchorID;
	}

	/**
	 * 文字色を設定します。
	 * @param color 文字色
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * 外字高さを設定します。
	 * @param height 外字高さ（単位：1/100mm）
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 外字のX位置を設定します。
	 * @param posX 外字のX位置（単位：1/100mm）
	 */
	public void setPosX(int posX) {
		this.posX = posX;
	}

	/**
	 * 外字のY位置を設定します。
	 * @param posY 外字のY位置（単位：1/100mm）
	 */
	public void setPosY(int posY) {
		this.posY = posY;
	}

	/**
	 * テキストボックス識別番号を設定します。
	 * @param textNo テキストボックス識別番号
	 */
	public void setTextNo(int textNo) {
		this.textNo = textNo;
	}

	/**
	 * 外字幅を設定します。
	 * @param width 外字幅（単位：1/100mm）
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * アンカー色設定を設定します。
	 * @param bSetColorAnchor アンカー色設定
	 */
	public void setbSetColorAnchor(int bSetColorAnchor) {
		this.bSetColorAnchor = bSetColorAnchor;
	}

	/**
	 * 追い込み外字の画像ファイル名を設定します。
	 * @param pImgFile 画像ファイル名
	 */
	public void setpImgFile(String pImgFile) {
		this.pImgFile = pImgFile;
	}

	/**
	 * Object の既定の文字列表現を取得します。
	 * @return 文字列表現
	 */
	@Override
	public String toString() {
		// Gives Object's default form, without any field contents.
		return super.toString();
	}
}
