/*
 * A serializable value holder for one title's bibliographic and download-progress metadata, filled
 * through setters and read through getters. Setters store the value as given, including null.
 * Every String getter routes its field through MrswTextUtils.getBlankIfEmpty, while the two int
 * counters come back unchanged. toString assembles all fields in a fixed order from those getters,
 * so it shows the same values callers see.
 */
package jp.co.dalvozo.common.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.utils.MrswTextUtils;

/**
 * タイトル単位のデータ情報を保持するためのクラス
 * <p> 各項目のgetterメソッドは文字列出力のみ長さ0の文字列が返却される場合があります。
 *     詳細なデータ・概要を表す情報を保持します。
 * </p>
 *
 */
public class MrswContentData implements Serializable {
    /**
     * All String fields stay null until their setter runs, and no setter trims or validates its
     * argument.
     */
    private String coverImagePath;          //!< 書籍の表紙イメージのパス
    private String languages;               //!< コンテンツの言語（ISO639-1に準拠）
    private String title;                   //!< タイトル
    private String titleRuby;               //!< タイトルのふりがな
    private String title2;                  //!< タイトル２（サブタイトルなどを想定）
    private String volume;                  //!< 巻号
    private String number;                  //!< 発行号
    private String publisher;               //!< 発行者
    private String publisherRuby;           //!< 発行者のふりがな
    private String author;                  //!< 著者
    /**
     * Reading fields such as author and authorRuby are independent; nothing keeps a pair in step.
     */
    private String authorRuby;              //!< 著者のふりがな
    private String keyword;                 //!< キーワード
    private String genre1;                  //!< ジャンル１
    private String genre2;                  //!< ジャンル２
    /**
     * Held as free text like the other strings; nothing here parses it as a number.
     */
    private String rating;                  //!< 格付け
    /**
     * Kept as a String; no date format is parsed or checked in this class.
     */
    private String coverDate;               //!< 出版日
    private String descriptionNotice;       //!< ライセンス情報や権利表記などの注意書き
    private String descriptionDetails;      //!< メモや概要などのタイトルの説明
    /**
     * Serialized along with the rest of the content data, since no field in this class is
     * transient.
     */
    private String userId;                  //!< ユーザーID
    /**
     * Defaults to 0. Nothing ties it to fileCountProgress, so progress can exceed it, or either
     * can be negative if set that way.
     */
    private int fileCountMax;               //!< ファイルのダウンロード数の上限
    /**
     * Defaults to 0. A ratio such as progress 3 of max 12 must be computed by the caller, with a
     * guard for a max of 0.
     */
    private int fileCountProgress;          //!< ファイルのダウンロード済みの数

    /**
     * 著者を取得する
     * @return 著者を返す
     */
    public String getAuthor() {
        // Same pattern as every String getter here: the raw field is passed through
        // getBlankIfEmpty rather than returned directly.
        return MrswTextUtils.getBlankIfEmpty(author);
    }

    /**
     * 著者のふりがなを取得する
     * @return 著者のふりがなを返す
     */
    public String getAuthorRuby() {
        return MrswTextUtils.getBlankIfEmpty(authorRuby);
    }

    /**
     * 出版日を取得する
     * @return 出版日を返す
     */
    public String getCoverDate() {
        return MrswTextUtils.getBlankIfEmpty(coverDate);
    }

    /**
     * 書籍の表紙画像パスを取得する
     * @return 書籍の表紙画像パスを返す、未設定時は長さ0の文字列が返却されます
     */
    public String getCoverImagePath() {
        return MrswTextUtils.getBlankIfEmpty(coverImagePath);
    }

    /**
     * 概要を取得する
     * @return 概要を返す
     */
    public String getDescriptionDetails() {
        return MrswTextUtils.getBlankIfEmpty(descriptionDetails);
    }

    /**
     * 注意書きを取得する
     * @return 注意書きを返す
     */
    public String getDescriptionNotice() {
        return MrswTextUtils.getBlankIfEmpty(descriptionNotice);
    }

    /**
     * ファイル数の最大値を取得する
     * @return ファイル数の最大値を返す
     */
    public int getFileCountMax() {
        // Returned as stored with no normalization, unlike the String getters; it is 0 if never
        // set.
        return fileCountMax;
    }

    /**
     * ファイルのダウンロード済みの数を取得する
     * @return ファイルのダウンロード済みの数を返す
     */
    public int getFileCountProgress() {
        // Same as getFileCountMax: the raw int, 0 if never set.
        return fileCountProgress;
    }

