/*
 * Exposes the comic reader's library API as a single shared object built on BaseLibrary, with each
 * public call checking first that the library is initialized (else -20102) and then that its
 * parameters are valid (else -20101). Synchronous calls for bookmarks, document state and
 * InputData.xml go straight to the database manager or to the XML and file supporters and return 0
 * or an error code. Download, search and viewer calls first store their request in the inherited
 * components object through one of its initialize overloads, then start a base-class flow
 * (resumeFlow, restartFlow or startWithProgress) that reads that stored state, so initialize must
 * run first. Content data and thumbnails use a fresh cache-file supporter, and, like the download,
 * search and viewer calls, report their outcome later through a listener. Bookmarks and document
 * state are read out with sync-format XML bytes attached, and the byte-array setters parse such
 * XML, check its namespace and write the result to the database.
 */
package jp.co.dalvozo.mccomic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.listeners.MrswSearchListener;
import jp.co.dalvozo.common.parameters.MrswBookmarks;
import jp.co.dalvozo.common.parameters.MrswDocumentState;
import jp.co.dalvozo.common.parameters.MrswSearchResult;
import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.tasks.SearchTask;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.library.BaseLibrary;
import jp.co.dalvozo.library.database.MrswLibraryDataBaseManager;
import jp.co.dalvozo.library.database.tables.ContentSettings;
import jp.co.dalvozo.library.file.MrswCacheFileSupporter;
import jp.co.dalvozo.library.file.MrswFileLoader;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.library.file.MrswSyncDataXmlParser;
import jp.co.dalvozo.library.file.MrswSyncDataXmlSupporter;
import jp.co.dalvozo.library.file.mcfile.MCFileMetaData;
import jp.co.dalvozo.library.file.mcfile.MCFileStringsData;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.mccomic.interfaces.OnDownloadListener;
import jp.co.dalvozo.mccomic.interfaces.OnGetContentDataListener;
import jp.co.dalvozo.mccomic.interfaces.OnGetSearchResultsListener;
import jp.co.dalvozo.mccomic.interfaces.OnGetThumbnailListener;
import jp.co.dalvozo.mccomic.interfaces.OnShowViewerListener;
import jp.co.dalvozo.mccomic.parameters.MCOBookmarks;
import jp.co.dalvozo.mccomic.parameters.MCOContentData;
import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mccomic.parameters.MCODocumentState;
import jp.co.dalvozo.mccomic.parameters.MCOSearchResult;
import jp.co.dalvozo.mccomic.parameters.MCOThumbnail;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;
import jp.co.dalvozo.viewer.functions.edit.InputDataXmlSupporter;

/**
 * BaseLibraryクラスを継承して、コミック用ライブラリを定義します。<br>
 */
public class MCComicLibrary extends BaseLibrary {
    private static final String logTag = MCComicLibrary.class.getSimpleName();

    /**
     * The one shared instance, created lazily by getInstance and set back to null by dispose, so a
     * getInstance call after dispose builds a new object.
     */
    private static MCComicLibrary instance = null;

    /** インポート可能な拡張子. */
    private static final String[] importFileExtensions = {".epubxf", ".nsc"};

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private MCComicLibrary() {}

    /* ************************************************
     * Methods <PUBLIC>
     * ************************************************ */
    /**
     * インスタンス取得. (シングルトンパターン)<br>
     *
     * @return MCComicLibraryのインスタンス.
     */
    public static synchronized MCComicLibrary getInstance() {
        // The method is synchronized, so two threads making the first call at the same time cannot
        // both see null and each create an instance.
        if (instance == null) {
            //インスタンス生成.
            instance = new MCComicLibrary();
        }
        return instance;
    }

    /**
     * ComicViewerコピーライト文字列を返します.
     * @return コピーライト文字列
     */
    public static String getViewerCopyright() {
        return "MCComic Viewer (by Dalvozo Inc.)";
    }

    /**
     * ComicViewerバージョン文字列を返します.
     * @return バージョン文字列
     */
    public static String getViewerVersion() {
        String str = "Viewer Version 3.0.2";
        return str;
    }

    /**
     * インポート可能ファイルの拡張子を持つかどうかを確認します.
     * @param fileName      ファイル名
     * @return              チェック結果
     */
    public static boolean validateImportFileExtension(String fileName) {
        // The name is lower-cased with the English locale before comparing, so the result does not
        // depend on the device language. For example, "Book.EPUBXF" becomes "book.epubxf" and
        // matches ".epubxf", while "book.pdf" matches neither entry and falls through to false.
        for (String str : importFileExtensions) {
            if (fileName.toLowerCase(Locale.ENGLISH).endsWith(str)) {
                // 指定のファイル名は処理可能なフォーマットです.
                return true;
            }
        }

        // 指定のファイル名は処理できないフォーマットです.
        return false;
    }

