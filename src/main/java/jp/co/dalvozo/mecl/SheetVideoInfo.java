/*
 * Holds one video record copied from flat buffers: 11 ints, whose nonzero flags become booleans,
 * and 2 file-name strings, each read from its own offset. All fields are final and exposed only
 * through getters.
 */
package jp.co.dalvozo.mecl;

/** 動画情報の構造体
 * 
 *
 */
public class SheetVideoInfo
{
	/** 取得する変数の数 */
	public static final int INT_MEMBER_NUM = 11;
	/**
	 * Each record has two strings, the video file followed by the poster file.
	 */
	public static final int STRING_MEMBER_NUM = 2;
	
	private final int textNo;		// テキスト番号
	private final int posX;		// 配置位置X
	private final int posY;		// 配置位置Y
	private final int width;		// 幅
	private final int height;		// 高さ
	private final int viewmode;	// 再生モード
	private final boolean controls;		// 操作バーの表示有無
	private final boolean autoplay;		// 自動再生の有無
	private final boolean loop;		// リピートの有無
	private final boolean linetext;		// テキスト前後に改行フラグ
	private final int spreadPos;		// 起動位置指定
	private final String videoFile;		// 動画ファイル名
	private final String posterFile;		// ポスターファイル名
	
	/** コンストラクタ
	 * 
	 */
	public SheetVideoInfo(final int[] intArray, final int intArrayOffset, final String[] strArray, final int strArrayOffset)
	{
		// Values are read in a fixed order that must match the buffer layout. For example, record
		// 2 reads ints 22 to 32 and strings 4 and 5.
		int idx = intArrayOffset;
		
		this.textNo = intArray[idx++];			//テキスト番号
		this.posX = intArray[idx++];			//配置位置X
		this.posY = intArray[idx++];			//配置位置Y
		this.width = intArray[idx++];			//幅
		this.height = intArray[idx++];			//高さ
		this.viewmode = intArray[idx++];		//再生モード
		// Any nonzero value counts as true for these four flags.
		this.controls = intArray[idx++] != 0;	//操作バーの表示有無
		this.autoplay = intArray[idx++] != 0;	//自動再生の有無
		this.loop = intArray[idx++] != 0;		//リピートの有無
		this.linetext = intArray[idx++] != 0;		//テキスト前後に改行フラグ
		this.spreadPos = intArray[idx++];		//起動位置指定
		
		// The string offset is independent of the int offset, so idx is reset here.
		idx = strArrayOffset;
		this.videoFile = strArray[idx++];		//動画リソースファイル
		this.posterFile = strArray[idx++];		//ポスター画像ファイル
	}

	public int getHeight() {
		return height;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public int getSpreadPos() {
		return spreadPos;
	}

	public int getTextNo() {
		return textNo;
	}

	public int getViewmode() {
		return viewmode;
	}

	public int getWidth() {
		return width;
	}

	public String getpPosterFile() {
		return posterFile;
	}

	public String getpVideoFile() {
		return videoFile;
	}

	public boolean isLinetext() {
		return linetext;
	}

	public boolean isbAutoplay() {
		return autoplay;
	}

	public boolean isbControls() {
		return controls;
	}

	public boolean isbLoop() {
		return loop;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	
}
