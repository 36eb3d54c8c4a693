/*
 * Provides five shared typefaces built from the platform's sans-serif families. initialiseFonts
 * must run before any screen reads them, since until then each field is null.
 */
package com.ixsaren.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, taken from the device's own sans-serif families.
 */
public class FooteoFontsUtility {

	public static Typeface FONT_REGULAR;
	public static Typeface FONT_SEMIBOLD;
	public static Typeface FONT_BOLD;
	public static Typeface FONT_REGULAR_ITALIC;
	public static Typeface FONT_LIGHT;

	public static void initialiseFonts(Context context) {
		FONT_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
		// Typeface.create offers only normal, bold, italic and bold-italic styles, so semibold
		// comes from the medium family at normal style.
		FONT_SEMIBOLD = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		FONT_BOLD = Typeface.create("sans-serif", Typeface.BOLD);
		FONT_REGULAR_ITALIC = Typeface.create("sans-serif", Typeface.ITALIC);
		FONT_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);
	}
}
