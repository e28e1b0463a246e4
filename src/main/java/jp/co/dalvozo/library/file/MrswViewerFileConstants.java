/*
 * Collects the viewer's file names, extensions and suffixes, the string values for range, source,
 * target and transition types, and integer IDs for source types. Several issue file names are put
 * together at compile time from the underscore, suffix and extension constants.
 */
package jp.co.dalvozo.library.file;

/**
 * ビューワにおける各種ファイルに関する定数
 */
public class MrswViewerFileConstants {

	/////////////////////////////////
	// パス.
	
	/**
	 * アンダースコア文字列
	 */
	public static final String FILE_CONNECTER_UNDERSCORE = "_";

	/**
	 * ファイル名
	 */
	public static final String FILE_NAME_NO_MEDIA = ".nomedia";
	public static final String FILE_NAME_MIMETYPE = "mimetype";
	public static final String FILE_NAME_FILELIST = "filelist";
	public static final String FILE_NAME_ISSUELIST = "issuelist";
	public static final String FILE_NAME_ISSUE = "issue";
	public static final String FILE_NAME_STRINGS = "strings";
	/**
	 * The issue variants that follow are built as "issue" + "_" + suffix + ".xml". For example,
	 * the trial and uncensored variant is "issue_trial_uncensored.xml", with the trial suffix
	 * first.
	 */
	public static final String FILE_NAME_XML_ISSUE = "issue.xml";
	
	/**
	 * ISSUE構成ファイル名(非検閲)
	 */
	public static final String FILE_NAME_XML_ISSUE_UNCENSORED = "issue" + FILE_CONNECTER_UNDERSCORE + MrswViewerFileConstants.FILE_SUFFIX_UNCENSORED + MrswViewerFileConstants.FILE_EXTENSION_XML;
	
	/**
	 * ISSUE構成ファイル名(試し読み)
	 */
	public static final String FILE_NAME_XML_ISSUE_TRIAL = "issue" + FILE_CONNECTER_UNDERSCORE + MrswViewerFileConstants.FILE_SUFFIX_TRIAL + MrswViewerFileConstants.FILE_EXTENSION_XML;
	
	/**
	 * ISSUE構成ファイル名(試し読み・非検閲)
	 */
	public static final String FILE_NAME_XML_ISSUE_TRIAL_UNCENSORED = "issue" + FILE_CONNECTER_UNDERSCORE + MrswViewerFileConstants.FILE_SUFFIX_TRIAL + FILE_CONNECTER_UNDERSCORE + MrswViewerFileConstants.FILE_SUFFIX_UNCENSORED + MrswViewerFileConstants.FILE_EXTENSION_XML;


	/**
	 * MetadataXMLファイル名
	 */
	public static final String FILE_NAME_XML_METADATA = "metadata" + MrswViewerFileConstants.FILE_EXTENSION_XML;

	/**
	 * 拡張子種別.
	 */
	public static final String FILE_EXTENSION_NONE       = "";				// 拡張子なし.
	public static final String FILE_EXTENSION_ZIP        = ".zip";			// Zipファイル.
	public static final String FILE_EXTENSION_NSC        = ".nsc";			// 読み上げ表示単語ファイル.nsc.
	/**
	 * The issue and metadata name constants declared above use this value, giving "metadata.xml"
	 * for example. They reach it through the class name because Java rejects a simple-name forward
	 * reference to a static field in an initializer. Since every part is a compile-time constant,
	 * the joined names never pick up an unset null.
	 */
	public static final String FILE_EXTENSION_XML        = ".xml";			// Xmlファイル.
	public static final String FILE_EXTENSION_TEXT       = ".txt";			// テキストファイル.
	public static final String FILE_EXTENSION_EPUBXF     = ".epubxf";		// ePub.
	public static final String FILE_EXTENSION_MCM        = ".mcm";			// 完全書籍
	public static final String FILE_EXTENSION_MCG        = ".mcg";			// 定期購読
	
