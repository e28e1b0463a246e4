/*
 * Wraps a WebView whose touch handling is split between the page and the host. On each touch-down
 * it injects a script call asking the page whether the touched point lies on a registered
 * interactive element, then blocks for up to half a second while the answer comes back through the
 * JavaScript bridge. Touches on such an element go to the WebView itself. Other touches never
 * reach it; a GestureDetector turns them into down, scroll, fling and swipe-up callbacks on the
 * attached listener. Links are handed to other apps instead of loading in place.
 */
package jp.co.dalvozo.viewer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Locale;

import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.common.utils.MrswVersionUtils;

class EmbeddedWebViewOld extends WebView {

	private static final String logTag = EmbeddedWebViewOld.class.getSimpleName();
	
	private boolean pointOnElement = false;		//!< 指定位置がエレメント上ならtrue
	/**
	 * Set by the bridge callback once the page has answered the current touch-down query, and
	 * reset on each ACTION_DOWN so an earlier answer is not taken as the new one.
	 */
	private boolean touchResultReceived = false;
	/**
	 * True from a touch-down on an element until the matching up; while it is set, the long-press
	 * task keeps deferring itself.
	 */
	private boolean touchHeld = false;
	/**
	 * Set when the detector reports a scroll that did not start on an element, and cleared on the
	 * next up, where it triggers onSwipeUp.
	 */
	private boolean scrolling = false;
	/**
	 * While a touch on an element is held, this task re-posts itself every 400 ms. Once the touch
	 * is released, it feeds the WebView's own handler a synthetic down/up pair at Float.MAX_VALUE
	 * coordinates, far outside any content. onLayout schedules it.
	 */
	private final Runnable longPressTask = new Runnable() {
		@Override
		public void run() {
			if (touchHeld) {
				postDelayed(longPressTask, 400);
			} else {
				long time = SystemClock.uptimeMillis();
				MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, Float.MAX_VALUE, Float.MAX_VALUE, 0);
				EmbeddedWebViewOld.super.onTouchEvent(event);
				event = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, Float.MAX_VALUE, Float.MAX_VALUE, 0);
				EmbeddedWebViewOld.super.onTouchEvent(event);
			}
		}
	};
	private EmbeddedWebListener listener = null;
	private GestureDetector gestureDetector = null;

	//-------------------------------------------------------------------------------------
	// private内部クラス
	//-------------------------------------------------------------------------------------
	private class JavascriptFindElementInterface {
		@JavascriptInterface
		public void putLog(String type, String message) {
		}
		
		/**
		 * Runs on the bridge thread, not the UI thread, so both flags are written under the view's
		 * monitor and the thread waiting in awaitTouchResult is then woken. Any string other than
		 * "true", ignoring case, counts as false.
		 */
		@JavascriptInterface
		public void elementExistsFromPoint(String result) {
			synchronized(EmbeddedWebViewOld.this) {
				if (Boolean.parseBoolean(result)) {
					pointOnElement = true;
				} else {
					pointOnElement = false;
				}
				
				touchResultReceived = true;
			}
			
			notifyWaiters();
		}
	}
	
	/**
	 * Receives every event, including those kept from the WebView, and turns them into listener
	 * callbacks; all callbacks return false except onFling, which returns the listener's answer.
	 */
	private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A scroll that starts on an element is left to the page and not reported.
			if (!pointOnElement) {
				scrolling = true;
				
				if (listener != null) {
					listener.onScroll(e1, e2, distanceX, distanceY);
				}
			}
			
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {}
		
		@Override
		public void onLongPress(MotionEvent e) {}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The detector reports a fling on the up event before onTouchEvent clears scrolling,
			// so a gesture that has already scrolled never also reports a fling.
			if (!scrolling && listener != null) {
				return listener.onFling(e1, e2, velocityX, velocityY);
			} else {
				return false;
			}
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			if (listener != null) {
				listener.onDown(e);
			}
			
			return false;
		}
	};

	//-------------------------------------------------------------------------------------
	// コンストラクタ
	//-------------------------------------------------------------------------------------
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public EmbeddedWebViewOld(Context context) {
		super(context);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// setMediaPlaybackRequiresUserGesture exists only from API 17, hence the check; with
		// false, media may start without a tap.
		if (MrswVersionUtils.hasJellyBeanMR1()) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		// getExternalCacheDir returns null when external storage is unavailable; the app cache is
		// then enabled with no path set here.
		File cacheDir = getContext().getExternalCacheDir();
		if (cacheDir != null) {
			settings.setAppCachePath(cacheDir.getAbsolutePath());
		}
		settings.setAppCacheEnabled(true);

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// リンクは外部アプリで開く
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// FLAG_ACTIVITY_NEW_TASK is needed because the view's context need not be an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If no app can handle the URL the exception is dropped; returning true keeps the
				// WebView from loading the link itself in either case.
				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
				}
				return true;
			}
			
		});
		setWebChromeClient(new WebChromeClient());

		// Defines a namespace with a registry class for interactive elements. Registering an
		// element tags it with a random UUID attribute. elementExistsFromPoint returns true when
		// the element at a point, or any of its ancestors, is registered. The if-guards keep
		// helpers that already exist, and one empty registry is created as interactives.
		StringBuilder javascript = new StringBuilder("javascript:");
		javascript.append("(function(){");
		javascript.append("\"undefined\"==typeof Dalvozo&&(Dalvozo={});");
		javascript.append("if(!Dalvozo.MCMagazine)Dalvozo.MCMagazine={};");
		javascript.append("if(!Dalvozo.MCMagazine.Classes)Dalvozo.MCMagazine.Classes={};");
		javascript.append("if(!Dalvozo.MCMagazine.alert)Dalvozo.MCMagazine.alert=function(a){alert(a)};");
		javascript.append("if(!Dalvozo.MCMagazine.getUUID)Dalvozo.MCMagazine.getUUID=function(){var a=function(){return(65536*(1+Math.random())|0).toString(16).substring(1)};return a()+a()+\"-\"+a()+\"-\"+a()+\"-\"+a()+\"-\"+a()+a()+a()};");
		javascript.append("Dalvozo.MCMagazine.Classes.Interactives=function(){this.initialize.apply(this, arguments)};");
		javascript.append("Dalvozo.MCMagazine.Classes.Interactives.prototype={elements:[],arrayIndexesForElements:{},initialize:function(){this.elements=[];this.arrayIndexesForElements={}},isElementRegistered:function(a){for(;\"undefined\"!=typeof a;){if(\"undefined\"!=typeof this.arrayIndexesForElements[a.getAttribute(\"x-dalvozo-uuid\")])return!0;if(a==document.documentElement)break;a=a.parentNode}return!1},registerElement:function(a){if(!this.isElementRegistered(a)){var b=a.getAttribute(\"x-dalvozo-uuid\");b||(b=Dalvozo.MCMagazine.getUUID(),a.setAttribute(\"x-dalvozo-uuid\",b));this.elements.push(a);this.arrayIndexesForElements[b]=this.elements.length-1}},registerElementsWithTagNameInDocument:function(a){for(var a=document.getElementsByTagName(a),b=0;b<a.length;++b)this.registerElement(a[b])},registerDefaultElementsInDocument:function(){for(var a=\"a,video,audio,embed,object,form,fieldset,select,input,textarea,button,area\".split(\",\"),b=0;b<a.length;++b)this.registerElementsWithTagNameInDocument(a[b])},removeElement:function(a){this.isElementRegistered(a)&&(a=a.getAttribute(\"x-dalvozo-uuid\"),this.elements.splice(this.arrayIndexesForElements[a],1),delete this.arrayIndexesForElements[a])},removeAllElements:function(){for(var a=0;a<this.elements.length;++a)this.elements[a].removeAttribute(\"x-dalvozo-uuid\");this.elements=[];this.arrayIndexesForElements={}},elementExistsFromPoint:function(a,b){return this.isElementRegistered(document.elementFromPoint(a,b))}};");
		javascript.append("Dalvozo.MCMagazine.interactives=new Dalvozo.MCMagazine.Classes.Interactives})();");
		
		loadUrl(javascript.toString());
		
		// The bridge name "android" is the object that the query built in onTouchEvent calls back
		// into.
		addJavascriptInterface(new JavascriptFindElementInterface(), "android");
		
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}
	
	/**
	 * Blocks the calling thread for at most 500 ms or until notifyWaiters runs; an interrupt just
	 * ends the wait early.
	 */
	private synchronized void awaitTouchResult() {
		try {
			// 0.5秒に設定
			wait(500);
		} catch (InterruptedException e) {
		}
	}
	
	private synchronized void notifyWaiters() {
		notify();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Removing before posting keeps a single pending copy of the task however often layout
		// runs.
		removeCallbacks(longPressTask);
		postDelayed(longPressTask, 400);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		
		int maskedAction = event.getActionMasked();
		if (maskedAction == MotionEvent.ACTION_DOWN) {
			touchResultReceived = false;
			
			int[] loc = new int[2];
			getLocationInWindow(loc);
			// Converts the touch from view pixels to page coordinates: divide by the zoom scale
			// and add the view's window offset, also divided by the scale; the page offsets that
			// are added and subtracted cancel out. Example: x 300, scale 2.0, window left 40 gives
			// 300/2.0 + 20 = 170. Locale.US keeps a dot as the decimal separator in %f.
			loadUrl("javascript:"
				+ "android.elementExistsFromPoint("
				+ String.format(Locale.US, "Dalvozo.MCMagazine.interactives.elementExistsFromPoint((%d)/(%f)+((window.pageXOffset)+(%d))-(window.pageXOffset), (%d)/(%f)+((window.pageYOffset)+(%d))-(window.pageYOffset))",
					MrswMathUtils.round(event.getX()),
					getScale(),
					MrswMathUtils.round(loc[0]/getScale()),
					MrswMathUtils.round(event.getY()),
					getScale(),
					MrswMathUtils.round(loc[1]/getScale()))
				+ ")");
			
			// The answer may already have arrived on the bridge thread, so the flag is read under
			// the lock before deciding to wait.
			boolean waitForResult;
			synchronized(this) {
				waitForResult = !touchResultReceived;
			}
			if (waitForResult) {
				awaitTouchResult();
			}
		}
		
		// The detector sees every event, on an element or not, before the branches below run.
		gestureDetector.onTouchEvent(event);
		
		// After a timed-out wait this still holds the previous touch's answer.
		if (pointOnElement) {
			switch (maskedAction) {
			case MotionEvent.ACTION_DOWN:
				touchHeld = true;
				break;

			case MotionEvent.ACTION_UP:
				touchHeld = false;
				
				if (scrolling) {
					scrolling = false;
					
					if (listener != null) {
						listener.onSwipeUp();
					}
				}
				break;

			default:
				break;
			}
			
			// Only touches on an element reach the WebView, and its result becomes this method's
			// return value.
			handled = super.onTouchEvent(event);
		} else {
			// Off an element the WebView never sees the event and false is returned; only the up
			// is used here, to end a scroll with onSwipeUp.
			switch (maskedAction) {
			case MotionEvent.ACTION_UP:
				touchHeld = false;
				
				if (scrolling) {
					scrolling = false;
					
					if (listener != null) {
						listener.onSwipeUp();
					}
				}
				break;

			default:
				break;
			}
		}
		
		return handled;
	}
	
	public void setEmbeddedWebListener(EmbeddedWebListener listener) {
		this.listener = listener;
	}

}
