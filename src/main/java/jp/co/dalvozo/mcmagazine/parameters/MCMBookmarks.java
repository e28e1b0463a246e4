/*
 * Specializes MrswBookmarks so that getProperties returns MCMBookmarksProperty items held in a
 * field of this class. The id and the sync data still come from the superclass.
 */
package jp.co.dalvozo.mcmagazine.parameters;

import jp.co.dalvozo.common.parameters.MrswBookmarks;

public class MCMBookmarks extends MrswBookmarks {

	private MCMBookmarksProperty[] properties4;

	@Override
	public String getId() {
		return super.getId();
	}   // getId

	@Override
	public MCMBookmarksProperty[] getProperties() {
		// Returns null until setProperties has been called. The superclass's own properties are
		// not consulted.
		return properties4;
	}   // getProperties

	@Override
	public byte[] getSyncFormatData() {
		return super.getSyncFormatData();
	}   // getSyncFormatData

	@Deprecated
	public void setProperties(MCMBookmarksProperty[] propertiesM) {
		this.properties4 = propertiesM;
	}

}
