package com.drarara.base.ui.prompt;

import android.widget.LinearLayout;

import com.weltevo.base.extension.NumberExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class PromptLayoutUtils {
    /**
     * The result depends only on n. layoutParams is null-checked (s names it) before the conversion.
     */
    public static final int getDpValue(final LinearLayout.LayoutParams layoutParams, final String s, final int n) {
        Intrinsics.checkNotNullParameter(layoutParams, s);
        return NumberExtensionsKt.getDp(n);
    }
}