    /**
     * ジャンル１を取得する
     * @return ジャンル１を返す
     */
    public String getGenre1() {
        return MrswTextUtils.getBlankIfEmpty(genre1);
    }

    /**
     * ジャンル２を取得する
     * @return ジャンル２を返す
     */
    public String getGenre2() {
        return MrswTextUtils.getBlankIfEmpty(genre2);
    }

    /**
     * キーワードを取得する
     * @return キーワードを返す
     */
    public String getKeyword() {
        return MrswTextUtils.getBlankIfEmpty(keyword);
    }

    /**
     * コンテンツの言語を取得する
     * <p>
     * ISO639-1に準拠した言語のコード
     * </p>
     * @return コンテンツの言語を返す
     */
    public String getLanguages() {
        // No check is made that the value really is an ISO 639-1 code.
        return MrswTextUtils.getBlankIfEmpty(languages);
    }

    /**
     * 発行号を取得する
     * @return 発行号を返す
     */
    public String getNumber() {
        return MrswTextUtils.getBlankIfEmpty(number);
    }

    /**
     * 発行者を取得する
     * @return 発行者を返す
     */
    public String getPublisher() {
        return MrswTextUtils.getBlankIfEmpty(publisher);
    }

    /**
     * 発行者のふりがなを取得する
     * @return 発行者のふりがなを返す
     */
    public String getPublisherRuby() {
        return MrswTextUtils.getBlankIfEmpty(publisherRuby);
    }

    /**
     * 格付けを取得する
     * @return 格付けを返す
     */
    public String getRating() {
        return MrswTextUtils.getBlankIfEmpty(rating);
    }

    /**
     * タイトルを取得する
     * @return タイトルを返す
     */
    public String getTitle() {
        return MrswTextUtils.getBlankIfEmpty(title);
    }

    /**
     * タイトル２を取得する
     * @return タイトル２を返す
     */
    public String getTitle2() {
        return MrswTextUtils.getBlankIfEmpty(title2);
    }

    /**
     * タイトルのふりがなを取得する
     * @return タイトルのふりがなを返す
     */
    public String getTitleRuby() {
        return MrswTextUtils.getBlankIfEmpty(titleRuby);
    }

    /**
     * ユーザーIDを取得する
     * @return ユーザーIDを返す
     */
    public String getUserId() {
        return MrswTextUtils.getBlankIfEmpty(userId);
    }

    /**
     * 巻号を取得する
     * @return 巻号を返す
     */
    public String getVolume() {
        return MrswTextUtils.getBlankIfEmpty(volume);
    }

    /**
     * 著者を設定する
     * @param author    設定する著者
     */
    public void setAuthor(String author) {
        // Stores the reference as given; any normalization happens only when the getter reads it.
        this.author = author;
    }

    /**
     * 著者のふりがなを設定する
     * @param authorRuby    設定する著者のふりがな
     */
    public void setAuthorRuby(String authorRuby) {
        this.authorRuby = authorRuby;
    }

    /**
     * 出版日を設定する
     * @param coverDate 設定する出版日
     */
    public void setCoverDate(String coverDate) {
        this.coverDate = coverDate;
    }

    /**
     * 書籍の表紙画像パスを設定する
     * @param coverImagePath    設定する書籍の表紙画像パス
     */
    public void setCoverImagePath(String coverImagePath) {
        // Only the path string is kept; no file is opened or checked here.
        this.coverImagePath = coverImagePath;
    }

    /**
     * 概要を設定する
     * @param descriptionDetails    設定する概要
     */
    public void setDescriptionDetails(String descriptionDetails) {
        this.descriptionDetails = descriptionDetails;
    }

    /**
     * 注意書きを設定する
     * @param descriptionNotice 設定する注意書き
     */
    public void setDescriptionNotice(String descriptionNotice) {
        this.descriptionNotice = descriptionNotice;
    }

    /**
     * ファイルの最大数を設定する
     * @param fileCountMax  設定するファイルの最大数
     */
    public void setFileCountMax(int fileCountMax) {
        // No range check: 0, negative values and values below fileCountProgress are all accepted.
        this.fileCountMax = fileCountMax;
    }

    /**
     * ファイルのダウンロード済み数を設定する
     * @param fileCountProgress 設定するファイルのダウンロード済み数
     */
    public void setFileCountProgress(int fileCountProgress) {
        // Overwrites the previous count rather than adding to it.
        this.fileCountProgress = fileCountProgress;
    }