    /**
     * Delegates unchanged to BaseLibrary, as does each other override in this class whose body is
     * a single super call.
     */
    @Override
    public void cancelDownloadContentFiles() {
        super.cancelDownloadContentFiles();
    }

    @Override
    public void cancelGetSearchResults() {
        super.cancelGetSearchResults();
    }

    @Override
    public int deleteAllContentCache() {
        return super.deleteAllContentCache();
    }

    @Override
    public int deleteAllContentCache(boolean isDeleteDbData) {
        return super.deleteAllContentCache(isDeleteDbData);
    }

    /**
     * (単数) 指定したコンテンツのすべてのブックマークを削除します.<br>
     * @param contentId コンテンツID
     * @return  0:正常<br>
     *          -20101:パラメータエラー<br>
     *          -20102:未初期化<br>
     */
    @Deprecated
    public int deleteBookmarkByContent(String contentId) {
        // The initialization check comes before the parameter check here and in every method
        // below, so an uninitialized library reports -20102 even when the content ID is also
        // empty.
        if (!this.isInitialized()) {
            return -20102;
        }

        if (TextUtils.isEmpty(contentId)) {
            return -20101;
        }

        // データベース呼び出し
        MrswLibraryDataBaseManager.deleteBookmarkByContent(this.components.getContext(), contentId);

        // Returns 0 once the database call returns, because that call's outcome is not inspected.
        return 0;
    }

    @Override
    public int deleteContentCache(String contentId) {
        return super.deleteContentCache(contentId);
    }

    @Override
    public int deleteContentCache(String contentId, boolean isDeleteDbData) {
        return super.deleteContentCache(contentId, isDeleteDbData);
    }

    /**
     * InputData.xml ファイルを削除します.
     * @param  contentId    コンテンツID
     * @return  0:正常<br>
     *          -20101:パラメータエラー<br>
     *          -20102:未初期化<br>
     */
    public int deleteInputData(String contentId) {
        if (!this.isInitialized()) {
            return -20102;
        }

        // Only the content ID is needed, because the supporter locates the InputData.xml data for
        // that content itself.
        if (TextUtils.isEmpty(contentId)) {
            return -20101;
        }

        // InputData.xml ファイルの削除.
        InputDataXmlSupporter.deleteInputDataXml(this.components.getContext(), contentId);

        return 0;
    }

    @Override
    public void deleteLogData(String logName) {
        super.deleteLogData(logName);
    }

    @Override
    public int deleteLogFile(String logName) {
        return super.deleteLogFile(logName);
    }

    /**
     * Has the same checks and codes as deleteBookmarkByContent, but calls the database manager's
     * disable operation for all bookmarks of the content instead of its delete operation.
     */
    public int disableBookmarkByContent(String contentId) {
        if (!this.isInitialized()) {
            return -20102;
        }

        if (TextUtils.isEmpty(contentId)) {
            return -20101;
        }

        // データベース呼び出し
        MrswLibraryDataBaseManager.disableBookmarkByContent(this.components.getContext(), contentId);

        return 0;
    }

    public int disableBookmarkByOne(String contentId, MCODocumentState state) {
        if (!this.isInitialized()) {
            return -20102;
        }

        // The null check on state comes before getPageId, so the short-circuit `||` keeps a null
        // state from being dereferenced. A state with an empty page ID is rejected because the
        // page ID identifies which bookmark to disable.
        if (TextUtils.isEmpty(contentId) || (state == null) || TextUtils.isEmpty(state.getPageId())) {
            return -20101;
        }

        // データベース呼び出し
        MrswLibraryDataBaseManager.disableBookmarkByPage(this.components.getContext(), contentId, state.getPageId(), state.getPageNumber());

        return 0;
    }

    /**
     * Closes the database first, then cancels any running download and search, then clears the
     * shared instance before BaseLibrary releases its own resources.
     */
    @Override
    public void dispose() {
        // データベースを閉じる
        MrswLibraryDataBaseManager.databaseClose();

        this.cancelDownloadContentFiles();
        this.cancelGetSearchResults();

        // インスタンスを開放
        instance = null;

        // スーパークラスの解放実行
        super.dispose();
    }

