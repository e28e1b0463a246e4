/*
 * Popup window that points at an anchor view or a given rectangle and shows a row of items with an
 * arrow toward the anchor. The constructor inflates the frame layout through setWindowStyle and
 * picks the item layout through setItemStyle. Items are collected with addWindowItem, and show()
 * adds their views to the track container, then measures the content and places it. The horizontal
 * offset is kept on screen, the window goes above the anchor when it fits and below otherwise, and
 * the arrow's left margin aims it at the anchor's centre. computeVerticalOffset sets isAbove,
 * which the arrow choice and the animation choice read after it.
 */
package jp.co.dalvozo.viewer.floatwindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.common.widgets.MrswPopupWindow;
import jp.co.dalvozo.library.R;

class A_PopupWindow extends MrswPopupWindow {

    private int animStyle;
    private Rect anchorRect = null;
    private View contentView;
    private final Context context;
    private ImageView arrowDown;
    private ImageView arrowUp;
    /**
     * Written by computeVerticalOffset on each show and read afterwards by showAtAnchor and
     * applyAnimationStyle, so those reads must come after the vertical computation.
     */
    private boolean isAbove = true;
    private int itemLayoutId;
    private ArrayList<PopupWindowItem> items;
    private int itemStyle;
    private boolean layoutValid = false;
    private final LayoutInflater inflater;
    private ViewGroup trackContainer;
    private int windowStyle;

	public A_PopupWindow(View anchor) {
		// The defaults are windowStyle 2, which gives the non-1 layout, itemStyle 1, which gives
		// the button item layout, and animStyle 4, for which applyAnimationStyle sets nothing.
		this(anchor, null, 2, 1, 4);
	}

	public A_PopupWindow(View anchor, final Rect anchorRect) {
		this(anchor, anchorRect, 2, 1, 4);
	}

	public A_PopupWindow(View anchor, final Rect anchorRect, int windowStyle, int itemStyle, int animStyle) {
		super(anchor);
		this.context = anchor.getContext();
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<PopupWindowItem>();

		if (!(anchorRect == null))
			this.anchorRect = anchorRect;

		// This inflates the content view and finds the arrows and track container, all of which
		// populateItems and showAtAnchor dereference.
		this.setWindowStyle(windowStyle);
		this.setItemStyle(itemStyle);
		this.setAnimStyle(animStyle);
	}

	/**
	 * The margin is a percentage of display width from a resource, or a fixed 3 px for itemStyle
	 * 3. With a 1000 px display and a 5 % margin (50 px), an anchor at left 900 and a 400 px
	 * window gives 900+400+50 > 1000, so the offset is 1000-450 = 550. An anchor at left 100 that
	 * is 200 px wide gives 100+400+50 ≤ 1000; the anchor is not wider than the window, so the
	 * offset is 100-50 = 50.
	 */
	private int computeHorizontalOffset(Rect boundsRect, int windowMeasuredWidth, int displayWidth) {
		int marginPixels;
		int offset;

		switch (itemStyle) {
			case 3:
				marginPixels = 3;
				break;

			default:
				marginPixels = context.getResources().getInteger(R.integer.mrsw_window_display_margin) * displayWidth / 100;
		}

		if (boundsRect.left + windowMeasuredWidth + marginPixels > displayWidth) {
			offset = displayWidth - (windowMeasuredWidth + marginPixels);
			// A window wider than the display minus the margin is pinned to the left edge rather
			// than given a negative x.
			if (offset < 0)
				offset = 0;

		} else {
			if (boundsRect.width() > windowMeasuredWidth) {
				offset = boundsRect.centerX() - windowMeasuredWidth / 2;
			} else {
				offset = boundsRect.left - marginPixels;
			}
		}

		return offset;
	}

