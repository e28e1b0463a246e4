/*
 * Holds the constants for the tweet feature: API paths, request parameter names, response field
 * names, error codes, avatar URL fragments, and format strings for screen names and account URLs.
 * MrswTweetSupporter uses several of the GET_PARAMETER names when it builds request parameters.
 * Its own API paths are literals, and like the paths here they begin with a slash.
 */
package jp.co.dalvozo.viewer.functions.tweet;

/**
 * Tweet用の定数定義クラス
 */
public final class MrswTweetConstants {
	/**
	 * No instances can be created; every member is static.
	 */
	private MrswTweetConstants(){}

	public static final int RESPONSE_ERROR_CODE_DEFAULT                               = -1;
	
	// OAuth用パス
	public static final String API_PATH_APP_OAUTH                                    = "/mortweet/api/app/oauth";
	
	/**
	 * Both OAuth values here are path parts only, ready for MrswTweetSupporter.getConnectionUrl,
	 * which adds the scheme and authority.
	 */
	public static final String API_OAUTH_CALLBACK                                     = "/mortweet/api/app/twitter/callback";
	/**
	 * A javascript: URI. When evaluated in a page, it calls window.oauthCallback() and shows that
	 * call's return value with alert.
	 */
	public static final String API_OAUTH_JAVASCRIPT                                   = "javascript:alert(window.oauthCallback());";
	
	// GETパラメータ
	public static final String GET_PARAMETER_BOOK_CODE                                = "book_code";
	/**
	 * "page" and "limit" are also held by RESPONSE_PARAMETER_DATA_PAGE and DATA_LIMIT. These are
	 * separate constants, so changing one leaves its twin as it is.
	 */
	public static final String GET_PARAMETER_PAGE                                     = "page";
	public static final String GET_PARAMETER_LIMIT                                    = "limit";
	public static final String GET_PARAMETER_AREA                                     = "area";
	public static final String GET_PARAMETER_MESSAGE                                  = "message";
	public static final String GET_PARAMETER_MORTWEET_ID                              = "mortweet_id";
	public static final String GET_PARAMETER_PAGE_NO                                  = "page_no";
	/**
	 * MrswTweetSupporter sends the issue id under this name to the info API. It sends the same
	 * value under GET_PARAMETER_BOOK_CODE to the list and tweet APIs.
	 */
	public static final String GET_PARAMETER_ISSUE_ID                                 = "issue_id";
	
	// レスポンスパラメータ
	public static final String RESPONSE_PARAMETER_RESULT                              = "result";
	
	// errorが無い場合に結果値をセットするための定数
	public static final int RESPONSE_ERROR_CODE_NONE                                  = 0;
	
