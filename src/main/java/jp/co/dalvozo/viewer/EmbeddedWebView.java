/*
 * A WebView that shows a package page with JavaScript on and passes the user's gestures to an
 * EmbeddedWebListener unless the page handles them itself. onTouchEvent feeds each event to a
 * GestureDetector, arms taps 100 ms after ACTION_DOWN, and reports onSwipeUp on ACTION_UP after a
 * forwarded scroll. An injected script reports preventDefault on touch events through the Host
 * interface into EventJsInterface, which stops scrolls and taps of that touch from being
 * forwarded. Link navigation goes to the hosting activity instead of loading in the view.
 */
package jp.co.dalvozo.viewer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import jp.co.dalvozo.common.utils.MrswVersionUtils;
import jp.co.dalvozo.library.MrswActivityMain;

class EmbeddedWebView extends WebView {
    @SuppressWarnings("unused")
    private static final String TAG = EmbeddedWebView.class.getSimpleName();

    /**
     * Becomes true 100 ms after ACTION_DOWN; scrolls before then are not forwarded.
     */
    private boolean tapArmed = false;
    /**
     * Set once a scroll is forwarded. It is cleared on ACTION_UP, after the detector has seen it,
     * which then reports onSwipeUp.
     */
    private boolean scrolling = false;
    private EmbeddedWebListener listener = null;

    /**
     * Holds the page's preventDefault report; cleared on each ACTION_DOWN.
     */
    private EventJsInterface jsInterface = new EventJsInterface();
    private GestureDetector gestureDetector = null;
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (listener != null) {
                listener.onDown(e);
            }
            // The listener's answer is ignored.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that ends a forwarded scroll is not forwarded: the detector handles
            // ACTION_UP before onTouchEvent clears scrolling, and onSwipeUp is reported instead.
            if (!scrolling && (listener != null)) {
                return listener.onFling(e1, e2, velocityX, velocityY);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Sets scrolling even when no listener is set.
            if (tapArmed && !jsInterface.getDefaultPrevented()) {
                scrolling = true;
                if (listener != null) {
                    return listener.onScroll(e1, e2, distanceX, distanceY);
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent event) {
            // The tap is checked 150 ms later, so a new touch in between cancels it: with the up
            // at 50 ms the check runs at 200 ms, and a second ACTION_DOWN at 120 ms has reset
            // tapArmed, which it will only re-arm at 220 ms, so the first tap is dropped.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tapArmed && !jsInterface.getDefaultPrevented() && (listener != null)) {
                        listener.onSingleTapUp(event);
                    }
                }
            }, 150);

            return false;
        }
    };

    private final Runnable armTapRunnable = new Runnable() {
        @Override
        public void run() {
            tapArmed = true;
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public EmbeddedWebView(Context context) {
        super(context);

        final WebSettings webSettings = getSettings();
        // With scrollbars off, onTouchEvent also holds ACTION_MOVE back from the WebView.
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        webSettings.setJavaScriptEnabled(true);
        // Lets media start without a user gesture, which the video play call injected in
        // onPageFinished uses.
        if (MrswVersionUtils.hasJellyBeanMR1()) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webSettings.setDomStorageEnabled(true);
        // The external cache dir may be unavailable, in which case no app cache path is set.
        File cacheDir = getContext().getExternalCacheDir();
        if (cacheDir != null) {
            webSettings.setAppCachePath(cacheDir.getAbsolutePath());
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Host is the name the injected script calls.
        addJavascriptInterface(jsInterface, "Host");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // reports preventDefault() on touch events to the host through the "Host" interface
                view.loadUrl("javascript:(function(){var e; try {e = document.createEvent(\"Event\");} catch(e) {e = {};} if (!(\"_hasInstalledDefaultPreventedNotification\" in e)) {var _prototype = Event.prototype; if (\"defineProperty\" in Object) {Object.defineProperty(_prototype, \"_hasInstalledDefaultPreventedNotification\", {\"value\" : true});} else {_prototype[\"_hasInstalledDefaultPreventedNotification\"] = true;} var _super = {preventDefault: _prototype.preventDefault}; _prototype.preventDefault = function() {var eventType = this.type.toLowerCase(); switch (eventType) {case \"touchstart\": case \"touchmove\": Host.setDefaultPrevented(true); break; default: break;} _super.preventDefault.apply(this, arguments);};}})();");
                // Starts the first video element of the page.
                view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation counts as the page handling the touch, so the pending tap is not
                // forwarded; returning true keeps the WebView on its page and hands the URL to
                // MrswActivityMain when that is the context.
                jsInterface.setDefaultPrevented(true);
                if (getContext() instanceof MrswActivityMain) {
                    MrswActivityMain activity = (MrswActivityMain) getContext();
                    activity.openIntent(url);
                }
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient());

        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so its callbacks still see scrolling before ACTION_UP clears it.
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    scrolling = false;
                    if (listener != null) {
                        listener.onSwipeUp();
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                tapArmed = false;
                jsInterface.setDefaultPrevented(false);
                postDelayed(armTapRunnable, 100);
                break;

            default:
                break;
        }

        boolean result;
        // With scrollbars disabled, as the constructor leaves them, ACTION_MOVE returns false
        // without reaching the WebView, so the page never scrolls natively; all other actions
        // still go through.
        if (isVerticalScrollBarEnabled()) {
            result = super.onTouchEvent(event);
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    result = false;
                    break;

                default:
                    result = super.onTouchEvent(event);
                    break;
            }
        }
        return result;
    }

    public void setEmbeddedWebListener(EmbeddedWebListener listener) {
        this.listener = listener;
    }

    private class EventJsInterface {
        private boolean defaultPrevented;

        @JavascriptInterface
        @SuppressWarnings("unused")
        public boolean getDefaultPrevented() {
            return defaultPrevented;
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setDefaultPrevented(boolean defaultPrevented) {
            this.defaultPrevented = defaultPrevented;
        }
    }
}
