/*
 * Static helper for the tweet feature's network calls and the data they return. initialize stores
 * the scheme, authority and issue id in static fields. Each request method builds its URL with
 * getConnectionUrl and hands a GetStringResponseTask to MrswTaskSupporter, so initialize must come
 * first. getInfoResponse keeps the last info response in a static field, which isPermitTweet and
 * the account attribute getters read afterwards. The class also provides date formatting, avatar
 * sizing, and a two-level bitmap cache that SetAvatarImageTask uses.
 */
package jp.co.dalvozo.viewer.functions.tweet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.dalvozo.common.components.MrswTweetComponents;
import jp.co.dalvozo.common.listeners.MrswTaskResultResponseListener;
import jp.co.dalvozo.common.listeners.MrswTaskStringResponseListener;
import jp.co.dalvozo.common.tasks.GetStringResponseTask;
import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.viewer.functions.tweet.data.GetInfoResponseComponents;

/**
 * Tweet用の通信処理を行うクラス
 */
public class MrswTweetSupporter {
	@SuppressWarnings("unused")
	private static final String TAG = MrswTweetSupporter.class.getSimpleName();
	
	// API関連の値
	private static String scheme;
	private static String apiAuthority;
	private static String issueId;
	
	private static GetInfoResponseComponents infoResponse = null;

	/**
	 * 非公開コンストラクタ
	 */
	private MrswTweetSupporter() {}

	/**
	 * A later call overwrites these values for all callers, since the fields are static.
	 */
	public static void initialize(MrswTweetComponents components) {
		issueId = components.getIssueId();
		scheme = components.getScheme();
		apiAuthority = components.getAuthority();
	}

	
	      /**
	       * 発行物の情報を取得する<br>
	       * 取得に成功済みの場合は通信を行わない
	       * @param listener コールバック
	       */
	      public static void getInfoResponse(final MrswTaskResultResponseListener listener){
	        String url = getConnectionUrl("/mortweet/api/admin/info");
	        
	        // A request goes out when nothing is cached or the cached response failed, so a
	        // failure is retried on the next call. Once a success is stored, no further request is
	        // made.
	        if (infoResponse == null || !infoResponse.isSuccess()){
	          Hashtable<String, String> params = new Hashtable<String, String>();
	          params.put(MrswTweetConstants.GET_PARAMETER_ISSUE_ID, issueId);
	          
	          MrswTaskStringResponseListener listenerInfo = new MrswTaskStringResponseListener() {
	            @Override
	            public void onFinish(String result) {
	              // The response is stored before the listener runs, so the listener can already
	              // call isPermitTweet. A failed result replaces the cache as well.
	              infoResponse = new GetInfoResponseComponents();
	              
	              infoResponse.setData(result);
	              
	              listener.onFinish(infoResponse.isSuccess());
	            }
	          };
	          GetStringResponseTask task = new GetStringResponseTask("GET", url, params, listenerInfo);
	          MrswTaskSupporter.executeTask(task);
	        }else{
	          // A cached success answers at once on the caller's thread, without starting a task.
	          listener.onFinish(true);
	        }
	      }

		/**
	     * ツイート一覧APIへの接続を行う<br>
	     * 書籍コードに対するツイートを取得する
	     * @param page_no ページ番号
	     * @param listener コールバック
	     */
		public static void getTweetListResponse(String page_no, MrswTaskStringResponseListener listener) {
			String url = getConnectionUrl("/mortweet/api/twitter/list");
			Hashtable<String, String> params = new Hashtable<String, String>();
			// The book_code parameter carries issueId, the same value the info API receives as
			// issue_id.
			params.put(MrswTweetConstants.GET_PARAMETER_BOOK_CODE, issueId);
			params.put(MrswTweetConstants.GET_PARAMETER_PAGE_NO, page_no);
			
			GetStringResponseTask task = new GetStringResponseTask("GET", url, params, listener);
			MrswTaskSupporter.executeTask(task);
		}
		