	/**
	 * Together with DEFAULT (-1) and NONE (0), these give four distinct int codes, so a stored
	 * code can be told apart by plain == comparison.
	 */
	public static final int RESPONSE_ERROR_CODE_UNKNOWN                               = 3;
	public static final int RESPONSE_ERROR_CODE_PARAMETER                             = 2;
	public static final String RESPONSE_ERROR_MESSAGE_INNER                           = "inner error.";
	public static final String RESPONSE_PARAMETER_ERROR                               = "error";
	public static final String RESPONSE_PARAMETER_ERROR_CODE                          = "error_code";
	public static final String RESPONSE_PARAMETER_ERROR_MESSAGE                       = "error_message";
	public static final String RESPONSE_PARAMETER_ISSUE_INFO                          = "issue_info";
	public static final String RESPONSE_PARAMETER_ISSUE_INFO_ID                       = "issue_id";
	public static final String RESPONSE_PARAMETER_ISSUE_INFO_TITLE                    = "title";
	public static final String RESPONSE_PARAMETER_ISSUE_INFO_ACL                      = "acl";
	public static final String RESPONSE_PARAMETER_ACL_RECT                            = "rect";
	public static final String RESPONSE_PARAMETER_ACL_ACCOUNTS                        = "accounts";
	public static final String RESPONSE_PARAMETER_PUBLISHER_INFO                      = "publisher_info";
	public static final String RESPONSE_PARAMETER_PUBLISHER_INFO_ID                   = "publisher_id";
	/**
	 * The string "name" is held here and also in ACCOUNT_LIST_NAME and ATTRIBUTE_LIST_NAME.
	 * Likewise, "accounts" is held in both ACL_ACCOUNTS and ACCOUNT_INFO_ACCOUNT_LIST. Each
	 * constant is separate, so renaming one field means editing only its own constant.
	 */
	public static final String RESPONSE_PARAMETER_PUBLISHER_INFO_NAME                 = "name";
	public static final String RESPONSE_PARAMETER_DATA                                = "data";
	public static final String RESPONSE_PARAMETER_DATA_TOTAL_COUNT                    = "total_count";
	public static final String RESPONSE_PARAMETER_DATA_PAGE                           = "page";
	public static final String RESPONSE_PARAMETER_DATA_LIMIT                          = "limit";
	public static final String RESPONSE_PARAMETER_ACCOUNT_INFO                        = "account_info";
	public static final String RESPONSE_PARAMETER_ACCOUNT_INFO_ACCOUNT_LIST           = "accounts";
	public static final String RESPONSE_PARAMETER_ACCOUNT_INFO_ATTRIBUTE_LIST         = "attributes";
	public static final String RESPONSE_PARAMETER_ACCOUNT_LIST_NAME                   = "name";
	public static final String RESPONSE_PARAMETER_ACCOUNT_LIST_ATTRIBUTE              = "attribute";
	public static final String RESPONSE_PARAMETER_ATTRIBUTE_LIST_NAME                 = "name";
	public static final String RESPONSE_PARAMETER_ATTRIBUTE_LIST_SIZE                 = "size";
	public static final String RESPONSE_PARAMETER_ATTRIBUTE_LIST_COLOR                = "color";
	public static final String RESPONSE_PARAMETER_ACCOUNT_LIST_ACCOUNT                = "account";
	public static final String RESPONSE_PARAMETER_DATA_TWEETS                         = "tweets";
	public static final String RESPONSE_PARAMETER_TWEETS_T_TWEET_ID                   = "t_tweet_id";
	public static final String RESPONSE_PARAMETER_TWEETS_BOOK_CODE                    = "book_code";
	public static final String RESPONSE_PARAMETER_TWEETS_PAGE_NO                      = "page_no";
	public static final String RESPONSE_PARAMETER_TWEETS_ACCOUNT_TYPE                 = "account_type";
	public static final String RESPONSE_PARAMETER_TWEETS_CREATED_AT                   = "created_at";
	public static final String RESPONSE_PARAMETER_TWEETS_ICON_URL                     = "icon_url";
	public static final String RESPONSE_PARAMETER_TWEETS_SCREEN_NAME                  = "screen_name";
	public static final String RESPONSE_PARAMETER_TWEETS_MESSAGE                      = "message";
	/**
	 * This is the same string that GET_PARAMETER_AREA sends with a posted tweet.
	 */
	public static final String RESPONSE_PARAMETER_TWEETS_AREA                         = "area";
	public static final String RESPONSE_PARAMETER_TWEETS_AREA_X                       = "area_x";
	public static final String RESPONSE_PARAMETER_TWEETS_AREA_Y                       = "area_y";
	/**
	 * These repeat strings already held by GET_PARAMETER_MORTWEET_ID and
	 * RESPONSE_PARAMETER_TWEETS_SCREEN_NAME.
	 */
	public static final String RESPONSE_PARAMETER_MORTWEET_ID                         = "mortweet_id";
	public static final String RESPONSE_PARAMETER_SCREEN_NAME                         = "screen_name";
	
	/**
	 * The two suffixes form a before and after pair. For example,
	 * String.replace(AVATAR_URL_SUFFIX_BEFORE, AVATAR_URL_SUFFIX_AFTER) turns a name ending
	 * "x_mini.png" into "x_bigger.png".
	 */
	public static final String AVATAR_URL_PREFIX                                      = "https://pbs.twimg.com/";
	public static final String AVATAR_URL_SUFFIX_BEFORE                               = "_mini.";
	public static final String AVATAR_URL_SUFFIX_AFTER                                = "_bigger.";
	
	public static final String SCREEN_NAME_FORMAT                                     = "@%s";
	public static final String URL_TWITTER_ACCOUNT                                    = "https://twitter.com/%s";
}
