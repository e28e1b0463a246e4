/*
 * Compile-time constants: connection settings for the contents server, parts of the tweet service
 * address, and the names under which arguments are stored and read back.
 */
package jp.co.dalvozo.mccomic.viewer;

public class AppConstants {
	
	/**
	 * The URL, port, account and password follow the order of MCODocumentRoot's four-argument
	 * constructor.
	 */
	public static final String CONTENTS_SERVER_ROOT_URL = "http://contents-server.example/";
	public static final int    CONTENTS_SERVER_PORT_NO  = 80;
	public static final String CONTENTS_SERVER_ACCOUNT  = "YOUR_ACCOUNT";
	public static final String CONTENTS_SERVER_PASSWORD = "YOUR_PASSWORD";
	/**
	 * Ends with a slash, so a file name appended to it lands inside this folder.
	 */
	public static final String CONTENTS_SERVER_FILE_PATH = "MCComic/Give_My_Regards_to_Black_Jack/";
	public static final String TWEET_API_SCHEME = "https";
	public static final String TWEET_API_AUTHORITY = "tweet-api.example";
	public static final String TWEET_SAMPLE_ISSUE_ID = "10893";
	
	/**
	 * Each key string is distinct, so values stored under different constants never overwrite each
	 * other; writer and reader must use the same constant.
	 */
	public static final String ARGS_KEY_DOCUMENT_ROOT = "documentRoot";
	public static final String ARGS_KEY_CONTENT_ID = "contentId";
	public static final String ARGS_KEY_CONTENT_DATA = "contentData";
	public static final String ARGS_KEY_INPUT_KEY = "inputKey";
	public static final String ARGS_KEY_DOCUMENT_STATE = "documentState";
	public static final String ARGS_KEY_EVENT_ID = "eventId";
	public static final String ARGS_KEY_TITLE = "title";
	public static final String ARGS_KEY_MESSAGE = "message";
	public static final String ARGS_KEY_TYPE = "type";
	public static final String ARGS_KEY_CANCELED_ON_TOUCH_OUTSIDE = "canceledOnTouchOutside";
	public static final String ARGS_KEY_POSITIVE_RESOURCE_ID = "positiveResourceId";
	public static final String ARGS_KEY_NEGATIVE_RESOURCE_ID = "negativeResourceId";
	public static final String ARGS_KEY_INDEX = "index";
	public static final String ARGS_KEY_UID = "uid";
}