		/**
		 * 指定のページに対してツイートを登録する
		 * @param page_no ページ番号
		 * @param area 座標
		 * @param message ツイート本文
		 * @param mortweet_id ID
		 * @param listener コールバック
		 */
		public static void postTweetResponse(String page_no, String area,
				String message, String mortweet_id, MrswTaskStringResponseListener listener) {
			String url = getConnectionUrl("/mortweet/api/twitter/tweet");
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put(MrswTweetConstants.GET_PARAMETER_BOOK_CODE, issueId);
			params.put(MrswTweetConstants.GET_PARAMETER_PAGE_NO, page_no);
			params.put(MrswTweetConstants.GET_PARAMETER_AREA, area);
			params.put(MrswTweetConstants.GET_PARAMETER_MESSAGE, message);
			params.put(MrswTweetConstants.GET_PARAMETER_MORTWEET_ID, mortweet_id);

			// Unlike the list call, this passes "POST" as the method.
			GetStringResponseTask task = new GetStringResponseTask("POST", url, params, listener);
			MrswTaskSupporter.executeTask(task);
		}
		
		
		
		/**
		 * URLをビルドして返す
		 * @param path パス部分の文字列
		 * @return URL
		 */
		public static String getConnectionUrl(String path) {
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(scheme);
			builder.authority(apiAuthority);
			builder.path(path);
			
			return builder.toString();
		}

		/**
		 * @return APIのauthority
		 */
		public static String getApiAuthority() {
			return apiAuthority;
		}
		
		
		/**
		 * Reads a fixed 19-character layout: year at 0–3, month 5–6, day 8–9, hour 11–12, minute
		 * 14–15 and second 17–18. The separator characters are not checked. Any other length, null
		 * or empty returns null, and a non-digit field throws NumberFormatException.
		 */
		private static Calendar parseDate(String value) {
			Calendar calendar = null;

			if (TextUtils.isEmpty(value) == false) {
				if (value.length() == 19) {
					calendar = Calendar.getInstance();
					
					int year = Integer.parseInt(value.substring(0, 4));
					// Calendar months start at 0, so a month field of 01 becomes 0.
					int monthOfYear = Integer.parseInt(value.substring(5, 7)) - 1;
					int dayOfMonth = Integer.parseInt(value.substring(8, 10));
					int hourOfDay = Integer.parseInt(value.substring(11, 13));
					int minute = Integer.parseInt(value.substring(14, 16));
					int second = Integer.parseInt(value.substring(17, 19));

					calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, second);
				}
			}

