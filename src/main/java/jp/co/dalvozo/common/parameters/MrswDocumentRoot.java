/*
 * Serializable connection settings for a document root: base URL, port, account and password.
 * getDocumentFileUri joins a relative path onto the stored URL and rebuilds it as a URI carrying
 * the stored port, returning null when either step fails. String getters go through
 * MrswTextUtils.getBlankIfEmpty, and toString masks the password.
 */
package jp.co.dalvozo.common.parameters;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswTextUtils;

/**
 * コンテンツが保管されているルートへアクセスするためのデータを保持するためのクラス
 * <p> {@link #getAccount()}や{@link #getPassword()}、{@link #getUrl()}はnullが返却されずlengthが0である空文字列が
 *     設定されている可能性があります。
 * </p>
 *
 */
public class MrswDocumentRoot implements Serializable {

    /**
     * コンストラクタ
     */
    public MrswDocumentRoot() {
    }

    /**
     * コンストラクタ
     * @param url		ドキュメントルートのURL
     * @param portNo	ポート番号
     * @param account	アクセスに必要なアカウント
     * @param password	アクセスに必要なパスワード
     */
    public MrswDocumentRoot(String url, int portNo, String account, String password) {
        initialize(url, portNo, account, password);
    }

    private String url;                 //!< ドキュメントルートのURL
    private String account;             //!< アクセスに必要なアカウント
    private String password;            //!< アクセスに必要なパスワード
    /**
     * The value 80 applies only to the no-argument constructor; the four-argument constructor and
     * setPortNo overwrite it with any int, unchecked.
     */
    private int portNo = 80;            //!< ポート番号

    /**
     * Used by the four-argument constructor; it stores every argument as given, without
     * validation.
     */
    private void initialize(String url, int portNo, String account, String password) {
        this.url = url;
        this.portNo = portNo;
        this.account = account;
        this.password = password;
    }

    /**
     * アクセスに必要なアカウントを取得する
     * @return アカウントを返す
     */
    public String getAccount() {
        return MrswTextUtils.getBlankIfEmpty(account);
    }

    /**
     * 入力したパスをドキュメントルートのURLに連結し、設定されたポート番号でファイルのURIを出力します
     * @param path		変換をかけたいパス
     * @return	ファイルのURI、nullが返却された場合変換失敗しています。
     */
    public URI getDocumentFileUri(String path) {

        URI ret = null;

        try {
            // The joined string must parse as an absolute URL with a known protocol; otherwise
            // MalformedURLException leads to a null result.
            URL url = new URL(MrswFileUtils.appendPathStrings(this.url, path));
            ret = new URI(url.getProtocol(), null, url.getHost(), portNo, url.getPath(), url.getQuery(), null);
        }
        catch (MalformedURLException e) {
        }
        catch (URISyntaxException e) {
        }

        // Null signals failure; both exceptions are swallowed, so callers must check the result
        // before use.
        return ret;
    }

    /**
     * アクセスに必要なパスワードを取得する
     * @return パスワードを返す
     */
    public String getPassword() {
        return MrswTextUtils.getBlankIfEmpty(password);
    }

    /**
     * ポートNoを取得する
     * @return ポートNoを返す
     */
    public int getPortNo() {
        return portNo;
    }

    /**
     * ドキュメントルートのURLを取得する
     * @return ドキュメントルートのURLを返す
     */
    public String getUrl() {
        return MrswTextUtils.getBlankIfEmpty(url);
    }

    /**
     * アクセスに必要なアカウントを設定する
     * @param account    設定するアカウント
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * アクセスに必要なパスワードを設定する
     * @param password  設定するパスワード
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * ポートNoを設定する
     * @param portNo    設定するポートNo
     */
    public void setPortNo(int portNo) {
        this.portNo = portNo;
    }

    /**
     * ドキュメントルートのURLを設定する
     * @param url   設定するURL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * このクラスの情報を文字列で返す
     * @return  このクラスの要素の文字列
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        sb.append("url=");
        sb.append(this.getUrl());
        sb.append(", ");
        sb.append("portNo=");
        sb.append(this.getPortNo());
        sb.append(", ");
        sb.append("account=");
        sb.append(this.getAccount());
        sb.append(", ");
        sb.append("password=");
        // Reveals only whether a password is set: an empty one prints nothing, and anything else
        // prints eight asterisks regardless of its length.
        sb.append(this.getPassword().length() == 0 ? "" : "********");
        sb.append(" }");
        return sb.toString();
    }
}
