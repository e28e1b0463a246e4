package jp.co.dalvozo.mccatalog.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswDocumentRoot;

/**
 * ドキュメントルート
 *
 *
 */
public class MCGDocumentRoot extends MrswDocumentRoot implements Serializable {

    /**
     * コンストラクタ
     */
    public MCGDocumentRoot() {
        // 継承元のメソッドを呼び出す
        super();
    }

    /**
     * コンストラクタ(オーバーロード)
     *
     * @param rootPath
     *            ドキュメントルートパス
     * @param portNo
     *            ドキュメントポート番号
     * @param htdocsPath
     *            DocumentRootからhtdocsディレクトリパス
     * @param contentPath
     *            htdocsからコンテンツディレクトリパス
     */
    public MCGDocumentRoot(String rootPath, int portNo, String htdocsPath, String contentPath) {
        // 継承元のメソッドを呼び出す
        super(rootPath, portNo, htdocsPath, contentPath);
    }

}
