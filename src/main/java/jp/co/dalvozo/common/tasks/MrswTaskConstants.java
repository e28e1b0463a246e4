/*
 * Shared HTTP method names, network timeouts and task result codes.
 */
package jp.co.dalvozo.common.tasks;

public class MrswTaskConstants {

	public final static String METHOD_GET = "GET";
	public final static String METHOD_POST = "POST";

	/**
	 * Milliseconds, as HttpURLConnection expects: 30 * 1000 is 30 seconds.
	 */
	public final static int HTTP_CONNECT_TIMEOUT = 30 * 1000;
	public final static int HTTP_READ_TIMEOUT = 30 * 1000;

	/**
	 * The tasks in this package test for success by comparing against this value.
	 */
	public final static int RESULT_CODE_NONE_ERROR = 0;
	public final static int RESULT_CODE_CANCELED = 2;
	public final static int RESULT_CODE_ERROR_FILE_NOT_FOUND = 3;
	public final static int RESULT_CODE_ERROR_FILE_IO_INVALID = 4;
	public final static int RESULT_CODE_ERROR_IO_STORAGE_NO_SPACE = 5;
	public final static int RESULT_CODE_ERROR_NETWORK_ACCESS_INVALID = 6;
	public final static int RESULT_CODE_ERROR_NETWORK_ACCESS_TIMEOUT = 7;
	public final static int RESULT_CODE_ERROR_NETWORK_FILE_NOT_FOUND = 8;
	public final static int RESULT_CODE_ERROR_OUT_OF_MEMORY = 9;
	public final static int RESULT_CODE_ERROR_UNKNOWN = 99;

}