    /**
     * オンラインからrootで指定したファイル群を全てダウンロードします.<br>
     *
     * 処理結果はOnDownloadListenerに通知されるので、そこで受け取ってください.<br>
     * 途中経過もOnDownloadListenerにコールバックされるので、ダウンロード進捗を見る場合は、そこで受け取ってください.<br>
     * <p>
     *  @param contentId コンテンツID.<br>
     *  @param root ダウンロードするルートURL.<br>
     *  @param isTrial 試し読み用のファイル (issue_trial.xml) を読み込む場合はtrueを指定します.<br>
     *  @param listener コンテンツダウンロードの進捗等情報を受け取るリスナー.<br>
     *  @return 0:正常<br>
     *          -20101:パラメータエラー<br>
     *          -20102:未初期化<br>
     */
    public int downloadContentFiles(String contentId, MCODocumentRoot root, boolean isTrial, final OnDownloadListener listener) {
        if (!this.isInitialized()) {
            return -20102;
        }

        // The root must carry a non-empty URL and a listener must be given, because the download
        // reports progress and its result only through that listener.
        if (TextUtils.isEmpty(contentId) || (root == null) || TextUtils.isEmpty(root.getUrl()) || (listener == null)) {
            return -20101;
        }

        // 初期化
        this.components.initialize(contentId, root, isTrial, listener);

        //　処理実行
        return this.resumeFlow();
    }

    /**
     * ブックマーク情報を取得します
     * @param contentId      コンテンツID
     * @return  ブックマーク情報 (不正なパラメータの場合、内容が空の情報が返ります。)
     */
    public MCOBookmarks getBookmarks(String contentId) {
        // Starts from an empty object, so invalid input or an uninitialized library yields an
        // empty bookmark set rather than null.
        MCOBookmarks value = new MCOBookmarks();

        if (!this.isInitialized() || TextUtils.isEmpty(contentId)) {
            return value;
        }

        // データベース呼び出し
        value = MrswLibraryDataBaseManager.getComicBookmarksData(this.components.getContext(), contentId);

        // 同期用XMLデータを作成するためにフォーマットデータのXMLを展開しておく
        final String xml = MrswSyncDataXmlSupporter.exportBookmarksXml(contentId,
                MrswLibraryDataBaseManager.getBookmarksData(this.components.getContext(), contentId));
        // The sync XML is exported from a second, generic bookmark read (getBookmarksData), not
        // from the comic object returned above. Its bytes are attached only when the export is
        // non-empty; they use the platform default charset, which on Android is UTF-8.
        if (!TextUtils.isEmpty(xml)) {
            value.setSyncFormatData(xml.getBytes());
        }

        return value;
    }

    @Override
    public int getContentCacheProgress(String contentId) {
        return super.getContentCacheProgress(contentId);
    }

