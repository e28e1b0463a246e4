/*
 * Supplies a showcase target for a toolbar action item by keeping only the toolbar and the item's
 * view id, and finding the view again on each getPoint call so its position is measured when the
 * showcase asks.
 */
package jp.co.dalvozo.mccomic.common;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import android.graphics.Point;
import android.support.v7.widget.Toolbar;

/**
 * Toolbar内にActionItemViewが追加された時点では計算が出来ないため、
 * Targetのインスタンス生成は遅延させつつ、
 * ActionItemViewのターゲットを保持するクラスです。
 *
 */
public class ToolbarActionItemTarget implements Target {

    private final Toolbar toolbar;

    private final int viewId;

    /**
     * ToolbarActionItemTargetのコンストラクタ
     *
     * @param toolbar {@link #toolbar}
     * @param viewId  {@link #viewId}
     */
    public ToolbarActionItemTarget(Toolbar toolbar, int viewId) {
        this.toolbar = toolbar;
        this.viewId = viewId;
    }
    
    @Override
    public Point getPoint() {
        return new ViewTarget(toolbar.findViewById(viewId)).getPoint();
    }
}
