/*
 * Holds the viewer library's shared constants: numeric codes for content, encryption, spine,
 * storage, tabs and return results, plus string keys for intents and argument bundles, delimiters,
 * charset names, language codes and request codes. The private constructor blocks instances. Every
 * field is static final with a constant initializer, so the compiler copies each value into the
 * classes that use it, and changing a value means recompiling those classes too.
 */
package jp.co.dalvozo.common;

public final class MrswConstants {

	/**
	 * Private, so the class cannot be instantiated, and the final modifier keeps it from being
	 * subclassed; it is used only through its static fields.
	 */
	private MrswConstants() {
	}

	public static final String LIBRARY_COPYRIGHT            = "Example Viewer Library\nCopyright Example Corp. All rights reserved.";

	public static final int    VIEWER_MAJOR_VERSION         = 3;
	/**
	 * The string is built at compile time from VIEWER_MAJOR_VERSION; with the major value 3 it
	 * reads "Viewer Version 3.0.2", so changing the major constant changes this text as well.
	 */
	public static final String VIEWER_VERSION               = "Viewer Version " + VIEWER_MAJOR_VERSION + ".0.2";
	public static final String VIEWER_COPYRIGHT_MCCATALOG   = "MCCatalog+ Viewer (by Example Corp.)";
	public static final String VIEWER_COPYRIGHT_MCCOMIC     = "MCComic Viewer (by Example Corp.)";
	public static final String VIEWER_COPYRIGHT_MCMAGAZINE  = "MCMagazine Viewer (by Example Corp.)";

	/**
	 * UNKNOWN and DEFAULT are both 0, so a comparison against either one matches the same value
	 * and code cannot tell the two apart.
	 */
	public static final int    CONTENT_TYPE_UNKNOWN         = 0;
	public static final int    CONTENT_TYPE_DEFAULT         = 0;
	public static final int    CONTENT_TYPE_MAGAZINE        = 1;
	public static final int    CONTENT_TYPE_COMIC           = 2;
	public static final int    CONTENT_TYPE_CATALOG         = 3;

	public static final String DELIMITER_COMMA              = ",";
	public static final String DELIMITER_PERIOD             = ".";
	public static final String DELIMITER_HYPHEN_WITH_SPACE  = " - ";

	public static final int URL_PROTOCOL_UNKNOWN            = 0;
	public static final int URL_PROTOCOL_HTTP               = 1;
	public static final int URL_PROTOCOL_FILE               = 2;

	/**
	 * The half unit is exactly half the whole unit (1024 / 2 = 512).
	 */
	public static final int BYTE_SIZE_HALF_UNIT = 512;
	public static final int BYTE_SIZE_ONE_UNIT  = 1024;

	/**
	 * Every limit is currently 100, but each text action has its own constant, so one limit can
	 * change without affecting the others.
	 */
	public static final int MAX_TEXT_LENGTH_SEARCH       = 100;
	public static final int MAX_TEXT_LENGTH_DICTIONARY   = 100;
	public static final int MAX_TEXT_LENGTH_WEB          = 100;
	public static final int MAX_TEXT_LENGTH_COPY         = 100;

	/**
	 * These type codes share one integer space with the HTML package codes below and the municrypt
	 * codes at 2 and 3, so a new code must avoid -1, 0, 1, 2, 3, 11 and 12.
	 */
	public static final int TYPECODE_ENCRYPT_UNKNOWN     = -1;
	public static final int TYPECODE_ENCRYPT_NONE        = 0;
	public static final int TYPECODE_ENCRYPT_MCRYPT      = 1;
	public static final int TYPECODE_HTMLPACKAGE_LEGACY  = 11;
	public static final int TYPECODE_HTMLPACKAGE         = 12;

	public static final int PREPARE_MODE_HTML_PACKAGE    = 19;

