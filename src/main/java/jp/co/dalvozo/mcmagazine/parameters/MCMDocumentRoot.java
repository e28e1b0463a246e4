package jp.co.dalvozo.mcmagazine.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswDocumentRoot;

/**
 * DocumentRoot
 */
public class MCMDocumentRoot extends MrswDocumentRoot implements Serializable {

	public MCMDocumentRoot() {
		super();
	}   // MCMDocumentRoot

	/**
	 * コンストラクタ
	 *
	 * @param url			ドキュメントルート
	 * @param port_no		ポート番号
	 * @param account		アカウント
	 * @param password		パスワード
	 */
	public MCMDocumentRoot(String url, int port_no, String account, String password) {
		// Connection details are kept by MrswDocumentRoot; this class adds no fields.
		super(url, port_no, account, password);
	}   // MCMDocumentRoot

}
