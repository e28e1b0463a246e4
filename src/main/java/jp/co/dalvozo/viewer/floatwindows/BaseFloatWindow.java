/*
 * Lays out and drives a floating window that can be dragged and resized, drawn inside a
 * full-screen RelativeLayout. It holds a translucent content container, a background image 16px
 * larger on every side, a close button on the top-left corner and seven handles on the other
 * corners and edge midpoints. Touches on the close button and handles go through one shared
 * GestureDetector, and the touched view's id picks a move, a resize or a close. Every frame change
 * passes through fitRectToScreen and then applyFrame, which stores the result in
 * windowComponents.frame.bounds. initialize must run before anything reads windowComponents, and
 * PagerComponents only after it, because its guides go into the container.
 */
package jp.co.dalvozo.viewer.floatwindows;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.co.dalvozo.common.components.internal.MrswArticleComponents;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.common.widgets.MrswScrollPositionView;
import jp.co.dalvozo.common.widgets.MrswVerticalViewPager;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.mcfile.MrswAssets;
import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;
import jp.co.dalvozo.viewer.functions.speech.MrswSpeechSupporter;

public abstract class BaseFloatWindow extends RelativeLayout
{
    /**
     * Window type codes. TYPE_TEXT and TYPE_TTS equal the mode values 1 and 2 that
     * WindowComponents.isTextMode and isTtsMode test for.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_TTS = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_WEB = 4;
    /**
     * Size limits in pixels. They are static, so all instances share them, and every constructor
     * reloads them from dimension resources. minWidth and minHeight bound resizing and fitting,
     * and padding is the gap kept to the screen edges.
     */
    protected static int minWidth;
    protected static int minHeight;
    protected static int padding;
    /**
     * Close-button and handle sizes, used when the views are added and again when applyFrame
     * centres them on the frame.
     */
    private static int closeButtonWidth;
    private static int closeButtonHeight;
    private static int dragDotWidth;
    private static int dragDotHeight;
    /**
     * Padding put on all four sides of each page guide image.
     */
    private static int navigatorPadding;
    private static final String TAG = BaseFloatWindow.class.getSimpleName();

    /**
     * Null until initialize runs. Many methods here read it without a check, so initialize has to
     * come first.
     */
    protected WindowComponents windowComponents = null;
    /**
     * Stays null until a subclass assigns it. It must be set before a resize or rotation happens
     * in text or speech-highlight mode, since those paths use its pager views.
     */
    protected PagerComponents pagerComponents = null;
    /**
     * Optional outside listener that sees every handle touch before the gesture detector does; its
     * return value is ignored.
     */
    protected View.OnTouchListener externalTouchListener;
    private MrswScrollPositionView scrollPositionView = null;
    private LinearLayout indicatorLayout = null;
    protected boolean initialized = false;
    protected Point dragOffset = new Point();
    /**
     * Id of the view that got the latest touch. The gesture callbacks decode it with fromViewId to
     * learn which frame view the gesture is on.
     */
    private int touchedViewId = 0;
    private GestureDetector gestureDetector = null;
    /**
     * When true, the handles show no image and ignore drags, and fitRectToScreen pins the frame to
     * a fixed share of the screen. Pagers also stop intercepting touches while speech plays.
     * initialize turns it on only in TTS mode.
     */
    public boolean isEnabledSpeechHighlight = false;
    /**
     * Screen area used for fitting and for default frames. It is set in initialize and swapped
     * width-for-height on rotation, and only its width and height are read.
     */
    Rect screenBounds = new Rect();
    protected final MrswLibraryManager libraryManager = MrswLibraryManager.getInstance();
    protected final MrswMeCLSupporter meclSupporter = MrswMeCLSupporter.getInstance();
    private View.OnTouchListener touchDispatcher = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Notified first, so the outside listener observes each event whatever the detector
            // does with it.
            if(externalTouchListener != null)
                externalTouchListener.onTouch(v, event);

            touchedViewId = v.getId();

            // One detector serves all handles; it is created on the first touch.
            if(gestureDetector == null)
                gestureDetector = new GestureDetector(getContext(), gestureListener);