	/**
	 * These are standard Java charset names, so they can be passed to Charset.forName or String
	 * constructors as they are.
	 */
	public static final String CHARSET_NAME_UTF8 = "UTF-8";
	public static final String CHARSET_NAME_UTF16 = "UTF-16";
	public static final String CHARSET_EUC_JP = "EUC-JP";
	public static final String CHARSET_SHIFT_JIS = "Shift_JIS";
	/**
	 * The legacy MIME type begins with the newer one, so a startsWith("htmlpackage") test matches
	 * both; use an equality check, or test the legacy value first, to tell them apart.
	 */
	public static final String MIMETYPE_HTMLPACKAGE_LEGACY = "htmlpackage.legacy";
	public static final String MIMETYPE_HTMLPACKAGE        = "htmlpackage";

	public static final String DELIMITER_QUESTION           = "?";
	public static final String DELIMITER_TAB                = "\t";
	public static final String DELIMITER_EQUAL              = "=";
	public static final String DELIMITER_AMPERSAND          = "&";
	public static final String DELIMITER_LINEFEED           = "(\r\n|\r|\n)";
	    // 区切文字が改行パターンとして 、 "\r\n" , "\r" , "\n" の出現パターンを1つの正規表現で表している

	public static final int LOADING_TYPE_UNKNOWN = 0;
	/**
	 * As with the content types, UNKNOWN and DEFAULT share 0 and are indistinguishable when
	 * compared.
	 */
	public static final int LOADING_TYPE_DEFAULT = 0;
	public static final int LOADING_TYPE_PRODUCT = 1;
	public static final int LOADING_TYPE_TRIAL = 2;

	// 利用言語コード
	public static final String LANGUAGE_CODE_JAPANESE = "ja";
	/**
	 * Chinese is split here into the script tags zh-Hans and zh-Hant, while the CONVERT_ set below
	 * has only "zh", so both Chinese variants map to the same convert code.
	 */
	public static final String LANGUAGE_CODE_ENGLISH = "en";
	public static final String LANGUAGE_CODE_KOREAN = "ko";
	public static final String LANGUAGE_CODE_CHINESE_HANS = "zh-Hans";
	public static final String LANGUAGE_CODE_CHINESE_HANT = "zh-Hant";
	public static final String LANGUAGE_CODE_THAI = "th";
	public static final String LANGUAGE_CODE_UNKNOWN = "";

	// 言語コード
	public static final String CONVERT_LANGUAGE_CODE_JAPANESE = "ja";
	public static final String CONVERT_LANGUAGE_CODE_ENGLISH = "en";
	public static final String CONVERT_LANGUAGE_CODE_KOREAN = "ko";
	public static final String CONVERT_LANGUAGE_CODE_CHINESE = "zh";
	public static final String CONVERT_LANGUAGE_CODE_THAI = "th";

	/** 暗号化MIMETYPE名 */
	public final static String MIMETYPE_ENCRYPT_MCRYPT = "+mcrypt";
	public final static String MIMETYPE_ENCRYPT_MUNICRYPT = "+municrypt";
	public final static String MIMETYPE_ENCRYPT_MUNICRYPT2 = "+municrypt2";
	/**
	 * These continue the encryption numbering after TYPECODE_ENCRYPT_MCRYPT = 1.
	 */
	public final static int TYPECODE_ENCRYPT_MUNICRYPT = 2;
	public final static int TYPECODE_ENCRYPT_MUNICRYPT2 = 3;

	/**
	 * 32768 bytes equals 32 times BYTE_SIZE_ONE_UNIT (32 * 1024).
	 */
	public static final int BUFFER_SIZE                  = 32768;

	// CONTENT SPINE
	public static final int SPINE_UNDEFINED              = -1;
	public static final int SPINE_LEFT                   = 0;
	public static final int SPINE_RIGHT                  = 1;
	public static final int SPINE_TOP                    = 2;
	public static final int SPINE_BOTTOM                 = 3;

	public static final String SPINE_TEXT_LEFT            = "left";
	public static final String SPINE_TEXT_RIGHT           = "right";
	public static final String SPINE_TEXT_TOP             = "top";
	public static final String SPINE_TEXT_BOTTOM          = "bottom";
	public static final String SPINE_TEXT_INHERIT         = "inherit";

