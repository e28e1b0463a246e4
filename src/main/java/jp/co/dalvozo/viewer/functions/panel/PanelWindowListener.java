/*
 * Callbacks a panel window uses to report page changes and request closing.
 */
package jp.co.dalvozo.viewer.functions.panel;

public interface PanelWindowListener {
    boolean onChangePage(int nPageNumber);
    void onCloseWindow();
}
