/*
 * Numeric helpers for unit conversion, interpolation, rounding and power-of-two padding; the
 * padding pair rely on isPowerOfTwo and maxValue, and calcScale relies on the fixed-point
 * round(float).
 */
package jp.co.dalvozo.common.utils;

import android.content.Context;
import android.util.TypedValue;

import java.math.BigDecimal;

import jp.co.dalvozo.common.components.MrswFileSizeComponents;

public final class MrswMathUtils {

	private static final String TAG = MrswMathUtils.class.getSimpleName();

	private MrswMathUtils() {
	}

	/**
	 * A positive value with one set bit, e.g. 8 & 7 is 1000 & 0111 = 0.
	 */
	private static boolean isPowerOfTwo(int i) {
		return (((i > 0) && ((i & (i - 1)) == 0)) ? true : false);
	}
	
	/**
	 * Starts at 0, so negatives are ignored and an empty list gives 0.
	 */
	private static int maxValue(int... values) {
		int ret = 0;

		for(int i = 0; i < values.length; i++) {
			ret = Math.max(ret, values[i]);
		}

		return ret;
	}

	/**
	 * e.g. 3,145,728 bytes gives 3072 KB, then 3 with unit 1.
	 */
	public static MrswFileSizeComponents calcByteSize(int length) {
		// unit: 0 = KB, 1 = MB, 2 = GB
		MrswFileSizeComponents components = new MrswFileSizeComponents(length / 1024, 0);
		
		if(components.getSizeValue() >= 1024) {
			components.update(components.getSizeValue() / 1024, 1);
		}

		if(components.getSizeValue() >= 1024) {
			components.update(components.getSizeValue() / 1024, 2);
		}

		return components;
	}

	/**
	 * Linear interpolation: 10 to 20 at ratio 0.25 gives 12.5.
	 */
	public static float calcFactorValue(float startValue, float endValue, float interpolatedRatio) {
		return startValue * (1.0f - interpolatedRatio) + endValue * interpolatedRatio;
	}

	public static int calcPoint(float offset, int value, float scale) {
		return (int) ((offset + value) / scale);
	}

	public static float calcPointerDistance(float Ax, float Ay, float Bx, float By) {
		float Cx = Ax - Bx;
		float Cy = Ay - By;

		return (float) Math.sqrt((Cx * Cx) + (Cy * Cy));
	}

	public static float calcScale(float baseWidth, float comparisonWidth) {
		// Keeps three decimals, e.g. 1080 over 720 gives 1500 / 1000 = 1.5.
		return MrswMathUtils.round(comparisonWidth / baseWidth * 1000.f) / 1000.f;
	}

	public static int convertDpToPixel(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int convertMilliSecondToSecond(int milli){
		return milli / 1000;
	}

	public static int convertMinuteToMilliSecond(int minute){
		return minute * 1000 * 60;
	}
	
	public static int convertPtToPixel(Context context, float point) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, point, context.getResources().getDisplayMetrics());
	}

	/**
	 * Truncates, e.g. 0.57 gives 5.
	 */
	public static int convertRateToValue(float progRate) {
		return (int)(progRate * 10);

	}

	public static int convertSecondToMilliSecond(int second) {
		return second * 1000;
	}

	public static float convertValueToRate(int progValue) {
		return (float)progValue * 0.1f;
	}

	/**
	 * Non-powers round up to the next power from 4 upward, e.g. 100 gives 128, and 0 or a negative
	 * base gives 4.
	 */
	public static int padToPowerOfTwo(int base){
		int ret = base;

		if(!isPowerOfTwo(base)) {
			int wkPow2 = 0;

			// falls back to 1 << 30 when no smaller power of two exceeds base
			for(int i = 2; i < 31; i ++) {
				wkPow2 = 1 << i;

				if(wkPow2 > base) {
					break;
				}
			}

			ret = wkPow2;
		}

		return ret;
	}


	/**
	 * e.g. (100, 200) gives 256; no positive value gives 0.
	 */
	public static int padToPowerOfTwo(int... values){

		int ret = 0;
		int maxValue = maxValue(values);

		if(maxValue > 0) {
			ret = maxValue;

			if(!isPowerOfTwo(maxValue)) {
				for(int i = 2; i < 31; i ++) {
					ret = 1 << i;
					if(ret > maxValue) {
						break;
					}
				}
			}
		}

		return ret;
	}

	public static double round(double value, int scale) {
		// new BigDecimal(double) keeps the exact binary value, so 2.675 at scale 2 gives 2.67.
		BigDecimal big = new BigDecimal(value);
		big = big.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return big.doubleValue();
	}

	public static float round(float value, int scale) {
		BigDecimal big = new BigDecimal(value);
		big = big.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return big.floatValue();
	}

	public static int round(float value) {
		int fp = 1024;

		// Halves round away from zero: 2.5 gives (2560 + 512) / 1024 = 3, -2.5 gives -3.
		return (value >= 0.0f ? ((int)(value * fp) + (fp / 2)) / fp : ((int)(value * fp) - (fp / 2)) / fp);
	}
}
