/*
 * Holds the state for one library request: an action type, the content being handled, the viewer
 * settings, the listener or callback for that action, and a cache file helper. Each initialize
 * overload picks one of the three actions and builds a new MrswContentComponents from the id,
 * document root and trial flag. It then stores the matching listener, clears the other two
 * actions' listeners and creates the cache helper from the new content. The cache methods forward
 * to that helper and do nothing, or return an error code, before any initialize call. Viewer
 * settings live in a MrswViewerComponents built once in the constructor and are kept across
 * reinitialisation.
 */
package jp.co.dalvozo.library;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.MrswAdvertisementComponents;
import jp.co.dalvozo.common.components.MrswTweetComponents;
import jp.co.dalvozo.common.components.internal.MrswContentComponents;
import jp.co.dalvozo.common.components.internal.MrswViewerComponents;
import jp.co.dalvozo.common.listeners.MrswDownloadListener;
import jp.co.dalvozo.common.listeners.MrswShowViewerListener;
import jp.co.dalvozo.common.parameters.MrswDocumentRoot;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.library.file.MrswCacheFileSupporter;
import jp.co.dalvozo.mccatalog.parameters.MCGDocumentRoot;
import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mcmagazine.parameters.MCMDocumentRoot;

public class BaseLibraryComponents {

	/**
	 * getActionType returns TYPE_UNKNOWN until the first initialize call, then the type of the
	 * most recent one.
	 */
	public static final int					TYPE_UNKNOWN		= -1;
	public static final int					TYPE_SHOW_VIEWER	= 0;
	public static final int					TYPE_DOWNLOAD		= 1;
	public static final int					TYPE_SEARCH			= 2;

	// 基本情報
	private int								actionType			= TYPE_UNKNOWN;
	/**
	 * Null until initialize, and replaced by a new object on every call. The content getters and
	 * setters other than getContentComponents dereference it, so they throw NullPointerException
	 * before that.
	 */
	private MrswContentComponents			contentComponents	= null;
	private final MrswViewerComponents		viewerComponents;

	// Downloadの設定値
	private MrswDownloadListener			downloadListener;
	// Searchの設定値
	private MrswCallbacks.MrswTaskPrepareSearchCallback	prepareSearchCallback;
	// Viewの設定値
	private MrswShowViewerListener			showViewerListener;
	/**
	 * Set only by the show-viewer overloads; the download and search overloads reset it to null
	 * and requestCode to 0.
	 */
	private Activity						activity;
	private int								requestCode;

	private final Context					context;
	private MrswCacheFileSupporter			cacheFileSupporter	= null;

	public BaseLibraryComponents(Context context, String cacheRootDirectoryPath) {
		this.context = context;
		// The cache root is fixed for this object's lifetime; each content's directory is derived
		// from it and the current content id.
		viewerComponents = new MrswViewerComponents(cacheRootDirectoryPath);
	}

	public void cancelProgressive() {

		// A no-op before any initialize call, because the helper does not exist yet.
		if (cacheFileSupporter != null) {
			cacheFileSupporter.cancelProgressive();
		}
	}

	private void clearPrepareSearchCallback() {

		prepareSearchCallback = null;
	}

	private void clearDownloadListener() {

		downloadListener = null;
	}

	/**
	 * Clearing the viewer-only fields keeps a download or search request from holding a stale
	 * activity or listener from an earlier show-viewer call.
	 */
	private void clearViewerState() {

		activity = null;
		requestCode = 0;
		showViewerListener = null;
	}

	/**
	 * Reads the content id, cache path, document root and trial flag through the getters, so it
	 * must run after contentComponents is assigned; every initialize overload calls it last for
	 * that reason.
	 */
	private void createCacheFileSupporter() {

		cacheFileSupporter = new MrswCacheFileSupporter(context, getContentId(),
				getCacheContentDirectoryPath(), getDocumentRoot(), isTrial());
	}

	public int createRequestList() {

		// キャッシュファイルサポーターが未生成の場合のエラーコード
		int result = -20223;
		if (cacheFileSupporter != null) {
			// The helper's own result is passed through, using the filelist name and encrypt type
			// current at this call, so those setters must be called before this to have any
			// effect.
			result = cacheFileSupporter.createRequestList(
					getLoadingFileNameFilelist(), getEncryptType());
		}
		return result;
	}

