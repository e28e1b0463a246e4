package jp.co.dalvozo.common.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class MrswAnimationUtils {

	private MrswAnimationUtils() {
	}

	private static int getShortDuration(View view) {
		return view.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Sets the visibility when the animation ends. Nothing is done for an animation that is
	 * replaced before it ends.
	 */
	private static void setVisibilityAtEnd(Animation animation, final View view, final int visibility) {
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(visibility);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Makes the view VISIBLE at once, since an animation does not run on a hidden view, and returns
	 * a fade-in for the caller to start.
	 */
	public static AlphaAnimation createFadeinAnimation(View view, int duration) {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		view.setVisibility(View.VISIBLE);
		return animation;
	}

	/**
	 * The returned fade-out leaves the view INVISIBLE each time it ends, so it may be started again.
	 */
	public static AlphaAnimation createFadeoutAnimation(View view, int duration) {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(duration);
		setVisibilityAtEnd(animation, view, View.INVISIBLE);
		return animation;
	}

	/**
	 * The view is VISIBLE as soon as this returns. It fades in only if it was hidden.
	 */
	public static void animateFadeIn(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.startAnimation(createFadeinAnimation(view, getShortDuration(view)));
		}
	}

	/**
	 * The view is INVISIBLE as soon as this returns. It fades out only if it was VISIBLE; a view
	 * with a running animation is still drawn while the fade runs.
	 */
	public static void animateFadeOut(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(getShortDuration(view));
			view.startAnimation(animation);
		}
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Collapses the view: it slides down by its own height and is GONE at the end.
	 */
	public static void animateSlideDown(View view) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(getShortDuration(view));
		setVisibilityAtEnd(animation, view, View.GONE);
		view.startAnimation(animation);
	}

	/**
	 * Shows the view again: it is VISIBLE at once and slides up from its own height.
	 */
	public static void animateSlideUp(View view) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(getShortDuration(view));
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

}
