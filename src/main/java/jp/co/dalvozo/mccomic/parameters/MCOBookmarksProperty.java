/*
 * Bookmark entry whose getters all return the parent's values, with the document state narrowed to
 * the app's own type.
 */
package jp.co.dalvozo.mccomic.parameters;

import jp.co.dalvozo.common.parameters.MrswBookmarksProperty;

public class MCOBookmarksProperty extends MrswBookmarksProperty
{
	public MCOBookmarksProperty()
	{
		super();
	}
	
	@Override
	public boolean isEnabled()
	{
		return super.isEnabled();
	}
	
	@Override
	public String getLabel()
	{
		return super.getLabel();
	}
	
	@Override
	public String getDatetime()
	{
		return super.getDatetime();
	}
	
	@Override
	public String getDeviceType()
	{
		return super.getDeviceType();
	}
	
	@Override
	public MCODocumentState getDocumentState()
	{
		// The parent must hold an MCODocumentState or null here; any other MrswDocumentState
		// subtype makes this cast throw ClassCastException.
		return (MCODocumentState)super.getDocumentState();
	}
	
	@Override
	public String getImagePath()
	{
		return super.getImagePath();
	}
	
	@Override
	@Deprecated
	public String getComment()
	{
		return super.getComment();
	}
}