	public String decideWorkingLanguageCode(String languageCode) {
		return viewerComponents.decideWorkingLanguageCode(languageCode);
	}

	public int getActionType() {
		return actionType;
	}

	public Activity getActivity() {

		return activity;
	}

	public String getCacheContentDirectoryPath() {
		// Appends the current content id to the cache root path with
		// MrswFileUtils.appendPathStrings.
		return MrswFileUtils.appendPathStrings(viewerComponents
				.getCacheRootDirectoryPath(), contentComponents.getContentId());
	}

	/**
	 * The given file path is appended to that content directory.
	 */
	public String getCacheContentFilePath(String filePath) {
		return MrswFileUtils.appendPathStrings(
				getCacheContentDirectoryPath(), filePath);
	}

	public String getCacheRootDirectoryPath() {
		return viewerComponents.getCacheRootDirectoryPath();
	}

	public MrswContentComponents getContentComponents() {
		return contentComponents;
	}

	public String getContentId() {

		return contentComponents.getContentId();
	}

	public int getContentUrlProtocol() {
		return contentComponents.getContentUrlProtocol();
	}

	public Context getContext() {
		return context;
	}

	public MrswDocumentRoot getDocumentRoot() {
		return contentComponents.getDocumentRoot();
	}

	public MrswDownloadListener getDownloadListener() {

		return downloadListener;
	}

	/**
	 * 暗号タイプを取得します。
	 * 
	 * @return 暗号タイプ
	 */
	public int getEncryptType() {
		return contentComponents.getEncryptType();
	}

	public String getLoadingFileNameFilelist() {
		return contentComponents.getLoadingFileNameFilelist();
	}

	public String getLoadingFileNameIssueXml() {
		return contentComponents.getLoadingFileNameIssueXml();
	}

	public String getLoadingFileNameStringsXml() {
		return contentComponents.getLoadingFileNameStringsXml();
	}

	public void getMimetype(MrswCallbacks.MrswTaskGetMimetypeCallback callback) {
		// Before initialize the callback is never invoked, and the same holds for getRequestFile.
		if (cacheFileSupporter != null) {
			cacheFileSupporter.getMimetype(callback);
		}
	}

