/*
 * Holds a PopupWindow and its anchor view, building the window from the anchor's context and
 * giving subclasses two hooks: onInit runs in the constructor and onPreShow runs before setup.
 * Callers must call setContentView, then preShow, then show the window themselves through the
 * public popupWindow field and anchorView, because nothing here shows it. preShow throws if no
 * content view has been set, and each call reapplies wrap-content size, touch, focus and
 * outside-touch settings. PopupWindowItem is a separate value holder for a title, image, click
 * listener and clickable flag.
 */
package jp.co.dalvozo.common.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MrswPopupWindow {
    private View contentView;
    public final View anchorView;
    public final PopupWindow popupWindow;
    public final WindowManager windowManager;

    /**
     * アイテムの情報保持
     *
     */
    public static class PopupWindowItem {
        private String title;
        private Drawable image;
        private View.OnClickListener clickListener;
        private boolean clickable = true;

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public Drawable getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public boolean isClickable() {
            return this.clickable;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public void setImage(Drawable image) {
            this.image = image;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * MrswPopupWindowのコンストラクタ
     * 
     * @param anchorView
     *            {@link View} 親レイアウト
     */
    public MrswPopupWindow(final View anchorView) {
        this.anchorView = anchorView;

        // Both the window and the window manager come from the anchor's context, so the anchor
        // must be non-null.
        this.popupWindow = new PopupWindow(this.anchorView.getContext());
        this.windowManager = (WindowManager) this.anchorView.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // onInit runs inside this constructor, so in a subclass override the subclass's own field
        // initializers have not run yet; only the fields declared here are set.
        this.onInit();
    }

    /**
     * PopupWindow初期化
     */
    protected void onInit() {
        // No-op
    }

    /**
     * PopupWindowを表示する直前に実行される。
     */
    protected void onPreShow() {
        // No-op
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    /**
     * PopupWindowの表示 設定がある場合はこの時点でセットします。
     */
    public void preShow() {
        if (this.contentView == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        }
        // The hook runs before the fixed settings below. Any width, height, touch, focus or
        // background that a subclass sets on the window in onPreShow is therefore overwritten.
        this.onPreShow();

        // A BitmapDrawable with no bitmap gives the window a non-null background that draws
        // nothing.
        this.popupWindow
                .setBackgroundDrawable(new BitmapDrawable(anchorView.getContext().getResources()));
        this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);

        this.popupWindow.setContentView(contentView);
    }

    public void setContentView(int layoutResID) {
        final LayoutInflater inflater = (LayoutInflater) anchorView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null root means the layout's own root layout parameters are not
        // applied; the window size comes from preShow instead.
        this.setContentView(inflater.inflate(layoutResID, null));
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;

        // Storing the view is what lets preShow pass its null check; passing null here makes the
        // next preShow throw.
        this.popupWindow.setContentView(contentView);
    }

    public void setPopupWindowDismissListener(final PopupWindow.OnDismissListener listener) {
        this.popupWindow.setOnDismissListener(listener);
    }
}
