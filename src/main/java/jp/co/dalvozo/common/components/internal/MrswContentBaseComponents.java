/*
 * Serializable base that records where a piece of content lives: its id, a numeric content type,
 * and the server URL, port, account and password. The class of the document root given to the
 * constructor decides the content type, and the server fields are copied from that root. Each
 * constructor sets the type and then calls the matching applyDocumentRoot overload, which passes
 * everything to setServerInfo, so the URL protocol code is derived together with the URL.
 * getDocumentRoot packs the server fields back into a new MrswDocumentRoot on each call.
 */
package jp.co.dalvozo.common.components.internal;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswDocumentRoot;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.mccatalog.parameters.MCGDocumentRoot;
import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mcmagazine.parameters.MCMDocumentRoot;

public abstract class MrswContentBaseComponents implements Serializable {

    private int contentType = 0;
    private String contentId = null;
    private String contentUrl = null;
    /**
     * 80 only until construction finishes, because every constructor overwrites it with the
     * document root's port.
     */
    private int serverPortNo = 80;
    private String serverAccount = null;
    private String serverPassword = null;
    private int contentUrlProtocol = 0;
    /**
     * Not taken from the document root; it stays 0 unless setEncryptType is called.
     */
    private int encryptType = 0;

    /**
     * The three constructors differ only in the root class and the code they record: 3 here, 2 for
     * MCODocumentRoot and 1 for MCMDocumentRoot. A null root ends in a NullPointerException when
     * its getters are called.
     */
    public MrswContentBaseComponents(String contentId, MCGDocumentRoot documentRoot) {
        this.contentType = 3;
        this.contentId = contentId;
        this.applyDocumentRoot(documentRoot);
    }

    public MrswContentBaseComponents(String contentId, MCODocumentRoot documentRoot) {
        this.contentType = 2;
        this.contentId = contentId;
        this.applyDocumentRoot(documentRoot);
    }

    public MrswContentBaseComponents(String contentId, MCMDocumentRoot documentRoot) {
        this.contentType = 1;
        this.contentId = contentId;
        this.applyDocumentRoot(documentRoot);
    }

    /**
     * The only place contentUrlProtocol is assigned, so it always matches the URL passed here.
     */
    private void setServerInfo(String contentUrl, int portNo, String account, String password) {
        this.contentUrl = contentUrl;
        this.serverPortNo = portNo;
        this.serverAccount = account;
        this.serverPassword = password;

        this.contentUrlProtocol = MrswFileUtils.getUrlProtocol(contentUrl);
    }

    private void applyDocumentRoot(MCGDocumentRoot documentRoot) {
        setServerInfo(documentRoot.getUrl(), documentRoot.getPortNo(), documentRoot.getAccount(), documentRoot.getPassword());
    }

    private void applyDocumentRoot(MCODocumentRoot documentRoot) {
        setServerInfo(documentRoot.getUrl(), documentRoot.getPortNo(), documentRoot.getAccount(), documentRoot.getPassword());
    }

    private void applyDocumentRoot(MCMDocumentRoot documentRoot) {
        setServerInfo(documentRoot.getUrl(), documentRoot.getPortNo(), documentRoot.getAccount(), documentRoot.getPassword());
    }

    public String getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getContentUrlProtocol() {
        return contentUrlProtocol;
    }

    /**
     * Builds a new object from the stored fields on every call, rather than returning the root
     * passed to the constructor.
     */
    public MrswDocumentRoot getDocumentRoot() {
        return new MrswDocumentRoot(contentUrl, serverPortNo, serverAccount, serverPassword);
    }

    public int getEncryptType() {
        return encryptType;
    }

    public String getServerAccount() {
        return serverAccount;
    }

    public String getServerPassword() {
        return serverPassword;
    }

    public int getServerPortNo() {
        return serverPortNo;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

}