	/**
	 * サフィックス種別.
	 */
	public static final String FILE_SUFFIX_NONE          = "";				// サフィックスなし.
	/**
	 * Joined with "issue", "_" and ".xml", this gives "issue_trial.xml".
	 */
	public static final String FILE_SUFFIX_TRIAL         = "trial";			// 試し読み
	/**
	 * On its own this gives "issue_uncensored.xml". In the combined trial name it comes after the
	 * trial suffix.
	 */
	public static final String FILE_SUFFIX_UNCENSORED    = "uncensored";	// 検閲なし
	
	
	
	/////////////////////////////////
	// 文字列.
	
	public static final String RANGE_TYPE_BYTE = "byte";					/**<範囲指定タイプ: ベース/拡張バイト長で指定 */
	public static final String RANGE_TYPE_IDENTIFIER = "identifier";		/**<範囲指定タイプ: 範囲指定文字で指定 */
	/**
	 * Holds the same text as SRC_TYPE_UNKNOWN, so the string "unknown" alone does not show which
	 * of the two vocabularies it belongs to.
	 */
	public static final String RANGE_TYPE_UNKNOWN = "unknown";				/**<範囲指定タイプ: 未定義 */

	/**
	 * Each SRC_TYPE string has a SRC_TYPE_ID integer with the same suffix further down. Only the
	 * four application types use the vendor-specific "application/x-vnd" form.
	 */
	public static final String SRC_TYPE_APPLICATION_HTMLPACKAGE = "application/x-vnd.dalvozo.morissue.htmlpackage";		/**<ファイル種別: HTMLパッケージ */
	public static final String SRC_TYPE_APPLICATION_MECL_TEXT = "application/x-vnd.dalvozo.morissue.mecl.text";			/**<ファイル種別: MECL */
	public static final String SRC_TYPE_APPLICATION_SLICES = "application/x-vnd.dalvozo.morissue.slices";					/**<ファイル種別: マルチ解像度画像 */
	public static final String SRC_TYPE_APPLICATION_SLIDESHOW = "application/x-vnd.dalvozo.morissue.slideshow";			/**<ファイル種別: スライドショー */
	public static final String SRC_TYPE_AUDIO_3GP = "audio/3gp";															/**<ファイル種別: 3gp */
	public static final String SRC_TYPE_AUDIO_M4A = "audio/m4a";															/**<ファイル種別: m4a */
	public static final String SRC_TYPE_AUDIO_MP3 = "audio/mp3";															/**<ファイル種別: mp3 */
	public static final String SRC_TYPE_AUDIO_WAV = "audio/wav";															/**<ファイル種別: wav */
	public static final String SRC_TYPE_IMAGE_BMP = "image/bmp";															/**<ファイル種別: bmp */
	public static final String SRC_TYPE_IMAGE_JPEG = "image/jpeg";															/**<ファイル種別: jpeg */
	public static final String SRC_TYPE_IMAGE_PNG = "image/png";															/**<ファイル種別: png */
	public static final String SRC_TYPE_TEXT_URL = "text/url";																/**<ファイル種別: URLファイル */
	public static final String SRC_TYPE_UNKNOWN = "unknown";																/**<ファイル種別: 未定義 */
	public static final String SRC_TYPE_VIDEO_HLS = "video/hls";															/**<ファイル種別: hls */
	public static final String SRC_TYPE_VIDEO_M4V = "video/m4v";															/**<ファイル種別: m4v */
	public static final String SRC_TYPE_VIDEO_MP4 = "video/mp4";															/**<ファイル種別: mp4 */

	/**
	 * Target positions for linked content. UPPER and LOWER sit beside TOP and BOTTOM as separate
	 * values, so code comparing positions must treat them as distinct strings.
	 */
	public static final String TARGET_TYPE_BOTTOM = "bottom";			/**<リンク先表示位置: 下 */
	public static final String TARGET_TYPE_CENTER = "center";			/**<リンク先表示位置: 中央 */
	public static final String TARGET_TYPE_INLINE = "inline";			/**<リンク先表示位置: ビューワー表示領域 */
	public static final String TARGET_TYPE_LEFT = "left";				/**<リンク先表示位置: 左 */
	public static final String TARGET_TYPE_LOWER = "lower";				/**<リンク先表示位置: 下部(引用面下部) */
	public static final String TARGET_TYPE_POPUP = "popup";				/**<リンク先表示位置: ポップアップ */
	public static final String TARGET_TYPE_RIGHT = "right";				/**<リンク先表示位置: 右 */
	public static final String TARGET_TYPE_TOP   = "top";				/**<リンク先表示位置: 上 */
	public static final String TARGET_TYPE_UPPER = "upper";				/**<リンク先表示位置: 上部(引用面上部) */