	/**
	 * A null image hides the icon, a null string hides the title, and a null listener leaves the
	 * row without a click handler.
	 */
	private View createItemView(Drawable itemImage, String itemString, View.OnClickListener onClick, boolean enabled) {
		ImageView image;
		LinearLayout container;
		TextView text;

		container = (LinearLayout) this.inflater.inflate(this.itemLayoutId, null);
		image = (ImageView) container.findViewById(R.id.mrsw_pw_item_icon);

		if (!(itemImage == null))
			image.setImageDrawable(itemImage);
		else
			image.setVisibility(View.GONE);

		text = (TextView) container.findViewById(R.id.mrsw_pw_item_title);

		if (!(itemString == null))
			text.setText(itemString);
		else
			text.setVisibility(View.GONE);

		// This only greys the text; whether the row is enabled is decided in populateItems.
		if (!(enabled == true))
			text.setTextColor(Color.GRAY);

		if (!(onClick == null))
			container.setOnClickListener(onClick);

		return container;
	}

	/**
	 * Replaces the previous content view, so the arrows and track container always belong to the
	 * latest layout.
	 */
	private void setContentLayout(int layoutId) {
		this.contentView = this.inflater.inflate(layoutId, null);
		this.arrowUp = (ImageView) this.contentView.findViewById(R.id.mrsw_pw_window_arrow_up);
		this.arrowDown = (ImageView) this.contentView.findViewById(R.id.mrsw_pw_window_arrow_down);

		this.setContentView(this.contentView);
		this.trackContainer = (ViewGroup) this.contentView.findViewById(R.id.mrsw_pw_window_tracks);
	}

	/**
	 * Only animStyle 3 sets an animation: pop-up when the window sits above the anchor, pop-down
	 * when below. The two parameters do not affect the choice.
	 */
	private void applyAnimationStyle(int displayWidth, int arrowOffset) {
		switch (this.animStyle) {
			case 3:
				this.popupWindow.setAnimationStyle(
					(this.isAbove == true) ? R.style.Mrsw_Animation_PopupWindow_PopUp_Center : R.style.Mrsw_Animation_PopupWindow_PopDown_Center
				);
				break;

			default:
				break;
		}
	}

	/**
	 * The margin is a percentage of display height. The window goes above only when its height
	 * plus the margin is less than the anchor's top. With a 2000 px display and a 5 % margin (100
	 * px), an anchor top of 600 and a window 400 px tall gives 500 < 600, so y = 600-400 = 200. A
	 * window 550 px tall gives 650 ≥ 600, so it is placed at the anchor's bottom.
	 */
	private int computeVerticalOffset(Rect boundsRect, int windowMeasuredHeight, int displayHeight) {
		int marginPixels;
		int offset;

		marginPixels = context.getResources().getInteger(R.integer.mrsw_window_display_margin) * displayHeight / 100;
		this.isAbove = (windowMeasuredHeight + marginPixels < boundsRect.top) ? true : false;

		if (this.isAbove) {
			if (windowMeasuredHeight > boundsRect.top - marginPixels) {
				offset = marginPixels;
			} else {
				offset = boundsRect.top - windowMeasuredHeight;
			}
		} else {
			offset = boundsRect.bottom;
		}

		return offset;
	}

	/**
	 * itemStyle 3 ignores the item list and adds a single inflated item layout. Other styles add
	 * one view per item, in insertion order.
	 */
	private void populateItems() {
		View itemView;

		switch (this.itemStyle) {
			case 3:
				itemView = this.inflateItemLayout();
				itemView.setFocusable(true);
				itemView.setClickable(true);

				this.trackContainer.addView(itemView);
				break;

			default:
				for (PopupWindowItem item : this.items) {
					itemView = this.createItemView(
						item.getImage(), item.getTitle(), item.getClickListener(), item.isClickable()
					);

					// Non-clickable items are disabled as well as greyed, so they take no clicks.
					if (item.isClickable() == true) {
						itemView.setFocusable(true);
						itemView.setClickable(true);
					} else {
						itemView.setEnabled(false);
					}

					this.trackContainer.addView(itemView);
				}
				break;
		}
	}

	private View inflateItemLayout() {
		return (LinearLayout) this.inflater.inflate(this.itemLayoutId, null);
	}

