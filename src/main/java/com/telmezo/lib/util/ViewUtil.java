/*
 * Static view helper that sets a view's alpha, from 0 transparent to 1 opaque.
 */
package com.telmezo.lib.util;

import android.view.View;

/**
 * View helpers
 */
public class ViewUtil {
	
	public static void applyAlphaToView(View view, float alpha) {
		view.setAlpha(alpha);
	}
}
