/*
 * Builds a TranslateAnimation from the eight usual type and value arguments and sets its duration
 * in milliseconds; no interpolator is set, so Animation's default applies.
 */
package com.bradavo.news.unit;

import android.view.animation.TranslateAnimation;

/**
 * 动画帮助
 */
public class AnimationUnit {

	public static TranslateAnimation getTranslateAnimation(int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType,
			float toYValue, long ms) {
		TranslateAnimation an = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue,
				fromYType, fromYValue, toYType, toYValue);
		an.setDuration(ms);
		return an;
	}
}
