/*
 * Static helpers for five small jobs: sizing a grid cell from a rectangle, setting up a text view
 * and returning its context, fetching the list item a wrapper model points at, joining two strings
 * into a builder, and turning camera state codes 1 to 8 into names.
 */
package com.drarara.base.ui.list.rebut;

import android.content.Context;
import android.graphics.Rect;

import com.google.android.material.textview.MaterialTextView;
import com.drarara.record.data.model.TipWrapModel;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Contains public static utility functions that don't specifically depend on the contents of the
 * file.
 */
public final class TipListUtils {
    /**
     * Integer division truncates before the offset is added, so width 1080, number 4 and offset 8
     * give 270 + 8 = 278; a number of 0 throws ArithmeticException.
     */
    public static final int computeGridOffset(final Rect rect, final int number, final int offset) {
        return rect.width() / number + offset;
    }

    /**
     * Returns the view's context, failing with a NullPointerException that names contextPart if
     * the context is null.
     */
    public static final Context configureTextView(final MaterialTextView materialTextView, final int id, final float textSize, final String contextPart) {
        materialTextView.setId(id);
        materialTextView.setTextSize(textSize);
        Context context = materialTextView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, contextPart);
        return context;
    }

    public static final Object getHandleItem(final TipWrapModel tipWrapModel, final ArrayList arrayList, final String s) {
        // The handle index must lie in 0..size-1, or get throws IndexOutOfBoundsException before
        // the check runs.
        Object value = arrayList.get(tipWrapModel.getHandleIndex());
        // A null element fails here, with s as the expression named in the exception message.
        Intrinsics.checkNotNullExpressionValue(value, s);
        return value;
    }

    /**
     * Returns the builder rather than a String, so callers can keep appending.
     */
    public static final StringBuilder concat(final String a, final String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static final String getCameraStateName(final int i) {
        switch (i) {
            case 1: {
                return "INITIALIZED";
            }
            case 2: {
                return "PENDING_OPEN";
            }
            case 3: {
                return "OPENING";
            }
            case 4: {
                return "OPENED";
            }
            case 5: {
                return "CLOSING";
            }
            case 6: {
                return "REOPENING";
            }
            case 7: {
                return "RELEASING";
            }
            case 8: {
                return "RELEASED";
            }
        }
        // Codes outside 1 to 8 throw NullPointerException instead of returning a name.
        throw null;
    }

    public static final String getCameraStateNameOrNull(final int i) {
        // Unlike getCameraStateName, an unknown code such as 0 returns the four-letter string
        // "null", not a null reference.
        return (i != 1) ? ((i != 2) ? ((i != 3) ? ((i != 4) ? ((i != 5) ? ((i != 6) ? ((i != 7) ? ((i != 8) ? "null" : "RELEASED") : "RELEASING") : "REOPENING") : "CLOSING") : "OPENED") : "OPENING") : "PENDING_OPEN") : "INITIALIZED";
    }
}