	// INTENT PARAM
	public static final String EXTRA_CONTENT_ID          = "CONTENT_ID";
	public static final String EXTRA_CONTENT_TITLE       = "CONTENT_TITLE";
	public static final String EXTRA_DATASET_CONTENT     = "DATASET_CONTENT";
	public static final String EXTRA_DATASET_VIEWER      = "DATASET_VIEWER";

	public static final String EXTRA_RETURN_UPDATE_EDITOR   = "jp.co.dalvozo.library.intent.extra.RETURN_UPDATE_EDITOR";
	public static final String EXTRA_RETURN_UPDATE_BOOKMARK = "jp.co.dalvozo.library.intent.extra.RETURN_UPDATE_BOOKMARK";
	public static final String EXTRA_RETURN_CODE            = "jp.co.dalvozo.library.intent.extra.RETURN_CODE";

	/**
	 * Replacing TEMPLATE_URL_REPLACE_TEXT with the query text produces the request URL; for
	 * example, the query cat yields ...&q=cat.
	 */
	public static final String DEFAULT_URL_WEB_SEARCH    = "http://www.google.com/search?ie=UTF-8&q=@@(query)@@";
	public static final String TEMPLATE_URL_REPLACE_TEXT = "@@(query)@@";
	/**
	 * Each scheme ends with its colon, so a startsWith test matches directly; "https:" does not
	 * start with "http:", so SCHEME_HTTP does not match secure URLs.
	 */
	public static final String SCHEME_TEL                = "tel:";
	public static final String SCHEME_MAILTO             = "mailto:";
	public static final String SCHEME_HTTP               = "http:";
	public static final String SCHEME_AUDIO              = "audio:";
	public static final String SCHEME_TEMPLATE_URL       = "msvar:";

	public static final String DELIMITER_COLON           = ":";
	public static final String DELIMITER_SPACE           = " ";
	public static final String DELIMITER_HYPHEN          = "-";

	public static final String ARGS_KEY_ENABLED          = "enabled";
	public static final String ARGS_KEY_DOCUMENT_STATE   = "documentState";
	public static final String ARGS_KEY_PAGE_ID          = "pageId";
	public static final String ARGS_KEY_POSITION         = "position";
	public static final String ARGS_KEY_POSITIVE_RESOURCE_ID = "positiveResourceId";
	public static final String ARGS_KEY_NEGATIVE_RESOURCE_ID = "negativeResourceId";
	public static final String ARGS_KEY_MESSAGE          = "message";
	public static final String ARGS_KEY_FRAGMENT_ID        = "fragmentId";
	/**
	 * ARGS_KEY_TYPE and ARGS_KEY_DIALOG_TYPE share the key "type", so in a single argument bundle
	 * they address the same entry.
	 */
	public static final String ARGS_KEY_TYPE             = "type";
	public static final String ARGS_KEY_DIALOG_TYPE      = "type";
	public static final String ARGS_KEY_DIALOG_ACTION    = "action";
	public static final String ARGS_KEY_INDEX            = "index";
	public static final String ARGS_KEY_VIEW_NUMBER      = "viewNumber";
	public static final String ARGS_KEY_TWEET_ID         = "tweetId";
	public static final String ARGS_KEY_TWEET_SCREEN_NAME = "screenName";
	public static final String ARGS_KEY_TWEET_RESPONSE_DATA = "responseData";
	public static final String ARGS_KEY_INPUT_POSITION_X = "positionX";
	public static final String ARGS_KEY_INPUT_POSITION_Y = "positionY";
	public static final String ARGS_KEY_CANCELED_ON_TOUCH_OUTSIDE = "canceledOnTouchOutside";
	public static final String ARGS_KEY_SPAN_COUNT       = "spanCount";
	public static final String ARGS_KEY_SHEET_COUNT      = "sheetCount";
	public static final String ARGS_KEY_PAGER_COUNT      = "pagerCount";
	public static final String ARGS_KEY_ITEM_COUNT       = "itemCount";
	public static final String ARGS_KEY_SHEET_NUMBER     = "sheetNumber";
	public static final String ARGS_KEY_TEL_NUMBER       = "telNumber";
	public static final String ARGS_KEY_QUERY_TEXT       = "queryText";
	public static final String ARGS_KEY_INPUT_TEXT       = "inputText";
	public static final String ARGS_KEY_URL_FORMAT_STRING = "urlFormatString";
	public static final String ARGS_KEY_TITLE            = "title";
	public static final String ARGS_KEY_TITLE_FORMAT_STRING = "titleFormatString";
	public static final String ARGS_KEY_EDIT_TYPE        = "editType";
	public static final String ARGS_KEY_EDIT_INPUT_ID    = "inputId";

