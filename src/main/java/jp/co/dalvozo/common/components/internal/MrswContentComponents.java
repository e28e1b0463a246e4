/*
 * Adds to the content base a trial flag fixed at construction, an uncensored flag, the names of
 * three files to load and five metadata strings. Each constructor mirrors a base constructor, so
 * the document root class still decides the content type and server settings; the trial flag is
 * stored only after super has run. The other fields stay null or false until their setters run.
 * setMetadata replaces all five metadata values at once, so passing null for any one of them
 * clears it.
 */
package jp.co.dalvozo.common.components.internal;

import java.io.Serializable;

import jp.co.dalvozo.mccatalog.parameters.MCGDocumentRoot;
import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mcmagazine.parameters.MCMDocumentRoot;

public class MrswContentComponents extends MrswContentBaseComponents implements Serializable {

    /**
     * Set only by the constructors and there is no setter, so it cannot change after creation.
     */
    private boolean trial = false;
    private boolean uncensored = false;

    /**
     * Stored exactly as given; nothing here checks or resolves these names.
     */
    private String loadingFileNameIssueXml = null;
    private String loadingFileNameFilelist = null;
    private String loadingFileNameStringsXml = null;

    /**
     * Null until setMetadata runs; after that, each getter returns the last value passed, null
     * included.
     */
    private String metadataTitle = null;
    private String metadataCoverPath = null;
    private String metadataDescription = null;
    private String metadataUid = null;
    private String metadataPrimaryLanguage = null;

    public MrswContentComponents(String contentId, MCGDocumentRoot documentRoot, boolean isTrial) {
        super(contentId, documentRoot);
        this.trial = isTrial;
    }

    public MrswContentComponents(String contentId, MCODocumentRoot documentRoot, boolean isTrial) {
        super(contentId, documentRoot);
        this.trial = isTrial;
    }

    public MrswContentComponents(String contentId, MCMDocumentRoot documentRoot, boolean isTrial) {
        super(contentId, documentRoot);
        this.trial = isTrial;
    }

    public String getLoadingFileNameFilelist() {
        return loadingFileNameFilelist;
    }

    public String getLoadingFileNameIssueXml() {
        return loadingFileNameIssueXml;
    }

    public String getLoadingFileNameStringsXml() {
        return loadingFileNameStringsXml;
    }

    public String getMetadataCoverPath() {
        return metadataCoverPath;
    }

    public String getMetadataDescription() {
        return metadataDescription;
    }

    public String getMetadataPrimaryLanguage() {
        return metadataPrimaryLanguage;
    }

    public String getMetadataTitle() {
        return metadataTitle;
    }

    public String getMetadataUid() {
        return metadataUid;
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean isUncensored() {
        return uncensored;
    }

    public void setLoadingFileNameFilelist(String filelistFileName) {
        this.loadingFileNameFilelist = filelistFileName;
    }

    public void setLoadingFileNameIssueXml(String issueXmlFileName) {
        this.loadingFileNameIssueXml = issueXmlFileName;
    }

    public void setLoadingFileNameStringsXml(String stringsXmlFileName) {
        this.loadingFileNameStringsXml = stringsXmlFileName;
    }

    public void setMetadata(String title, String coverPath, String description, String uid, String primaryLanguage) {
        this.metadataTitle = title;
        this.metadataCoverPath = coverPath;
        this.metadataDescription = description;
        this.metadataUid = uid;
        this.metadataPrimaryLanguage = primaryLanguage;
    }

    public void setUncensored(boolean uncensored) {
        this.uncensored = uncensored;
    }

}
