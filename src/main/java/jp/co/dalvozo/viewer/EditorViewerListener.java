/*
 * Callbacks from an editor viewer for error status, dialog requests, layer updates and undo/redo
 * availability.
 */
package jp.co.dalvozo.viewer;

import android.os.Bundle;

/**
 * エディタ用ビューアのリスナー
 */
public interface EditorViewerListener {
    void onError(int status);

    void onShowDialog(int type, Bundle bundle);

    void onUpdateLayer(boolean registeredUserLayerList);

    void onUpdateStack(boolean canUndo, boolean canRedo);
}
