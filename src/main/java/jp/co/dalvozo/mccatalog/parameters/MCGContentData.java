package jp.co.dalvozo.mccatalog.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.utils.MrswTextUtils;

/**
 * コンテンツデータ
 *
 *
 */
public class MCGContentData implements Serializable {

    /**
     * カバー日付の取得
     *
     * @return カバーの日付
     */
    public String getCoverDate() {
        // 空文字チェック
        return MrswTextUtils.getBlankIfEmpty(this.coverDate);
    }

    /**
     * カバー画像ファイルパスの取得
     *
     * @return 表紙画像ファイルパス
     */
    public String getCoverImagePath() {
        // 空文字チェック
        return MrswTextUtils.getBlankIfEmpty(this.coverImagePath);
    }

    /**
     * 書籍概要の取得
     *
     * @return 書籍概要
     */
    public String getDescriptionDetails() {
        // 空文字チェック
        return MrswTextUtils.getBlankIfEmpty(this.descriptionDetails);
    }

    /**
     * 書籍内容紹介の取得
     *
     * @return 書籍内容紹介
     */
    public String getDescriptionNotice() {
        // 空文字チェック
        return MrswTextUtils.getBlankIfEmpty(this.descriptionNotice);
    }

    /**
     * コンテンツのファイル数を取得する
     *
     * @return コンテンツのファイル数
     */
    public int getFileCountMax() {
        // フィールドの値を返す
        return this.fileCountMax;
    }

    /**
     * コンテンツファイルの進捗状態を取得する
     *
     * @return コンテンツファイルの進捗状態
     */
    public int getFileCountProgress() {
        // フィールドの値を返す
        return this.fileCountProgress;
    }

    /**
     * キーワードの取得
     *
     * @return キーワード
     */
    public String getKeyword() {
        // 空文字チェック
        return MrswTextUtils.getBlankIfEmpty(this.keyword);
    }

    /**
     * 言語の取得
     *
     * @return 言語
     */
    public String getLanguages() {
        // 空文字チェック
        return MrswTextUtils.getBlankIfEmpty(this.languages);
    }

    /**
     * タイトルの取得
     *
     * @return タイトル
     */
    public String getTitle() {
        // 空文字チェック
        return MrswTextUtils.getBlankIfEmpty(this.title);
    }

    /**
     * タイトルふりがなの取得
     *
     * @return タイトルふりがな
     */
    public String getTitleRuby() {
        // 空文字チェック
        return MrswTextUtils.getBlankIfEmpty(this.titleRuby);
    }

    /**
     * ユーザIDの取得
     *
     * @return ユーザID
     */
    public String getUserId() {
        // 空文字チェック
        return MrswTextUtils.getBlankIfEmpty(this.userId);
    }

    /**
     * カバー日付の設定
     *
     * @param coverDate
     *            設定するカバー日付
     */
    public void setCoverDate(String coverDate) {
        // 引数を設定
        this.coverDate = coverDate;
    }

    /**
     * カバー画像ファイルパスの設定
     *
     * @param coverImagePath
     *            設定する表紙画像ファイルパス
     */
    public void setCoverImagePath(String coverImagePath) {
        // 引数を設定
        this.coverImagePath = coverImagePath;
    }

    /**
     * 書籍概要の設定
     *
     * @param descriptionDetails
     *            設定する書籍概要
     */
    public void setDescriptionDetails(String descriptionDetails) {
        // 引数を設定
        this.descriptionDetails = descriptionDetails;
    }

    /**
     * 書籍内容紹介の設定
     *
     * @param descriptionNotice
     *            設定する書籍内容紹介
     */
    public void setDescriptionNotice(String descriptionNotice) {
        // 引数を設定
        this.descriptionNotice = descriptionNotice;
    }

    /**
     * コンテンツのファイル数の設定
     *
     * @param fileCountMax
     *            設定するコンテンツのファイル数
     */
    public void setFileCountMax(int fileCountMax) {
        // 引数を設定
        this.fileCountMax = fileCountMax;
    }

    /**
     * コンテンツファイルの進捗状態の設定
     *
     * @param fileCountProgress
     *            設定するコンテンツファイルの進捗状態
     */
    public void setFileCountProgress(int fileCountProgress) {
        // 引数を設定
        this.fileCountProgress = fileCountProgress;
    }

    /**
     * キーワードの設定
     *
     * @param keyword
     *            設定するキーワード
     */
    public void setKeyword(String keyword) {
        // 引数を設定
        this.keyword = keyword;
    }

    /**
     * 言語の設定
     *
     * @param languages
     *            設定する言語
     */
    public void setLanguages(String languages) {
        // 引数を設定
        this.languages = languages;
    }

    /**
     * タイトルの設定
     *
     * @param title
     *            設定するタイトル
     */
    public void setTitle(String title) {
        // 引数を設定
        this.title = title;
    }

    /**
     * タイトルふりがなの設定
     *
     * @param titleRuby
     *            設定するタイトルふりがな
     */
    public void setTitleRuby(String titleRuby) {
        // 引数を設定
        this.titleRuby = titleRuby;
    }

    /**
     * ユーザIDの設定
     *
     * @param userId
     *            設定するユーザID
     */
    public void setUserId(String userId) {
        // 引数を設定
        this.userId = userId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // 出力
        return "{ coverImagePath=" + this.getCoverImagePath() +
                ", languages=" + this.getLanguages() +
                ", title=" + this.getTitle() +
                ", titleRuby=" + this.getTitleRuby() +
                ", keyword=" + this.getKeyword() +
                ", coverDate=" + this.getCoverDate() +
                ", descriptionNotice=" + this.getDescriptionNotice() +
                ", descriptionDetails=" + this.getDescriptionDetails() +
                ", userId=" + this.getUserId() +
                ", fileCountMax=" + this.getFileCountMax() +
                ", fileCountProgress=" + this.getFileCountProgress() + " }";
    }

    // //////////////////////////////////////////////////////////////////////////
    // メンバ変数の宣言

    // ■メンバ変数

    /** カバー画像ファイルパス */
    private String coverImagePath;
    /** 言語 */
    private String languages;
    /** タイトル */
    private String title;
    /** タイトルふりがな */
    private String titleRuby;
    /** キーワード */
    private String keyword;
    /** カバー日付 */
    private String coverDate;
    /** 書籍内容紹介 */
    private String descriptionNotice;
    /** 書籍概要 */
    private String descriptionDetails;
    /** ユーザID */
    private String userId;
    /** コンテンツのファイル数 */
    private int fileCountMax;
    /** コンテンツファイルの進捗状態 */
    private int fileCountProgress;

}