    /**
     * コンテンツ情報を取得します.<br>
     *
     * 処理結果はOnGetContentDataListenerに通知されるので、そこで受け取ってください。
     *
     * @param contentId &nbsp; &nbsp; return {@link OnGetContentDataListener#onGetContentData}の引数に渡されるコンテンツID
     * @param root ダウンロードするルートURL
     * @param listener コンテンツ情報を受け取るリスナー
     * @return 0:正常
     *         -20101:パラメータエラー<br>
     *         -20102:未初期化<br>
     */
    public synchronized int getContentData(String contentId, MCODocumentRoot root, OnGetContentDataListener listener) {
        // Synchronized on the shared instance, so concurrent calls here, in getSearchResults and
        // in getThumbnail start one at a time. Their callbacks, however, can run after the lock is
        // released.
        if (!this.isInitialized()) {
            return -20102;
        }

        if (TextUtils.isEmpty(contentId) || (root == null) || TextUtils.isEmpty(root.getUrl()) || (listener == null)) {
            return -20101;
        }

        // The per-content cache directory is built by appending the content ID to the library's
        // cache root.
        final String cacheRoot = MrswFileUtils.appendPathStrings(
                this.getCacheRootDirectory(), contentId);

        // Uses a new supporter for each request instead of the shared components object, so this
        // call does not change the state that the download or viewer flows rely on.
        MrswCacheFileSupporter cacheFileSupporter = new MrswCacheFileSupporter(this.components.getContext(), contentId, cacheRoot, root);
        // Runs in two asynchronous steps. The mimetype lookup must finish first, because the
        // encryptType it returns is needed to decode metadata.xml in the second step.
        cacheFileSupporter.getMimetype(new MrswCallbacks.MrswTaskGetMimetypeCallback() {
            @Override
            public void onFinished(int result, int encryptType) {
                // A failed mimetype lookup gives the listener null data, which tells it apart from
                // a found content whose metadata.xml is missing.
                if (result != 0) {
                    listener.onGetContentData(contentId, null);
                    return;
                }

                // metadata.xmlを取得しlistenerに返す
                MrswCallbacks.MrswTaskGetFinishCallback getFinishCallback = new MrswCallbacks.MrswTaskGetFinishCallback() {
                    @Override
                    public void onFinished(int state, String filePath) {
                        // Created before the file check, so a missing metadata.xml still gives the
                        // listener a non-null but empty MCOContentData.
                        MCOContentData data = new MCOContentData();
                        if (MrswFileUtils.existFile(filePath)) {
                            MCFileMetaData fileMetaData = MrswFileLoader.loadMetadataXml(filePath, encryptType);

                            // The file-count progress comes from the stored content settings, not
                            // from metadata.xml, and is filled in whenever the file exists, even
                            // if parsing it returns null.
                            ContentSettings contentSettings = MrswLibraryDataBaseManager.getContentSettingsData(MCComicLibrary.this.components.getContext(), contentId);
                            data.setFileCountMax(contentSettings.getFileCountMax());
                            data.setFileCountProgress(contentSettings.getFileCountProgress());

                            if (fileMetaData != null) {
                                // The cover path is set only when the metadata gives a non-empty
                                // src, so the data keeps its default value otherwise.
                                if (!TextUtils.isEmpty(fileMetaData.getCover().getSrc())) {
                                    String coverPath = fileMetaData.getCover().getSrc();
                                    data.setCoverImagePath(coverPath);
                                }
                                data.setLanguages(fileMetaData.getLanguages());
                                data.setTitle(fileMetaData.getTitle().getName());
                                data.setTitleRuby(fileMetaData.getTitle().getRuby());
                                data.setTitle2(fileMetaData.getTitle2().getName());
                                data.setVolume(fileMetaData.getVolume());
                                data.setNumber(fileMetaData.getNumber());
                                data.setAuthor(fileMetaData.getAuthor().getName());
                                data.setAuthorRuby(fileMetaData.getAuthor().getRuby());
                                data.setPublisher(fileMetaData.getPublisher().getName());
                                data.setPublisherRuby(fileMetaData.getPublisher().getRuby());
                                data.setKeyword(fileMetaData.getKeyword());
                                data.setGenre1(fileMetaData.getGenre1());
                                data.setGenre2(fileMetaData.getGenre2());
                                data.setRating(fileMetaData.getRating());
                                data.setCoverDate(fileMetaData.getCoverDate());
                                data.setDescriptionNotice(fileMetaData.getDescription().getNotice());
                                data.setDescriptionDetails(fileMetaData.getDescription().getDetails());
                                // The user ID is passed through encodeUID before being stored,
                                // rather than copied directly from the metadata.
                                data.setUserId(MrswMeCLSupporter.encodeUID(fileMetaData.getUserId()));
                            }
                        }
                        listener.onGetContentData(contentId, data);
                    }
                };
                // metadata.xml is requested by its bare file name, so the supporter resolves it
                // against the content's cache root and the root URL it was built with.
                cacheFileSupporter.getRequestFile("metadata.xml", getFinishCallback);
            }
        });

        // Returns 0 as soon as the lookup has started; the content data reaches the listener later
        // through the callbacks above.
        return 0;
    }

    /**
     * 最後に閲覧した DocumentState 情報を取得します. (再開対応)
     * @param contentId     コンテンツID
     * @return              DocumentState 情報 (不正なパラメータの場合、内容が空の情報が返ります。)
     */
    public MCODocumentState getDocumentState(String contentId) {
        // Returns an empty state instead of null when the library is uninitialized or the ID is
        // empty.
        MCODocumentState value = new MCODocumentState();

        if (!this.isInitialized() || TextUtils.isEmpty(contentId)) {
            return value;
        }

        // データベース呼び出し
        value = MrswLibraryDataBaseManager.getComicDocumentStateData(this.components.getContext(), contentId);

        // 同期用XMLデータを作成するためにフォーマットデータのXMLを展開しておく
        final String xml = MrswSyncDataXmlSupporter.exportDocumentStateXml(contentId, value);
        // Unlike getBookmarks, the sync XML here is built from the same object that is returned,
        // so the attached bytes describe exactly that state.
        if (!TextUtils.isEmpty(xml)) {
            value.setSyncFormatData(xml.getBytes());
        }

        return value;
    }

