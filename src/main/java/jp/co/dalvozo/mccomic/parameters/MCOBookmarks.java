/*
 * Bookmark set that keeps its own property array, separate from the parent's, while id and sync
 * data come from the parent.
 */
package jp.co.dalvozo.mccomic.parameters;

import jp.co.dalvozo.common.parameters.MrswBookmarks;

public class MCOBookmarks extends MrswBookmarks
{
	/**
	 * Null until setProperties is called; getProperties hands back this array itself.
	 */
	private MCOBookmarksProperty properties[] = null;
	
	public MCOBookmarks()
	{
		super();
	}
	
	@Override
	public String getId()
	{
		return super.getId();
	}
	
	@Override
	public byte[] getSyncFormatData()
	{
		return super.getSyncFormatData();
	}
	
	@Override
	public MCOBookmarksProperty[] getProperties()
	{
		return properties;
	}
	
	@Deprecated
	public void setProperties(MCOBookmarksProperty[] properties)
	{
		this.properties = properties;
	}
}