	/**
	 * Transition kinds. NONE is its own string value here, not an empty or null marker.
	 */
	public static final String TRANSITION_TYPE_BACK = "back";			/**<遷移種類: 逆方向 */
	public static final String TRANSITION_TYPE_END = "end";				/**<遷移種類: 終端 */
	public static final String TRANSITION_TYPE_FORWARD = "forward";		/**<遷移種類: 順方向 */
	public static final String TRANSITION_TYPE_HOME = "home";			/**<遷移種類: ホームページ */
	public static final String TRANSITION_TYPE_NONE = "none";			/**<遷移種類: 指定なし */


	/////////////////////////////////
	// 数字.
	
	public static final int SRC_TYPE_ID_UNKNOWN           = 0x0000;	/**<ファイル種別(ID): 未定義 */
	/**
	 * マルチメディアのファイルタイプ.
	 */
	public static final int SRC_TYPE_ID_AUDIO_3GP         = 0x0401;	/**<ファイル種別(ID): 3gp */
	public static final int SRC_TYPE_ID_AUDIO_M4A         = 0x0402;	/**<ファイル種別(ID): m4a */
	public static final int SRC_TYPE_ID_AUDIO_MP3         = 0x0403;	/**<ファイル種別(ID): mp3 */
	public static final int SRC_TYPE_ID_AUDIO_WAV         = 0x0404;	/**<ファイル種別(ID): wav */
	/**
	 * The high byte groups the IDs by category: 0x01 URL text, 0x02 images, 0x03 video, 0x04 audio
	 * and 0x05 application, with unknown as 0. The low byte counts up from 0x01 within each group.
	 * Shifting an ID right by 8 bits gives its category; for example, 0x0202 (JPEG) >> 8 is 0x02.
	 */
	public static final int SRC_TYPE_ID_TEXT_URL            = 0x0101;	/**<ファイル種別(ID): URLファイル */
	public static final int SRC_TYPE_ID_IMAGE_BMP       = 0x0201;	/**<ファイル種別(ID): bmp */
	public static final int SRC_TYPE_ID_IMAGE_JPEG       = 0x0202;	/**<ファイル種別(ID): jpeg */
	public static final int SRC_TYPE_ID_IMAGE_PNG         = 0x0203;	/**<ファイル種別(ID): png */
	public static final int SRC_TYPE_ID_VIDEO_M4V         = 0x0301;	/**<ファイル種別(ID): m4v */
	public static final int SRC_TYPE_ID_VIDEO_MP4         = 0x0302;	/**<ファイル種別(ID): mp4 */
	public static final int SRC_TYPE_ID_VIDEO_HLS         = 0x0303;	/**<ファイル種別(ID): hls */
	/**
	 * In numeric order the application IDs do not follow the order of the SRC_TYPE strings above:
	 * slideshow is 0x0503 and slices 0x0504. Pair a string with its ID by name, not by position.
	 */
	public static final int SRC_TYPE_ID_APPLICATION_HTMLPACKAGE = 0x0501;	/**<ファイル種別(ID): HTMLパッケージ */
	public static final int SRC_TYPE_ID_APPLICATION_MECL_TEXT = 0x0502;		/**<ファイル種別(ID): MECL */
	public static final int SRC_TYPE_ID_APPLICATION_SLIDESHOW = 0x0503;		/**<ファイル種別(ID): スライドショー */
	public static final int SRC_TYPE_ID_APPLICATION_SLICES = 0x0504;			/**<ファイル種別(ID): マルチ解像度画像 */
}
