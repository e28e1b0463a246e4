/*
 * Serializable document state keyed by a page id; the two-argument constructor builds a copy of
 * another state under a chosen page id.
 */
package jp.co.dalvozo.mccomic.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswDocumentState;

public class MCODocumentState extends MrswDocumentState implements Serializable
{
	@Deprecated
	public MCODocumentState()
	{
		super();
	}
	
	public MCODocumentState(String pageId)
	{
		super();
		setPageId(pageId);
	}
	
	/**
	 * The page id comes from the argument, not the source; the source must be non-null, as its
	 * getters are called directly.
	 */
	public MCODocumentState(String pageId, MrswDocumentState mrswDocumentState)
	{
		super();
		setPageId(pageId);
		// MrswDocumentState
		setId(mrswDocumentState.getId());
		setSpine(mrswDocumentState.getSpine());
		setAssetId(mrswDocumentState.getAssetId());
		setRangeId(mrswDocumentState.getRangeId());
		setStartPosition(mrswDocumentState.getStartPosition());
		setEndPosition(mrswDocumentState.getEndPosition());
		setInfoFilePath(mrswDocumentState.getInfoFilePath());
		setPageNumber(mrswDocumentState.getPageNumber());
		setSheetNumber(mrswDocumentState.getSheetNumber());
	}
}
