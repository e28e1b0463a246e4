/*
 * Narrows MrswBookmarksProperty so its document state is typed as MCMDocumentState. Every other
 * getter returns the superclass value unchanged.
 */
package jp.co.dalvozo.mcmagazine.parameters;

import jp.co.dalvozo.common.parameters.MrswBookmarksProperty;

public class MCMBookmarksProperty extends MrswBookmarksProperty {

	@Override
	@Deprecated
	public String getComment() {
		return super.getComment();
	}   // getComment

	@Override
	public String getDatetime() {
		return super.getDatetime();
	}   // getDatetime

	@Override
	public String getDeviceType() {
		return super.getDeviceType();
	}   // getDeviceType

	@Override
	public MCMDocumentState getDocumentState() {
		// The cast throws ClassCastException if the stored state is a different MrswDocumentState
		// subtype.
		return (MCMDocumentState)super.getDocumentState();
	}   // getDocumentState

	@Override
	public String getImagePath() {
		return super.getImagePath();
	}   // getImagePath

	@Override
	public String getLabel() {
		return super.getLabel();
	}   // getLabel

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
    }   // isEnabled

}
