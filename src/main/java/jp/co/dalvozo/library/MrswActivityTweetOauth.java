/*
 * Runs a WebView sign-in flow against the tweet API server and saves the returned account id and
 * screen name in the library preferences. It loads the server's oauth page and watches loaded
 * resources for a "denied" callback and for an image URL, which it stores via setTweetAvatarUrl.
 * When the callback page finishes loading, it runs a script that hands window.oauthCallback()'s
 * result to alert. onJsAlert parses that text as JSON and saves the data with RESULT_OK, or clears
 * the tweet data when a field is missing. Back first steps through WebView history before leaving.
 */
package jp.co.dalvozo.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.viewer.functions.tweet.MrswTweetSupporter;

import org.json.JSONException;
import org.json.JSONObject;

public class MrswActivityTweetOauth extends BaseActivity {

	@SuppressWarnings("unused")
	private static final String className = MrswActivityTweetOauth.class.getSimpleName();

	private WebView webView = null;
	/**
	 * Cookie string for the most recent resource URL, written back onto the URL of each finished
	 * page.
	 */
	private String oauthCookie;

	/**
	 * No result is set before finish, so the caller receives the activity's default canceled
	 * result.
	 */
	private void cancelToast() {
		Toast.makeText(getApplicationContext(),
				R.string.mrsw_tweet_settings_message_error_oauth_failed, Toast.LENGTH_LONG).show();

		finish();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Only the key-up of back is handled here, so WebView history navigation runs once per
		// press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_UP) {
			onBackPressed();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mrsw_activity_tweet_oauth);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.mrsw_activity_title_tweet_oauth);
			actionBar.setHomeAsUpIndicator(MrswColorUtils.getPrimaryColorFilter(getApplicationContext(), R.drawable.mrsw_menu_back));
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setElevation(0.0F);
		}

		webView = (WebView) findViewById(R.id.mrsw_widget_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				try {
					final URL surl = new URL(url);

					// A refusal is recognised only when the host is the API authority, the path is
					// the callback, and the query starts with "denied".
					if (surl.getHost().equals(MrswTweetSupporter.getApiAuthority()) &&
							surl.getPath().equals("/mortweet/api/app/twitter/callback") == true &&
							TextUtils.isEmpty(surl.getQuery()) == false &&
							surl.getQuery().startsWith("denied") == true) {
						finish();
						return;
					}

					if (url.startsWith("https://pbs.twimg.com/") == true) {
						// Example: a URL ending "abc_mini.png" is stored as "abc_bigger.png";
						// replace rewrites every occurrence.
						url = url.replace("_mini.", "_bigger.");
						libraryManager.getPreferences().setTweetAvatarUrl(url);
					}
				} catch (MalformedURLException e) {
					cancelToast();
				}

				// Captures the cookie for the URL as possibly rewritten above.
				oauthCookie = CookieManager.getInstance().getCookie(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieManager.getInstance().setCookie(url, oauthCookie);
				try {
					final URL surl = new URL(url);
					if (surl.getHost().equals(MrswTweetSupporter.getApiAuthority()) &&
							surl.getPath().equals("/mortweet/api/app/twitter/callback")) {
						// The alert is the channel that carries the callback's return value into
						// onJsAlert.
						view.loadUrl("javascript:alert(window.oauthCallback());");
					}
				} catch (MalformedURLException e) {
					cancelToast();
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// An empty alert ends the flow without a result.
				if (TextUtils.isEmpty(message) == true) {
					result.confirm();
					finish();
				} else {
					try {
						final JSONObject jsonObj = new JSONObject(message);

						// A missing key and a JSON null both yield the text "null", so either one
						// leads to the failure branch.
						final String mortweetId = jsonObj.optString("mortweet_id", "null");
						final String screenName = jsonObj.optString("screen_name", "");

						if (mortweetId.equals("null") || screenName.equals("")) {
							libraryManager.getPreferences().unsetTweetData();
							Toast.makeText(getApplicationContext(),
									R.string.mrsw_tweet_settings_message_error_oauth_try_again_later,
									Toast.LENGTH_LONG).show();

							result.confirm();
							finish();

							return true;
						}

						// Both values are saved before RESULT_OK with an empty extras bundle is
						// returned.
						libraryManager.getPreferences().setTweetMortweetId(mortweetId);
						libraryManager.getPreferences().setTweetScreenName(screenName);
						setResult(Activity.RESULT_OK,
								(new Intent()).putExtras(new Bundle()));
						finish();

						return true;
					} catch (JSONException e) {
						cancelToast();
					} finally {
						// Confirms the alert on every path through the try, including JSON parse
						// failure.
						result.confirm();
					}
				}

				return true;
			}
		});

		try {
			// Any failure building or loading the start URL shows the failure toast and closes the
			// screen.
			webView.loadUrl(MrswTweetSupporter.getConnectionUrl("/mortweet/api/app/oauth"));
		} catch (Exception e) {
			cancelToast();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		// The home arrow also steps back through WebView history before leaving.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

}