	private void showAtAnchor() {
		final Point displaySize;

		int x;
		int y;
		int marginWidth;

		Rect boundsRect;
		View arrowView;
		ViewGroup.MarginLayoutParams param;
		Point contentSize;

		// The size is measured before any offset is computed, because both offsets and the arrow
		// margin depend on the measured content size.
		this.preShow();
		displaySize = MrswUtils.getDisplaySize(this.context);

		this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		contentSize = new Point(this.contentView.getMeasuredWidth(), this.contentView.getMeasuredHeight());
		boundsRect = null;

		// A rectangle given to the constructor is used as-is; otherwise the anchor view's
		// on-screen position and size form the bounds.
		if (!(this.anchorRect == null)) {
			boundsRect = this.anchorRect;

		} else {
			int position[] = new int[2];
			this.anchorView.getLocationOnScreen(position);
			boundsRect = new Rect(
				position[0],
				position[1],
				position[0] + this.anchorView.getWidth(),
				position[1] + this.anchorView.getHeight()
			);
		}

		x = this.computeHorizontalOffset(boundsRect, contentSize.x, displaySize.x);
		y = this.computeVerticalOffset(boundsRect, contentSize.y, displaySize.y);

		// Above the anchor, the down arrow is shown; below it, the up arrow. The other arrow is
		// INVISIBLE, so it keeps its layout space.
		arrowView = (this.isAbove) ? this.arrowDown : this.arrowUp;
		arrowView.setVisibility(View.VISIBLE);
		(this.isAbove ? this.arrowUp : this.arrowDown).setVisibility(View.INVISIBLE);

		// The list item style lifts the window by 16 dp and removes both arrows from the layout.
		if (this.itemStyle == 2) {
			y = y - MrswMathUtils.convertDpToPixel(context, 16);
			arrowView.setVisibility(View.GONE);
			(this.isAbove ? this.arrowUp : this.arrowDown).setVisibility(View.GONE);
		}

		// The arrow's left margin places its centre under the anchor centre. If that would be
		// negative, the window shifts left instead. For example, anchor centreX 120, x 100 and
		// arrow width 60 give 20-30 = -10, so x becomes 90 and the margin becomes 0.
		marginWidth = (boundsRect.centerX() - x) - (arrowView.getMeasuredWidth() / 2);
		if (marginWidth < 0) {
			x = x + marginWidth;
			marginWidth = 0;
		}

		// The cast requires the arrow's parent to use margin-capable layout params.
		param = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
		param.leftMargin = marginWidth;

		this.applyAnimationStyle(displaySize.x, marginWidth);
		this.popupWindow.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * このアイテムをポップアップウィンドウ内に追加します.
	 *
	 * @param item
	 */
	public void addWindowItem(PopupWindowItem item) {
		// Items only become views when show() calls populateItems.
		this.items.add(item);
	}

	/**
	 * 画面構成の変化を通知します.
	 */
	public void changeConfiguration() {
		this.layoutValid = false;
	}

	/**
	 * ポップアップウィンドウのアニメーションスタイルを設定します.
	 *
	 * @param animStyle
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/**
	 * ポップアップウインドウを閉じた時に通知を受け取るリスナを設定します.
	 *
	 * @param listener
	 */
	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		this.setPopupWindowDismissListener(listener);
	}

	/**
	 * ウィンドウ内のアイテムの表示内容タイプを設定します.
	 *
	 * @param itemStyle
	 */
	public void setItemStyle(int itemStyle) {
		// Style 2 uses the list item layout; every other value uses the button layout.
		this.itemStyle = itemStyle;
		switch (this.itemStyle) {
			case 2:
				this.itemLayoutId = R.layout.b_mrsw_pw_item_list;
				break;

			default:
				this.itemLayoutId = R.layout.b_mrsw_pw_item_btn;
				break;
		}
	}

	/**
	 * ポップアップウインドウの表示方向スタイルを設定します.
	 *
	 * @param windowStyle
	 */
	public void setWindowStyle(int windowStyle) {
		// Style 1 uses one frame layout and every other value the other. Both go through
		// setContentLayout, so the views are rebuilt.
		this.windowStyle = windowStyle;
		switch (this.windowStyle) {
			case 1:
				this.setContentLayout(R.layout.b_mrsw_pw_window_popup_v);
				break;

			default:
				this.setContentLayout(R.layout.b_mrsw_pw_window_popup_h);
				break;
		}
	}

	/**
	 * ポップアップウィンドウを表示します.
	 */
	public void show() {
		// Items must be added before showAtAnchor measures the content, or the measured size would
		// leave them out.
		this.populateItems();
		this.showAtAnchor();
	}
}
