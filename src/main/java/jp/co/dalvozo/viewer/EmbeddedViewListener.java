/*
 * Hooks an embedded view implements for disposal, stop and tap handling.
 */
package jp.co.dalvozo.viewer;

interface EmbeddedViewListener {
	void dispose();

	boolean onStop();

	boolean onTap();
}