	public static final String EXTRA_NAME_ARGS           = "args";

	/**
	 * In decimal the navigation to OAuth codes are 4097 to 4101, and the speech data code 0x2001
	 * is 8193 in a separate block; every value fits within 16 bits, the range Android's fragment
	 * activity result handling accepts.
	 */
	public static final int REQUEST_CODE_NAVIGATION = 0x1001;
	public static final int REQUEST_CODE_SEARCH     = 0x1002;
	public static final int REQUEST_CODE_HELP       = 0x1003;
	public static final int REQUEST_CODE_EDITOR     = 0x1004;
	public static final int REQUEST_CODE_TWEET_OAUTH = 0x1005;
	public static final int REQUEST_CODE_SPEECH_OS_TTS_DATA  = 0x2001;


	/**
	 * 値として有効な値であることを示す値。
	 * 0未満では無効な値の場合があるので、ライブラリ内の処理として有効な場合に使用される。
	 * 0以上を有効な値としている
	 */
	public static final int INITIALIZE_TOP_NUMBER = 0;

	/**
	 * Both sentinels are negative and so lie below INITIALIZE_TOP_NUMBER; a >= 0 test rejects
	 * them, and they must stay distinct from each other.
	 */
	public static final int INITIALIZE_NUMBER = -1;

	public static final int INITIALIZE_LAST_NUMBER = -2;

	//------------------------------------------------
	// RETURN VALUE
	//------------------------------------------------

	// RETURN : SUCCESS & CANCEL
	public static final int RETURN_NONE_ERROR                   =  0;
	/**
	 * Success is 0 and notices are positive. Cancels sit from -10000 to -10006 and errors from
	 * -20101 down to -20999, so the sign tells success from failure; for example, -10003 is above
	 * -20000 and is therefore a cancel.
	 */
	public static final int RETURN_NOTICE_OPENED_VIEWER         =  1;

	public static final int RETURN_CANCEL_NOT_CONNECT_NETWORK   = -10001;
	public static final int RETURN_CANCEL_LOADED_REGULAR_ALREADY= -10002;
	public static final int RETURN_CANCEL_NOTHING_LOADING_TYPE_ISSUE  = -10003;
	public static final int RETURN_CANCEL_NOT_APPLICABLE_CONTENT = -10004;
	public static final int RETURN_CANCEL_IAB_PURCHASE_NOT_OWNED = -10005;
	public static final int RETURN_CANCEL_NOTHING_LOADING_LANGUAGE = -10006;
	public static final int RETURN_CANCELED                     = -10000;

	// RETURN : ERROR
	public static final int RETURN_ERROR_NETWORK_EXCEPTION      = -20210;
	public static final int RETURN_ERROR_NETWORK_ACCESS_TIMEOUT = -20211;
	public static final int RETURN_ERROR_NETWORK_ACCESS_INVALID = -20212;

	public static final int RETURN_ERROR_FILE_IO_EXCEPTION      = -20220;
	public static final int RETURN_ERROR_FILE_NOT_FOUND         = -20221;
	public static final int RETURN_ERROR_IO_STORAGE_NO_SPACE    = -20222;
	public static final int RETURN_ERROR_FILE_IO_INVALID        = -20223;

	public static final int RETURN_ERROR_INVALID_PARAMETER      = -20101;
	public static final int RETURN_ERROR_NOT_INITIALIZE         = -20102;
	public static final int RETURN_ERROR_NOT_OPEN_CONTENT       = -20103;
	public static final int RETURN_ERROR_INVALID_CONTENT        = -20104;
	public static final int RETURN_ERROR_NO_MULTIPLE_DOWNLOAD   = -20105;
	public static final int RETURN_ERROR_STORAGE_WRITE_ERROR	= -20106;
	public static final int RETURN_ERROR_UNSUPPORTED_VERSION	= -20107;