			return calendar;
		}

		/**
		 * Returns false until a successful info response is cached.
		 */
		public static boolean isPermitTweet(String area) {
			if (infoResponse != null && infoResponse.isSuccess())
				return infoResponse.isPermitTweet(area);
			
			return false;
		}

		public static String getDateFormatString(String value) {
			String desc = value;

			if (TextUtils.isEmpty(value) == false) {
				Calendar calendar = parseDate(value);
					
				if (calendar != null) {
					// K runs from 0 to 11, so hour 12 prints as 0 with PM. Locale.US keeps AM/PM
					// and month names in English whatever the device locale is. Input that
					// parseDate turns into null comes back unchanged.
					SimpleDateFormat sdf = new SimpleDateFormat("K:mm a '-' d MMM yyyy", Locale.US);

					desc = sdf.format(calendar.getTime());
				}
			}

			return desc;
		}

		/**
		 * @param accountAttribute アカウント属性の値
		 * @return 属性の色の値（RGB）もしくは、Integer.MAX_VALUE
		 */
		public static int getAccountAttributeColor(String accountAttribute) {
			// Integer.MAX_VALUE is returned while no info response exists. Only null is checked
			// here, not isSuccess as in isPermitTweet.
			int attrColor = Integer.MAX_VALUE;
			
			if (infoResponse != null) {
				attrColor = infoResponse.getAccountAttributeColor(accountAttribute);
			}
			
			return attrColor;
		}

		/**
		 * @param accountAttribute アカウント属性の名称
		 * @return 属性のサイズの値
		 */
		public static int getAccountAttributeSize(String accountAttribute) {
			// Uses the same MAX_VALUE fallback and null check as getAccountAttributeColor.
			int attrSize = Integer.MAX_VALUE;
			
			if (infoResponse != null) {
				attrSize = infoResponse.getAccountAttributeSize(accountAttribute);
			}
			
			return attrSize;
		}
		

		
		/**
		 * 端末の画面密度と画面サイズによってアバター画像のサイズを変える<br>
		 * 
		 * 小画面・通常画面の場合はXXHDPI(480dpi)以上、それ以外の場合はXHDPI(320dpi)以上でデフォルトのサイズの2倍にする
		 * @param context Context
		 * @param defaultSize デフォルトのサイズ
		 * @return アバター画像のサイズ
		 */
		public static int getDisplayAvatarSize(Context context, int defaultSize){
			int density = MrswUtils.getDensityDpi(context);
			// The mask keeps only the size bits of the screen layout and drops its other flags.
			int screenLayoutSize = MrswUtils.getScreenLayout(context) & Configuration.SCREENLAYOUT_SIZE_MASK;
			// Example with defaultSize 24: a normal-size screen at 480 dpi (DENSITY_XXHIGH) gives
			// 48, and the same screen at 320 dpi gives 24. A large screen at 320 dpi
			// (DENSITY_XHIGH) gives 48.
			int base = 1;
			
			// スマートフォンサイズの場合
			if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (density >= DisplayMetrics.DENSITY_XXHIGH) {
					base = 2;
				}
			}
			// それ以外の場合
			else {
				if (density >= DisplayMetrics.DENSITY_XHIGH) {
					base = 2;
				}
			}
			
			return base * defaultSize;
		}
		
		public static class AvatarImageLoader {
			
			/**
			 * Access order (third argument true) keeps the least recently used entry first. Once a
			 * put pushes the size past 100, removeEldestEntry moves that entry into softCache, so
			 * the hard cache holds at most 100 bitmaps.
			 */
			private final static LinkedHashMap<String, Bitmap> memoryCache = 
			new LinkedHashMap<String, Bitmap>(50, 0.75f, true) {
				
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					if (size() > 100) {
						// Entries push-out of hard reference cache are transferred to soft reference cache
						softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
						return true;
					}
					else {
						return false;
					}
				}
			};
			/**
			 * Soft reference cache as backup for entries removed from hard reference cache  
			 */
			private final static ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = 
				new ConcurrentHashMap<String, SoftReference<Bitmap>>(50);

			/**
			 * LinkedHashMap is not thread-safe and this runs from background tasks, so access goes
			 * through the memoryCache lock. A null bitmap is ignored, and a repeated tag replaces
			 * the old entry.
			 */
			public static void addBitmapToCache(final String tag, final Bitmap bmpImage) {
				if (bmpImage != null) {
					synchronized (memoryCache) {
						memoryCache.put(tag, bmpImage);
					}
				}
			}
			
			public static void clearCache() {
				synchronized (memoryCache) {
					memoryCache.clear();
				}
				// softCache is a ConcurrentHashMap, so it needs no lock.
				softCache.clear();
			}
			
			public static Bitmap getBitmapFromCache(final String tag) {
				Bitmap image = null;
				synchronized (memoryCache) {
					if (memoryCache.containsKey(tag)) {
						image = memoryCache.get(tag);
						if (image != null) {
							// Re-inserting the entry marks it most recently used.
							memoryCache.remove(tag);
							memoryCache.put(tag, image);
							return image;
						}
					}
				}
				
				// A soft hit is returned without being moved back into the hard cache. A reference
				// the garbage collector has cleared is removed, and the method returns null.
				if (softCache.containsKey(tag)) {
					SoftReference<Bitmap> softRef = softCache.get(tag);
					if (softRef != null) {
						image = softRef.get();
						if (image != null) {
							return image;
						}
						else {
							softCache.remove(tag);
						}
					}
				}
				
				return null;
			}
		}

}