	public MrswCallbacks.MrswTaskPrepareSearchCallback getPrepareSearchCallback() {

		return prepareSearchCallback;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void getRequestFile(String path, MrswCallbacks.MrswTaskGetFinishCallback callback) {
		if (cacheFileSupporter != null) {
			cacheFileSupporter.getRequestFile(path, callback);
		}
	}

	public MrswShowViewerListener getShowViewerListener() {

		return showViewerListener;
	}

	public MrswViewerComponents getViewerComponents() {
		return viewerComponents;
	}

	public String getWorkingLanguageCode() {
		return viewerComponents.getWorkingLanguageCode();
	}

	/**
	 * The three show-viewer overloads have identical bodies and differ only in the document root
	 * type they accept; the download and search overloads below follow the same pattern.
	 */
	public void initialize(Activity activity, int requestCode, String contentId,
			MCGDocumentRoot documentRoot, boolean isTrial,
			MrswShowViewerListener listener) {

		actionType = TYPE_SHOW_VIEWER;

		contentComponents = new MrswContentComponents(contentId, documentRoot,
				isTrial);

		this.activity = activity;
		this.requestCode = requestCode;
		this.showViewerListener = listener;

		// The other actions' listener and callback are cleared so that their getters return null
		// while this action is active.
		clearDownloadListener();
		clearPrepareSearchCallback();

		createCacheFileSupporter();
	}

	public void initialize(Activity activity, int requestCode, String contentId,
			MCODocumentRoot documentRoot, boolean isTrial,
			MrswShowViewerListener listener) {

		actionType = TYPE_SHOW_VIEWER;

		contentComponents = new MrswContentComponents(contentId, documentRoot,
				isTrial);

		this.activity = activity;
		this.requestCode = requestCode;
		this.showViewerListener = listener;

		clearDownloadListener();
		clearPrepareSearchCallback();

		createCacheFileSupporter();
	}

	public void initialize(Activity activity, int requestCode, String contentId,
			MCMDocumentRoot documentRoot, boolean isTrial,
			MrswShowViewerListener listener) {

		actionType = TYPE_SHOW_VIEWER;

		contentComponents = new MrswContentComponents(contentId, documentRoot,
				isTrial);

		this.activity = activity;
		this.requestCode = requestCode;
		this.showViewerListener = listener;

		clearDownloadListener();
		clearPrepareSearchCallback();

		createCacheFileSupporter();
	}

	public void initialize(String contentId, MCGDocumentRoot documentRoot,
			boolean isTrial, MrswDownloadListener listener) {

		actionType = TYPE_DOWNLOAD;

		contentComponents = new MrswContentComponents(contentId, documentRoot,
				isTrial);

		this.downloadListener = listener;

		// Download keeps the caller's trial flag, while viewer-only state is reset so getActivity
		// returns null and getRequestCode 0.
		clearViewerState();
		clearPrepareSearchCallback();

		createCacheFileSupporter();
	}

	public void initialize(String contentId, MCGDocumentRoot documentRoot,
			MrswCallbacks.MrswTaskPrepareSearchCallback callback) {

		actionType = TYPE_SEARCH;

		// Search always builds the content with trial set to false, so isTrial returns false after
		// any search initialize.
		contentComponents = new MrswContentComponents(contentId, documentRoot, false);

		this.prepareSearchCallback = callback;

		clearViewerState();
		clearDownloadListener();

		createCacheFileSupporter();
	}

	public void initialize(String contentId, MCODocumentRoot documentRoot,
			boolean isTrial, MrswDownloadListener listener) {

		actionType = TYPE_DOWNLOAD;

		contentComponents = new MrswContentComponents(contentId, documentRoot,
				isTrial);

		this.downloadListener = listener;

		clearViewerState();
		clearPrepareSearchCallback();

		createCacheFileSupporter();
	}

	public void initialize(String contentId, MCODocumentRoot documentRoot,
			MrswCallbacks.MrswTaskPrepareSearchCallback callback) {

		actionType = TYPE_SEARCH;

		contentComponents = new MrswContentComponents(contentId, documentRoot, false);

		this.prepareSearchCallback = callback;

		clearViewerState();
		clearDownloadListener();

		createCacheFileSupporter();
	}

	public void initialize(String contentId, MCMDocumentRoot documentRoot,
			boolean isTrial, MrswDownloadListener listener) {

		actionType = TYPE_DOWNLOAD;

		contentComponents = new MrswContentComponents(contentId, documentRoot,
				isTrial);

		this.downloadListener = listener;

		clearViewerState();
		clearPrepareSearchCallback();

		createCacheFileSupporter();
	}

	public void initialize(String contentId, MCMDocumentRoot documentRoot,
			MrswCallbacks.MrswTaskPrepareSearchCallback callback) {

		actionType = TYPE_SEARCH;

		contentComponents = new MrswContentComponents(contentId, documentRoot, false);

		this.prepareSearchCallback = callback;

		clearViewerState();
		clearDownloadListener();

		createCacheFileSupporter();
	}

	public boolean isTrial() {
		return contentComponents.isTrial();
	}

	public boolean isUncensored() {
		return contentComponents.isUncensored();
	}

	/**
	 * 広告カバーページのコンポーネントを設定します。
	 * 
	 * @param component
	 *            広告カバーページのコンポーネント
	 */
	public void setAdvertisementComponents(MrswAdvertisementComponents component) {
		viewerComponents.setAdvertisementComponents(component);
	}

	/**
	 * オーディオコントローラーボタンの表示/非表示を設定します。
	 * 
	 * @param enabled
	 *            ボタンを表示する場合はtrue、非表示にする場合はfalseを指定します。
	 */
	public void setEnabledAudioController(boolean enabled) {
		viewerComponents.setEnabledAudioController(enabled);
	}

	/**
	 * エディタ機能の有効/無効を設定します。
	 * 
	 * @param enabled
	 *            有効にする場合はtrue、無効にする場合はfalseを指定します。
	 */
	public void setEnabledEditor(boolean enabled) {
		viewerComponents.setEnabledEditor(enabled);
	}

	/**
	 * ロギングの有効/無効を設定します。
	 * 
	 * @param enabled
	 *            有効にする場合はtrue、無効にする場合はfalseを指定します。
	 */
	public void setEnabledLogging(boolean enabled) {
		viewerComponents.setEnabledLogging(enabled);
	}

	/**
	 * スピーチの有効/無効を設定します。
	 * 
	 * @param enabled
	 *            有効にする場合はtrue、無効にする場合はfalseを指定します。
	 */
	public void setEnabledSpeech(boolean enabled) {
		viewerComponents.setEnabledSpeech(enabled);
	}

	/**
	 * 暗号タイプを設定します。
	 * 
	 * @param encryptType
	 *            暗号タイプ
	 */
	public void setEncryptType(int encryptType) {
		// Encrypt type, file names, metadata and the uncensored flag live on the current
		// contentComponents. Each initialize replaces that object, so these values must be set
		// after initialize and set again after every reinitialisation.
		contentComponents.setEncryptType(encryptType);
	}

	public void setLanguageCodeList(ArrayList<String> languageCodeList) {
		viewerComponents.setLanguageCodeList(languageCodeList);
	}

	/**
	 * 読込み対象のファイル名を指定します。
	 */
	public void setLoadingFileNameFilelist(String loadingFileNameFilelist) {
		contentComponents.setLoadingFileNameFilelist(loadingFileNameFilelist);
	}

	/**
	 * 読込み対象のファイル名を指定します。
	 */
	public void setLoadingFileNameIssueXml(String loadingFileNameIssueXml) {
		contentComponents.setLoadingFileNameIssueXml(loadingFileNameIssueXml);
	}

	/**
	 * 読込み対象のファイル名を指定します。
	 */
	public void setLoadingFileNameStringsXml(String loadingFileNameStringsXml) {
		contentComponents
				.setLoadingFileNameStringsXml(loadingFileNameStringsXml);
	}

	public void setMetadata(String ownerId, String title, String coverPath,
			String description, String primaryLang) {
		contentComponents.setMetadata(ownerId, title, coverPath, description,
				primaryLang);
	}

	/**
	 * スクリーンの背景色を設定します。
	 * 
	 * @param color
	 *            背景色
	 */
	public void setScreenBackgroundColor(int color) {
		viewerComponents.setScreenBackgroundColor(color);
	}

	public void setServiceUriDictionary(String serviceUriDictionary) {
		viewerComponents.setServiceUriDictionary(serviceUriDictionary);
	}

	public void setServiceUriWebSearch(String serviceUriWebSearch) {
		viewerComponents.setServiceUriWebSearch(serviceUriWebSearch);
	}

	/**
	 * 特定の言語コードを設定します。
	 */
	public void setSpecifiedLanguageCode(String languageCode) {
		viewerComponents.setSpecifiedLanguageCode(languageCode);
	}

	public void setTweetComponents(MrswTweetComponents component) {
		viewerComponents.setTweetComponents(component);
	}

	/**
	 * 審査リーダー用のコンテンツか否かを設定します。
	 * 
	 * @param uncensored
	 *            コンテンツが審査リーダー用の場合はtrue、それ以外はfalseを指定します。
	 */
	public void setUncensored(boolean uncensored) {
		contentComponents.setUncensored(uncensored);
	}

	/**
	 * ウォーターマークの画像リソースをIDで指定します。
	 * 
	 * @param id
	 *            リソースID
	 */
	public void setWatermarkingResource(int id) {
		viewerComponents.setWatermarkingResource(id);
	}

	/**
	 * ウォーターマークの画像リソースをファイルパスで指定します。
	 * 
	 * @param path
	 *            ファイルパス
	 */
	public void setWatermarkingResource(String path) {
		viewerComponents.setWatermarkingResource(path);
	}

	public void startProgressive(String path, int pageNo,
			MrswCallbacks.MrswTaskProgressCallback callback) {
		if (cacheFileSupporter != null) {
			// The working language code is read from the viewer settings at the moment of the
			// call, so changing it later does not reach a load already started.
			cacheFileSupporter.startProgressive(path, pageNo, viewerComponents
					.getWorkingLanguageCode(), callback);
		}
	}
}
