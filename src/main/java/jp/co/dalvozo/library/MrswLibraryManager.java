/*
 * Holds one process-wide viewer library manager that the rest of the code reaches through
 * getInstance after createInstance has built it from viewer and content component sets. The
 * constructor loads the cached issue XML and adjusts it for Japanese or unset working languages.
 * It then reads the platform animation durations. Most getters just pass through to the two
 * component sets. File loading runs through a cache file supporter that exists only after
 * initializeCacheFileSupporter, so each method that forwards to it does nothing before that. A few
 * mutable values, the bookmark and editor update flags and the last search string, are only stored
 * here for other code to set and read.
 */
package jp.co.dalvozo.library;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.MrswAdvertisementComponents;
import jp.co.dalvozo.common.components.MrswTweetComponents;
import jp.co.dalvozo.common.components.internal.MrswContentComponents;
import jp.co.dalvozo.common.components.internal.MrswResourceComponents;
import jp.co.dalvozo.common.components.internal.MrswViewerComponents;
import jp.co.dalvozo.common.parameters.MrswDocumentRoot;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.library.file.MrswCacheFileSupporter;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;
import jp.co.dalvozo.viewer.functions.tweet.MrswTweetSupporter;

public final class MrswLibraryManager {

    /** Log tag for the class. */
    private static final String logTag = MrswLibraryManager.class.getSimpleName();

    /**
     * Set only by createInstance and null until its first call; each later call replaces it with a
     * fresh manager.
     */
    private static MrswLibraryManager instance = null;

    /**
     * Stays null until initializeCacheFileSupporter runs, which is why every forwarding method
     * checks it first.
     */
    private MrswCacheFileSupporter cacheFileSupporter = null;

    /**
     * Built once in the constructor from the cached issue XML and possibly adjusted there for the
     * working language.
     */
    private MrswIssueXmlLoader issueXmlLoader = null;

    /**
     * A value of -1 means the spine has not been read yet; getSpine fills it from the issue XML
     * loader on first use.
     */
    private int cachedSpine = -1;

    private MrswContentComponents contentComponents = null;

    private MrswViewerComponents viewerComponents = null;

    /**
     * Filled lazily by getCacheContentDirectoryPath; an empty string counts as unset just like
     * null.
     */
    private String contentDirectoryPath = null;

    private MrswPreferences preferences = null;

    /**
     * Only stored and returned here; other code sets it and reads it back.
     */
    private boolean updateBookmarkFlag = false;

    private boolean updateEditorFlag = false;

    /**
     * Kept so a later search can start from the previous query; null until setLastSearchString is
     * called.
     */
    private String lastSearchString = null;

    /** アニメーション時間(短い) */
    public final int TIME_SHORT;

    /** アニメーション時間(中間) */
    public final int TIME_MEDIUM;

    /** アニメーション時間(長い) */
    public final int TIME_LONG;

    /**
     * Constructor
     */
    private MrswLibraryManager(Context context,
                               MrswViewerComponents viewerComponents,
                               MrswContentComponents contentComponents) {
        // The component sets must be assigned before the calls below, since
        // getWorkingLanguageCode, getCacheContentFilePath and getEncryptType all read them.
        this.viewerComponents = viewerComponents;
        this.contentComponents = contentComponents;

        preferences = MrswPreferences.getInstance(context);

        // May be null or empty; TextUtils.isEmpty accepts null, so code.equals is only reached for
        // a non-empty code.
        final String code = getWorkingLanguageCode();
        // The path is the cache root, then the content ID, then the issue XML file name, so this
        // call also fills contentDirectoryPath during construction.
        this.issueXmlLoader = new MrswIssueXmlLoader(code, getCacheContentFilePath(getLoadingIssueXml()), getEncryptType());

        // 発行xmlにcompositionタグがない場合、日本語のみルビ操作を有効化する。
        if (TextUtils.isEmpty(code) || code.equals("ja")) {
            // The default only applies when the issue XML has no composition tag, so an explicit
            // tag always wins over it.
            if (!issueXmlLoader.getComposition().isExistTag()) {
                MCFileIssueData.MrswComposition composition = new MCFileIssueData.MrswComposition();
                composition.setEnabled(true);
                composition.setChangeableRubyVisibility(true);
                issueXmlLoader.setComposition(composition);
            }
        }

        // 日本語の場合、テキストハイライト機能を有効化する。
        if (TextUtils.isEmpty(code) || code.equals("ja")) {
            // Unlike the composition default, this overrides the issue XML setting for every
            // Japanese or unset language.
            issueXmlLoader.setSupportSpeechHighlight(true);
        }

        // The three durations come from the platform's standard short, medium and long animation
        // times and are fixed for the life of the instance.
        final Resources res = context.getResources();
        // アニメーションの時間(短い)
        TIME_SHORT = res.getInteger(android.R.integer.config_shortAnimTime);
        // アニメーションの時間(中間)
        TIME_MEDIUM = res.getInteger(android.R.integer.config_mediumAnimTime);
        // アニメーションの時間(長い)
        TIME_LONG = res.getInteger(android.R.integer.config_longAnimTime);
    }

