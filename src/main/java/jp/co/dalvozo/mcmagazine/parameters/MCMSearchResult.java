/*
 * Search hit for the magazine package. It holds the result texts, its own MCMDocumentState copy of
 * the page state, and a list of MCMThumbnail entries that starts empty.
 */
package jp.co.dalvozo.mcmagazine.parameters;

import java.util.ArrayList;

import jp.co.dalvozo.common.parameters.MrswDocumentState;
import jp.co.dalvozo.common.parameters.MrswSearchResult;

public class MCMSearchResult extends MrswSearchResult {

	/**
	 * Kept apart from the superclass state; getDocumentState returns this field.
	 */
	private MCMDocumentState documentState4;

	private ArrayList<MCMThumbnail> thumbnailList = new ArrayList<MCMThumbnail>();

	public MCMSearchResult(MrswDocumentState documentState,
						   String resultText, String resultTextPrefix,
						   String resultTextMain, String resultTextSuffix) {
		super(documentState, resultText, resultTextPrefix, resultTextMain, resultTextSuffix);
		// The texts were already passed to super; these setters store them again.
		setResultText(resultText);
		setResultTextPrefix(resultTextPrefix);
		setResultTextMain(resultTextMain);
		setResultTextSuffix(resultTextSuffix);
		// Copies the given state into an MCMDocumentState under the same page id, so documentState
		// must not be null.
		setDocumentState(new MCMDocumentState(documentState.getPageId(), documentState));
	}


    @Override
    public MCMDocumentState getDocumentState() {
        return documentState4;
    }   //getDocumentState

    @Override
    public String getResultText() {
        return super.getResultText();
    }

    @Override
    public String getResultTextMain() {
        return super.getResultTextMain();
    }

    @Override
    public String getResultTextPrefix() {
        return super.getResultTextPrefix();
    }

    @Override
    public String getResultTextSuffix() {
        return super.getResultTextSuffix();
    }

    /**
     * Returns the live list, so callers that add to it change this result.
     */
    public ArrayList<MCMThumbnail> getThumbnailList() {
        return thumbnailList;
    }

    public void setDocumentState(MCMDocumentState documentState4) {
        this.documentState4 = documentState4;
    }

    /**
     * Replaces the list reference. After a null argument, getThumbnailList returns null.
     */
    public void setThumbnailList(ArrayList<MCMThumbnail> thumbnailList) {
        this.thumbnailList = thumbnailList;
    }

}
