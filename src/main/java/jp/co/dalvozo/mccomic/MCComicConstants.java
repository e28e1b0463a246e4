/*
 * Defines the result codes a comic viewer reports, the intent extra key that carries them, and
 * keys for returning updated bookmark and editor data. The private constructor blocks instances.
 * Zero and one report normal outcomes, the -10000 range holds cancellations, and the -20000 range
 * holds errors, with -20210 and -20220 for network and file I/O faults and -20999 for an
 * undetermined error.
 */
package jp.co.dalvozo.mccomic;

/**
 * 漫画ビューア定数クラス
 *
 */
public class MCComicConstants {

	/**
	 * Return code 定数定義。
	 */
	public static final String EXTRA_RETURN_CODE = "jp.co.dalvozo.library.intent.extra.RETURN_CODE";

	/**
	 * Plain success, the only zero code, so a caller can test for it directly.
	 */
	public static final int RETURN_NONE_ERROR = 0;

	/**
	 * The one positive code, a notice that the viewer opened, so any result of zero or more is not
	 * a cancellation or error.
	 */
	public static final int RETURN_NOTICE_OPENED_VIEWER = 1;

	/** キャンセル通知： ネットワークに接続できない */
	public static final int RETURN_CANCEL_NOT_CONNECT_NETWORK = -10001;

	/** キャンセル通知： コンテンツのダウンロードを中止 */
	public static final int RETURN_CANCELED = -10000;

	/** キャンセル通知：リクエストされた version のコンテンツを取得中か読み込み済み */
	public static final int RETURN_CANCEL_LOADED_REGULAR_ALREADY = -10002;

	/** キャンセルの通知：読み込み処理中がない */
	public static final int RETURN_CANCEL_NOTHING_LOADING_TYPE_ISSUE = -10003;

	/** キャンセルの通知：キャンセル指定が許可されないコンテンツ */
	public static final int RETURN_CANCEL_NOT_APPLICABLE_CONTENT = -10004;

	/** エラー通知：パラーメータ不正 */
	public static final int RETURN_ERROR_INVALID_PARAMETER = -20101;

	/** エラー通知：未初期化 */
	public static final int RETURN_ERROR_NOT_INITIALIZE = -20102;

	/** エラー通知：オープンしていないコンテンツ */
	public static final int RETURN_ERROR_NOT_OPEN_CONTENT = -20103;

	/** エラー通知：対象情報と無効な情報 */
	public static final int RETURN_ERROR_INVALID_CONTENT = -20104;

	/** エラー通知：同期処理の重複禁止 */
	public static final int RETURN_ERROR_NO_MULTIPLE_DOWNLOAD = -20105;

	/** エラー通知：書き込みストレージが不足 */
	public static final int RETURN_ERROR_STORAGE_WRITE_ERROR = -20106;

	/** エラー通知：サポート外の version が指定 */
	public static final int RETURN_ERROR_UNSUPPORTED_VERSION = -20107;

	/** エラー通知： ネットワークエラー */
	public static final int RETURN_ERROR_NETWORK_EXCEPTION = -20210;

	/** エラー通知：ファイル読み込み・書き込み時に発生するエラー */
	public static final int RETURN_ERROR_FILE_IO_EXCEPTION = -20220;

	/** エラー通知：未定 */
	public static final int RETURN_ERROR_INVALID_ERROR = -20999;

	/**
	 * ブックマーク情報受渡定数定義。
	 */
	public static final String EXTRA_RETURN_UPDATE_BOOKMARK = "jp.co.dalvozo.library.intent.extra.RETURN_UPDATE_BOOKMARK";

	/**
	 * 管理編集データ受渡定数定義。
	 */
	public static final String EXTRA_RETURN_UPDATE_EDITOR = "jp.co.dalvozo.library.intent.extra.RETURN_UPDATE_EDITOR";

	/**
	 * コンストラクタ。
	 */
	private MCComicConstants() {
	}
}
