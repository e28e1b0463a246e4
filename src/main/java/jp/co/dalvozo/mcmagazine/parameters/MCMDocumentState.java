/*
 * Document-state type for the magazine package. It is built either from a page id alone or by
 * copying the fields of an existing MrswDocumentState under a new page id.
 */
package jp.co.dalvozo.mcmagazine.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswDocumentState;

public class MCMDocumentState extends MrswDocumentState implements Serializable{

   @Deprecated
   public MCMDocumentState() {
       super();
    }   // MCMDocumentState

   /**
    * Only the page id is set; the other fields keep whatever the superclass starts with.
    */
   public MCMDocumentState(String pageid) {
       setPageId(pageid);
    }

    /**
     * Copies the nine fields listed below from documentState and takes the page id from the pageid
     * argument instead. A null documentState throws NullPointerException.
     */
    public MCMDocumentState(String pageid, MrswDocumentState documentState) {
        setPageId(pageid);
        setId(documentState.getId());
        setSpine(documentState.getSpine());
        setAssetId(documentState.getAssetId());
        setRangeId(documentState.getRangeId());
        setStartPosition(documentState.getStartPosition());
        setEndPosition(documentState.getEndPosition());
        setInfoFilePath(documentState.getInfoFilePath());
        setPageNumber(documentState.getPageNumber());
        setSheetNumber(documentState.getSheetNumber());
    }

}
