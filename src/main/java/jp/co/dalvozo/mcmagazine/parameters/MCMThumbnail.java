/*
 * Thumbnail for the magazine package, built from one MrswPage entry of an MrswSheets structure.
 * The page data is handed to MrswThumbnail, and every getter returns the superclass value
 * unchanged.
 */
package jp.co.dalvozo.mcmagazine.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswThumbnail;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

public class MCMThumbnail extends MrswThumbnail implements Serializable {

    public MCMThumbnail(MrswSheets.MrswSheet.MrswPages.MrswPage mrswPage) {
        super(mrswPage);
    }

    @Override
	public String getId() {
		return super.getId();
	}   // getId

	@Override
	public String getImagePath() {
		return super.getImagePath();
	}   // getImagePath

	@Override
	public int getPageNumber() {
		return super.getPageNumber();
	}   // getPageNumber

	@Override
	public int getSheetNumber() {
		return super.getSheetNumber();
	}   // getSheetNumber

}