    /**
     * InputData.xml ファイルをデータベースより読み込みます.
     * @param  contentId    コンテンツID
     * @return  First: エラーコード<br>
     *              0:正常<br>
     *              -20101:パラメータエラー<br>
     *              -20102:未初期化<br>
     *              -20999:読み込みエラー<br>
     *          Second: InputData.xml ファイルデータ (バイナリ形式)
     */
    public Pair<Integer, byte[]> getInputData(String contentId) {
        byte[] value = null;

        // Every error pair carries null as its second element, so callers must check the code in
        // first before using second.
        if (!this.isInitialized()) {
            return Pair.create(-20102, value);
        }

        if (TextUtils.isEmpty(contentId)) {
            return Pair.create(-20101, value);
        }

        // InputData.xml ファイルの読み込み.
        value = InputDataXmlSupporter.getInputData(this.components.getContext(), contentId);
        // A null result from the supporter is treated as a read error (-20999), distinct from the
        // parameter and initialization errors.
        if (value == null) {
            return Pair.create(-20999, (byte[]) null);
        }

        return Pair.create(0, value);
    }

    /**
     * InputData.xml ファイルをデータベースより読み込み任意のパスにエクスポートします.
     * @param  contentId    コンテンツID
     * @param  filePath     ファイルの出力先ディレクトリ (InputData.xml が付加されます)
     * @return  0:正常<br>
     *          -20101:パラメータエラー<br>
     *          -20102:未初期化<br>
     *          -20999:読み込み書き込みエラー<br>
     */
    public int getInputDataXmlFile(String contentId, String filePath) {
        if (!this.isInitialized()) {
            return -20102;
        }

        // filePath names a directory here, and the fixed name InputData.xml is appended to it.
        // This differs from setInputDataXmlFile, which expects the full file path.
        if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(filePath)) {
            return -20101;
        }

        // 出力先ディレクトリに InputData.xml のファイル名を付加
        filePath = MrswFileUtils.appendPathStrings(filePath, "InputData.xml");

        // InputData.xml ファイルの読み込み.
        if (!InputDataXmlSupporter.exportInputDataXml(this.components.getContext(), contentId, filePath)) {
            // A false result from the export is reported as -20999, whether reading or writing
            // failed.
            return -20999;
        }