            return gestureDetector.onTouchEvent(event);
        }
    };

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true here makes the handle claim the down event, so it keeps receiving the
            // moves and the up of the same gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Only a tap on the close button (frame view 5) closes the window; taps on the other
            // handles are consumed with no effect.
            if(fromViewId(touchedViewId) == 5)
            {
                if(windowComponents.listener != null)
                    windowComponents.listener.onCloseWindow();
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // In speech-highlight mode drags change nothing, since that mode keeps the frame
            // fixed.
            if(!isEnabledSpeechHighlight)
            {
                // The offset runs from the gesture's down point to the current point, in the
                // touched view's coordinates, truncated to whole pixels.
                dragOffset.set((int) (e2.getX() - e1.getX()), (int) (e2.getY() - e1.getY()));
                // view ids map to frame view indices; resize directions are passed as
                // 0 left, 1 top, 2 right, 3 bottom, 4 top-right, 5 bottom-left, 6 bottom-right
                switch(fromViewId(touchedViewId))
                {
                    // Frame view 1 is the top-edge handle, so only vertical motion counts and the
                    // top edge moves.
                    case 1:
                        if(dragOffset.y != 0)
                            adjustFrameByDirection(1);
                        break;
                    // Frame view 2 is the left-edge handle, which maps to resize direction 0.
                    // Views 3 and 4 are the right and bottom edges in the same way.
                    case 2:
                        if(dragOffset.x != 0)
                            adjustFrameByDirection(0);
                        break;
                    case 3:
                        if(dragOffset.x != 0)
                            adjustFrameByDirection(2);
                        break;
                    case 4:
                        if(dragOffset.y != 0)
                            adjustFrameByDirection(3);
                        break;
                    // Dragging the close button moves the whole frame instead of resizing it, and
                    // it does so without any zero-offset check.
                    case 5:
                        moveFrame(dragOffset.x, dragOffset.y);
                        break;
                    // Corner handles resize as soon as either axis has moved.
                    case 6:
                        if(dragOffset.x != 0 || dragOffset.y != 0)
                            adjustFrameByDirection(4);
                        break;
                    case 7:
                        if(dragOffset.x != 0 || dragOffset.y != 0)
                            adjustFrameByDirection(5);
                        break;
                    case 8:
                        if(dragOffset.x != 0 || dragOffset.y != 0)
                            adjustFrameByDirection(6);
                        break;
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Flings do not change the frame.
            return false;
        }
    };

    /**
     * Only reloads the shared static dimensions from this view's resources; no window state exists
     * until initialize runs.
     */
    public BaseFloatWindow(Context context)
    {
        super(context);
        minWidth = getResources().getDimensionPixelSize(R.dimen.mrsw_floatwindow_min_width);
        minHeight = getResources().getDimensionPixelSize(R.dimen.mrsw_floatwindow_min_height);
        padding = getResources().getDimensionPixelSize(R.dimen.mrsw_floatwindow_padding);
        closeButtonWidth = getResources().getDimensionPixelSize(R.dimen.mrsw_floatwindow_close_button_width);
        closeButtonHeight = getResources().getDimensionPixelSize(R.dimen.mrsw_floatwindow_close_button_height);
        dragDotWidth = getResources().getDimensionPixelSize(R.dimen.mrsw_floatwindow_drag_dot_width);
        dragDotHeight = getResources().getDimensionPixelSize(R.dimen.mrsw_floatwindow_drag_dot_height);
        navigatorPadding = getResources().getDimensionPixelSize(R.dimen.mrsw_floatwindow_navigator_padding);
    }

    /**
     * Euclidean distance between two points; (0,0) and (3,4) give 5.
     */
    protected static float distance(PointF p1, PointF p2)
    {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;

        return (float) Math.sqrt((double) (dx * dx + dy * dy));
    }

    /**
     * Centres view on (x, y) by turning the point into margins: for x=100 and width=40 the left
     * margin is 80. The right and bottom margins are measured from this layout's current width and
     * height.
     */
    private void placeViewAt(View view, int x, int y, int width, int height)
    {
        RelativeLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();

        lp.width = width;
        lp.height = height;
        lp.setMargins(x - width / 2, y - height / 2,
                getWidth() - x - width / 2, getHeight() - y - height / 2);

        view.setLayoutParams(lp);
    }

    // direction: 0 left, 1 top, 2 right, 3 bottom, 4 top-right, 5 bottom-left, 6 bottom-right
    private void adjustFrameByDirection(int direction)
    {
        // Flags for which edges move, set from direction below; 1 means the edge follows
        // dragOffset.
        int top = 0;
        int left = 0;
        int bottom = 0;
        int right = 0;

        // Subclass hook that runs before any change to the frame.
        onBeforeMove();

        // A manual resize ends the pending state, so later rotations fit the current bounds
        // instead of recomputing a size from content.
        if(windowComponents.frame.pending)
        {
            windowComponents.frame.pending = false;
            computeDefaultFrame();
        }

        switch(direction)
        {
            case 0:
                left = 1;
                break;
            case 1:
                top = 1;
                break;
            case 2:
                right = 1;
                break;
            case 3:
                bottom = 1;
                break;
            case 4:
                top = 1;
                right = 1;
                break;
            case 5:
                bottom = left = 1;
                break;
            case 6:
                bottom = right = 1;
                break;
        }

        // The resize limits use this layout's own size, while the fitRectToScreen call below uses
        // screenBounds.
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        // Works on a copy, so bounds change only when applyFrame stores the result.
        Rect windowFrame = new Rect(windowComponents.frame.bounds);

        if(left != 0)
        {
            windowFrame.left += dragOffset.x;

            // A moving edge first keeps at least minWidth from the opposite edge, and otherwise
            // stays padding away from the screen side. With right=500 and minWidth=200, left 100
            // dragged +250 gives 350, which is pulled back to 300.
            if(windowFrame.left >= windowFrame.right - minWidth)
                windowFrame.left = windowFrame.right - minWidth;
            else if(windowFrame.left <= padding)
                windowFrame.left = padding;
        }

        if(right != 0)
        {
            windowFrame.right += dragOffset.x;

            // Mirror rule for the right edge: at least minWidth right of left, and at most
            // screenWidth minus padding.
            if(windowFrame.right <= windowFrame.left + minWidth)
                windowFrame.right = windowFrame.left + minWidth;
            else if(windowFrame.right >= screenWidth - padding)
                windowFrame.right = screenWidth - padding;
        }

        if(top != 0)
        {
            windowFrame.top += dragOffset.y;

            // The vertical edges follow the same rules with minHeight. The top limit here is
            // padding alone; fitRectToScreen afterwards also keeps the frame below the status bar.
            if(windowFrame.top >= windowFrame.bottom - minHeight)
                windowFrame.top = windowFrame.bottom - minHeight;
            else if(windowFrame.top <= padding)
                windowFrame.top = padding;
        }

        if(bottom != 0)
        {
            windowFrame.bottom += dragOffset.y;

            if(windowFrame.bottom <= windowFrame.top + minHeight)
                windowFrame.bottom = windowFrame.top + minHeight;
            else if(windowFrame.bottom >= screenHeight - padding)
                windowFrame.bottom = screenHeight - padding;
        }

        // The final fit may still shift or resize the frame; applyFrame with true then stores it
        // as the new bounds.
        fitRectToScreen(windowFrame);
        applyFrame(windowFrame, true);

        // In text or speech-highlight mode the pager comes off the container during a resize and
        // the indicator shows. onDelayedHide runs once the resize steps stop for TIME_SHORT.
        if((windowComponents.isTextMode() || isEnabledSpeechHighlight) && pagerComponents != null)
            pagerComponents.view.removeViewsAndScheduleHide();

        dragOffset.set(0, 0);
    }

    // frameViews: 0 background, 1 top, 2 left, 3 right, 4 bottom, 5 close,
    // 6 top-right, 7 bottom-left, 8 bottom-right; the background extends 16px beyond the frame
    private void addFrameViews(Rect frame)
    {
        // The background image is 16px larger on each side and is the only view positioned here.
        // The container, close button and handles get only sizes, and applyFrame later sets their
        // margins. The add order is the drawing order: background at the bottom, then container,
        // close button and handles on top.
        LayoutParams lp = new LayoutParams(frame.width() + 16 + 16,
                frame.height() + 16 + 16);

        lp.setMargins(frame.left - 16, frame.top - 16, 0, 0);
        addView(windowComponents.frameViews[0], lp);
        lp = new LayoutParams(frame.width(), frame.height());
        addView(windowComponents.container, lp);
        lp = new LayoutParams(closeButtonWidth, closeButtonHeight);
        addView(windowComponents.frameViews[5], lp);
        lp = new LayoutParams(dragDotWidth, dragDotHeight);
        addView(windowComponents.frameViews[1], lp);
        lp = new LayoutParams(dragDotWidth, dragDotHeight);
        addView(windowComponents.frameViews[6], lp);
        lp = new LayoutParams(dragDotWidth, dragDotHeight);
        addView(windowComponents.frameViews[2], lp);
        lp = new LayoutParams(dragDotWidth, dragDotHeight);
        addView(windowComponents.frameViews[3], lp);
        lp = new LayoutParams(dragDotWidth, dragDotHeight);
        addView(windowComponents.frameViews[7], lp);
        lp = new LayoutParams(dragDotWidth, dragDotHeight);
        addView(windowComponents.frameViews[4], lp);
        lp = new LayoutParams(dragDotWidth, dragDotHeight);
        addView(windowComponents.frameViews[8], lp);
    }

    /**
     * Maps a frame view slot to a view id by adding 10000, so close button 5 becomes 10005;
     * fromViewId undoes this.
     */
    private static int toViewId(int direction)
    {
        return direction + 10000;
    }

    /**
     * Changes rect in place to fit screenBounds and also returns it, so calls can be chained.
     */
    private Rect fitRectToScreen(Rect rect)
    {
        int width = screenBounds.width();
        int height = screenBounds.height();
        int statusBarHeight = MrswUtils.getStatusBarHeight(getContext());
        
        // Speech highlight ignores the input and uses a fixed box. A 1000x2000 screen with a 50px
        // status bar gives (50, 150, 950, 1600).
        if(isEnabledSpeechHighlight)
            rect.set((int) ((float) width * 0.05F), (int) ((float) height * 0.05F) + statusBarHeight, (int) ((float) width * 0.95F),
                    (int) ((float) height * 0.8F));
        else
        {
            // Width is clamped to the range from minWidth to the screen width minus padding on
            // both sides.
            int windowWidth = rect.width();
            
            if(windowWidth > width - padding * 2)
                windowWidth = width - padding * 2;
            else if(windowWidth < minWidth)
                windowWidth = minWidth;
            
            int windowHeight = rect.height();
            
            // The height limit also subtracts the status bar height.
            if(windowHeight > height - (padding * 2 + statusBarHeight))
                windowHeight = height - (padding * 2 + statusBarHeight);
            else if(windowHeight < minHeight)
                windowHeight = minHeight;
            
            // Any size change is split evenly between both sides, so the centre stays put: width
            // 100 raised to 200 moves left back by 50.
            rect.left -= (windowWidth - rect.width()) / 2;
            rect.top -= (windowHeight - rect.height()) / 2;
            rect.right = rect.left + windowWidth;
            rect.bottom = rect.top + windowHeight;
            
            // Then the rect is slid, not resized, to keep padding from the left or right edge; the
            // left check wins when both would apply.
            if(rect.left <= padding)
                rect.offset(padding - rect.left, 0);
            else if(rect.right >= width - padding)
                rect.offset(width - padding - rect.right, 0);
    
            // The top must clear padding plus the status bar, while the bottom needs only padding.
            if(rect.top <= padding + statusBarHeight)
                rect.offset(0, padding + statusBarHeight - rect.top);
            else if(rect.bottom >= height - padding)
                rect.offset(0, height - padding - rect.bottom);
        }
    
        
        return rect;
    }

    private static int fromViewId(int viewId)
    {
        return viewId - 10000;
    }

    /**
     * Distance between the first two pointers in density-independent pixels, rounded, or -1 with
     * fewer than two pointers. At density 2, gaps of 300px and 400px on x and y become 150 and
     * 200, giving 250.
     */
    public static int getMotionEventDistance(Context context, MotionEvent event)
    {
        int distance = -1;

        if(event.getPointerCount() >= 2)
        {
            float density = context.getResources().getDisplayMetrics().density;
            float dx = (event.getX(1) - event.getX(0)) / density;
            float dy = (event.getY(1) - event.getY(0)) / density;
            distance = Math.round((float) Math.sqrt(dx * dx + dy * dy));
        }

        return distance;
    }

    private void createFrameViews()
    {
        // In speech-highlight mode the handles get resource 0 and so show no image, yet they still
        // receive touches.
        int resource = isEnabledSpeechHighlight ? 0 : R.drawable.mrsw_floatwindow_frame_dot;
        ImageView imageView;

        // The container holds the window content and is tinted with the float alpha color from
        // preferences.
        windowComponents.container = new RelativeLayout(getContext());
        windowComponents.container.setBackgroundColor(libraryManager.getPreferences().getFloatAlphaColor());
        // The background image in slot 0 gets no id and no touch listener, so it never starts a
        // gesture here.
        imageView = new ImageView(getContext());
        imageView.setBackgroundResource(R.drawable.mrsw_floatwindow_frame_background);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        windowComponents.frameViews[0] = imageView;
        // The close button gets id toViewId(5) and, like every handle, the shared touchDispatcher.
        // The slot number in the id is what onScroll and onSingleTapUp switch on.
        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.mrsw_floatwindow_frame_close);
        imageView.setId(toViewId(5));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnTouchListener(touchDispatcher);
        windowComponents.frameViews[5] = imageView;
        imageView = new ImageView(getContext());
        imageView.setImageResource(resource);
        imageView.setId(toViewId(1));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnTouchListener(touchDispatcher);
        windowComponents.frameViews[1] = imageView;
        imageView = new ImageView(getContext());
        imageView.setImageResource(resource);
        imageView.setId(toViewId(6));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnTouchListener(touchDispatcher);
        windowComponents.frameViews[6] = imageView;
        imageView = new ImageView(getContext());
        imageView.setImageResource(resource);
        imageView.setId(toViewId(2));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnTouchListener(touchDispatcher);
        windowComponents.frameViews[2] = imageView;
        imageView = new ImageView(getContext());
        imageView.setImageResource(resource);
        imageView.setId(toViewId(3));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnTouchListener(touchDispatcher);
        windowComponents.frameViews[3] = imageView;
        imageView = new ImageView(getContext());
        imageView.setImageResource(resource);
        imageView.setId(toViewId(7));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnTouchListener(touchDispatcher);
        windowComponents.frameViews[7] = imageView;
        imageView = new ImageView(getContext());
        imageView.setImageResource(resource);
        imageView.setId(toViewId(4));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnTouchListener(touchDispatcher);
        windowComponents.frameViews[4] = imageView;
        imageView = new ImageView(getContext());
        imageView.setImageResource(resource);
        imageView.setId(toViewId(8));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnTouchListener(touchDispatcher);
        windowComponents.frameViews[8] = imageView;
    }

    /**
     * Builds a fresh default frame around the current bounds centre without changing bounds.
     */
    private Rect computeDefaultFrame()
    {
        return computeFrameRect(new Rect());
    }

    private void addScrollPositionView()
    {
        // Created at most once, and only after the pager direction is known (not -1).
        if(scrollPositionView == null && pagerComponents.direction != -1)
        {
            scrollPositionView = new MrswScrollPositionView(getContext());
            scrollPositionView.setAlwaysShow(false);
            // Directions 0 and 2 count from the left or top, and 1 and 3 count the other way.
            // Directions 2 and 3 use a vertical bar.
            switch(pagerComponents.direction)
            {
                case 0:
                    scrollPositionView.setFromLeftTop(true);
                    scrollPositionView.setVertical(false);
                    break;
                case 1:
                    scrollPositionView.setFromLeftTop(false);
                    scrollPositionView.setVertical(false);
                    break;
                case 2:
                    scrollPositionView.setFromLeftTop(true);
                    scrollPositionView.setVertical(true);
                    break;
                case 3:
                    scrollPositionView.setFromLeftTop(false);
                    scrollPositionView.setVertical(true);
                    break;
            }

            LayoutParams lp;

            // Vertical bars are 14px wide, full height, on the right (rule 11,
            // ALIGN_PARENT_RIGHT). Horizontal bars are 14px tall, full width, along the bottom
            // (rule 12, ALIGN_PARENT_BOTTOM). Here -1 is MATCH_PARENT.
            switch(pagerComponents.direction)
            {
                case 2:
                case 3:
                    lp = new LayoutParams(14, -1);
                    lp.addRule(11);
                    break;
                default:
                    lp = new LayoutParams(-1, 14);
                    lp.addRule(12);
            }

            windowComponents.container.addView(scrollPositionView, lp);
        }
    }

    /**
     * Writes a default frame into rect, centred on the current bounds centre, and then fits it.
     * Text mode asks meclSupporter for a size that fits the article between the minimums and the
     * screen. Other modes, and text mode when the query's result is not 0, use 80% of each screen
     * side.
     */
    protected Rect computeFrameRect(Rect rect)
    {
        int screenWidth = screenBounds.width();
        int screenHeight = screenBounds.height();

        if(windowComponents.isTextMode())
        {
            // size goes in seeded with the minimum size and is read back as the fitted width and
            // height when result is 0.
            int[] size = new int[] { minWidth, minHeight };
            int result = meclSupporter.getArticleFitSize(windowComponents.source.getSrc(), windowComponents.source.getMeCLTables(), minWidth, minHeight, screenWidth, screenHeight, 4, size);

            if(result == 0)
            {
                // If the fitted size reaches the screen in both directions, this falls back to 80%
                // of the screen plus padding on every side.
                if(screenWidth <= size[0] && screenHeight <= size[1])
                {
                    rect.set(windowComponents.frame.bounds.centerX() - (int) (0.4F * (float) screenWidth) - padding,
                            windowComponents.frame.bounds.centerY() - (int) (0.4F * (float) screenHeight) - padding,
                            windowComponents.frame.bounds.centerX() + (int) (0.4F * (float) screenWidth) + padding,
                            windowComponents.frame.bounds.centerY() + (int) (0.4F * (float) screenHeight) + padding);
                }
                else
                {
                    // Otherwise the frame is the fitted size plus padding on every side, centred
                    // on the current centre.
                    rect.set(windowComponents.frame.bounds.centerX() - (int) ((float) size[0] * 0.5F) - padding,
                            windowComponents.frame.bounds.centerY() - (int) ((float) size[1] * 0.5F) - padding,
                            windowComponents.frame.bounds.centerX() + (int) ((float) size[0] * 0.5F) + padding,
                            windowComponents.frame.bounds.centerY() + (int) ((float) size[1] * 0.5F) + padding);
                }
            }
            else
            {
                // 80% of each side: on a 1000x2000 screen centred at (500, 1000) this gives (100,
                // 200, 900, 1800) before fitting.
                rect.set(windowComponents.frame.bounds.centerX() - (int) (0.4F * (float) screenWidth),
                        windowComponents.frame.bounds.centerY() - (int) (0.4F * (float) screenHeight),
                        windowComponents.frame.bounds.centerX() + (int) (0.4F * (float) screenWidth),
                        windowComponents.frame.bounds.centerY() + (int) (0.4F * (float) screenHeight));
            }
        }
        else
        {
            rect.set(windowComponents.frame.bounds.centerX() - (int) (0.4F * (float) screenWidth),
                    windowComponents.frame.bounds.centerY() - (int) (0.4F * (float) screenHeight),
                    windowComponents.frame.bounds.centerX() + (int) (0.4F * (float) screenWidth),
                    windowComponents.frame.bounds.centerY() + (int) (0.4F * (float) screenHeight));
        }

        // The fit may still move or shrink the result.
        return fitRectToScreen(rect);
    }

    /**
     * Empty hook for subclasses, called at the start of each resize step.
     */
    protected void onBeforeMove()
    {
    }

    /**
     * Moves the frame by (dx, dy), then fits and stores it. Like a resize, it clears pending.
     */
    protected void moveFrame(int dx, int dy)
    {
        windowComponents.frame.pending = false;

        Rect newFrame = new Rect(windowComponents.frame.bounds);
        newFrame.offset(dx, dy);
        fitRectToScreen(newFrame);
        applyFrame(newFrame, true);
    }

    /**
     * Positions every frame view from frame: the background 16px beyond each edge, the container
     * exactly on it, the close button on the top-left corner and the seven handles on the other
     * corners and edge midpoints. frame goes into bounds only when updateFrame is true. Callers
     * that already changed bounds in place pass false.
     */
    protected void applyFrame(Rect frame, boolean updateFrame)
    {
        LayoutParams lp = (LayoutParams) windowComponents.frameViews[0].getLayoutParams();

        lp.width = frame.width() + 16 + 16;
        lp.height = frame.height() + 16 + 16;
        lp.setMargins(frame.left - 16,
                frame.top - 16,
                0, 0);
        windowComponents.frameViews[0].setLayoutParams(lp);
        lp = (LayoutParams) windowComponents.container.getLayoutParams();
        lp.width = frame.width();
        lp.height = frame.height();
        lp.setMargins(frame.left, frame.top, 0, 0);
        windowComponents.container.setLayoutParams(lp);
        placeViewAt(windowComponents.frameViews[5], frame.left, frame.top, closeButtonWidth, closeButtonHeight);
        placeViewAt(windowComponents.frameViews[1], frame.centerX(), frame.top, dragDotWidth, dragDotHeight);
        placeViewAt(windowComponents.frameViews[6], frame.right, frame.top, dragDotWidth, dragDotHeight);
        placeViewAt(windowComponents.frameViews[2], frame.left, frame.centerY(), dragDotWidth, dragDotHeight);
        placeViewAt(windowComponents.frameViews[3], frame.right, frame.centerY(), dragDotWidth, dragDotHeight);
        placeViewAt(windowComponents.frameViews[7], frame.left, frame.bottom, dragDotWidth, dragDotHeight);
        placeViewAt(windowComponents.frameViews[4], frame.centerX(), frame.bottom, dragDotWidth, dragDotHeight);
        placeViewAt(windowComponents.frameViews[8], frame.right, frame.bottom, dragDotWidth, dragDotHeight);

        if(updateFrame)
            windowComponents.frame.bounds.set(frame);
    }

    /**
     * Hook called whenever a pager is asked whether to intercept a touch, except while speech
     * plays with highlight on.
     */
    protected void onPagerTouch()
    {
    }

    /**
     * Hook run TIME_SHORT after the last removeViewsAndScheduleHide call.
     */
    protected void onDelayedHide()
    {
    }

    /**
     * The indicator is inflated once and fills the container; later calls only make it visible
     * again.
     */
    protected void showIndicator()
    {
        if(indicatorLayout == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            indicatorLayout = (LinearLayout) inflater.inflate(R.layout.mrsw_widget_indicator, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            windowComponents.container.addView(indicatorLayout, lp);
        }

        indicatorLayout.setVisibility(View.VISIBLE);
    }

    public abstract void dispose();

    protected void hideIndicator()
    {
        // isShown is also false when an ancestor is hidden, and then the visibility is left
        // unchanged.
        if(indicatorLayout != null && indicatorLayout.isShown())
            indicatorLayout.setVisibility(View.GONE);

    }
    
    /**
     * Shows the position bar for the current page in logical order. It stays hidden while
     * pageCount is still -1 or the mapped page is out of range.
     */
    protected void updateScrollPosition()
    {
        addScrollPositionView();

        // The pager's item index becomes a logical page: reversed with 5 pages, item 1 becomes
        // page 3.
        int current = pagerComponents.mapPosition(pagerComponents.view.getCurrentPage());

        if(scrollPositionView != null && current != -1 && current < pagerComponents.position.pageCount)
        {
            scrollPositionView.setMaxPosition(pagerComponents.position.pageCount);
            scrollPositionView.setPosition(current);
            scrollPositionView.bringToFront();
            scrollPositionView.show();
        }
    }

    /**
     * Must run before any other use, in this order. screenBounds comes first because
     * fitRectToScreen reads it, then the components, the fitted bounds, the highlight flag, and
     * last the frame views, whose handle images depend on that flag. The fit changes the passed
     * frame rect as well.
     */
    protected void initialize(MrswArticleComponents article, int mode, Rect frame, Rect screenBounds, boolean pending, BaseFloatWindow.Listener listener)
    {
        this.screenBounds.set(screenBounds);
        windowComponents = new BaseFloatWindow.WindowComponents(article, mode, pending, listener);
        windowComponents.orientation = getResources().getConfiguration().orientation;
        // At this point isEnabledSpeechHighlight still holds its earlier value, false on a new
        // window, so the starting frame gets the normal clamp.
        windowComponents.frame.bounds.set(fitRectToScreen(frame));

        // Highlight needs TTS mode, highlight support in the issue's TTS data and the user
        // preference, all three at once.
        if(windowComponents.isTtsMode())
            isEnabledSpeechHighlight = libraryManager.getIssueXmlLoader().getTts().isSupportHighlight() && libraryManager.getPreferences().enabledSpeechHighlight();
        else
            isEnabledSpeechHighlight = false;

        createFrameViews();
        addFrameViews(windowComponents.frame.bounds);
    }

    /**
     * Acts only when the orientation really changed. The new size is the old size swapped, with
     * the status bar height moved from height to width. A 1080x1800 layout with a 60px bar becomes
     * 1860x1020, so the frame scales by about 1.72 horizontally and 0.57 vertically.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        int newOrientation = newConfig.orientation;

        if(newOrientation != windowComponents.orientation)
        {
            int statusBarHeight = MrswUtils.getStatusBarHeight(getContext());
            int oldWidth = getWidth();
            int oldHeight = getHeight();
            int newWidth = getHeight() + statusBarHeight;
            int newHeight = getWidth() - statusBarHeight;
            float scaleX = (float) newWidth / (float) oldWidth;
            float scaleY = (float) newHeight / (float) oldHeight;

            // screenBounds is swapped to match the new orientation before any fitting.
            screenBounds = new Rect(0, 0, screenBounds.height(), screenBounds.width());
            windowComponents.frame.bounds.set((int) ((float) windowComponents.frame.bounds.left * scaleX),
                    (int) ((float) windowComponents.frame.bounds.top * scaleY),
                    (int) ((float) windowComponents.frame.bounds.right * scaleX),
                    (int) ((float) windowComponents.frame.bounds.bottom * scaleY));

            // A pending frame is recomputed around the scaled centre; otherwise the scaled frame
            // is only fitted.
            if(windowComponents.frame.pending)
                computeFrameRect(windowComponents.frame.bounds);
            else
                fitRectToScreen(windowComponents.frame.bounds);

            // bounds was already updated in place, so it is not stored again.
            applyFrame(windowComponents.frame.bounds, false);

            // In text or highlight mode pagerComponents must be set here. Its pagers are removed
            // and onDelayedHide is scheduled.
            if(windowComponents.isTextMode() || isEnabledSpeechHighlight)
                pagerComponents.view.removeViewsAndScheduleHide();

            // Recorded last, so a later event with the same orientation is ignored.
            windowComponents.orientation = newConfig.orientation;
        }
    }

    /**
     * Any down that reaches this layout itself, because no child consumed it, closes the window.
     * Returning true consumes the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN && windowComponents.listener != null)
            windowComponents.listener.onCloseWindow();

        return true;
    }

    private static class BaseConstants
    {
    }

    /**
     * Per-window state: the article ids, the frame bounds and pending flag, the host listener, the
     * content container and the nine frame views, indexed as in addFrameViews.
     */
    protected static class WindowComponents
    {
        ArticleComponent article;
        public BaseFloatWindow.WindowComponents.FrameComponent frame;
        protected BaseFloatWindow.Listener listener;
        String label = "";
        RelativeLayout container;
        /**
         * Read by computeFrameRect in text mode, so it must be set before a frame is computed
         * there.
         */
        protected MrswAssets.MrswAsset.MrswSource source = null;
        /**
         * 1 is text mode and 2 is TTS mode, matching TYPE_TEXT and TYPE_TTS.
         */
        protected int mode = 1;
        /**
         * The orientation last seen, taken from Configuration and compared in
         * onConfigurationChanged.
         */
        int orientation = 0;
        ImageView[] frameViews;

        /**
         * Keeps only the article's asset and range ids, not the article object; waiting becomes
         * frame.pending.
         */
        WindowComponents(MrswArticleComponents article, int mode, boolean waiting, BaseFloatWindow.Listener listener)
        {
            this.article = new BaseFloatWindow.WindowComponents.ArticleComponent(article.getAssetId(), article.getRangeId());
            this.frame = new BaseFloatWindow.WindowComponents.FrameComponent();
            this.frame.pending = waiting;
            this.mode = mode;
            this.listener = listener;
            this.frameViews = new ImageView[9];
        }

        boolean isTextMode()
        {
            return this.mode == 1;
        }

        boolean isTtsMode()
        {
            return this.mode == 2;
        }

        static class ArticleComponent
        {
            protected String assetId = null;
            protected String rangeId = null;

            ArticleComponent(String assetId, String rangeId)
            {
                this.assetId = assetId;
                this.rangeId = rangeId;
            }
        }

        static class FrameComponent
        {
            protected Rect bounds = new Rect();
            /**
             * True while the frame still waits for its content-based size; moves and resizes clear
             * it.
             */
            protected boolean pending = false;
            ImageView[] views = new ImageView[9];
        }
    }

    /**
     * Pager setup for the window's content: direction, page mapping, position counters, page
     * guides and the pager views. Its constructor adds the guides to windowComponents.container,
     * so initialize must have run.
     */
    protected class PagerComponents
    {
        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;
        // 0 left, 1 right, 2 top, 3 bottom
        protected int direction = -1;
        /**
         * True for the right and bottom directions; it makes mapPosition flip the page order.
         */
        protected boolean reversed = false;
        /**
         * HORIZONTAL or VERTICAL. For an unknown direction it keeps its default 0, which is
         * HORIZONTAL.
         */
        protected int orientation;
        public BaseFloatWindow.PagerComponents.ViewComponent view;
        public BaseFloatWindow.PagerComponents.PositionComponent position;
        public BaseFloatWindow.PagerComponents.GuideComponent guide;

        /**
         * directionName must not be null. "inherit" takes the issue's spine value directly as the
         * direction code. Any other unknown name leaves direction at -1, so no guides are added
         * and no scroll bar is made.
         */
        PagerComponents(String directionName)
        {
            if(directionName.equals("inherit"))
                direction = libraryManager.getIssueXmlLoader().getSpine();
            else if(directionName.equals("left"))
                direction = 0;
            else if(directionName.equals("top"))
                direction = 2;
            else if(directionName.equals("right"))
                direction = 1;
            else if(directionName.equals("bottom"))
                direction = 3;

            switch(direction)
            {
                case 0:
                    orientation = HORIZONTAL;
                    reversed = false;
                    break;
                case 1:
                    orientation = HORIZONTAL;
                    reversed = true;
                    break;
                case 2:
                    orientation = VERTICAL;
                    reversed = false;
                    break;
                case 3:
                    orientation = VERTICAL;
                    reversed = true;
                    break;
            }

            this.view = new BaseFloatWindow.PagerComponents.ViewComponent();
            this.position = new BaseFloatWindow.PagerComponents.PositionComponent();
            this.guide = new BaseFloatWindow.PagerComponents.GuideComponent();
        }

        /**
         * Flips a page index when reversed: with pageCount 5, 1 maps to 3. The mapping is its own
         * inverse, so it converts in both directions.
         */
        int mapPosition(int position)
        {
            int page = position;

            if(this.reversed)
                page = this.position.pageCount - 1 - position;

            return page;
        }

        class GuideComponent
        {
            ImageView startGuide;
            ImageView endGuide;

            GuideComponent()
            {
                // Both guides get equal padding and start fully transparent. They are added to the
                // container only for a known direction.
                this.startGuide = new ImageView(BaseFloatWindow.this.getContext());
                this.startGuide.setPadding(navigatorPadding, navigatorPadding, navigatorPadding, navigatorPadding);
                this.startGuide.setScaleType(ImageView.ScaleType.CENTER);
                this.endGuide = new ImageView(BaseFloatWindow.this.getContext());
                this.endGuide.setPadding(navigatorPadding, navigatorPadding, navigatorPadding, navigatorPadding);
                this.endGuide.setScaleType(ImageView.ScaleType.CENTER);
                LayoutParams lp;

                // Left and right directions put arrows on the left and right edges (rules 9 and
                // 11, ALIGN_PARENT_LEFT and RIGHT). Top and bottom directions put them on the top
                // and bottom edges (rules 10 and 12).
                switch(PagerComponents.this.direction)
                {
                    case 0:
                    case 1:
                        this.startGuide.setImageResource(R.drawable.mrsw_floatwindow_guide_left);
                        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                        lp.addRule(9);
                        BaseFloatWindow.this.windowComponents.container.addView(startGuide, lp);
                        this.endGuide.setImageResource(R.drawable.mrsw_floatwindow_guide_right);
                        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                        lp.addRule(11);
                        BaseFloatWindow.this.windowComponents.container.addView(endGuide, lp);
                        break;
                    case 2:
                    case 3:
                        this.startGuide.setImageResource(R.drawable.mrsw_floatwindow_guide_top);
                        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        lp.addRule(10);
                        BaseFloatWindow.this.windowComponents.container.addView(startGuide, lp);
                        this.endGuide.setImageResource(R.drawable.mrsw_floatwindow_guide_bottom);
                        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        lp.addRule(12);
                        BaseFloatWindow.this.windowComponents.container.addView(endGuide, lp);
                }

                startGuide.setAlpha(0.0F);
                endGuide.setAlpha(0.0F);
            }

            /**
             * Fades in the guides that apply, then fades both out after TIME_LONG.
             */
            void showGuides()
            {
                updateGuideVisibility();
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideGuides();
                    }
                }, libraryManager.TIME_LONG);
            }

            protected void updateGuideVisibility()
            {
                // Uses the raw pager index, not the mapped page.
                int currentPage = pagerComponents.view.getCurrentPage();

                // The start guide shows when a page comes before the current one, the end guide
                // when one comes after. A guide not shown here keeps its current alpha.
                if(currentPage > pagerComponents.position.firstPage)
                {
                    startGuide.bringToFront();
                    startGuide.animate().alpha(1.0F);
                }

                if(currentPage < pagerComponents.position.pageCount - 1)
                {
                    endGuide.bringToFront();
                    endGuide.animate().alpha(1.0F);
                }

            }

            protected void hideGuides()
            {
                startGuide.animate().alpha(0.0F);
                endGuide.animate().alpha(0.0F);
            }
        }

        /**
         * pageCount stays -1 until set, which keeps the scroll bar hidden. initialPage is the
         * logical page createPager opens on. The start guide shows only for items above firstPage.
         */
        class PositionComponent
        {
            protected int initialPage = 0;
            protected int cursor = -2;
            protected int firstPage = 0;
            protected int pageCount = -1;
        }

        class ViewComponent
        {
            protected MrswVerticalViewPager verticalPager;
            protected ViewPager horizontalPager;
            /**
             * Calls the window's onDelayedHide. It is kept as one instance so it can be cancelled
             * and posted again.
             */
            private final Runnable hideRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    BaseFloatWindow.this.onDelayedHide();
                }
            };

            /**
             * Takes both pagers off the container, shows the indicator and restarts the timer; the
             * fields still reference the pagers. Removing the pending runnable first means
             * repeated calls, such as each step of a resize, fire onDelayedHide once, TIME_SHORT
             * after the last call.
             */
            protected void removeViewsAndScheduleHide()
            {
                if(verticalPager != null)
                    windowComponents.container.removeView(verticalPager);

                if(horizontalPager != null)
                    windowComponents.container.removeView(horizontalPager);

                BaseFloatWindow.this.showIndicator();
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, BaseFloatWindow.this.libraryManager.TIME_SHORT);
            }

            /**
             * Takes a logical page. The pager for the current orientation must already exist.
             */
            void setCurrentPage(int page, boolean smoothScroll)
            {
                int mappedPage = pagerComponents.mapPosition(page);

                if(pagerComponents.orientation == VERTICAL)
                    this.verticalPager.setCurrentItem(mappedPage, smoothScroll);
                else if(pagerComponents.orientation == HORIZONTAL)
                    this.horizontalPager.setCurrentItem(mappedPage, smoothScroll);

            }

            /**
             * Builds one pager for the orientation. While speech plays with highlight on, it never
             * takes touches from its pages; otherwise onPagerTouch runs before the usual intercept
             * check. It then opens initialPage without animation, which in reversed mode needs
             * pageCount already set.
             */
            protected void createPager(PagerAdapter adapter, ViewPager.OnPageChangeListener listener)
            {
                if(pagerComponents.orientation == VERTICAL)
                {
                    this.verticalPager = new MrswVerticalViewPager(BaseFloatWindow.this.getContext())
                    {
                        @Override
                        public boolean onInterceptTouchEvent(MotionEvent event)
                        {
                            if(BaseFloatWindow.this.isEnabledSpeechHighlight && MrswSpeechSupporter.isPlaying())
                                return false;
                            else
                            {
                                BaseFloatWindow.this.onPagerTouch();

                                return super.onInterceptTouchEvent(event);
                            }
                        }
                    };
                    this.verticalPager.setAdapter(adapter);
                    // The vertical pager gets one listener through setOnPageChangeListener, while
                    // the horizontal pager adds the listener.
                    this.verticalPager.setOnPageChangeListener(listener);
                    windowComponents.container.addView(this.verticalPager);
                }
                else if(pagerComponents.orientation == HORIZONTAL)
                {
                    this.horizontalPager = new ViewPager(BaseFloatWindow.this.getContext())
                    {
                        @Override
                        public boolean onInterceptTouchEvent(MotionEvent event)
                        {
                            if(BaseFloatWindow.this.isEnabledSpeechHighlight && MrswSpeechSupporter.isPlaying())
                                return false;
                            else
                            {
                                BaseFloatWindow.this.onPagerTouch();

                                return super.onInterceptTouchEvent(event);
                            }
                        }
                    };
                    this.horizontalPager.setAdapter(adapter);
                    this.horizontalPager.addOnPageChangeListener(listener);
                    windowComponents.container.addView(this.horizontalPager);
                }

                BaseFloatWindow.this.pagerComponents.view.setCurrentPage(BaseFloatWindow.this.pagerComponents.position.initialPage, false);
            }

            /**
             * Passed on to whichever pagers exist.
             */
            void setInterceptDisallowed(boolean disallowIntercept)
            {
                if(this.verticalPager != null)
                    this.verticalPager.requestDisallowInterceptTouchEvent(disallowIntercept);

                if(this.horizontalPager != null)
                    this.horizontalPager.requestDisallowInterceptTouchEvent(disallowIntercept);

            }

            /**
             * Raw item index, not mapped. The horizontal pager wins if both exist, and 0 comes
             * back when neither does.
             */
            int getCurrentPage()
            {
                int current = 0;

                if(this.verticalPager != null)
                    current = this.verticalPager.getCurrentItem();

                if(this.horizontalPager != null)
                    current = this.horizontalPager.getCurrentItem();

                return current;
            }
        }
    }

    /**
     * Callbacks to the window's host. In this class only onCloseWindow is called, from a tap on
     * the close button and from a down that reaches the window layout.
     */
    public interface Listener
    {
        void onCloseWindow();

        void onError(int code);

        void onSelectedText(int mode, String text);

        boolean onChangeRange(String center, ArrayList<String> range);

        void onShowMessageDialog(String text);

        void onChangedActionSpeech(int playerState);

        void onTapAnchor(AnchorInfo anchor);
    }
}