    /**
     * インスタンスを生成する
     * @param viewerComponents - Viewer部品群
     * @param contentComponents - コンテンツ部品群
     * @return インスタンス
     */
    public static synchronized MrswLibraryManager createInstance(Context context,
                                                                MrswViewerComponents viewerComponents,
                                                                MrswContentComponents contentComponents) {

        // No existing instance is reused, so the issue XML is reloaded and all lazily cached state
        // starts fresh.
        instance = new MrswLibraryManager(context, viewerComponents, contentComponents);

        return instance;
    }

    /**
     * Returns null until createInstance has been called.
     */
    public static MrswLibraryManager getInstance() {
        return instance;
    }

    /**
     * If the cache file supporter has not been initialized, the request is silently dropped and
     * the callback is never registered.
     */
    public void addRequest(String id, int priority, MrswCallbacks.MrswRequestCallback callback) {
        if (cacheFileSupporter != null) {
            cacheFileSupporter.addRequest(id, priority, callback);
        }
    }

    /**
     * 進捗読み込みをキャンセルする
     */
    public void cancelProgressive() {
        if (cacheFileSupporter != null) {
            cacheFileSupporter.cancelProgressive();
        }
    }

    /**
     * 広告要素群情報を取得する
     * @return 広告要素群情報
     */
    public MrswAdvertisementComponents getAdvertisementComponents() {
        return viewerComponents.getAdvertisementComponents();
    }

    /**
     * コンテンツキャッシュディレクトリパスを取得する
     * @return コンテンツキャッシュディレクトリパス
     */
    public String getCacheContentDirectoryPath() {
        // The path is built once from the cache root and the content ID and then reused; the
        // content components never change for an instance, so the cached value stays valid.
        if (TextUtils.isEmpty(contentDirectoryPath) == true) {
            contentDirectoryPath = MrswFileUtils.appendPathStrings(viewerComponents.getCacheRootDirectoryPath(), getContentId());
        }

        return contentDirectoryPath;
    }

    /**
     * コンテンツキャッシュファイルパスを取得する
     * @param path - コンテンツファイルパス
     * @return コンテンツキャッシュファイルパス
     */
    public String getCacheContentFilePath(String path) {
        // Every cached file lives under the content directory, so the result is the root, the
        // content ID and then this relative path.
        return MrswFileUtils.appendPathStrings(getCacheContentDirectoryPath(), path);
    }

    /**
     * コンテンツIDを取得する
     * @return コンテンツID
     */
    public String getContentId() {
        return contentComponents.getContentId();
    }

    /**
     * コンテンツタイプを取得する
     * @return コンテンツタイプ
     */
    public int getContentType() {
        return contentComponents.getContentType();
    }

    /**
     * ドキュメントのルートを取得する
     * @return ドキュメントのルート
     */
    public MrswDocumentRoot getDocumentRoot() {
        return contentComponents.getDocumentRoot();
    }

    /**
     * 暗号化タイプを取得する
     * @return 暗号化タイプ
     */
    public int getEncryptType() {
        return contentComponents.getEncryptType();
    }

    public MrswIssueXmlLoader getIssueXmlLoader() {
        return issueXmlLoader;
    }

    /**
     * 最後の検索文字列を取得する
     * @return 検索文字列
     */
    public String getLastSearchString() {
        return lastSearchString;
    }

    /**
     * コンテンツロード中のファイルリストのファイル名を取得する
     * @return コンテンツロード中のファイルリストのファイル名
     */
    public String getLoadingFilelist() {
        return contentComponents.getLoadingFileNameFilelist();
    }

    /**
     * コンテンツロード中の発行xmlのファイル名を取得する
     * @return コンテンツロード中の発行xmlのファイル名
     */
    public String getLoadingIssueXml() {
        return contentComponents.getLoadingFileNameIssueXml();
    }

