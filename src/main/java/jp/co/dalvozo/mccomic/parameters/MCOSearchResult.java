/*
 * Search hit holding the matched text in prefix, main and suffix parts, a page-aware copy of its
 * document state and a thumbnail list.
 */
package jp.co.dalvozo.mccomic.parameters;

import java.util.ArrayList;

import jp.co.dalvozo.common.parameters.MrswDocumentState;
import jp.co.dalvozo.common.parameters.MrswSearchResult;

public class MCOSearchResult extends MrswSearchResult
{
	private MCODocumentState documentState = null;
	/**
	 * Starts empty, so it is non-null unless setThumbnailList(null) is called; the getter returns
	 * this list itself, not a copy.
	 */
	private ArrayList<MCOThumbnail> thumbnailList = new ArrayList<MCOThumbnail>();
	
	public MCOSearchResult(MrswDocumentState documentState, String resultText, String resultTextPrefix, String resultTextMain, String resultTextSuffix) {
		super(documentState, resultText, resultTextPrefix, resultTextMain, resultTextSuffix);
		setResultText(resultText);
		setResultTextPrefix(resultTextPrefix);
		setResultTextMain(resultTextMain);
		setResultTextSuffix(resultTextSuffix);
		// Builds a new MCODocumentState under the given state's own page id, so getDocumentState
		// returns that copy, not the object passed in; a null state throws NullPointerException
		// here.
		setDocumentState(new MCODocumentState(documentState.getPageId(), documentState));
	}
	
	@Override
	public MCODocumentState getDocumentState()
	{
		return documentState;
	}
	
	public ArrayList<MCOThumbnail> getThumbnailList()
	{
		return thumbnailList;
	}
	
	@Override
	public String getResultText()
	{
		return super.getResultText();
	}
	
	@Override
	public String getResultTextPrefix()
	{
		return super.getResultTextPrefix();
	}
	
	@Override
	public String getResultTextMain()
	{
		return super.getResultTextMain();
	}
	
	@Override
	public String getResultTextSuffix()
	{
		return super.getResultTextSuffix();
	}
	
	public void setDocumentState(MCODocumentState documentState)
	{
		this.documentState = documentState;
	}
	
	public void setThumbnailList(ArrayList<MCOThumbnail> thumbnailList)
	{
		this.thumbnailList = thumbnailList;
	}
}