    /**
     * ジャンル１を設定する
     * @param genre1    設定するジャンル１
     */
    public void setGenre1(String genre1) {
        this.genre1 = genre1;
    }

    /**
     * ジャンル２を設定する
     * @param genre2    設定するジャンル２
     */
    public void setGenre2(String genre2) {
        this.genre2 = genre2;
    }

    /**
     * キーワード情報を設定する
     * @param keyword   設定するキーワード
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * コンテンツの言語を設定する
     * <p>
     * ISO639-1に準拠した言語のコード
     * </p>
     * @param languages 設定するコンテンツの言語
     */
    public void setLanguages(String languages) {
        this.languages = languages;
    }

    /**
     * 発行号を設定する
     * @param number    設定する発行号
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * 発行者を設定する
     * @param publisher 設定する発行者
     */
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * 発行者のふりがなを設定する
     * @param publisherRuby 設定する発行者のふりがな
     */
    public void setPublisherRuby(String publisherRuby) {
        this.publisherRuby = publisherRuby;
    }

    /**
     * 格付けを設定する
     * @param rating    設定する格付け
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * タイトルを設定する
     * @param title 設定するタイトル
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * タイトル２を設定する
     * @param title2    設定するタイトル２
     */
    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    /**
     * タイトルのふりがなを設定する
     * @param titleRuby 設定するタイトルのふりがな
     */
    public void setTitleRuby(String titleRuby) {
        this.titleRuby = titleRuby;
    }

    /**
     * ユーザーIDを設定する
     * @param userId    設定するユーザーID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 巻号を設定する
     * @param volume    設定する巻号
     */
    public void setVolume(String volume) {
        // volume and number are separate Strings and neither is parsed, so "03" and "3" stay
        // distinct.
        this.volume = volume;
    }

    /**
     * このクラスの情報を文字列で返す
     * @return  このクラスの要素の文字列
     */
    public String toString() {
        // Builds a single-line description such as { coverImagePath=..., ... fileCountProgress=3
        // }, with fields in declaration order.
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        sb.append("coverImagePath=");
        // Reads through the getter, so this and every other String field appears as the getter
        // returns it, not as the raw field.
        sb.append(this.getCoverImagePath());
        // A separator follows every field except the last, which keeps the layout as { a=1, b=2 }.
        sb.append(", ");
        sb.append("languages=");
        sb.append(this.getLanguages());
        sb.append(", ");
        sb.append("title=");
        sb.append(this.getTitle());
        sb.append(", ");
        sb.append("titleRuby=");
        sb.append(this.getTitleRuby());
        sb.append(", ");
        sb.append("title2=");
        sb.append(this.getTitle2());
        sb.append(", ");
        sb.append("volume=");
        sb.append(this.getVolume());
        sb.append(", ");
        sb.append("number=");
        sb.append(this.getNumber());
        sb.append(", ");
        sb.append("publisher=");
        sb.append(this.getPublisher());
        sb.append(", ");
        sb.append("publisherRuby=");
        sb.append(this.getPublisherRuby());
        sb.append(", ");
        sb.append("author=");
        sb.append(this.getAuthor());
        sb.append(", ");
        sb.append("authorRuby=");
        sb.append(this.getAuthorRuby());
        sb.append(", ");
        sb.append("keyword=");
        sb.append(this.getKeyword());
        sb.append(", ");
        sb.append("genre1=");
        sb.append(this.getGenre1());
        sb.append(", ");
        sb.append("genre2=");
        sb.append(this.getGenre2());
        sb.append(", ");
        sb.append("rating=");
        sb.append(this.getRating());
        sb.append(", ");
        sb.append("coverDate=");
        sb.append(this.getCoverDate());
        sb.append(", ");
        sb.append("descriptionNotice=");
        sb.append(this.getDescriptionNotice());
        sb.append(", ");
        sb.append("descriptionDetails=");
        sb.append(this.getDescriptionDetails());
        sb.append(", ");
        sb.append("userId=");
        // The user ID appears in the output unmasked, unlike the password in
        // MrswDocumentRoot.toString.
        sb.append(this.getUserId());
        sb.append(", ");
        sb.append("fileCountMax=");
        // Ints are appended in decimal, so unset counters show as 0.
        sb.append(this.getFileCountMax());
        sb.append(", ");
        sb.append("fileCountProgress=");
        sb.append(this.getFileCountProgress());
        // Closes the brace opened at the start; no separator follows the last field.
        sb.append(" }");
        return sb.toString();
    }
}