        return 0;
    }

    @Override
    public android.support.v4.util.Pair<Integer, byte[]> getLogData(String logName) {
        return super.getLogData(logName);
    }

    @Override
    public int getLogFile(String logName, String filePath) {
        return super.getLogFile(logName, filePath);
    }

    /**
     * 現在閲覧しているコンテンツのページ数を取得します.<br>
     *
     * @param status&nbsp;&nbsp;&nbsp;現在のステータス (単一ブックマーク、ステータスのどちらかの形式を取ります) <br>
     * @return 1以上: ページ数<br>
     *         -1: ページ数が取得できない状態、または未初期化<br>
     */
    public int getPageNumber(MCODocumentState status) {
        // The caller must pass a non-null status. Page numbers below 1 are reported as -1; for
        // example, 0 gives -1 and 5 gives 5.
        if (!this.isInitialized()) {
            return -1;
        }

        // 現在の page number の値を返します
        if (status.getPageNumber() >= 1) {
            return status.getPageNumber();
        }

        return -1;
    }

    /**
     * テキスト検索結果を取得します.<br>
     *
     * 処理結果はOnGetSearchResultsListenerに通知されるので、そこで受け取ってください。
     *
     * @param contentId
     * @param root
     * @param keyword 検索キーワード
     * @param listener テキスト検索結果を受け取るリスナー
     * @return 0:正常
     *         -20101:パラメータエラー<br>
     *         -20102:未初期化<br>
     */
    public synchronized int getSearchResults(String contentId,MCODocumentRoot root, String keyword, final OnGetSearchResultsListener listener) {
        if (!this.isInitialized()) {
            return -20102;
        }

        //パラメータのチェック
        if (TextUtils.isEmpty(contentId) || root == null || TextUtils.isEmpty(root.getUrl()) || TextUtils.isEmpty(keyword) || (listener == null)) {
            // The keyword must be non-empty, and the root URL is required because the content may
            // first have to be prepared from it.
            return -20101;
        }

        // Runs only after components.initialize and restartFlow have prepared the content. A
        // non-zero state is forwarded to the listener, and no search is started in that case.
        MrswCallbacks.MrswTaskPrepareSearchCallback callback = new MrswCallbacks.MrswTaskPrepareSearchCallback() {
            @Override
            public void onCallback(int state) {
                if (state != 0) {
                    listener.onCallback(state);
                    return;
                }

                // Both file paths, the encryptType and the language code are read from components,
                // so they reflect the request stored by the initialize call below.
                String stringsFilePath = MCComicLibrary.this.components.getCacheContentFilePath(MCComicLibrary.this.components.getLoadingFileNameStringsXml());
                MCFileStringsData stringsData = MrswFileLoader.loadStringsXml(stringsFilePath, MCComicLibrary.this.components.getEncryptType());

                String issueFilePath = MCComicLibrary.this.components.getCacheContentFilePath(MCComicLibrary.this.components.getLoadingFileNameIssueXml());
                // Declared final so the progress listener can reuse it to look up pages by sheet
                // number for every result batch.
                final MrswIssueXmlLoader issueXmlLoader = new MrswIssueXmlLoader(MCComicLibrary.this.components.getWorkingLanguageCode(), issueFilePath, MCComicLibrary.this.components.getEncryptType());

                MrswSearchListener callback = new MrswSearchListener() {
                    @Override
                    public void onCallback(int result) {
                        // The listener is told the final result first, and the stored search task
                        // is then cleared.
                        listener.onCallback(result);
                        MCComicLibrary.this.searchTask = null;
                    }

                    // The label map is not used; only the result list is converted into
                    // MCOSearchResult objects for the caller.
                    @Override
                    public void onProgressUpdate(android.support.v4.util.Pair<String, ArrayList<String>> labelMap,  ArrayList<MrswSearchResult> results) {
                        // 検索結果に関するサムネイルリストを作成する
                        ArrayList<MCOSearchResult> searchResults = new ArrayList<MCOSearchResult>();

                        for (MrswSearchResult result : results) {
                            MCOSearchResult mcoResult = new MCOSearchResult(result.getDocumentState(),
                                    result.getResultText(), result.getResultTextPrefix(),
                                    result.getResultTextMain(), result.getResultTextSuffix());

                            // 単一ブックマークからシート番号を取得してissue.xmlの「sheetNumber」属性と照らし合わせて該当したpageタグをListに格納していく
                            int sheetNumber = result.getDocumentState().getSheetNumber();
                            // Each hit's sheet number selects the pages of that sheet in
                            // issue.xml. For example, a hit on sheet 3 yields one thumbnail for
                            // each page listed under sheet 3.
                            ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pageList = issueXmlLoader.getPageListBySheetNumber(sheetNumber);
                            // When no page list is found, the result is still added, just without
                            // a thumbnail list.
                            if (pageList != null) {
                                ArrayList<MCOThumbnail> thumbnails = new ArrayList<MCOThumbnail>();
                                for ( MrswSheets.MrswSheet.MrswPages.MrswPage page : pageList ) {
                                    MCOThumbnail thumbnail = new MCOThumbnail( page );
                                    thumbnails.add( thumbnail );
                                }
                                mcoResult.setThumbnailList(thumbnails);
                            }

                            searchResults.add( mcoResult );
                        }

                        // The listener receives only the results converted from this batch,
                        // together with the content ID.
                        listener.onGetSearchResults(contentId, searchResults);
                    }
                };

                // Kept in a field so the search can be reached outside this callback; the keyword
                // is passed as the task's execution argument.
                MCComicLibrary.this.searchTask = new SearchTask(contentId, stringsData, issueXmlLoader, callback);
                MrswTaskSupporter.executeTask(MCComicLibrary.this.searchTask, keyword);
            }
        };

        // 初期化
        this.components.initialize(contentId, root, callback);

        //　処理実行
        return this.restartFlow();
    }

    /**
     * サムネイル画像を取得します.<br>
     * OnGetThumbnailListener#onCallbackに画像データが渡されます.<br>
     *
     * @param contentId
     * @param root
     * @param thumbnailPath サムネイルのパス<br>
     * @param listener   サムネイル画像を受け取るリスナー<br>
     * @return 0:正常<br>
     *         -20101:パラメータエラー<br>
     *         -20102:未初期化<br>
     */
    public synchronized int getThumbnail(String contentId, MCODocumentRoot root, String thumbnailPath, final OnGetThumbnailListener listener) {
        if (!this.isInitialized()) {
            return -20102;
        }

        //パラメータのチェック
        if (TextUtils.isEmpty(contentId) || (root == null) || TextUtils.isEmpty(root.getUrl()) || TextUtils.isEmpty(thumbnailPath) || listener == null) {
            // All five parameters are required, even though only the root, ID and path are used to
            // locate the image.
            return -20101;
        }

        final String cacheRoot = MrswFileUtils.appendPathStrings(
                this.getCacheRootDirectory(), contentId);
        // Passes the supporter's state code and bitmap through unchanged, so the listener must
        // inspect the state itself.
        MrswCallbacks.MrswTaskGetBitmapCallback callback = new MrswCallbacks.MrswTaskGetBitmapCallback() {
            @Override
            public void onFinished(int state, Bitmap bitmap) {
                listener.onCallback(state, bitmap);
            }
        };
        // Like getContentData, this uses its own supporter and leaves the components state
        // unchanged.
        new MrswCacheFileSupporter(this.components.getContext(), contentId, cacheRoot, root).getThumbnail(thumbnailPath, callback);

        // Returns 0 once the request is issued; the image arrives later through the callback.
        return 0;
    }

    @Override
    public int initialize(Context context, String cacheDirectory) {
        return super.initialize(context, cacheDirectory);
    }

    /**
     * ブックマーク情報を設定します.<br>
     * ※同期のための関数<br>
     *
     * @param contentId      コンテンツID
     * @param bookmarkBytes bookmarkbaes データ
     * @return  0:正常<br>
     *          -20101: コンテンツIDが未指定<br>
     *          -20102: 未初期化<br>
     *          -20220: bookmarkBytes 解析エラー<br>
     */
    public int setBookmarks(String contentId, byte[] bookmarkBytes) {
        // Only the content ID is validated; the byte array goes straight into the input stream.
        if (!this.isInitialized()) {
            return -20102;
        }

        if (TextUtils.isEmpty(contentId)) {
            return -20101;
        }

        // バイドデータからstream経由でデータを取得
        final ByteArrayInputStream bys = new ByteArrayInputStream(bookmarkBytes);

        // The finally block closes the stream on every exit, including the early -20220 returns
        // inside the try.
        try {
            MrswBookmarks properties = MrswSyncDataXmlParser.getBookmarksSyncFormatParser(bys);
            if (properties == null) {
                return -20220;
            }
            // The namespace must equal BOOKMARK_XML_NAME_SPACE, ignoring case. A missing or
            // different namespace, such as the document-state one, is rejected with -20220 before
            // anything is written.
            if (properties.getXmlns() == null || !properties.getXmlns().equalsIgnoreCase(MrswSyncDataXmlSupporter.BOOKMARK_XML_NAME_SPACE)) {
                return -20220;
            }

            // DBに設定
            MrswLibraryDataBaseManager.setBookmarkForSyncData(this.components.getContext(), contentId, properties.getProperties());
        }
        finally {
            // 後始末
            MrswFileUtils.closeSilently(bys);
        }

        return 0;
    }

    /**
     * 現在の DocumentState 情報を登録します.<br>
     *
     * @param contentId     コンテンツID
     * @param state         DocumentState 情報
     * @return  0:正常<br>
     *          -20101:コンテンツIDが未指定<br>
     *          -20102:未初期化<br>
     */
    public int setDocumentState(String contentId, MCODocumentState state) {
        if (!this.isInitialized()) {
            return -20102;
        }

        // A state with an empty page ID is rejected, because the page ID is what the stored
        // bookmark is keyed on.
        if (TextUtils.isEmpty(contentId) || (state == null) || TextUtils.isEmpty(state.getPageId())) {
            return -20101;
        }

        // データベース呼び出し
        MrswLibraryDataBaseManager.setEnableBookmarkForState(this.components.getContext(), contentId, state.getPageId(), state.getPageNumber());

        return 0;
    }

    /**
     * 現在の DocumentState 情報を設定します.<br>
     * ※同期のための関数<br>
     *
     * @param contentId コンテンツID<br>
     * @param statusBytes statusbaes データ<br>
     * @return 0:正常<br>
     *         -20101: コンテンツIDが未指定<br>
     *         -20102: 未初期化<br>
     *         -20220: statusBytes 解析エラー<br>
     */
    public int setDocumentState(String contentId, byte[] statusBytes) {
        if (!this.isInitialized()) {
            return -20102;
        }

        if (TextUtils.isEmpty(contentId)) {
            return -20101;
        }

        // バイドデータからstream経由でデータを取得
        ByteArrayInputStream bis = new ByteArrayInputStream(statusBytes);

        try {
            MrswDocumentState properties = MrswSyncDataXmlParser.getDocumentStateSyncFormatParser(bis);
            if (properties == null) {
                return -20220;
            }
            // Accepts only STATE_XML_NAME_SPACE, ignoring case, so bookmark sync XML passed here
            // fails with -20220.
            if (properties.getXmlns() == null || !properties.getXmlns().equalsIgnoreCase(MrswSyncDataXmlSupporter.STATE_XML_NAME_SPACE)) {
                return -20220;
            }
            // XML that parses correctly but has no page ID is reported as -20101, the same code
            // used for an empty content ID.
            if (TextUtils.isEmpty(properties.getPageId())) {
                return -20101;
            }

            // データベース呼び出し
            MrswLibraryDataBaseManager.setEnableBookmarkForState(this.components.getContext(), contentId, properties.getPageId(), properties.getPageNumber());
        }
        finally {
            // 後始末
            MrswFileUtils.closeSilently(bis);
        }

        return 0;
    }

    @Override
    public void setEnabledAudioController(boolean enabled) {
        super.setEnabledAudioController(enabled);
    }

    @Override
    public void setEnabledEditor(boolean enabled) {
        super.setEnabledEditor(enabled);
    }

    @Override
    public void setEnabledLogging(boolean enabled) {
        super.setEnabledLogging(enabled);
    }

    @Override
    public void setEnabledSpeech(boolean enabled) {
        super.setEnabledSpeech(enabled);
    }

    /**
     * InputData.xml ファイルを任意のパスから読み込みデータベースにインポートします.
     * @param  contentId    コンテンツID
     * @param  filePath     ファイルの読み込み先 (ファイル名を含むパスで指定してください)
     * @return  0:正常<br>
     *          -20101:パラメータエラー<br>
     *          -20102:未初期化<br>
     *          -20999:読み込み書き込みエラー<br>
     */
    public int setInputDataXmlFile(String contentId, String filePath) {
        // filePath must include the file name, unlike getInputDataXmlFile, which takes a directory
        // and appends InputData.xml.
        if (!this.isInitialized()) {
            return -20102;
        }

        if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(filePath)) {
            return -20101;
        }

        // InputData.xml ファイルのインポート
        if (!InputDataXmlSupporter.importInputDataXml(this.components.getContext(), contentId, filePath)) {
            // A false result from the import is reported as -20999, covering both read and write
            // failures.
            return -20999;
        }

        return 0;
    }

    @Override
    public void setScreenBackgroundColor(int backgroundColor) {
        super.setScreenBackgroundColor(backgroundColor);
    }

    @Override
    public void setServiceUriDictionary(String uri) {
        super.setServiceUriDictionary(uri);
    }

    @Override
    public void setServiceUriWebSearch(String uri) {
        super.setServiceUriWebSearch(uri);
    }

    @Override
    public void setWatermarkingResource(int watermarkResourceId) {
        super.setWatermarkingResource(watermarkResourceId);
    }

    @Override
    public void setWatermarkingResource(String watermarkPrivateKeyPath) {
        super.setWatermarkingResource(watermarkPrivateKeyPath);
    }

    /**
     * ビューアで対象コンテンツを表示します.<br>
     * 第一引数のactivityは、ビューアビューがPushされる親のActivityを設定します<br>
     * <p>
     *  @param activity プッシュするビューアの親Activity.<br>
     *  @param requestCode ビューアの結果をactivityのonActivityResultで受け取るリクエストコード.<br>
     *  @param contentId ビューアが表示するコンテンツID.<br>
     *  @param root コンテンツがあるURLルート.<br>
     *  @param isTrial 試し読み用のファイル (issue_trial.xml) を読み込む場合はtrueを指定します.<br>
     *  @param listener &nbsp; &nbsp; ビューアに関する各種コールバックを受け取るリスナー<br>
     *  @return 0:正常<br>
     *          -20101:パラメータエラー(不正なパラメータ)<br>
     *          -20102:未初期化<br>
     */
    public int showViewer(Activity activity, int requestCode, String contentId, MCODocumentRoot root, boolean isTrial, final OnShowViewerListener listener) {
        // Besides the checks shared with downloadContentFiles, a non-null activity is required,
        // because the viewer is started from it with the given request code.
        if (!this.isInitialized()) {
            return -20102;
        }

        // components.initialize stores the activity, request code, ID, root, trial flag and
        // listener before startWithProgress runs, and the code that startWithProgress returns is
        // passed back unchanged.
        if ((activity == null) || TextUtils.isEmpty(contentId) || (root == null) || TextUtils.isEmpty(root.getUrl()) || (listener == null)) {
            return -20101;
        }

        // 初期化
        this.components.initialize(activity, requestCode, contentId, root, isTrial, listener);

        //　処理実行 (進捗表示付き)
        return this.startWithProgress(activity);
    }
}
