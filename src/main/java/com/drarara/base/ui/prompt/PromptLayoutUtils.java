package com.drarara.base.ui.prompt;

import android.widget.LinearLayout;

import com.weltevo.base.extension.NumberExtensionsKt;

import z.a_2;

public final class PromptLayoutUtils {
    /**
     * The result depends only on n. layoutParams and s go to a_2.i before the conversion.
     */
    public static final int getDpValue(final LinearLayout.LayoutParams layoutParams, final String s, final int n) {
        a_2.i(layoutParams, s);
        return NumberExtensionsKt.getDp(n);
    }
}