	public static final int RETURN_ERROR_INVALID_ERROR          = -20999;

	//---------------------------------------
	//    External Storage Status Request
	//---------------------------------------
	public static final int STORAGE_MEDIA_UNMOUNTED     = -1008;
	public static final int STORAGE_MEDIA_UNMOUNTABLE   = -1007;
	public static final int STORAGE_MEDIA_NOFS          = -1006;
	public static final int STORAGE_MEDIA_CHECKING      = -1005;
	public static final int STORAGE_MEDIA_SHARED        = -1003;
	public static final int STORAGE_MEDIA_REMOVED       = -1002;
	public static final int STORAGE_MEDIA_MOUNTED_READ_ONLY = -1001;
	public static final int STORAGE_MEDIA_BAD_REMOVAL   = -1004;
	public static final int STORAGE_MEDIA_MOUNTED       = 0;

	public static final int STORAGE_MEDIA_INVALID_ERROR = -1009;	// invalid error.



	/**
	 * Each count equals the number of tab positions declared below for that screen (search 0 to 1,
	 * navigation 0 to 3, settings 0 to 2), so adding a position means raising the matching count.
	 */
	public static final int TAB_COUNT_SEARCH     = 2;
	public static final int TAB_COUNT_NAVIGATION = 4;
	public static final int TAB_COUNT_SETTINGS   = 3;

	public static final int TAB_POSITION_SEARCH_WORD          = 0;
	public static final int TAB_POSITION_SEARCH_PAGE          = 1;

	public static final int TAB_POSITION_NAVIGATION_THUMBNAILS = 0;
	public static final int TAB_POSITION_NAVIGATION_CHAPTERS   = 1;
	public static final int TAB_POSITION_NAVIGATION_BOOKMARKS  = 2;
	public static final int TAB_POSITION_NAVIGATION_NOTES      = 3;

	public static final int TAB_POSITION_SETTINGS_TEXT        = 0;
	public static final int TAB_POSITION_SETTINGS_WINDOW      = 1;
	public static final int TAB_POSITION_SETTINGS_EXTRA       = 2;

	/**
	 * Text action types start at 1, unlike the tab positions, which start at 0.
	 */
	public static final int TEXT_ACTION_TYPE_SEARCH           = 1;
	public static final int TEXT_ACTION_TYPE_WEB              = 2;
	public static final int TEXT_ACTION_TYPE_DICTIONARY       = 3;

	// true : 見開きモード / false : ノンブルモード
	public static final boolean SPREAD_MODE_ON  = true;
	public static final boolean SPREAD_MODE_OFF = false;

	//FAB（extra）ダイアログリスト番号

	public static final int FAB_ITEM_TYPE_AUDIO = 0;		//音声ガイド
	public static final int FAB_ITEM_TYPE_SPEECH = 1;		//TTS
	public static final int FAB_ITEM_TYPE_TWEET = 2;		//ツイート

	//注釈ダイアログリスト番号
	public static final int FAB_ITEM_TYPE_EDIT_PEN = 0;       //ペン
	public static final int FAB_ITEM_TYPE_EDIT_NOTE = 1;     //付箋
	public static final int FAB_ITEM_TYPE_EDIT_HIGHLIGHT = 2; //蛍光ペン

	/**
	 * The intent extra key "DOCUMENT_STATE" differs from ARGS_KEY_DOCUMENT_STATE
	 * ("documentState"), so a value stored under one key cannot be read back with the other.
	 */
	public static final String EXTRA_DOCUMENT_STATE = "DOCUMENT_STATE";

	//FAB(extra)ダイアログリスト番号

	public static final int EXTRA_ITEM_TYPE_TURN_PAGE_ON_TAP   = 0;	//タップ操作
	public static final int EXTRA_ITEM_TYPE_HORIZONTAL_FIT     = 2;	//幅にフィット
}
