/*
 * Formats and parses W3C-style date-time strings through W3CDateFormat, a SimpleDateFormat
 * subclass that converts the zone offset between the "+0900" form SimpleDateFormat works with and
 * the "+09:00" or "Z" form used in the text. In AUTO mode it picks a pattern on every call. When
 * formatting, it takes the shortest pattern that keeps every nonzero time field; when parsing, it
 * takes the first enum pattern that succeeds. ensureFormatter creates a single AUTO formatter on
 * first use, and the string-based checks and parsers share it; its synchronized format and parse
 * stop one call's pattern swap from mixing with another's. Parse failures are caught and turned
 * into false, 0 or a null handed to getBlankIfEmpty.
 */
package jp.co.dalvozo.common.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class MrswDateUtils {
	private final static String logTag = MrswDateUtils.class.getSimpleName();

	private MrswDateUtils() {
	}

	/**
	 * The declaration order matters: parseAuto tries the constants in this order and stops at the
	 * first match, so SLASH_DAY is tried first and YEAR last.
	 */
	public enum Pattern {
		/**
		 * 2016/12/01
		 */
		SLASH_DAY("yyyy/MM/dd", false),

		/**
		 * 2016-12-01T13:59:36.174+09:00
		 */
		MILLISECOND("yyyy-MM-dd'T'HH:mm:ss.SSSZ", true),

		/**
		 * 2016-12-01T13:59:36+09:00
		 */
		SECOND("yyyy-MM-dd'T'HH:mm:ssZ", true),

		/**
		 * 2016-12-01T13:59+09:00
		 */
		MINUTE("yyyy-MM-dd'T'HH:mmZ", true),

		/**
		 * 2016-12-01
		 */
		DAY("yyyy-MM-dd", false),

		/**
		 * 2016-12
		 */
		MONTH("yyyy-MM", false),

		/**
		 * 2016
		 */
		YEAR("yyyy", false),

		/**
		 * AUTO
		 */
		AUTO("", true);

		private final String formatString;
		/**
		 * True when the pattern ends in a 'Z' zone field, which format must rewrite after
		 * SimpleDateFormat has written it.
		 */
		private final boolean timeZoneAware;

		Pattern(String formatString, boolean timeZoneAware) {
			this.formatString = formatString;
			this.timeZoneAware = timeZoneAware;
		}
	}

	/**
	 * アプリがサポートするフォーマット群で W3Cフォーマット化できる形式と、 タイムゾーンフィールドの仕様に従って整形する。
	 * 
	 */
	private static class W3CDateFormat extends SimpleDateFormat {

		/**
		 * Fixed at construction; AUTO makes format and parse choose a concrete pattern on every
		 * call instead of using this one.
		 */
		private final Pattern pattern;

		public W3CDateFormat() {
			this(Pattern.AUTO);
		}

		public W3CDateFormat(Pattern p) {
			super(p.formatString);
			pattern = p;
		}

		/**
		 * Converts the zone suffix into the RFC 822 form that the 'Z' pattern letter parses. For
		 * example, "2016-12-01T13:59:36+09:00" has its colon third from the end, so it becomes
		 * "...+0900", and a trailing "Z" becomes "+0000".
		 */
		private static String normalizeZone(String text) {
			int tail = text.length();
			if (text.endsWith("Z")) {
				text = text.substring(0, tail - 1) + "+0000";
			} else if (tail >= 3 && ':' == text.charAt(tail - 3)) {
				text = text.substring(0, tail - 3) + text.substring(tail - 2);
			}
			return text;
		}

		private Date parseAuto(String source, ParsePosition pos) {
			// Each attempt calls applyPattern, which changes this formatter's pattern; that is
			// only safe because parse is synchronized.
			for (Pattern p : Pattern.values()) {
				if (Pattern.AUTO == p) {
					continue;
				}
				applyPatternOf(p);
				Date d = super.parse(source, pos);
				if (null != d) {
					return d;
				}
			}
			return null;
		}

		/**
		 * Runs after super.format has produced an offset such as "+0900".
		 */
		private void fixZoneSuffix(StringBuffer sb) {
			int tail = sb.length();
			// When the calendar's zone equals ZULU, the last five characters "+0000" become "Z".
			// In any other zone, a colon is inserted before the last two digits, so "+0900"
			// becomes "+09:00".
			if (ZULU.equals(calendar.getTimeZone())) {
				sb.replace(tail - 5, tail, "Z");
			} else {
				sb.insert(tail - 2, ':');
			}
		}

		/**
		 * Returns whether the chosen pattern carries a zone, which tells format whether
		 * fixZoneSuffix must run.
		 */
		private boolean selectPattern(Date date) {
			if (null == this.calendar) {
				calendar = new GregorianCalendar();
			}
			calendar.setTime(date);
			// The fields are checked from finest to coarsest. For example, 13:59:36.000 has zero
			// milliseconds but 36 seconds, so SECOND is chosen. An instant at exactly local
			// midnight falls through to DAY, which has no zone and no time.
			if (0 < calendar.get(Calendar.MILLISECOND)) {
				return applyPatternOf(Pattern.MILLISECOND);
			} else if (0 < calendar.get(Calendar.SECOND)) {
				return applyPatternOf(Pattern.SECOND);
			} else if (0 < calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE)) {
				return applyPatternOf(Pattern.MINUTE);
			} else {
				return applyPatternOf(Pattern.DAY);
			}
		}

		private boolean applyPatternOf(Pattern p) {
			applyPattern(p.formatString);
			return p.timeZoneAware;
		}

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer ret, FieldPosition pos) {

			// A fixed pattern decides from its own flag, while AUTO decides from the pattern that
			// selectPattern applies for this date.
			boolean fix = pattern.timeZoneAware;
			if (Pattern.AUTO == pattern) {
				fix = selectPattern(date);
			}

			super.format(date, ret, pos);

			if (fix) {
				fixZoneSuffix(ret);
			}

			return ret;
		}

		@Override
		public synchronized Date parse(String string, ParsePosition pos) {

			// Normalizing happens before any pattern is tried, so every pattern sees the "+0900"
			// offset form.
			string = normalizeZone(string);

			if (Pattern.AUTO == pattern) {
				return parseAuto(string, pos);
			}
			return super.parse(string, pos);
		}
	}

	/** "Z" 表記で出力するタイムゾーン */
	public static final TimeZone ZULU = TimeZone.getTimeZone("GMT");

	/**
	 * Shared AUTO formatter, created on first use by ensureFormatter.
	 */
	private static W3CDateFormat w3cFormat = null;

	/**
	 * Synchronized so that concurrent first calls create only one formatter.
	 */
	private static synchronized void ensureFormatter() {
		if (null == w3cFormat) {
			w3cFormat = new W3CDateFormat();
		}
	}

	private static int daysBetween(Date d1, Date d2) {
		// Whole days from d2 to d1, truncated toward zero. For example, 36 hours gives 129,600,000
		// / 86,400,000 = 1. The result is negative when d1 is earlier than d2.
		return (int) ((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * 現在のデバイス日時テキストを取得する。
	 * 
	 * @param pattern
	 * @return W3C形式なら 2016-12-01TXX:XX:XX.XXXZ+09:00 日付のみなら 2016-12-01
	 *         2016/12/01
	 */
	public static String getCurrentDateString(Pattern pattern) {
		Date now = new Date();
		String today = null;
		// AUTO reuses the shared formatter, while every other pattern gets a fresh formatter for
		// this call.
		if (pattern == Pattern.AUTO) {
			ensureFormatter();
			today = w3cFormat.format(now);
		} else {
			today = new W3CDateFormat(pattern).format(now);
		}
		today = MrswTextUtils.getBlankIfEmpty(today);
		return today;
	}

	/**
	 * W3Cミリ秒形式フォーマットに従う現在の日時文字列を取得する。
	 * 
	 * @return W3C stnd format : ex."2016-11-11T13:59:36.174+09:00"
	 */
	public static String getCurrentMillisecondString() {
		W3CDateFormat formatter = new W3CDateFormat(Pattern.MILLISECOND);
		String millisecond = formatter.format(new Date());
		millisecond = MrswTextUtils.getBlankIfEmpty(millisecond);
		return millisecond;
	}

	/**
	 * 指定した日時が、現在日時よりも過去の日付かどうかを判定する。
	 * 
	 * @param date
	 *            内部でTimeZoneに基づく補正は行わない
	 * @return 過去を表していたら true
	 */
	public static boolean isBeforeDate(Date date) {
		return date.before(new Date());
	}

	/**
	 * 指定した文字列の日時が、現在日時よりも過去の日付かどうかを判定する。
	 * 
	 * @param dateString
	 *            パースに失敗した際は常に false
	 * @return 過去を表していたら true
	 */
	public static boolean isBeforeDateString(String dateString) {
		boolean before = false;
		try {
			ensureFormatter();
			// A ParseException, thrown when nothing parses, leaves before at false.
			Date expire = w3cFormat.parse(dateString);
			before = isBeforeDate(expire);
		} catch (ParseException e) {
		}
		return before;
	}

	/**
	 * 時刻が範囲内に収まっているかをチェックする
	 * 
	 * @param time
	 *            チェック対象の時刻
	 * @param start
	 *            開始時刻
	 * @param end
	 *            終了時刻
	 * @return 範囲内に収まっている場合 true
	 */
	public static boolean isContainTime(long time, long start, long end) {
		// Both bounds are inclusive, so time == start and time == end both count as inside.
		return start <= time && time <= end;
	}

	/**
	 * 指定した日時が、現在日時よりも未来の日付かどうかを判定する。
	 * 
	 * @param date
	 *            内部でTimeZoneに基づく補正は行わない
	 * @return 未来を表していたら true
	 */
	public static boolean isFutureDate(Date date) {
		return date.after(new Date());
	}

	/**
	 * 指定した文字列の日時が、現在日時よりも未来の日付かどうかを判定する。
	 * 
	 * @param dateString
	 *            パースに失敗した際は常に false
	 * @return 未来を表していたら true
	 */
	public static boolean isFutureDateString(String dateString) {
		boolean feature = false;
		try {
			ensureFormatter();
			Date expire = w3cFormat.parse(dateString);
			feature = isFutureDate(expire);
		} catch (ParseException e) {
		}
		return feature;
	}

	/**
	 * 指定した文字列の日時が、現在日時から遡って指定した日数以内かどうかを判定する。
	 * 
	 * @param dateString
	 *            パースに失敗した際は常に false
	 * @param days
	 */
	public static boolean isWithinDays(String dateString, int days) {
		boolean within = false;
		try {
			Date now = new Date();
			ensureFormatter();
			Date expire = w3cFormat.parse(dateString);
			// A future date gives a daysBetween of zero or less, so it always counts as within any
			// days value of 0 or more. A date 36 hours ago gives 1, so it counts as within when
			// days is 1 or more.
			within = (days >= daysBetween(now, expire));
		} catch (ParseException e) {
		}
		return within;
	}

	/**
	 * @param context
	 * @param w3cString
	 *            YYYY-MM-DDTHH-mm-ssTZD
	 * @return 現年を表すかどうかで書式を切り替える。
	 */
	public static String parseDate(Context context, String w3cString) {
		return parseDate(context, w3cString, false);
	}

	/**
	 * @param context
	 * @param w3cString
	 *            YYYY-MM-DDTHH-mm-ssTZD
	 * @return 年を常に表示するかを指定する。フォーマットはローカリゼーション設定に準じる。
	 */
	public static String parseDate(Context context, String w3cString, boolean useFullDigits) {
		int flags = DateUtils.FORMAT_SHOW_YEAR;
		String today = null;
		try {
			Calendar calendar = Calendar.getInstance();
			// The year test is a plain prefix match of the raw text against the current year, made
			// before any parsing. A current-year date switches from showing the year to showing
			// the date only.
			if (!useFullDigits && w3cString.startsWith(String.valueOf(calendar.get(Calendar.YEAR)))) {
				flags = DateUtils.FORMAT_SHOW_DATE;
			}
			ensureFormatter();
			Date toDate = w3cFormat.parse(w3cString);
			// The flags value replaces the year flag rather than adding to it. If parsing fails,
			// today stays null and goes to getBlankIfEmpty in that state.
			today = DateUtils.formatDateTime(context, toDate.getTime(), flags);
		} catch (ParseException e) {
		}
		today = MrswTextUtils.getBlankIfEmpty(today);
		return today;
	}

	public static String parseDate(Context context, Date date) {
		return parseDate(context, date, false);
	}

	public static String parseDate(Context context, Date date, boolean useFullDigits) {
		int flags = DateUtils.FORMAT_SHOW_YEAR;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Unlike the String overload, the year here comes from the date itself, read in the
		// default calendar and zone.
		if (!useFullDigits && calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			flags = DateUtils.FORMAT_SHOW_DATE;
		}
		String formatDate = DateUtils.formatDateTime(context, date.getTime(), flags);
		formatDate = MrswTextUtils.getBlankIfEmpty(formatDate);
		return formatDate;
	}

	/**
	 * @param context
	 * @param w3cString
	 *            YYYY-MM-DDTHH-mm-ssTZD
	 * @return Date to milliseconds
	 */
	public static long parseDateTime(Context context, String w3cString) {
		// Stays 0 when the text cannot be parsed, so callers cannot tell that case apart from the
		// epoch instant.
		long datetime = 0;
		try {
			ensureFormatter();
			Date toDate = w3cFormat.parse(w3cString);
			datetime = toDate.getTime();
		} catch (ParseException e) {
		}
		return datetime;
	}
}
