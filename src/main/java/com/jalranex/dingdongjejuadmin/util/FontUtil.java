/*
 * Creates a Typeface from an asset file whose path is given relative to the assets folder.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {

    public Typeface getFontType(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), fontName);
    }
}