    /**
     * コンテンツロード中のストリングxmlのファイル名を取得する
     * @return コンテンツロード中のストリングxmlのファイル名
     */
    public String getLoadingStringsXml() {
        return contentComponents.getLoadingFileNameStringsXml();
    }

    /**
     * コンテンツロードタイプを取得する(試し読み=2、通常=1)
     * @return コンテンツロードタイプ
     */
    public int getLoadingType() {
        // For example, a trial content gives 2 and any other content gives 1.
        return isTrial() == true ? 2 : 1;
    }

    /**
     * メタデータのカバー画像のパスを取得する
     * @return メタデータのカバー画像のパス
     */
    public String getMetadataCoverPath() {
        return contentComponents.getMetadataCoverPath();
    }

    /**
     * メタデータの説明を取得する
     * @return メタデータの説明
     */
    public String getMetadataDescription() {
        return contentComponents.getMetadataDescription();
    }

    /**
     * プライマリー言語を取得する
     * @return プライマリー言語
     */
    public String getMetadataPrimaryLanguage() {
        return contentComponents.getMetadataPrimaryLanguage();
    }

    /**
     * タイトルを取得する
     * @return タイトル
     */
    public String getMetadataTitle() {
        return contentComponents.getMetadataTitle();
    }

    /**
     * メタデータのUIDを取得する
     * @return UID
     */
    public String getMetadataUid() {
        return contentComponents.getMetadataUid();
    }

    /**
     * 設定派生クラスを取得する
     * @return 設定派生クラス
     */
    public MrswPreferences getPreferences() {
        return preferences;
    }

    /**
     * 背景色を取得する
     * @return 背景色
     */
    public int getScreenBackgroundColor(Context c) {
        return viewerComponents.getScreenBackgroundColor(c, getContentType());
    }

    /**
     * 辞書サービスへのスキームURIを取得する
     * @return 辞書スキームURI
     */
    public String getServiceUriDictionary() {
        return viewerComponents.getServiceUriDictionary();
    }

    /**
     * Webサービスへのスキームを取得する
     * @return スキームURI
     */
    public String getServiceUriWebSearch() {
        // If no web search URI is configured, a built-in search URL template with an @@(query)@@
        // marker is returned instead.
        return viewerComponents.getServiceUriWebSearch() != null ? viewerComponents.getServiceUriWebSearch()
                : "http://www.google.com/search?ie=UTF-8&q=@@(query)@@";
    }

    /**
     * 綴じ方向を取得する
     * @return 綴じ方向
     */
    public int getSpine() {
        // If the loader itself returns -1, the cache never fills and the issue XML loader is asked
        // again on each call.
        if (cachedSpine == -1) {
            cachedSpine = issueXmlLoader.getSpine();
        }
        return cachedSpine;
    }

    /**
     * Tweet関係の部品群を取得する
     * @return Tweet関係の部品群
     */
    public MrswTweetComponents getTweetComponents() {
        return viewerComponents.getTweetComponents();
    }

    /**
     * ウォーターマーキング用のリソースデータを取得する
     * @return リソースデータ
     */
    public MrswResourceComponents getWatermarkingResource() {
        return viewerComponents.getWatermarkingResource();
    }

    /**
     * ワーキングランゲージコードを取得する
     * @return ワーキングランゲージコード
     */
    public String getWorkingLanguageCode() {
        return viewerComponents.getWorkingLanguageCode();
    }

    /**
     * Each call loads and parses the strings XML again through the decrypt loader rather than
     * caching the result.
     */
    public boolean hasString() {
        // ファイルパスを組み立てる
        final String filePath = getCacheContentFilePath(getLoadingStringsXml());

        return MrswDecryptFileLoader.getInstance().loadStringsXml(filePath).hasStrings();
    }

    /**
     * キャッシュファイルサポータを初期化する
     * @param context - コンテキスト
     */
    public void initializeCacheFileSupporter(Context context) {
        // Any earlier supporter is replaced; the trial flag decides how the supporter treats the
        // content.
        cacheFileSupporter = new MrswCacheFileSupporter(context,
                                                        getContentId(),
                                                        getCacheContentDirectoryPath(),
                                                        getDocumentRoot(),
                                                        isTrial());
    }

