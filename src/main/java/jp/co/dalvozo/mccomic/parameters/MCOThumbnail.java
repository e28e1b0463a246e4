/*
 * Serializable thumbnail built from one page entry nested inside the sheets structure; each getter
 * returns the parent's value unchanged, and the class holds no state of its own.
 */
package jp.co.dalvozo.mccomic.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswThumbnail;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

public class MCOThumbnail extends MrswThumbnail implements Serializable
{
	public MCOThumbnail(MrswSheets.MrswSheet.MrswPages.MrswPage mrswPage)
	{
		super(mrswPage);
    }
    
    @Override
    public String getId()
    {
        return super.getId();
    }
    
    @Override
    public int getSheetNumber()
    {
        return super.getSheetNumber();
    }
    
    @Override
    public int getPageNumber()
    {
        return super.getPageNumber();
    }
    
    @Override
    public String getImagePath()
    {
        return super.getImagePath();
    }
}