    /**
     * 編集サポータを初期化する
     */
    public void initializeEditorSupporter() {
        // The editor supporter is set up only when the viewer components allow editing, so it
        // stays uninitialized otherwise.
        if (isEnabledEditor() == true) {
            MrswEditorSupporter.initialize(getContentId());
        }
    }

    /**
     * Tweetサポータを初期化する
     */
    public void initializeTweetSupporter() {
        // Likewise, tweet support is set up only when the viewer components enable it.
        if (isEnabledTweet() == true) {
            MrswTweetSupporter.initialize(viewerComponents.getTweetComponents());
        }
    }

    /**
     * 広告を表示するかの状態を取得する
     * @return 広告状態
     */
    public boolean isEnabledAdvertisement() {
        return viewerComponents.isEnabledAdvertisement();
    }

    /**
     * オーディオコントローラーを有効にしているかの状態を取得する
     * @return 有効状態
     */
    public boolean isEnabledAudioController() {
        return viewerComponents.isEnabledAudioController();
    }

    /**
     * 編集を可能としているかを取得する
     * @return 可能状態
     */
    public boolean isEnabledEditor() {
        return viewerComponents.isEnabledEditor();
    }

    /**
     * ログを可能としているかを取得する
     * @return 可能状態
     */
    public boolean isEnabledLogging() {
        return viewerComponents.isEnabledLogging();
    }

    /**
     * 読み上げをサポートしているかの状態を取得する
     * @return サポート状態
     */
    public boolean isEnabledSpeech() {
        // Speech needs both the viewer-level switch and the TTS setting from the issue XML; either
        // one being off disables it.
        return viewerComponents.isEnabledSpeech() && getIssueXmlLoader().getTts().isEnabled();
    }

    /**
     * Tweetをサポートしているかの状態を取得する
     * @return サポート状態
     */
    public boolean isEnabledTweet() {
        return viewerComponents.isEnabledTweet();
    }

    /**
     * ウォーターマーキングをサポートしているかの状態を取得する
     * @return サポート状態
     */
    public boolean isEnabledWatermarking() {
        return viewerComponents.isEnabledWatermarking();
    }

    /**
     * 対プロトコルがネットワークかどうかを取得する
     * @return ネットワーク状態
     */
    public boolean isNetworkContentUrl() {
        // Only protocol value 1 counts as network; every other value is treated as local.
        return contentComponents.getContentUrlProtocol() == 1;
    }

    /**
     * 暗号化タイプが0(=非暗号化)か？
     */
    public boolean isNonEncryptType() {
        // Encrypt type 0 means the content is not encrypted; any other value means it is.
        return contentComponents.getEncryptType() == 0;
    }

    public boolean isTrial() {
        return contentComponents.isTrial();
    }

    public boolean isUpdateBookmark() {
        return updateBookmarkFlag;
    }

    public boolean isUpdateEditor() {
        return updateEditorFlag;
    }

    /**
     * ストレージフラグをリフレッシュする
     */
    public void refreshStorageFlag() {
        // Like the other forwarding methods, this does nothing before
        // initializeCacheFileSupporter.
        if (cacheFileSupporter != null) {
            cacheFileSupporter.refreshStorageFlag();
        }
     }

    public void removeRequest(MrswCallbacks.MrswRequestCallback callback) {
        if (cacheFileSupporter != null) {
            cacheFileSupporter.removeRequest(callback);
        }
    }

    /**
     * 読み込み完了の合図を送る
     */
    public void setCompletion() {
        // Signals the supporter that loading has finished; it is skipped when no supporter exists.
        if (cacheFileSupporter != null) {
            cacheFileSupporter.setCompletion();
        }
    }

    public void setLastSearchString(String str) {
        lastSearchString = str;
    }

    public void setUpdateBookmark(boolean flag) {
        updateBookmarkFlag = flag;
    }

    public void setUpdateEditor(boolean flag) {
        updateEditorFlag = flag;
    }
    /**
     * コンテンツの進捗読み込みを開始する
     * @param listener - リスナー
     */
    public void startProgressive(MrswCallbacks.MrswTaskProgressCallback listener) {
        // Progressive loading starts only after initializeCacheFileSupporter; otherwise the
        // listener is never called.
        if (cacheFileSupporter != null) {
            // The supporter gets the file list name, encryption type and working language so it
            // can read and decrypt each listed file.
            cacheFileSupporter.startProgressive(getLoadingFilelist(), getEncryptType(), getWorkingLanguageCode(), listener);
        }
    }
}
